package com.android.htmlviewer;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int app_label=0x7f020000;
        public static final int permdesc_accessDrm=0x7f020002;
        public static final int permlab_accessDrm=0x7f020001;
    }
}
