package com.android.launchperf;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blue=0x7f030012;
        public static final int gray0=0x7f030000;
        public static final int gray1=0x7f030001;
        public static final int gray2=0x7f030002;
        public static final int gray3=0x7f030003;
        public static final int gray4=0x7f030004;
        public static final int gray5=0x7f030005;
        public static final int gray6=0x7f030006;
        public static final int gray7=0x7f030007;
        public static final int gray8=0x7f030008;
        public static final int gray9=0x7f030009;
        public static final int grayA=0x7f03000a;
        public static final int grayB=0x7f03000b;
        public static final int grayC=0x7f03000c;
        public static final int grayD=0x7f03000d;
        public static final int grayE=0x7f03000e;
        public static final int grayF=0x7f03000f;
        public static final int green=0x7f030011;
        public static final int red=0x7f030010;
        public static final int replay_background=0x7f030013;
    }
    public static final class id {
        public static final int cancel=0x7f05000d;
        public static final int entry=0x7f05000b;
        public static final int instructions=0x7f05000a;
        public static final int ok=0x7f05000c;
        public static final int relative_button1=0x7f050000;
        public static final int relative_button2=0x7f050001;
        public static final int relative_button3=0x7f050002;
        public static final int relative_button4=0x7f050003;
        public static final int relative_button5=0x7f050005;
        public static final int relative_button6=0x7f050006;
        public static final int relative_button7=0x7f050007;
        public static final int relative_button8=0x7f050008;
        public static final int relative_text=0x7f050004;
        public static final int replay_pane=0x7f050009;
        public static final int scroll_pane=0x7f05000e;
        public static final int text_field=0x7f05000f;
    }
    public static final class layout {
        public static final int complex_layout=0x7f020000;
        public static final int simple_layout=0x7f020001;
    }
    public static final class string {
        public static final int cancel=0x7f040011;
        public static final int header_absolute=0x7f040004;
        public static final int header_linear=0x7f040006;
        public static final int header_relative=0x7f040005;
        public static final int ok=0x7f040010;
        public static final int relative_button1=0x7f040007;
        public static final int relative_button2=0x7f040008;
        public static final int relative_button3=0x7f040009;
        public static final int relative_button4=0x7f04000a;
        public static final int relative_button5=0x7f04000b;
        public static final int relative_button6=0x7f04000c;
        public static final int relative_button7=0x7f04000d;
        public static final int relative_button8=0x7f04000e;
        public static final int response=0x7f04000f;
        public static final int test_long_paragraph=0x7f040003;
        public static final int test_sentence=0x7f040001;
        public static final int test_short_paragraph=0x7f040002;
        public static final int test_word=0x7f040000;
        public static final int text=0x7f040012;
    }
}
