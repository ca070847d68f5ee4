/*
 * Exposes one permission name as a string constant, so callers avoid retyping the literal.
 */
package com.android.globalsearch;

public final class Manifest {

    public static final class permission {
        public static final String RECEIVE_GLOBALSEARCH_LOG =
            "com.android.globalsearch.permission.RECEIVE_GLOBALSEARCH_LOG";
    }
}
