package com.elreno.android;

public final class R {
    public static final class styleable {
        public static final int[] CircleImageView = { 0x7f010002,
                0x7f010003, 0x7f010004 };
        public static final int CircleImageView_borderRadius = 0;
        public static final int CircleImageView_src = 2;
        public static final int CircleImageView_type = 1;
        public static final int[] CustomImageView = { 0x7f010002,
                0x7f010003, 0x7f010004 };
        public static final int CustomImageView_borderRadius = 0;
        public static final int CustomImageView_src = 2;
        public static final int CustomImageView_type = 1;
        public static final int[] Emojicon = { 0x7f010018, 0x7f010019,
                0x7f01001a, };
        public static final int Emojicon_emojiconSize = 0;
        public static final int Emojicon_emojiconTextLength = 2;
        public static final int Emojicon_emojiconTextStart = 1;
        public static final int[] LockPatternView = { 0x7f010001 };
        public static final int LockPatternView_aspect = 0;
        public static final int[] RoundAngleImageView = { 0x7f01001b,
                0x7f01001c };
        public static final int RoundAngleImageView_roundHeight = 1;
        public static final int RoundAngleImageView_roundWidth = 0;
        public static final int[] RoundProgressBar = { 0x7f01001e,
                0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
                0x7f010024, 0x7f010025 };
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth2 = 2;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_textSize = 4;
        public static final int[] SlidingMenu = { 0x7f010005, 0x7f010006,
                0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
                0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
                0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012 };
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int[] StaggeredGridView = { 0x7f010013,
                0x7f010014 };
        public static final int StaggeredGridView_drawSelectorOnTop = 0;
        public static final int StaggeredGridView_numColumns = 1;
        public static final int[] ViewPager = { 0x7f01001d };
        public static final int ViewPager_orientation = 0;

        public static final int CustomTheme[] = {};
        public static final int GifView[] = {};

        public static final int[] roundedimageview = {
                0x7f010015,
                0x7f010016,
                0x7f010017 };

        public static final int roundedimageview_border_thickness = 0;
        public static final int roundedimageview_border_inside_color = 1;
        public static final int roundedimageview_border_outside_color = 2;

        public static final int[] swipelistviewstyle = {
                0x7f010000 };

        public static final int swipelistviewstyle_right_width = 0;

    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0b0000;
        public static final int AppTheme = 0x7f0b0001;
        public static final int ACPLDialog = 0x7f0b0022;
        public static final int AnimBottom = 0x7f0b0011;
        public static final int AnimFade = 0x7f0b000f;
        public static final int AnimFade2 = 0x7f0b0010;
        public static final int AnimHead = 0x7f0b0014;
        public static final int AnimTop = 0x7f0b0012;
        public static final int AnimTop2 = 0x7f0b0013;
        public static final int Anim_style = 0x7f0b0015;
        public static final int Anim_style2 = 0x7f0b0016;
        public static final int Dialog_Fullscreen = 0x7f0b0021;
        public static final int HeadScale = 0x7f0b001d;
        public static final int CustomDialog = 0x7f0b0004;
        public static final int MyAlertDialog = 0x7f0b001a;
        public static final int MyDialogStyle = 0x7f0b0019;
        public static final int MyDialogStyleBottom = 0x7f0b001b;
        public static final int MyDialogStyleTop = 0x7f0b001c;
        public static final int Theme_AppStartLoadTranslucent = 0x7f0b0020;
        public static final int Theme_UMDefault = 0x7f0b002c;
        public static final int Theme_UMDialog = 0x7f0b002b;
        public static final int chat_content_date_style = 0x7f0b000c;
        public static final int chat_text_date_style = 0x7f0b000e;
        public static final int chat_text_name_style = 0x7f0b000d;
        public static final int curve_picture_tv = 0x7f0b0005;
        public static final int devide_line_eee = 0x7f0b001e;
        public static final int horizontal_slide = 0x7f0b0017;
        public static final int nornal_style = 0x7f0b0018;
        public static final int option_title = 0x7f0b0002;
        public static final int pop_anim_style = 0x7f0b0003;
        public static final int textview_foot_case = 0x7f0b0006;
        public static final int textview_item_build_site = 0x7f0b000b;
        public static final int textview_item_choice_case = 0x7f0b0009;
        public static final int textview_item_material_list = 0x7f0b0008;
        public static final int textview_pop_design_plan = 0x7f0b0007;
        public static final int textview_pop_left = 0x7f0b000a;
        public static final int textview_zi_num = 0x7f0b001f;
        public static final int umeng_socialize_action_bar_item_im = 0x7f0b0024;
        public static final int umeng_socialize_action_bar_item_tv = 0x7f0b0025;
        public static final int umeng_socialize_action_bar_itemlayout = 0x7f0b0023;
        public static final int umeng_socialize_dialog_anim_fade = 0x7f0b0029;
        public static final int umeng_socialize_dialog_animations = 0x7f0b0028;
        public static final int umeng_socialize_divider = 0x7f0b002d;
        public static final int umeng_socialize_edit_padding = 0x7f0b002f;
        public static final int umeng_socialize_list_item = 0x7f0b002e;
        public static final int umeng_socialize_popup_dialog = 0x7f0b0027;
        public static final int umeng_socialize_popup_dialog_anim = 0x7f0b0026;
        public static final int umeng_socialize_shareboard_animation = 0x7f0b002a;
    }
}
