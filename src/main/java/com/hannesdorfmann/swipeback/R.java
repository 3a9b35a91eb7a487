package com.hannesdorfmann.swipeback;

public final class R {
    public static final class anim {
        public static final int swipeback_slide_left_in  = 0x7f050022;
        public static final int swipeback_slide_left_out = 0x7f050023;
        public static final int swipeback_slide_right_in = 0x7f050024;
        public static final int swipeback_slide_right_out= 0x7f050025;
        public static final int swipeback_stack_right_in = 0x7f050026;
        public static final int swipeback_stack_right_out= 0x7f050027;
        public static final int swipeback_stack_to_back  = 0x7f050028;
        public static final int swipeback_stack_to_front = 0x7f050029;
    }

    public static final class attr {
        public static final int swipeBackStyle = 0x7f010022;
        public static final int sbContentBackground = 0x7f010262;
        public static final int sbSwipeBackBackground = 0x7f010263;
        public static final int sbSwipeBackSize = 0x7f010264;
        public static final int sbDividerEnabled = 0x7f010265;
        public static final int sbDividerSize = 0x7f010266;
        public static final int sbDividerAsShadowColor = 0x7f010267;
        public static final int sbDivider = 0x7f010268;
        public static final int sbBezelSize = 0x7f010269;
        public static final int sbMaxAnimationDuration = 0x7f01026a;
        public static final int sbDrawOverlay = 0x7f01026b;
        public static final int sbTransformer = 0x7f01026c;
        public static final int sbSwipeBackPosition = 0x7f01026d;
    }

    public static final class color {
        public static final int sb__defaultBackground = 0x7f0e009f;
        public static final int sb__defaultDivider = 0x7f0e00a0;
        public static final int sb__defaultText = 0x7f0e00a1;
    }

    public static final class dimen {
        public static final int arrow_height        = 0x7f0a0068;
        public static final int arrow_to_text_space = 0x7f0a0069;
        public static final int arrow_width         = 0x7f0a006a;
    }

    public static final class drawable {
        public static final int swipeback_arrow_left = 0x7f02016a;
    }

    public static final class id {
        public static final int end = 0x7f0f0020;
        public static final int start = 0x7f0f0021;
        public static final int sbContent = 0x7f0f0011;
        public static final int sbSwipeBackView = 0x7f0f0012;
        public static final int sb__content = 0x7f0f0013;
        public static final int sb__swipeBack = 0x7f0f0014;
        public static final int sb__swipeBackContainer = 0x7f0f0015;
        public static final int sb__translationX = 0x7f0f0016;
        public static final int sb__translationY = 0x7f0f0017;
        public static final int sbActiveViewPosition = 0x7f0f0010;
        public static final int bottom = 0x7f0f003b;
        public static final int left = 0x7f0f0043;
        public static final int right = 0x7f0f0044;
        public static final int top = 0x7f0f0045;
        public static final int text      = 0x7f0f0205;
        public static final int arrowTop       = 0x7f0f024d;
        public static final int arrowBottom    = 0x7f0f024e;
    }

    public static final class integer {
        public static final int back_slide_in_duration  = 0x7f0d0004;
        public static final int back_slide_out_duration = 0x7f0d0005;
        public static final int slide_in_duration       = 0x7f0d000b;
        public static final int slide_out_duration      = 0x7f0d000c;
        public static final int stack_duration          = 0x7f0d000d;
    }

    public static final class layout {
        public static final int swipeback_default = 0x7f0400ea;
    }

    public static final class string {
        public static final int swipeback_back = 0x7f090044;
    }

    public static final class style {
        public static final int Widget_SwipeBack = 0x7f0b01d9;
        public static final int Widget          = 0x7f0b0181;
        public static final int swipeBackText    = 0x7f0b01e3;
    }

    public static final class styleable {
        public static final int SwipeBack_sbBezelSize              = 0x00000007;
        public static final int SwipeBack_sbContentBackground      = 0x00000000;
        public static final int SwipeBack_sbDivider                = 0x00000006;
        public static final int SwipeBack_sbDividerAsShadowColor   = 0x00000005;
        public static final int SwipeBack_sbDividerEnabled         = 0x00000003;
        public static final int SwipeBack_sbDividerSize            = 0x00000004;
        public static final int SwipeBack_sbDrawOverlay            = 0x00000009;
        public static final int SwipeBack_sbMaxAnimationDuration   = 0x00000008;
        public static final int SwipeBack_sbSwipeBackBackground    = 0x00000001;
        public static final int SwipeBack_sbSwipeBackPosition      = 0x0000000b;
        public static final int SwipeBack_sbSwipeBackSize          = 0x00000002;
        public static final int SwipeBack_sbTransformer            = 0x0000000a;
        public static final int[] SwipeBack = { 0x7f010262, 0x7f010263, 0x7f010264, 0x7f010265, 0x7f010266, 
            0x7f010267, 0x7f010268, 0x7f010269, 0x7f01026a, 0x7f01026b, 0x7f01026c, 0x7f01026d };
    }
}
