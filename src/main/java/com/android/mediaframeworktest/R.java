package com.android.mediaframeworktest;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int open=0x7f060002;
        public static final int surface_view=0x7f060000;
        public static final int url=0x7f060001;
        public static final int video_view=0x7f060003;
    }
    public static final class layout {
        public static final int movie_view=0x7f030000;
        public static final int surface_view=0x7f030001;
    }
    public static final class raw {
        public static final int shortmp3=0x7f040000;
        public static final int testmidi=0x7f040001;
        public static final int testmp3=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int open_url=0x7f050001;
    }
}
