package com.android.gl2jni;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int gl2jni_activity=0x7f020000;
    }
}
