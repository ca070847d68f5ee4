package com.android.globaltime;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_global_time=0x7f020000;
    }
    public static final class id {
        public static final int text=0x7f060000;
    }
    public static final class layout {
        public static final int global_time=0x7f030000;
    }
    public static final class string {
        public static final int global_time_text_text=0x7f040000;
    }
    public static final class style {
        public static final int Theme=0x7f050000;
    }
}
