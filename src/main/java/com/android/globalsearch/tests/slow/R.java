package com.android.globalsearch.tests.slow;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int app_label=0x7f030000;
        public static final int settings_description=0x7f030001;
    }
    public static final class xml {
        public static final int searchable=0x7f020000;
    }
}
