package com.android.googlesearch;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int google=0x7f020000;
        public static final int ic_logo_google=0x7f020001;
        public static final int magnifying_glass=0x7f020002;
    }
    public static final class string {
        public static final int app_label=0x7f040001;
        public static final int google_search_base=0x7f040007;
        public static final int google_search_settings=0x7f040003;
        public static final int google_suggest_base=0x7f040008;
        public static final int search_hint=0x7f040002;
        public static final int search_label=0x7f040000;
        public static final int show_web_suggestions=0x7f040004;
        public static final int show_web_suggestions_summary_disabled=0x7f040006;
        public static final int show_web_suggestions_summary_enabled=0x7f040005;
    }
    public static final class xml {
        public static final int preferences=0x7f030000;
        public static final int searchable=0x7f030001;
    }
}
