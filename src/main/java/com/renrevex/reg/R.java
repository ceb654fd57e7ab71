package com.renrevex.reg;

public final class R {

    public static final class attr {
        public static final int backgroundColor = 2130772167;
        public static final int circleRaiusRatio = 2130772171;
        public static final int lineWidth = 2130772174;
        public static final int normalColor = 2130772165;
        public static final int normalTimeGap = 2130772172;
        public static final int pressColor = 2130772166;
        public static final int pressTimeGap = 2130772173;
        public static final int setZOrderOnTop = 2130772175;
        public static final int text = 2130772170;
        public static final int textColor = 2130772168;
        public static final int textSize = 2130772169;
    }

    public static final class color {
        public static final int dxhreg_contents_text = 2131427356;
        public static final int dxhreg_encode_view = 2131427357;
        public static final int dxhreg_possible_result_points = 2131427358;
        public static final int dxhreg_result_minor_text = 2131427359;
        public static final int dxhreg_result_points = 2131427360;
        public static final int dxhreg_result_text = 2131427361;
        public static final int dxhreg_result_view = 2131427362;
        public static final int dxhreg_status_text = 2131427363;
        public static final int dxhreg_transparent = 2131427364;
        public static final int dxhreg_viewfinder_laser = 2131427365;
        public static final int dxhreg_viewfinder_mask = 2131427366;
        public static final int dxhreg_viewfinder_mask_press = 2131427367;
        public static final int dxhreg_viewfinder_rect_corner = 2131427368;
    }

    public static final class dimen {
        public static final int dxhreg_activity_horizontal_margin = 2131230802;
        public static final int dxhreg_activity_vertical_margin = 2131230803;
        public static final int dxhreg_half_padding = 2131230804;
        public static final int dxhreg_standard_padding = 2131230805;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837603;
        public static final int launcher_icon = 2130837604;
        public static final int reg = 2130837624;
        public static final int reg_bg_blue_white = 2130837625;
        public static final int reg_btn_back_top_sel = 2130837626;
        public static final int reg_btn_new_back_top01 = 2130837627;
        public static final int reg_btn_new_back_top02 = 2130837628;
        public static final int reg_button_check_shape = 2130837629;
        public static final int reg_button_shape = 2130837630;
        public static final int reg_flf = 2130837631;
        public static final int reg_flj = 2130837632;
        public static final int reg_flk = 2130837633;
        public static final int reg_scan_line = 2130837634;
        public static final int reg_top_bg_lesspadding_shape = 2130837635;
        public static final int reg_txt_light_sel = 2130837636;
        public static final int reg_txt_pic_sel = 2130837637;
        public static final int reg_txt_show_onclick_sel = 2130837638;
    }

    public static final class id {
        public static final int btn_circlebutton = 2131493002;
        public static final int decode = 2131492868;
        public static final int decode_failed = 2131492869;
        public static final int decode_succeeded = 2131492870;
        public static final int dxhreg_bottom_title = 2131493001;
        public static final int img_behind = 2131493008;
        public static final int img_front = 2131493007;
        public static final int img_top_back = 2131493003;
        public static final int launch_product_query = 2131492872;
        public static final int layout_show = 2131492994;
        public static final int preview_view = 2131492990;
        public static final int quit = 2131492875;
        public static final int restart_preview = 2131492876;
        public static final int return_scan_result = 2131492877;
        public static final int rl_titlebar = 2131492992;
        public static final int txt_copy = 2131492997;
        public static final int txt_light = 2131492993;
        public static final int txt_link = 2131492998;
        public static final int txt_null = 2131493000;
        public static final int txt_right = 2131493006;
        public static final int txt_share = 2131492999;
        public static final int txt_show = 2131492996;
        public static final int txt_tit = 2131493005;
        public static final int txt_top_back = 2131493004;
        public static final int txt_what = 2131492995;
        public static final int viewfinder_view = 2131492991;
    }

    public static final class layout {
        public static final int dxhreg_activity_capture = 2130968613;
        public static final int dxhreg_activity_main = 2130968614;
        public static final int dxhreg_activity_show = 2130968615;
        public static final int dxhreg_bottom_title = 2130968616;
        public static final int dxhreg_build_title = 2130968617;
    }

    public static final class raw {
        public static final int dxhreg_beep = 2131099648;
    }

    public static final class string {
        public static final int action_settings = 2131165217;
        public static final int app_name = 2131165218;
        public static final int audio = 2131165219;
        public static final int audio_playing = 2131165220;
        public static final int button_cancel = 2131165221;
        public static final int button_ok = 2131165222;
        public static final int copy_succeed = 2131165223;
        public static final int msg_camera_framework_bug = 2131165224;
        public static final int msg_default_format = 2131165225;
        public static final int msg_default_meta = 2131165226;
        public static final int msg_default_time = 2131165227;
        public static final int msg_default_type = 2131165228;
        public static final int scan_back = 2131165229;
        public static final int scan_content = 2131165230;
        public static final int scan_help = 2131165231;
        public static final int scan_one = 2131165232;
        public static final int scan_onecode = 2131165233;
        public static final int scan_qr = 2131165234;
        public static final int scan_qrcode = 2131165235;
        public static final int scan_result = 2131165236;
        public static final int scan_scan = 2131165237;
        public static final int text = 2131165238;
        public static final int url = 2131165239;
        public static final int video = 2131165240;
        public static final int video_playing = 2131165241;
        public static final int visit_url = 2131165242;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296420;
        public static final int AppTheme = 2131296421;
        public static final int TextViewTitle = 2131296520;
        public static final int Veiw_Null_Height = 2131296542;
        public static final int WrapView = 2131296615;
    }

    public static final class styleable {
        public static final int DXHCircleButtonView_backgroundColor = 2;
        public static final int DXHCircleButtonView_circleRaiusRatio = 6;
        public static final int DXHCircleButtonView_lineWidth = 9;
        public static final int DXHCircleButtonView_normalColor = 0;
        public static final int DXHCircleButtonView_normalTimeGap = 7;
        public static final int DXHCircleButtonView_pressColor = 1;
        public static final int DXHCircleButtonView_pressTimeGap = 8;
        public static final int DXHCircleButtonView_setZOrderOnTop = 10;
        public static final int DXHCircleButtonView_text = 5;
        public static final int DXHCircleButtonView_textColor = 3;
        public static final int DXHCircleButtonView_textSize = 4;
        public static final int[] DXHCircleButtonView = {R.attr.normalColor, R.attr.pressColor, R.attr.backgroundColor, R.attr.textColor, R.attr.textSize, R.attr.text, R.attr.circleRaiusRatio, R.attr.normalTimeGap, R.attr.pressTimeGap, R.attr.lineWidth, R.attr.setZOrderOnTop};
    }
}
