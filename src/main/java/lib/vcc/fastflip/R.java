package lib.vcc.fastflip;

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
        public static final int aboveTouchMode=0x7f010004;
        public static final int behindFadeDegree=0x7f010009;
        public static final int behindFadeEnabled=0x7f010008;
        public static final int behindOffset=0x7f010002;
        public static final int behindScrollScale=0x7f010003;
        public static final int behindTouchMode=0x7f010005;
        public static final int shadowDrawable=0x7f010006;
        public static final int shadowWidth=0x7f010007;
        public static final int viewAbove=0x7f010000;
        public static final int viewBehind=0x7f010001;
        public static final int fontstyle=0x7f01000a;
    }
    public static final class color {
        public static final int holo_blue_bright=0x7f090000;
        public static final int white=0x7f090001;
        public static final int black=0x7f090002;
        public static final int transference=0x7f090003;
        public static final int navigator_title=0x7f090004;
    }
    public static final class dimen {
        public static final int menu_item_padding=0x7f0a0000;
        public static final int menu_header_padding_top=0x7f0a0001;
        public static final int menu_header_line=0x7f0a0002;
        public static final int menu_icon_side=0x7f0a0003;
        public static final int activity_horizontal_margin=0x7f0a0004;
        public static final int activity_vertical_margin=0x7f0a0005;
        public static final int actionbar_full=0x7f0a0006;
        public static final int actionbar_home_width=0x7f0a0008;
        public static final int shadow_full_width=0x7f0a0007;
        public static final int shadow_width=0x7f0a0009;
        public static final int group_padding=0x7f0a000a;
        public static final int group_padding_bottom=0x7f0a000c;
        public static final int group_padding_left=0x7f0a000b;
        public static final int item_padding=0x7f0a000d;
        public static final int item_padding_left=0x7f0a000e;
        public static final int underline_padding=0x7f0a000f;
    }
    public static final class drawable {
        public static final int app_backgroud=0x7f020001;
        public static final int background_pattern=0x7f020002;
        public static final int bg_searchbar=0x7f02002c;
        public static final int bg_searchbox=0x7f02002d;
        public static final int black_image=0x7f020031;
        public static final int bottom_linear_gradient=0x7f020035;
        public static final int bottom_setting_icon=0x7f020036;
        public static final int comment_navigator_layout=0x7f02005c;
        public static final int comment_notification_background=0x7f02005d;
        public static final int defaultshadow=0x7f02006b;
        public static final int dialog_button=0x7f02006e;
        public static final int empty=0x7f02006f;
        public static final int fullimage_transference_background=0x7f020071;
        public static final int header_background=0x7f020075;
        public static final int i1=0x7f020076;
        public static final int i10=0x7f020077;
        public static final int i2=0x7f020078;
        public static final int i3=0x7f020079;
        public static final int i4=0x7f02007a;
        public static final int i5=0x7f02007b;
        public static final int i6=0x7f02007c;
        public static final int i7=0x7f02007d;
        public static final int i8=0x7f02007e;
        public static final int i9=0x7f02007f;
        public static final int ic_action_search=0x7f020081;
        public static final int ic_launcher=0x7f0200a3;
        public static final int ic_search_clear=0x7f0200c8;
        public static final int ic_search_left=0x7f0200c9;
        public static final int icon_checked=0x7f0200dd;
        public static final int icon_unchecked=0x7f0200e5;
        public static final int icon_vietid_comment=0x7f0200e6;
        public static final int icon_vietid_comment_gray=0x7f0200e7;
        public static final int icon_vietid_seperator=0x7f0200e8;
        public static final int linkhay_logo=0x7f0200ec;
        public static final int linkhay_text=0x7f0200ed;
        public static final int list_section_divider_holo_custom=0x7f0200ee;
        public static final int login_button=0x7f0200ef;
        public static final int login_linkhay_boder=0x7f0200f0;
        public static final int logo=0x7f0200f1;
        public static final int logo2=0x7f0200f2;
        public static final int logo_gray=0x7f0200f4;
        public static final int menu_slider_button=0x7f0200f9;
        public static final int menu_slider_close_button=0x7f0200fa;
        public static final int more_background=0x7f0200fc;
        public static final int navigator_icon_arrow=0x7f0200fd;
        public static final int navigator_icon_back=0x7f0200fe;
        public static final int navigator_icon_black_back=0x7f0200ff;
        public static final int navigator_icon_black_forward=0x7f020100;
        public static final int navigator_icon_forward=0x7f020101;
        public static final int navigator_icon_share=0x7f020102;
        public static final int navigator_icon_white_back=0x7f020103;
        public static final int navigator_icon_white_forward=0x7f020104;
        public static final int navigator_icon_white_share=0x7f020105;
        public static final int navigator_search_icon=0x7f020106;
        public static final int navigator_search_icon_selected=0x7f020107;
        public static final int new_version_layout=0x7f020108;
        public static final int no_image=0x7f020109;
        public static final int progressbar=0x7f02010b;
        public static final int progressbar_layout=0x7f02010c;
        public static final int pull_refresh=0x7f02010d;
        public static final int refresh=0x7f02010e;
        public static final int refresh_selected=0x7f02010f;
        public static final int refresh_white=0x7f020110;
        public static final int selector_backbutton=0x7f020111;
        public static final int selector_forwardbutton=0x7f020112;
        public static final int selector_refreshbutton=0x7f020113;
        public static final int selector_searchbutton=0x7f020114;
        public static final int selector_settingbutton=0x7f020115;
        public static final int selector_white_backbutton=0x7f020116;
        public static final int selector_white_forwardbutton=0x7f020117;
        public static final int selector_white_refreshbutton=0x7f020118;
        public static final int settings_=0x7f02011a;
        public static final int settings_selected=0x7f02011b;
        public static final int settings_selected_=0x7f02011c;
        public static final int share_button=0x7f02011e;
        public static final int toast=0x7f020120;
        public static final int top_linear_gradient=0x7f020121;
    }
    public static final class id {
        public static final int menu_settings=0x7f070170;
        public static final int slidingmenumain=0x7f07016c;
        public static final int slidingmenulayout=0x7f07016d;
        public static final int slidingmenurowicon=0x7f07016e;
        public static final int slidingmenurowtitle=0x7f07016f;
        public static final int viewpaperflip=0x7f070004;
        public static final int fullscreen=0x7f070003;
        public static final int margin=0x7f070002;
        public static final int key_position_image=0x7f070001;
        public static final int key_universan=0x7f070000;
        public static final int flipfragment0=0x7f070005;
        public static final int flipfragment1=0x7f070006;
        public static final int flipfragment2=0x7f070007;
        public static final int flipfragment3=0x7f070008;
        public static final int flipfragment4=0x7f070009;
        public static final int flipfragment5=0x7f07000a;
        public static final int flipfragment6=0x7f07000b;
        public static final int flipfragment7=0x7f07000c;
        public static final int flipfragment8=0x7f07000d;
        public static final int flipfragment9=0x7f07000e;
        public static final int flipfragment10=0x7f07000f;
        public static final int webviewflip=0x7f070010;
        public static final int key_texture=0x7f070011;
        public static final int key_homepage=0x7f070012;
        public static final int key_bg=0x7f070013;
        public static final int key_convertview=0x7f070014;
        public static final int stack_fragment=0x7f070015;
        public static final int surface_fragment=0x7f070016;
        public static final int frame_contain=0x7f070017;
        public static final int view_paper=0x7f070018;
        public static final int flipview=0x7f070027;
        public static final int view_background=0x7f070028;
        public static final int overlay_layout_Category_fennetra=0x7f070029;
        public static final int overlay_layout_details_fennetra=0x7f07002a;
        public static final int overlay_layout=0x7f07002b;
        public static final int overlay_layout_dialog=0x7f07002c;
        public static final int image_bg=0x7f0700d7;
        public static final int txPage=0x7f0700c9;
        public static final int imgShow=0x7f0700c8;
        public static final int btnNumber=0x7f070105;
    }
    public static final class layout {
        public static final int activity_flip=0x7f030002;
        public static final int activity_main=0x7f030004;
        public static final int example_item=0x7f03002f;
        public static final int image_background=0x7f030035;
        public static final int list=0x7f030036;
        public static final int run_fragment=0x7f030071;
        public static final int shadow=0x7f030073;
        public static final int slidingmenumain=0x7f030077;
        public static final int slidingmenumainlist=0x7f030078;
        public static final int slidingmenurow=0x7f030079;
        public static final int number_item=0x7f030040;
    }
    public static final class menu {
        public static final int activity_main=0x7f0e0000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int menu_settings=0x7f060002;
        public static final int title_activity_main=0x7f060003;
        public static final int x_minus_before=0x7f060004;
        public static final int x_hour_before=0x7f060005;
        public static final int yesterday=0x7f060006;
        public static final int month=0x7f060007;
        public static final int sunday=0x7f060008;
        public static final int day=0x7f060009;
        public static final int update_text=0x7f06000a;
        public static final int no_internet_text=0x7f06000b;
        public static final int edit=0x7f06000c;
        public static final int vietid=0x7f06000d;
        public static final int comment=0x7f06000e;
        public static final int logout=0x7f06000f;
        public static final int loading=0x7f060010;
        public static final int update=0x7f060011;
        public static final int cancel=0x7f060012;
        public static final int exit=0x7f060013;
        public static final int active_wifi=0x7f060014;
        public static final int text_size_normal=0x7f060015;
        public static final int text_size_large=0x7f060016;
        public static final int text_size_xlarge=0x7f060017;
        public static final int text_more=0x7f060018;
        public static final int menu_search_hint=0x7f060019;
        public static final int menu_selected_categories_text=0x7f06001a;
        public static final int setting=0x7f06001b;
        public static final int setting_address_text=0x7f06001c;
        public static final int setting_mobile_text=0x7f06001d;
        public static final int setting_email_text=0x7f06001e;
        public static final int setting_version_text=0x7f06001f;
        public static final int pega_account=0x7f060020;
        public static final int pega_account_sub=0x7f060021;
        public static final int login=0x7f060022;
        public static final int linkhay=0x7f060023;
        public static final int by=0x7f060024;
        public static final int ming_id=0x7f060025;
        public static final int email=0x7f060026;
        public static final int password=0x7f060027;
        public static final int share=0x7f060028;
        public static final int sub_title=0x7f060029;
        public static final int imageview_seperateline=0x7f06002a;
        public static final int imageview_splashimage=0x7f06002b;
        public static final int imageview_menubutton=0x7f06002c;
        public static final int imageview_linkhaylogoicon=0x7f06002d;
        public static final int imageview_linkhaylogin=0x7f06002e;
        public static final int imageview_logoicon=0x7f06002f;
        public static final int imageview_backicon=0x7f060030;
        public static final int imageview_commenticon=0x7f060031;
        public static final int imageview_shareicon=0x7f060032;
        public static final int imageview_closeicon=0x7f060033;
        public static final int imageview_removeicon=0x7f060034;
        public static final int imageview_dragicon=0x7f060035;
        public static final int imageview_addicon=0x7f060036;
        public static final int imageview_arrowicon=0x7f060037;
        public static final int imageview_menuicon=0x7f060038;
        public static final int imageview_refreshicon=0x7f060039;
        public static final int imageview_settingicon=0x7f06003a;
        public static final int imageview_topnewimage=0x7f06003b;
        public static final int imageview_topnewlogo=0x7f06003c;
        public static final int imageview_slidebar=0x7f06003d;
        public static final int imageview_siteimage=0x7f06003e;
        public static final int imageview_tranferencelayout=0x7f06003f;
        public static final int imageview_fullimage=0x7f060040;
        public static final int imageview_image=0x7f060041;
        public static final int imageview_clearsearch=0x7f060042;
        public static final int fb_permission_not_granted=0x7f06004b;
        public static final int fb_share_success=0x7f06004c;
        public static final int fb_share_fail=0x7f06004d;
        public static final int content_description_background=0x7f06004e;
        public static final int fb_cancelled=0x7f06004a;
        public static final int app_id=0x7f060049;
        public static final int backback_to_exit=0x7f060048;
        public static final int no_new_item=0x7f060047;
        public static final int no_internet=0x7f060046;
        public static final int error_internet=0x7f060043;
        public static final int error_link=0x7f060044;
        public static final int error_image=0x7f060045;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
        public static final int AppBaseTheme=0x7f080001;
    }
    public static final class styleable {
        public static final int[] MyTextView = {
            0x7f01000a
        };
        public static final int MyTextView_fontstyle = 0;
        public static final int[] SlidingMenu = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009
        };
        public static final int SlidingMenu_viewAbove = 0;
        public static final int SlidingMenu_viewBehind = 1;
        public static final int SlidingMenu_behindOffset = 2;
        public static final int SlidingMenu_behindScrollScale = 3;
        public static final int SlidingMenu_aboveTouchMode = 4;
        public static final int SlidingMenu_behindTouchMode = 5;
        public static final int SlidingMenu_shadowDrawable = 6;
        public static final int SlidingMenu_shadowWidth = 7;
        public static final int SlidingMenu_behindFadeEnabled = 8;
        public static final int SlidingMenu_behindFadeDegree = 9;
    };
}
