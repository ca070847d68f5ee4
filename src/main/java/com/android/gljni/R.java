package com.android.gljni;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int gljni_activity=0x7f020000;
    }
}
