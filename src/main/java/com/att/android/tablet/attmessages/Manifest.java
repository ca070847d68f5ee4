/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.att.android.tablet.attmessages;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.att.android.tablet.attmessages.permission.C2D_MESSAGE";
    }
}
