package com.netease.mpay.oversea.scan;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int unisdk_common_isTablet = 2131034112;
    }
    public static final class color {
        public static final int netease_mpay_codescanner__background_color_title_bar = 2130968736;
        public static final int netease_mpay_codescanner__background_color_title_bar_pressed = 2130968737;
        public static final int netease_mpay_codescanner__scanner_mask = 2130968738;
        public static final int netease_mpay_codescanner__titlebar_confirm_background_pressed = 2130968739;
        public static final int netease_mpay_codescanner__titlebar_confirm_end_color = 2130968740;
        public static final int netease_mpay_codescanner__titlebar_confirm_font_color = 2130968741;
        public static final int netease_mpay_codescanner__titlebar_confirm_start_color = 2130968742;
        public static final int netease_mpay_codescanner__titlebar_scanner_background = 2130968743;
        public static final int netease_mpay_codescanner__titlebar_scanner_background_pressed = 2130968744;
        public static final int netease_mpay_codescanner__titlebar_scanner_font_color = 2130968745;
        public static final int netease_mpay_oversea__codescanner_alert_background_color = 2130968746;
        public static final int netease_mpay_oversea__codescanner_alert_btn_font_color = 2130968747;
        public static final int netease_mpay_oversea__codescanner_alert_divider = 2130968748;
        public static final int netease_mpay_oversea__codescanner_alert_font_color = 2130968749;
        public static final int netease_mpay_oversea__codescanner_background_color_black_transparent = 2130968750;
        public static final int netease_mpay_oversea__codescanner_background_color_finder_transparent = 2130968751;
        public static final int netease_mpay_oversea__codescanner_confirm_btn_background_normal = 2130968752;
        public static final int netease_mpay_oversea__codescanner_confirm_btn_background_pressed = 2130968753;
        public static final int netease_mpay_oversea__codescanner_confirm_btn_negative_color = 2130968754;
        public static final int netease_mpay_oversea__codescanner_confirm_btn_positive_color = 2130968755;
        public static final int netease_mpay_oversea__codescanner_confirm_msg_font_color = 2130968756;
        public static final int netease_mpay_oversea__codescanner_font_color_white = 2130968757;
        public static final int unisdk_protocol_color_dark_green = 2130968580;
        public static final int unisdk_protocol_color_dark_red = 2130968582;
        public static final int unisdk_protocol_color_light_green = 2130968579;
        public static final int unisdk_protocol_color_light_red = 2130968581;
        public static final int unisdk_protocol_color_white = 2130968578;
    }
    public static final class dimen {
        public static final int netease_mpay_oversea__codescanner_alert_divider = 2131099891;
        public static final int netease_mpay_oversea__codescanner_alert_font_size = 2131099892;
        public static final int netease_mpay_oversea__codescanner_alert_height = 2131099893;
        public static final int netease_mpay_oversea__codescanner_alert_width = 2131099894;
        public static final int netease_mpay_oversea__codescanner_button_height_53 = 2131099895;
        public static final int netease_mpay_oversea__codescanner_confirm_btn_font_size = 2131099896;
        public static final int netease_mpay_oversea__codescanner_confirm_btn_height = 2131099897;
        public static final int netease_mpay_oversea__codescanner_confirm_btn_negative_bottom_margin = 2131099898;
        public static final int netease_mpay_oversea__codescanner_confirm_btn_negative_top_margin = 2131099899;
        public static final int netease_mpay_oversea__codescanner_confirm_btn_top_margin = 2131099900;
        public static final int netease_mpay_oversea__codescanner_confirm_icon_height = 2131099901;
        public static final int netease_mpay_oversea__codescanner_confirm_icon_top_margin = 2131099902;
        public static final int netease_mpay_oversea__codescanner_confirm_icon_width = 2131099903;
        public static final int netease_mpay_oversea__codescanner_confirm_msg_font_size = 2131099904;
        public static final int netease_mpay_oversea__codescanner_confirm_msg_top_margin = 2131099905;
        public static final int netease_mpay_oversea__codescanner_confrim_btn_horizontal_margin = 2131099906;
        public static final int netease_mpay_oversea__codescanner_padding_20 = 2131099907;
        public static final int netease_mpay_oversea__codescanner_padding_45 = 2131099908;
        public static final int netease_mpay_oversea__codescanner_radius_3 = 2131099909;
        public static final int netease_mpay_oversea__codescanner_title_bar_back_margin = 2131099910;
        public static final int netease_mpay_oversea__codescanner_title_bar_back_size = 2131099911;
        public static final int netease_mpay_oversea__codescanner_title_bar_font_size = 2131099912;
        public static final int netease_mpay_oversea__codescanner_title_bar_height = 2131099913;
        public static final int netease_mpay_oversea__codescanner_viewfinder_container_height = 2131099914;
        public static final int netease_mpay_oversea__codescanner_viewfinder_height = 2131099915;
        public static final int unisdk_protocol_view_bottom_height = 2131099649;
        public static final int unisdk_protocol_view_btn_width = 2131099650;
        public static final int unisdk_protocol_view_top_height = 2131099648;
    }
    public static final class drawable {
        public static final int netease_mpay_oversea_codescanner__alert_dialog_background = 2130837770;
        public static final int netease_mpay_oversea_codescanner__confirm_back_background = 2130837771;
        public static final int netease_mpay_oversea_codescanner__confirm_icon = 2130837772;
        public static final int netease_mpay_oversea_codescanner__confirm_titlbar_background = 2130837773;
        public static final int netease_mpay_oversea_codescanner__ic_back = 2130837774;
        public static final int netease_mpay_oversea_codescanner__ic_back_black = 2130837775;
        public static final int netease_mpay_oversea_codescanner__scanner_back_background = 2130837776;
        public static final int netease_mpay_oversea_codescanner__scanner_confirm_btn_selector = 2130837777;
        public static final int netease_mpay_oversea_codescanner__scanner_line_icon = 2130837778;
        public static final int netease_mpay_oversea_codescanner__scanner_rectangle_icon = 2130837779;
        public static final int netease_mpay_oversea_codescanner__title_bar_back = 2130837780;
        public static final int unisdk_protocol_green_btn_selector = 2130837519;
        public static final int unisdk_protocol_left = 2130837520;
        public static final int unisdk_protocol_left_white = 2130837521;
        public static final int unisdk_protocol_line = 2130837522;
        public static final int unisdk_protocol_logo = 2130837523;
        public static final int unisdk_protocol_red_btn_selector = 2130837524;
        public static final int unisdk_protocol_right = 2130837525;
        public static final int unisdk_protocol_right_white = 2130837526;
        public static final int unisdk_webview_close = 2130837527;
    }
    public static final class id {
        public static final int left = 2131296507;
        public static final int netease_mpay__login_codescan_status_msg = 2131296510;
        public static final int netease_mpay__login_codescanner_root = 2131296505;
        public static final int netease_mpay__scanner_codescanner_frame = 2131296509;
        public static final int netease_mpay__scanner_codescanner_preview = 2131296506;
        public static final int netease_mpay_oversea__codescanner_alert_btn_negative = 2131296499;
        public static final int netease_mpay_oversea__codescanner_alert_btn_positive = 2131296497;
        public static final int netease_mpay_oversea__codescanner_alert_message = 2131296496;
        public static final int netease_mpay_oversea__codescanner_alert_sep = 2131296498;
        public static final int netease_mpay_oversea__codescanner_confirm_negative = 2131296503;
        public static final int netease_mpay_oversea__codescanner_confirm_positive = 2131296502;
        public static final int netease_mpay_oversea__codescanner_confirm_tip = 2131296501;
        public static final int netease_mpay_oversea__codescanner_title_bar_back = 2131296512;
        public static final int netease_mpay_oversea__codescanner_title_bar_back_ic = 2131296513;
        public static final int netease_mpay_oversea__codescanner_title_bar_title = 2131296514;
        public static final int netease_mpay_oversea__codescanner_titlebar = 2131296500;
        public static final int netease_mpay_oversea__codescanner_titlebar_root = 2131296511;
        public static final int progress = 2131296504;
        public static final int progressBar1 = 2131296296;
        public static final int protocol_agree_tv = 2131296291;
        public static final int protocol_center_layout = 2131296292;
        public static final int right = 2131296508;
        public static final int root_view = 2131296299;
        public static final int unisdk_protocol_accept_btn = 2131296290;
        public static final int unisdk_protocol_accept_ll = 2131296289;
        public static final int unisdk_protocol_botttom_layout = 2131296284;
        public static final int unisdk_protocol_confirm_btn = 2131296286;
        public static final int unisdk_protocol_confirm_ll = 2131296285;
        public static final int unisdk_protocol_left_btn = 2131296293;
        public static final int unisdk_protocol_logo_iv = 2131296281;
        public static final int unisdk_protocol_page_tv = 2131296283;
        public static final int unisdk_protocol_reject_btn = 2131296288;
        public static final int unisdk_protocol_reject_ll = 2131296287;
        public static final int unisdk_protocol_right_btn = 2131296294;
        public static final int unisdk_protocol_title_tv = 2131296282;
        public static final int unisdk_protocol_top_layout = 2131296280;
        public static final int unisdk_protocol_tv = 2131296295;
    }
    public static final class layout {
        public static final int netease_mpay_oversea_codescanner__alert_dialog = 2130903117;
        public static final int netease_mpay_oversea_codescanner__confirm_login_layout = 2130903118;
        public static final int netease_mpay_oversea_codescanner__scanner_layout = 2130903119;
        public static final int netease_mpay_oversea_codescanner__title_bar = 2130903120;
        public static final int unisdk_protocol_view = 2130903050;
        public static final int unisdk_webview_progressdialog = 2130903051;
    }
    public static final class raw {
        public static final int netease_mpay_codescanner_scanner_shutter = 2131689472;
    }
    public static final class string {
        public static final int netease_mpay_oversea__codescanner_confirm_cancel = 2131165354;
        public static final int netease_mpay_oversea__codescanner_confirm_login = 2131165355;
        public static final int netease_mpay_oversea__codescanner_confirm_tip = 2131165356;
        public static final int netease_mpay_oversea__codescanner_err = 2131165357;
        public static final int netease_mpay_oversea__codescanner_login_confirm = 2131165358;
        public static final int netease_mpay_oversea__codescanner_network_err_no_perr_certificate = 2131165359;
        public static final int netease_mpay_oversea__codescanner_network_err_no_perr_certificate_date_error = 2131165360;
        public static final int netease_mpay_oversea__codescanner_network_err_others = 2131165361;
        public static final int netease_mpay_oversea__codescanner_ok = 2131165362;
        public static final int netease_mpay_oversea__codescanner_outdated_qrcode = 2131165363;
        public static final int netease_mpay_oversea__codescanner_scan = 2131165364;
        public static final int netease_mpay_oversea__codescanner_scan_error = 2131165365;
        public static final int netease_mpay_oversea__codescanner_scan_error_illegal_param = 2131165366;
        public static final int netease_mpay_oversea__codescanner_scan_repeat = 2131165367;
        public static final int netease_mpay_oversea__codescanner_status_msg = 2131165368;
        public static final int unisdk_protocol_accept = 2131165186;
        public static final int unisdk_protocol_confirm = 2131165185;
        public static final int unisdk_protocol_reject = 2131165187;
        public static final int unisdk_protocol_title = 2131165184;
    }
    public static final class style {
        public static final int CodeScanner_Normal = 2131231094;
        public static final int unisdk_protocol_dialog = 2131230720;
        public static final int unisdk_webview_dialog = 2131230721;
    }
}
