package com.android.uu;

public final class R {
    public static final class anim {
        public static final int actionsheet_dialog_in=0x7f040006;
        public static final int actionsheet_dialog_out=0x7f040007;
        public static final int dialog_enter=0x7f04000a;
        public static final int dialog_exit=0x7f04000b;
    }
    public static final class attr {
        public static final int starCount=0x7f010001;
        public static final int starEmpty=0x7f010002;
        public static final int starFill=0x7f010003;
        public static final int starImageSize=0x7f010000;
        public static final int clickable=0x7f010004;
        public static final int swipeOpenOnLongPress=0x7f010005;
        public static final int swipeAnimationTime=0x7f010006;
        public static final int swipeOffsetLeft=0x7f010007;
        public static final int swipeOffsetRight=0x7f010008;
        public static final int swipeCloseAllItemsWhenMoveList=0x7f010009;
        public static final int swipeFrontView=0x7f01000a;
        public static final int swipeBackView=0x7f01000b;
        public static final int swipeMode=0x7f01000c;
        public static final int swipeActionLeft=0x7f01000d;
        public static final int swipeActionRight=0x7f01000e;
        public static final int swipeDrawableChecked=0x7f01000f;
        public static final int swipeDrawableUnchecked=0x7f010010;
    }
    public static final class color {
        public static final int cmn_bg_n=0x7f080004;
        public static final int cmn_bg_p=0x7f080005;
        public static final int cmn_text_black=0x7f080006;
        public static final int cmn_text_grey1=0x7f080007;
        public static final int text_grey=0x7f080000;
        public static final int uu_btn_p=0x7f080003;
        public static final int uu_half_trans=0x7f080002;
        public static final int uu_trans=0x7f080001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int actionsheet_bottom_selector=0x7f020034;
        public static final int actionsheet_middle_selector=0x7f020035;
        public static final int actionsheet_single_selector=0x7f020036;
        public static final int actionsheet_top_selector=0x7f020037;
        public static final int img_nonetwork=0x7f020197;
        public static final int ic_launcher=0x7f020190;
        public static final int cmn_bg_selector=0x7f020082;
        public static final int selector_text_click=0x7f020208;
        public static final int shape_input_password=0x7f02020b;
        public static final int toast_actionsheet_bottom_normal=0x7f02028d;
        public static final int toast_actionsheet_bottom_pressed=0x7f02028e;
        public static final int toast_actionsheet_middle_normal=0x7f02028f;
        public static final int toast_actionsheet_middle_pressed=0x7f020290;
        public static final int toast_actionsheet_single_normal=0x7f020291;
        public static final int toast_actionsheet_single_pressed=0x7f020292;
        public static final int toast_actionsheet_top_normal=0x7f020293;
        public static final int toast_actionsheet_top_pressed=0x7f020294;
        public static final int toast_alert_bg=0x7f020295;
        public static final int toast_alert_btn_left_pressed=0x7f020296;
        public static final int toast_alert_btn_right_pressed=0x7f020297;
        public static final int toast_alert_btn_single_pressed=0x7f020298;
        public static final int toast_trans_bg=0x7f020299;
        public static final int wheel_bg=0x7f02029f;
        public static final int wheel_val=0x7f0202a0;
    }
    public static final class id {
        public static final int tv_clear=0x7f0c0226;
        public static final int lLayout_content=0x7f0c028b;
        public static final int tv_four=0x7f0c021e;
        public static final int ll_keyboard=0x7f0c0212;
        public static final int wheelcity_country_name=0x7f0c0291;
        public static final int tv_seven=0x7f0c0221;
        public static final int div1=0x7f0c0214;
        public static final int tv_one=0x7f0c021b;
        public static final int tv_zero=0x7f0c0225;
        public static final int month=0x7f0c0280;
         public static final int tv_cancel=0x7f0c0224;
        public static final int amount=0x7f0c0213;
        public static final int psd_3=0x7f0c0217;
        public static final int psd_6=0x7f0c021a;
        public static final int psd_2=0x7f0c0216;
        public static final int tv_title=0x7f0c028d;
        public static final int title=0x7f0c003f;
        public static final int psd_5=0x7f0c0219;
        public static final int none=0x7f0c001d;
        public static final int tv_two=0x7f0c021c;
        public static final int min=0x7f0c0283;
        public static final int tv_right=0x7f0c01e5;
        public static final int both=0x7f0c001b;
        public static final int tv_five=0x7f0c021f;
        public static final int psd_4=0x7f0c0218;
        public static final int day=0x7f0c0281;
        public static final int hour=0x7f0c0282;
        public static final int tv_nine=0x7f0c0223;
        public static final int psd_1=0x7f0c0215;
        public static final int tv_six=0x7f0c0220;
        public static final int action_settings=0x7f0c0292;
        public static final int year=0x7f0c027f;
         public static final int tv_ok=0x7f0c0207;
        public static final int tv_left=0x7f0c01e4;
        public static final int wheelcity_country=0x7f0c028e;
        public static final int choice=0x7f0c001f;
        public static final int sLayout_content=0x7f0c028a;
        public static final int dismiss=0x7f0c0020;
        public static final int tv_three=0x7f0c021d;
        public static final int reveal=0x7f0c0021;
        public static final int wheel_text=0x7f0c0203;
         public static final int wheelView_content=0x7f0c01e6;
        public static final int timePicker1=0x7f0c027e;
        public static final int txt_cancel=0x7f0c028c;
        public static final int right=0x7f0c001e;
        public static final int left=0x7f0c001c;
        public static final int wheelcity_city=0x7f0c028f;
        public static final int txt_title=0x7f0c01d2;
        public static final int textview=0x7f0c00ef;
        public static final int tv_eight=0x7f0c0222;
        public static final int wheelcity_ccity=0x7f0c0290;
    }
    public static final class layout {
        public static final int dialog_text_selector=0x7f03006c;
        public static final int item_text_selector=0x7f030078;
        public static final int layout_input_pay_password=0x7f03007d;
        public static final int toast_view_datesheet=0x7f0300a9;
        public static final int wheelcity_country_layout=0x7f0300ae;
        public static final int uulistitem_empty_base=0x7f0300aa;
        public static final int toast_view_actionsheet=0x7f0300a8;
        public static final int wheelcity_cities_layout=0x7f0300ad;
        public static final int activity_main=0x7f03003d;
        public static final int timepicker=0x7f0300a6;


    }
    public static final class menu {
        public static final int main=0x7f0e0000;
    }
    public static final class string {
        public static final int action_settings=0x7f060015;
        public static final int app_name=0x7f060013;
        public static final int border_bottom=0x7f060017 ;
        public static final int border_top=0x7f060016 ;
        public static final int hello_world=0x7f060014;
        public static final int image_url=0x7f060018;
    }
    public static final class style {
        public static final int ActionSheetDialogAnimation=0x7f070006;
        public static final int AppBaseTheme=0x7f070003;
        public static final int AppTheme=0x7f070004;
        public static final int ActionSheetDialogStyle=0x7f070005;
        public static final int CustomizeDialogStyle=0x7f070007;
    }
    public static final class styleable {
        public static final int[] SwipeListView={
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,0x7f010009,
                    0x7f01000a,0x7f01000b,0x7f01000c,
                    0x7f01000d,0x7f01000e,0x7f01000f,
                    0x7f010010
    };
        public static final int SwipeListView_swipeOpenOnLongPress=0;
        public static final int SwipeListView_swipeAnimationTime=1;
        public static final int SwipeListView_swipeOffsetLeft=2;
        public static final int SwipeListView_swipeOffsetRight=3;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList=4;
        public static final int SwipeListView_swipeFrontView=5;
        public static final int SwipeListView_swipeBackView=6;
        public static final int SwipeListView_swipeMode=7;
        public static final int SwipeListView_swipeActionLeft=8;
        public static final int SwipeListView_swipeActionRight=9;
        public static final int SwipeListView_swipeDrawableChecked=10;
        public static final int SwipeListView_swipeDrawableUnchecked=11;
        public static final int[] UURatingBar={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
    };
        public static final int UURatingBar_starCount=1;
        public static final int UURatingBar_starEmpty=2;
        public static final int UURatingBar_starFill=3;
        public static final int UURatingBar_starImageSize=0;
        public static final int UURatingBar_clickable=4;
    }
}
