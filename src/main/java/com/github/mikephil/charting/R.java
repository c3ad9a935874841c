package com.github.mikephil.charting;

public final class R {
    public static final class color {
        public static final int colorful_1 = 0x7f06000f;
        public static final int colorful_2 = 0x7f060010;
        public static final int colorful_3 = 0x7f060011;
        public static final int colorful_4 = 0x7f060012;
        public static final int colorful_5 = 0x7f060013;
        public static final int fresh_1 = 0x7f060000;
        public static final int fresh_2 = 0x7f060001;
        public static final int fresh_3 = 0x7f060002;
        public static final int fresh_4 = 0x7f060003;
        public static final int fresh_5 = 0x7f060004;
        public static final int greens_1 = 0x7f060014;
        public static final int greens_2 = 0x7f060015;
        public static final int greens_3 = 0x7f060016;
        public static final int greens_4 = 0x7f060017;
        public static final int greens_5 = 0x7f060018;
        public static final int joyful_1 = 0x7f060019;
        public static final int joyful_2 = 0x7f06001a;
        public static final int joyful_3 = 0x7f06001b;
        public static final int joyful_4 = 0x7f06001c;
        public static final int joyful_5 = 0x7f06001d;
        public static final int liberty_1 = 0x7f06000a;
        public static final int liberty_2 = 0x7f06000b;
        public static final int liberty_3 = 0x7f06000c;
        public static final int liberty_4 = 0x7f06000d;
        public static final int liberty_5 = 0x7f06000e;
        public static final int mono_1 = 0x7f060005;
        public static final int mono_2 = 0x7f060006;
        public static final int mono_3 = 0x7f060007;
        public static final int mono_4 = 0x7f060008;
        public static final int mono_5 = 0x7f060009;
        public static final int pastel_1 = 0x7f06001e;
        public static final int pastel_2 = 0x7f06001f;
        public static final int pastel_3 = 0x7f060020;
        public static final int pastel_4 = 0x7f060021;
        public static final int pastel_5 = 0x7f060022;
        public static final int vordiplom_1 = 0x7f060023;
        public static final int vordiplom_2 = 0x7f060024;
        public static final int vordiplom_3 = 0x7f060025;
        public static final int vordiplom_4 = 0x7f060026;
        public static final int vordiplom_5 = 0x7f060027;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020141;
    }
    public static final class string {
        public static final int app_name = 0x7f080000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090001;
    }
}
