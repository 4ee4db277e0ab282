package kks.lib.helper;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int scale_big=0x7f04000b;
        public static final int scale_small=0x7f04000c;
        public static final int slide_in_bottom=0x7f040012;
        public static final int slide_in_left=0x7f040013;
        public static final int slide_in_right=0x7f040014;
        public static final int slide_out_bottom=0x7f040016;
        public static final int slide_out_left=0x7f040017;
        public static final int slide_out_right=0x7f040018;
    }
    public static final class attr {
        public static final int fontstyle=0x7f01000a;
    }
    public static final class drawable {
        public static final int empty=0x7f02006f;
        public static final int ic_action_search=0x7f020081;
        public static final int ic_launcher=0x7f0200a3;
    }
    public static final class id {
        public static final int menu_settings=0x7f070170;
    }
    public static final class menu {
        public static final int activity_main=0x7f0e0000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int menu_settings=0x7f060002;
        public static final int title_activity_main=0x7f060003;
        public static final int x_hour_before=0x7f060005;
        public static final int x_minus_before=0x7f060004;
        public static final int yesterday=0x7f060006;
        public static final int month=0x7f060007;
        public static final int sunday=0x7f060008;
        public static final int day=0x7f060009;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
    public static final class styleable {
        public static final int[] MyTextView = {
            0x7f01000a
        };
        public static final int MyTextView_fontstyle = 0;
    };
}
