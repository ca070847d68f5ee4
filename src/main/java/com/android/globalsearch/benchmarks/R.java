package com.android.globalsearch.benchmarks;

public final class R {
    public static final class attr {
    }
    public static final class id {
        public static final int text=0x7f030000;
    }
    public static final class layout {
        public static final int user_visible_latency=0x7f020000;
    }
}
