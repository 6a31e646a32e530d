package com.torvelin.client;

public final class R {
    public static final class anim {
        public static final int select_scale = 0x7f050000;
        public static final int select_scale_cancel = 0x7f050001;
    }
    public static final class array {
        public static final int device_bg_array = 0x7f0a0000;
    }
    public static final class attr {
        /** enable / disable the fault icon */
        public static final int fault = 0x7f010010;
        /** the icon of view */
        public static final int img = 0x7f01000e;
        /** width/height=aspectRatio. */
        public static final int layout_aspectRatio = 0x7f010009;
        /** height in percent */
        public static final int layout_heightPercent = 0x7f010001;
        /** bottom margin in percent */
        public static final int layout_marginBottomPercent = 0x7f010006;
        /** end margin in percent */
        public static final int layout_marginEndPercent = 0x7f010008;
        /** left margin in percent */
        public static final int layout_marginLeftPercent = 0x7f010003;
        /** margin in percent */
        public static final int layout_marginPercent = 0x7f010002;
        /** right margin in percent */
        public static final int layout_marginRightPercent = 0x7f010005;
        /** start margin in percent */
        public static final int layout_marginStartPercent = 0x7f010007;
        /** top margin in percent */
        public static final int layout_marginTopPercent = 0x7f010004;
        /** width in percent */
        public static final int layout_widthPercent = 0x7f010000;
        /** the maximum value */
        public static final int maxValue = 0x7f01000b;
        /** minimum value */
        public static final int minValue = 0x7f01000a;
        /** the name of view */
        public static final int name = 0x7f01000d;
        /** the status of view */
        public static final int status = 0x7f01000f;
        /** the value of number */
        public static final int value = 0x7f01000c;
    }
    public static final class color {
        public static final int blue = 0x7f0b0000;
        public static final int c1 = 0x7f0b0001;
        public static final int sensor_cool = 0x7f0b0002;
        public static final int sensor_cozy = 0x7f0b0003;
        public static final int sensor_damp = 0x7f0b0004;
        public static final int sensor_dry = 0x7f0b0005;
        public static final int sensor_good = 0x7f0b0006;
        public static final int sensor_hot = 0x7f0b0007;
        public static final int sensor_outstanding = 0x7f0b0008;
        public static final int sensor_worst = 0x7f0b0009;
        public static final int transparent = 0x7f0b000a;
    }
    public static final class dimen {
        public static final int GroupTitle_height = 0x7f070001;
        public static final int GroupTitle_margin = 0x7f070002;
        public static final int GroupTitle_textSize = 0x7f070019;
        public static final int GroupTitle_width = 0x7f070003;
        public static final int Lanucher_Image_Margin = 0x7f070004;
        public static final int Lanucher_Text_size = 0x7f070005;
        public static final int RadioButtonSize = 0x7f070006;
        public static final int ViewBase_Icon_size_small = 0x7f07001a;
        public static final int ViewBase_Text_size_small = 0x7f070007;
        public static final int ViewBase_height = 0x7f070008;
        public static final int ViewBase_margin = 0x7f070009;
        public static final int ViewBase_margin_small = 0x7f07000a;
        public static final int ViewBase_size_small = 0x7f07000b;
        public static final int ViewBase_textSize = 0x7f07000c;
        public static final int ViewBase_width = 0x7f07000d;
        public static final int dialog_height = 0x7f07000e;
        public static final int dialog_width = 0x7f07000f;
        public static final int focus_border = 0x7f070010;
        public static final int devlist_padding = 0x7f070000;
        public static final int set_add_icon_size = 0x7f070011;
        public static final int set_row_height = 0x7f070012;
        public static final int textSize_10 = 0x7f070013;
        public static final int textSize_11 = 0x7f070014;
        public static final int textSize_12 = 0x7f070015;
        public static final int textSize_13 = 0x7f07001c;
        public static final int textSize_14 = 0x7f070016;
        public static final int textSize_6 = 0x7f07001d;
        public static final int textSize_7 = 0x7f07001e;
        public static final int textSize_8 = 0x7f070017;
        public static final int textSize_9 = 0x7f070018;
        public static final int headerHeight = 0x7f07001b;
    }
    public static final class drawable {
        public static final int add_selector = 0x7f020000;
        public static final int bg_colorselect_selector = 0x7f020001;
        public static final int border = 0x7f020002;
        public static final int border_selector = 0x7f020003;
        public static final int border_state_focused = 0x7f020004;
        public static final int border_state_normal = 0x7f020005;
        public static final int border_state_selected = 0x7f020006;
        public static final int border_state_selector = 0x7f020007;
        public static final int border_transparent = 0x7f020008;
        public static final int down_selector = 0x7f020009;
        public static final int edittext_background = 0x7f02000a;
        public static final int i_btn_dianshiji_selector = 0x7f02000b;
        public static final int i_btn_jidinghe_selector = 0x7f02000c;
        public static final int i_btn_tv_down_selector = 0x7f02000d;
        public static final int i_btn_tv_ok_selector = 0x7f02000e;
        public static final int i_btn_tv_selector = 0x7f02000f;
        public static final int i_btn_tv_up_selector = 0x7f020010;
        public static final int i_btn_tv_youshang_selector = 0x7f020011;
        public static final int i_btn_tv_youxia_selector = 0x7f020012;
        public static final int i_btn_tv_zhong_selector = 0x7f020013;
        public static final int i_btn_tv_zuoshang_selector = 0x7f020014;
        public static final int i_btn_tv_zuoxia_selector = 0x7f020015;
        public static final int i_button_box_selector = 0x7f020016;
        public static final int i_button_login_selector = 0x7f020017;
        public static final int i_colour_bg_selector = 0x7f020018;
        public static final int i_colour_selector = 0x7f020019;
        public static final int i_icon_coloraddlove_selector = 0x7f02001a;
        public static final int i_login_check_selector = 0x7f02001b;
        public static final int i_minus_selector = 0x7f02001c;
        public static final int i_plus_selector = 0x7f02001d;
        public static final int left_selector = 0x7f02001e;
        public static final int qr_code_bg = 0x7f02001f;
        public static final int right_selector = 0x7f020020;
        public static final int rounded_corner_border = 0x7f020021;
        public static final int scan_line = 0x7f020022;
        public static final int seekbar_background = 0x7f020023;
        public static final int seekbar_progress = 0x7f020024;
        public static final int seekbar_progress_style = 0x7f020025;
        public static final int seekbar_thumb = 0x7f020026;
        public static final int shadow = 0x7f020027;
        public static final int text_bg_focused = 0x7f020028;
        public static final int text_bg_normal = 0x7f020029;
        public static final int text_bg_selector = 0x7f02002a;
        public static final int togglebutton_selector = 0x7f02002b;
        public static final int up_selector = 0x7f02002c;
    }
    public static final class id {
        public static final int Close = 0x7f0c0006;
        public static final int Open = 0x7f0c0007;
        public static final int alarmName = 0x7f0c0096;
        public static final int alarmTime = 0x7f0c0098;
        public static final int alarmType = 0x7f0c0097;
        public static final int app_logo = 0x7f0c010d;
        public static final int app_logo_province = 0x7f0c010e;
        public static final int app_name = 0x7f0c010f;
        public static final int app_name_title = 0x7f0c010c;
        public static final int app_need_size = 0x7f0c0112;
        public static final int app_progress = 0x7f0c0113;
        public static final int app_size = 0x7f0c0111;
        public static final int app_version = 0x7f0c0110;
        public static final int autofitScrollViewUsed = 0x7f0c0018;
        public static final int btnAUX1 = 0x7f0c006c;
        public static final int btnAUX2 = 0x7f0c006d;
        public static final int btnAdd = 0x7f0c008b;
        public static final int btnBack = 0x7f0c0016;
        public static final int btnBackToSongList = 0x7f0c0076;
        public static final int btnBack_Yodar = 0x7f0c0079;
        public static final int btnCancel = 0x7f0c001e;
        public static final int btnChannel = 0x7f0c0087;
        public static final int btnClose = 0x7f0c0021;
        public static final int btnDevice = 0x7f0c0094;
        public static final int btnDown = 0x7f0c0081;
        public static final int btnEnvironment = 0x7f0c0095;
        public static final int btnFM = 0x7f0c006e;
        public static final int btnFind = 0x7f0c0090;
        public static final int btnHome = 0x7f0c0093;
        public static final int btnLeft = 0x7f0c0082;
        public static final int btnLogin = 0x7f0c008e;
        public static final int btnMP3 = 0x7f0c006b;
        public static final int btnMonitor = 0x7f0c0013;
        public static final int btnMore = 0x7f0c009a;
        public static final int btnMute = 0x7f0c0071;
        public static final int btnNextAlbum = 0x7f0c0070;
        public static final int btnNextPage = 0x7f0c007d;
        public static final int btnOK = 0x7f0c001d;
        public static final int btnOpen = 0x7f0c001f;
        public static final int btnPause = 0x7f0c0020;
        public static final int btnPowerOff = 0x7f0c006a;
        public static final int btnPowerOn = 0x7f0c0069;
        public static final int btnPreAlbum = 0x7f0c006f;
        public static final int btnPrePage = 0x7f0c007c;
        public static final int btnRegist = 0x7f0c008f;
        public static final int btnRight = 0x7f0c0083;
        public static final int btnRoom = 0x7f0c0012;
        public static final int btnScene = 0x7f0c0011;
        public static final int btnSetting = 0x7f0c0015;
        public static final int btnSound = 0x7f0c0086;
        public static final int btnType = 0x7f0c0014;
        public static final int btnUp = 0x7f0c0080;
        public static final int btnZoom1 = 0x7f0c0084;
        public static final int btnZoom2 = 0x7f0c0085;
        public static final int capture_container = 0x7f0c0009;
        public static final int capture_crop_view = 0x7f0c000b;
        public static final int capture_mask_bottom = 0x7f0c000d;
        public static final int capture_mask_left = 0x7f0c000e;
        public static final int capture_mask_right = 0x7f0c000f;
        public static final int capture_mask_top = 0x7f0c000a;
        public static final int capture_preview = 0x7f0c0008;
        public static final int capture_scan_line = 0x7f0c000c;
        public static final int chkEnable = 0x7f0c00cb;
        public static final int chkMode = 0x7f0c00a5;
        public static final int click_down = 0x7f0c011f;
        public static final int click_down_img = 0x7f0c0120;
        public static final int click_upload = 0x7f0c0114;
        public static final int close = 0x7f0c013b;
        public static final int content = 0x7f0c0147;
        public static final int decode = 0x7f0c0000;
        public static final int decode_failed = 0x7f0c0001;
        public static final int decode_succeeded = 0x7f0c0002;
        public static final int down_click_linearLayout = 0x7f0c011a;
        public static final int downlaod_progress_horizontal = 0x7f0c015d;
        public static final int download_app_name = 0x7f0c015b;
        public static final int download_app_version = 0x7f0c015c;
        public static final int download_layout = 0x7f0c0157;
        public static final int fragment = 0x7f0c00c6;
        public static final int fragment_container = 0x7f0c0010;
        public static final int getui_big_bigtext_defaultView = 0x7f0c010a;
        public static final int getui_big_bigview_defaultView = 0x7f0c0109;
        public static final int getui_big_defaultView = 0x7f0c0101;
        public static final int getui_big_default_Content = 0x7f0c0100;
        public static final int getui_big_imageView_headsup = 0x7f0c00fe;
        public static final int getui_big_imageView_headsup2 = 0x7f0c00f9;
        public static final int getui_big_notification = 0x7f0c0105;
        public static final int getui_big_notification_content = 0x7f0c0108;
        public static final int getui_big_notification_date = 0x7f0c0103;
        public static final int getui_big_notification_icon = 0x7f0c0102;
        public static final int getui_big_notification_icon2 = 0x7f0c0104;
        public static final int getui_big_notification_title = 0x7f0c0106;
        public static final int getui_big_notification_title_center = 0x7f0c0107;
        public static final int getui_big_text_headsup = 0x7f0c00ff;
        public static final int getui_bigview_banner = 0x7f0c00f6;
        public static final int getui_bigview_expanded = 0x7f0c00f5;
        public static final int getui_headsup_banner = 0x7f0c00f8;
        public static final int getui_icon_headsup = 0x7f0c00fa;
        public static final int getui_message_headsup = 0x7f0c00fd;
        public static final int getui_notification__style2_title = 0x7f0c00ef;
        public static final int getui_notification_bg = 0x7f0c00e7;
        public static final int getui_notification_date = 0x7f0c00e9;
        public static final int getui_notification_download_content = 0x7f0c00f3;
        public static final int getui_notification_download_progressbar = 0x7f0c00f4;
        public static final int getui_notification_headsup = 0x7f0c00f7;
        public static final int getui_notification_icon = 0x7f0c00e8;
        public static final int getui_notification_icon2 = 0x7f0c00ea;
        public static final int getui_notification_style1 = 0x7f0c00eb;
        public static final int getui_notification_style1_content = 0x7f0c00ed;
        public static final int getui_notification_style1_title = 0x7f0c00ec;
        public static final int getui_notification_style2 = 0x7f0c00ee;
        public static final int getui_notification_style3 = 0x7f0c00f0;
        public static final int getui_notification_style3_content = 0x7f0c00f1;
        public static final int getui_notification_style4 = 0x7f0c00f2;
        public static final int getui_time_headsup = 0x7f0c00fc;
        public static final int getui_title_headsup = 0x7f0c00fb;
        public static final int id_begintime = 0x7f0c00b4;
        public static final int id_btn_0 = 0x7f0c0057;
        public static final int id_btn_1 = 0x7f0c004d;
        public static final int id_btn_2 = 0x7f0c004e;
        public static final int id_btn_3 = 0x7f0c004f;
        public static final int id_btn_4 = 0x7f0c0050;
        public static final int id_btn_5 = 0x7f0c0051;
        public static final int id_btn_6 = 0x7f0c0052;
        public static final int id_btn_7 = 0x7f0c0053;
        public static final int id_btn_8 = 0x7f0c0054;
        public static final int id_btn_9 = 0x7f0c0055;
        public static final int id_btn_back = 0x7f0c0058;
        public static final int id_btn_cancel = 0x7f0c0089;
        public static final int id_btn_channel_down = 0x7f0c0067;
        public static final int id_btn_channel_list = 0x7f0c005b;
        public static final int id_btn_channel_up = 0x7f0c0068;
        public static final int id_btn_choushi = 0x7f0c003e;
        public static final int id_btn_clear = 0x7f0c002c;
        public static final int id_btn_clearclose = 0x7f0c002d;
        public static final int id_btn_close = 0x7f0c003a;
        public static final int id_btn_disu = 0x7f0c0044;
        public static final int id_btn_down = 0x7f0c0038;
        public static final int id_btn_fanhui = 0x7f0c0060;
        public static final int id_btn_gaosu = 0x7f0c0040;
        public static final int id_btn_left = 0x7f0c0061;
        public static final int id_btn_menu = 0x7f0c005e;
        public static final int id_btn_model = 0x7f0c0066;
        public static final int id_btn_no = 0x7f0c00be;
        public static final int id_btn_ok = 0x7f0c0063;
        public static final int id_btn_open = 0x7f0c0039;
        public static final int id_btn_open_av = 0x7f0c005a;
        public static final int id_btn_open_tv = 0x7f0c0059;
        public static final int id_btn_right = 0x7f0c0062;
        public static final int id_btn_set = 0x7f0c0047;
        public static final int id_btn_sleep = 0x7f0c0046;
        public static final int id_btn_songfeng = 0x7f0c003d;
        public static final int id_btn_start = 0x7f0c0088;
        public static final int id_btn_tvav = 0x7f0c005f;
        public static final int id_btn_up = 0x7f0c0037;
        public static final int id_btn_voice = 0x7f0c005c;
        public static final int id_btn_voice_channel = 0x7f0c005d;
        public static final int id_btn_voice_down = 0x7f0c0064;
        public static final int id_btn_voice_up = 0x7f0c0065;
        public static final int id_btn_xie = 0x7f0c0056;
        public static final int id_btn_yaobai_close = 0x7f0c0043;
        public static final int id_btn_yaobai_open = 0x7f0c0041;
        public static final int id_btn_zhileng = 0x7f0c003c;
        public static final int id_btn_zhire = 0x7f0c003b;
        public static final int id_btn_zhongsu = 0x7f0c0042;
        public static final int id_btn_zidong_moshi = 0x7f0c003f;
        public static final int id_btn_zidong_tiaofeng = 0x7f0c004c;
        public static final int id_checkbox_friday = 0x7f0c00bb;
        public static final int id_checkbox_monday = 0x7f0c00b7;
        public static final int id_checkbox_saturday = 0x7f0c00bc;
        public static final int id_checkbox_sunday = 0x7f0c00bd;
        public static final int id_checkbox_thursday = 0x7f0c00ba;
        public static final int id_checkbox_tuesday = 0x7f0c00b8;
        public static final int id_checkbox_wednesday = 0x7f0c00b9;
        public static final int id_device_text_sensor = 0x7f0c00ce;
        public static final int id_endtime = 0x7f0c00b6;
        public static final int id_father = 0x7f0c0169;
        public static final int id_fengsu_1 = 0x7f0c0031;
        public static final int id_fengsu_2 = 0x7f0c0032;
        public static final int id_fengsu_2_1 = 0x7f0c0048;
        public static final int id_fengsu_3 = 0x7f0c0033;
        public static final int id_fengsu_3_1 = 0x7f0c0049;
        public static final int id_fengsu_4 = 0x7f0c0034;
        public static final int id_fengsu_4_1 = 0x7f0c004a;
        public static final int id_fengsu_5 = 0x7f0c0035;
        public static final int id_fengsu_5_1 = 0x7f0c004b;
        public static final int id_hour = 0x7f0c0164;
        public static final int id_icon_fault = 0x7f0c016c;
        public static final int id_icon_low = 0x7f0c016e;
        public static final int id_img = 0x7f0c016a;
        public static final int id_img_adddevice = 0x7f0c00c1;
        public static final int id_img_icon = 0x7f0c00c5;
        public static final int id_img_line = 0x7f0c0142;
        public static final int id_lay_button = 0x7f0c0045;
        public static final int id_lay_content_1 = 0x7f0c00d2;
        public static final int id_lay_content_2 = 0x7f0c00d5;
        public static final int id_lay_mid = 0x7f0c00bf;
        public static final int id_lay_normal = 0x7f0c00b2;
        public static final int id_lay_title_2 = 0x7f0c00d3;
        public static final int id_layout_alarmRing = 0x7f0c00c8;
        public static final int id_layout_cleardata = 0x7f0c00de;
        public static final int id_layout_delay = 0x7f0c00cf;
        public static final int id_layout_downlimit = 0x7f0c00d8;
        public static final int id_layout_row = 0x7f0c0140;
        public static final int id_layout_schedule = 0x7f0c00c7;
        public static final int id_layout_study = 0x7f0c00a1;
        public static final int id_layout_test = 0x7f0c00c2;
        public static final int id_layout_type = 0x7f0c009f;
        public static final int id_layout_uplimit = 0x7f0c00d6;
        public static final int id_layout_version = 0x7f0c00da;
        public static final int id_layout_zigbeeVersion = 0x7f0c00dc;
        public static final int id_minus = 0x7f0c0168;
        public static final int id_minute = 0x7f0c0165;
        public static final int id_name = 0x7f0c016d;
        public static final int id_pluss = 0x7f0c0166;
        public static final int id_text = 0x7f0c0167;
        public static final int id_textView_offtime = 0x7f0c0143;
        public static final int id_textView_ontime = 0x7f0c0141;
        public static final int id_textView_schedule = 0x7f0c0144;
        public static final int id_text_auto = 0x7f0c0030;
        public static final int id_text_channel = 0x7f0c00b1;
        public static final int id_text_delay = 0x7f0c00d0;
        public static final int id_text_downlimitvalue = 0x7f0c00d9;
        public static final int id_text_downtitle = 0x7f0c00d4;
        public static final int id_text_first = 0x7f0c0027;
        public static final int id_text_house = 0x7f0c00a3;
        public static final int id_text_icon = 0x7f0c009e;
        public static final int id_text_ip = 0x7f0c00ad;
        public static final int id_text_name = 0x7f0c009c;
        public static final int id_text_password = 0x7f0c00a9;
        public static final int id_text_port = 0x7f0c00af;
        public static final int id_text_second = 0x7f0c0028;
        public static final int id_text_sensor_title = 0x7f0c00cd;
        public static final int id_text_serial = 0x7f0c00ab;
        public static final int id_text_status = 0x7f0c00c4;
        public static final int id_text_test = 0x7f0c00c3;
        public static final int id_text_third = 0x7f0c0029;
        public static final int id_text_tip = 0x7f0c0026;
        public static final int id_text_type = 0x7f0c00a0;
        public static final int id_text_uplimitvalue = 0x7f0c00d7;
        public static final int id_text_uptitle = 0x7f0c00d1;
        public static final int id_text_user = 0x7f0c00a7;
        public static final int id_text_value = 0x7f0c0036;
        public static final int id_togglebtn_alarmRing = 0x7f0c00c9;
        public static final int id_togglebtn_begintime = 0x7f0c00b3;
        public static final int id_togglebtn_endtime = 0x7f0c00b5;
        public static final int id_togglebtn_onoff = 0x7f0c0145;
        public static final int id_txt_alarmcontent = 0x7f0c002a;
        public static final int id_txt_time = 0x7f0c002b;
        public static final int id_txt_version = 0x7f0c00db;
        public static final int id_txt_zigbeeVersion = 0x7f0c00dd;
        public static final int imgLogo = 0x7f0c0091;
        public static final int img_icon = 0x7f0c0019;
        public static final int lay_content = 0x7f0c008a;
        public static final int layout = 0x7f0c001a;
        public static final int layoutAdd = 0x7f0c00c0;
        public static final int layoutPlaying = 0x7f0c0075;
        public static final int layoutSelect = 0x7f0c0078;
        public static final int layoutSetp = 0x7f0c0025;
        public static final int layoutSurfaceView = 0x7f0c007e;
        public static final int layout_Room = 0x7f0c00a2;
        public static final int layout_add_sensor = 0x7f0c00cc;
        public static final int layout_channel = 0x7f0c00b0;
        public static final int layout_enable = 0x7f0c00ca;
        public static final int layout_icon = 0x7f0c009d;
        public static final int layout_ip = 0x7f0c00ac;
        public static final int layout_mode = 0x7f0c00a4;
        public static final int layout_name = 0x7f0c009b;
        public static final int layout_password = 0x7f0c00a8;
        public static final int layout_port = 0x7f0c00ae;
        public static final int layout_serial = 0x7f0c00aa;
        public static final int layout_user = 0x7f0c00a6;
        public static final int line = 0x7f0c0022;
        public static final int linearLayout1 = 0x7f0c0171;
        public static final int list = 0x7f0c0099;
        public static final int listView = 0x7f0c002e;
        public static final int listView1 = 0x7f0c007b;
        public static final int m_background = 0x7f0c010b;
        public static final int manage_app = 0x7f0c011c;
        public static final int maybe = 0x7f0c0121;
        public static final int maybe_list = 0x7f0c0122;
        public static final int next_time = 0x7f0c011e;
        public static final int notification_background = 0x7f0c014a;
        public static final int notification_diffsize = 0x7f0c0154;
        public static final int notification_fullsize = 0x7f0c0153;
        public static final int notification_icon = 0x7f0c014c;
        public static final int notification_layout = 0x7f0c014b;
        public static final int notification_name = 0x7f0c0150;
        public static final int notification_right = 0x7f0c014d;
        public static final int notification_right_left = 0x7f0c014e;
        public static final int notification_right_top_left = 0x7f0c014f;
        public static final int notification_right_under_left = 0x7f0c0152;
        public static final int notification_update_icon = 0x7f0c0155;
        public static final int notification_update_text = 0x7f0c0156;
        public static final int notification_version = 0x7f0c0151;
        public static final int other_operation = 0x7f0c011b;
        public static final int progressBar = 0x7f0c001c;
        public static final int quit = 0x7f0c0003;
        public static final int radioButton = 0x7f0c0146;
        public static final int rec_install1 = 0x7f0c0125;
        public static final int rec_install2 = 0x7f0c012b;
        public static final int rec_install3 = 0x7f0c0131;
        public static final int rec_install4 = 0x7f0c0137;
        public static final int recommend1 = 0x7f0c0128;
        public static final int recommend2 = 0x7f0c012e;
        public static final int recommend3 = 0x7f0c0134;
        public static final int recommend4 = 0x7f0c013a;
        public static final int recommend_lin1 = 0x7f0c0123;
        public static final int recommend_lin2 = 0x7f0c0129;
        public static final int recommend_lin3 = 0x7f0c012f;
        public static final int recommend_lin4 = 0x7f0c0135;
        public static final int recommend_logo1 = 0x7f0c0124;
        public static final int recommend_logo2 = 0x7f0c012a;
        public static final int recommend_logo3 = 0x7f0c0130;
        public static final int recommend_logo4 = 0x7f0c0136;
        public static final int recommend_pro1 = 0x7f0c0126;
        public static final int recommend_pro2 = 0x7f0c012c;
        public static final int recommend_pro3 = 0x7f0c0132;
        public static final int recommend_pro4 = 0x7f0c0138;
        public static final int restart_preview = 0x7f0c0004;
        public static final int return_scan_result = 0x7f0c0005;
        public static final int scrollView = 0x7f0c002f;
        public static final int seekbar = 0x7f0c016b;
        public static final int setup_app_name = 0x7f0c015f;
        public static final int setup_app_version = 0x7f0c0160;
        public static final int setup_icon = 0x7f0c0162;
        public static final int setup_layout = 0x7f0c015e;
        public static final int setup_message = 0x7f0c0161;
        public static final int setup_text = 0x7f0c0163;
        public static final int status = 0x7f0c0158;
        public static final int status1 = 0x7f0c0127;
        public static final int status2 = 0x7f0c012d;
        public static final int status3 = 0x7f0c0133;
        public static final int status4 = 0x7f0c0139;
        public static final int status_img = 0x7f0c0159;
        public static final int status_txt = 0x7f0c015a;
        public static final int surfaceView = 0x7f0c007f;
        public static final int tabContent = 0x7f0c0092;
        public static final int txt = 0x7f0c0148;
        public static final int txtAbout = 0x7f0c00e6;
        public static final int txtAction = 0x7f0c013d;
        public static final int txtActionTitle = 0x7f0c013c;
        public static final int txtAlarm = 0x7f0c00e4;
        public static final int txtAlbum = 0x7f0c0074;
        public static final int txtAppliance = 0x7f0c00e0;
        public static final int txtCount = 0x7f0c0149;
        public static final int txtDelay = 0x7f0c013f;
        public static final int txtDelayTitle = 0x7f0c013e;
        public static final int txtDevice = 0x7f0c00df;
        public static final int txtLevel = 0x7f0c016f;
        public static final int txtMessage = 0x7f0c0023;
        public static final int txtName = 0x7f0c001b;
        public static final int txtPassword = 0x7f0c008c;
        public static final int txtPhone = 0x7f0c008d;
        public static final int txtPlaying = 0x7f0c0077;
        public static final int txtRoom = 0x7f0c00e3;
        public static final int txtScene = 0x7f0c00e1;
        public static final int txtSmart = 0x7f0c00e2;
        public static final int txtSource = 0x7f0c0073;
        public static final int txtStateTitle = 0x7f0c007a;
        public static final int txtText = 0x7f0c0024;
        public static final int txtTitle = 0x7f0c0017;
        public static final int txtUser = 0x7f0c00e5;
        public static final int txtValue = 0x7f0c0170;
        public static final int txtVolume = 0x7f0c0072;
        public static final int update = 0x7f0c0116;
        public static final int update_msg = 0x7f0c0117;
        public static final int update_msg1 = 0x7f0c0118;
        public static final int update_msg2 = 0x7f0c0119;
        public static final int upload_status = 0x7f0c0115;
        public static final int wifi_download = 0x7f0c011d;
    }
    public static final class integer {
        public static final int column_count = 0x7f080000;
        public static final int column_count_dialog = 0x7f080001;
    }
    public static final class layout {
        public static final int activity_capture = 0x7f040000;
        public static final int activity_frame = 0x7f040001;
        public static final int activity_lanucher = 0x7f040002;
        public static final int activity_setting_edit_base = 0x7f040003;
        public static final int bean_view_grid = 0x7f040004;
        public static final int bean_view_group = 0x7f040005;
        public static final int dialog_brightness = 0x7f040006;
        public static final int dialog_confirm = 0x7f040007;
        public static final int dialog_curtain = 0x7f040008;
        public static final int dialog_edittext = 0x7f040009;
        public static final int dialog_ir_study = 0x7f04000a;
        public static final int dialog_security_alarm = 0x7f04000b;
        public static final int dialog_select_listview = 0x7f04000c;
        public static final int dialog_select_scrollview = 0x7f04000d;
        public static final int dialog_select_scrollview_button = 0x7f04000e;
        public static final int fragment_appliance_air_condition_485 = 0x7f04000f;
        public static final int fragment_appliance_condition_ir = 0x7f040010;
        public static final int fragment_appliance_tv = 0x7f040011;
        public static final int fragment_appliance_yodar_485 = 0x7f040012;
        public static final int fragment_camera = 0x7f040013;
        public static final int fragment_device_register_step_1 = 0x7f040014;
        public static final int fragment_device_register_step_2 = 0x7f040015;
        public static final int fragment_listview = 0x7f040016;
        public static final int fragment_listview_add = 0x7f040017;
        public static final int fragment_login = 0x7f040018;
        public static final int fragment_main = 0x7f040019;
        public static final int fragment_main_tab = 0x7f04001a;
        public static final int fragment_set_alarm_log = 0x7f04001b;
        public static final int fragment_set_appliances_edit = 0x7f04001c;
        public static final int fragment_set_camera = 0x7f04001d;
        public static final int fragment_set_device_schedule_detail = 0x7f04001e;
        public static final int fragment_set_device_schedule_list = 0x7f04001f;
        public static final int fragment_set_name_room = 0x7f040020;
        public static final int fragment_set_name_room_icon = 0x7f040021;
        public static final int fragment_set_name_room_icon_schedule = 0x7f040022;
        public static final int fragment_set_name_room_schedule = 0x7f040023;
        public static final int fragment_set_scene_edit = 0x7f040024;
        public static final int fragment_set_scene_linkage = 0x7f040025;
        public static final int fragment_set_scenepanel_edit = 0x7f040026;
        public static final int fragment_set_security_alwayopen = 0x7f040027;
        public static final int fragment_set_security_canclose = 0x7f040028;
        public static final int fragment_set_smart_induction_edit = 0x7f040029;
        public static final int fragment_set_smart_security_edit = 0x7f04002a;
        public static final int fragment_set_smart_sensor_edit = 0x7f04002b;
        public static final int fragment_set_software = 0x7f04002c;
        public static final int fragment_setting_listview = 0x7f04002d;
        public static final int fragment_tab_setting = 0x7f04002e;
        public static final int fragment_test = 0x7f04002f;
        public static final int getui_notification = 0x7f040030;
        public static final int increment_popup_dialog = 0x7f040031;
        public static final int item_layout = 0x7f040032;
        public static final int item_safe_log = 0x7f040033;
        public static final int item_scene_linkage = 0x7f040034;
        public static final int item_scene_linkage_mix = 0x7f040035;
        public static final int item_set_schedule = 0x7f040036;
        public static final int item_singleselect = 0x7f040037;
        public static final int item_song_list = 0x7f040038;
        public static final int item_text_line = 0x7f040039;
        public static final int item_text_line_count = 0x7f04003a;
        public static final int item_title = 0x7f04003b;
        public static final int notification_inc = 0x7f04003c;
        public static final int setting_title = 0x7f04003d;
        public static final int uc_hourminute = 0x7f04003e;
        public static final int uc_number = 0x7f04003f;
        public static final int view_add = 0x7f040040;
        public static final int view_brightness = 0x7f040041;
        public static final int view_device = 0x7f040042;
        public static final int view_item = 0x7f040043;
        public static final int view_sensor = 0x7f040044;
        public static final int welcome = 0x7f040045;
    }
    public static final class mipmap {
        public static final int add = 0x7f030000;
        public static final int add_press = 0x7f030001;
        public static final int back = 0x7f030002;
        public static final int bg = 0x7f030003;
        public static final int bg_bar = 0x7f030004;
        public static final int bg_condition_2 = 0x7f030005;
        public static final int bg_group_title = 0x7f030006;
        public static final int boxbtn = 0x7f030007;
        public static final int boxbtn_focesed = 0x7f030008;
        public static final int boxbtn_press = 0x7f030009;
        public static final int curtain_close = 0x7f03000a;
        public static final int curtain_open = 0x7f03000b;
        public static final int curtain_pause = 0x7f03000c;
        public static final int dianyuan_1 = 0x7f03000d;
        public static final int dianyuan_2 = 0x7f03000e;
        public static final int down = 0x7f03000f;
        public static final int down_press = 0x7f030010;
        public static final int head_bg = 0x7f030011;
        public static final int head_logo = 0x7f030012;
        public static final int i_bg_colorselect = 0x7f030013;
        public static final int i_bg_colorselect_focesed = 0x7f030014;
        public static final int i_bg_colorselect_select = 0x7f030015;
        public static final int i_bg_condition_small = 0x7f030016;
        public static final int i_bg_tv_yuan = 0x7f030017;
        public static final int i_btn_login = 0x7f030018;
        public static final int i_btn_login_press = 0x7f030019;
        public static final int i_btn_tv_1 = 0x7f03001a;
        public static final int i_btn_tv_2 = 0x7f03001b;
        public static final int i_btn_tv_3 = 0x7f03001c;
        public static final int i_btn_tv_down_1 = 0x7f03001d;
        public static final int i_btn_tv_down_2 = 0x7f03001e;
        public static final int i_btn_tv_ok = 0x7f03001f;
        public static final int i_btn_tv_ok_1 = 0x7f030020;
        public static final int i_btn_tv_up_1 = 0x7f030021;
        public static final int i_btn_tv_up_2 = 0x7f030022;
        public static final int i_btn_tv_youshang_1 = 0x7f030023;
        public static final int i_btn_tv_youshang_2 = 0x7f030024;
        public static final int i_btn_tv_youxia_1 = 0x7f030025;
        public static final int i_btn_tv_youxia_2 = 0x7f030026;
        public static final int i_btn_tv_zhong_1 = 0x7f030027;
        public static final int i_btn_tv_zhong_2 = 0x7f030028;
        public static final int i_btn_tv_zuoshang_1 = 0x7f030029;
        public static final int i_btn_tv_zuoshang_2 = 0x7f03002a;
        public static final int i_btn_tv_zuoxia_1 = 0x7f03002b;
        public static final int i_btn_tv_zuoxia_2 = 0x7f03002c;
        public static final int i_icon_add_lovecolor_1 = 0x7f03002d;
        public static final int i_icon_add_lovecolor_2 = 0x7f03002e;
        public static final int i_icon_fengsu = 0x7f03002f;
        public static final int i_icon_line = 0x7f030030;
        public static final int i_icon_password = 0x7f030031;
        public static final int i_icon_phone = 0x7f030032;
        public static final int i_icon_user = 0x7f030033;
        public static final int i_login_check = 0x7f030034;
        public static final int i_login_check_bg = 0x7f030035;
        public static final int i_login_check_bg_focesed = 0x7f030036;
        public static final int i_login_check_focesed = 0x7f030037;
        public static final int i_minus_normal = 0x7f030038;
        public static final int i_minus_select = 0x7f030039;
        public static final int i_plus_normal = 0x7f03003a;
        public static final int i_plus_select = 0x7f03003b;
        public static final int i_set_scene_icon_scene = 0x7f03003c;
        public static final int i_setmenu_select = 0x7f03003d;
        public static final int icon_camera = 0x7f03003e;
        public static final int icon_condition = 0x7f03003f;
        public static final int icon_device_1 = 0x7f030040;
        public static final int icon_device_2 = 0x7f030041;
        public static final int icon_fault = 0x7f030042;
        public static final int icon_home_1 = 0x7f030043;
        public static final int icon_home_2 = 0x7f030044;
        public static final int icon_low = 0x7f030045;
        public static final int icon_music_1 = 0x7f030046;
        public static final int icon_music_2 = 0x7f030047;
        public static final int icon_room = 0x7f030048;
        public static final int icon_scene_1 = 0x7f030049;
        public static final int icon_scene_2 = 0x7f03004a;
        public static final int icon_set_1 = 0x7f03004b;
        public static final int icon_set_2 = 0x7f03004c;
        public static final int icon_sur_1 = 0x7f03004d;
        public static final int icon_sur_2 = 0x7f03004e;
        public static final int icon_tv = 0x7f03004f;
        public static final int left = 0x7f030050;
        public static final int left_press = 0x7f030051;
        public static final int light_1 = 0x7f030052;
        public static final int light_2 = 0x7f030053;
        public static final int light_belt_1 = 0x7f030054;
        public static final int light_main_1 = 0x7f030055;
        public static final int light_tube_1 = 0x7f030056;
        public static final int logo = 0x7f030057;
        public static final int outlet_close = 0x7f030058;
        public static final int outlet_open = 0x7f030059;
        public static final int right = 0x7f03005a;
        public static final int right_press = 0x7f03005b;
        public static final int scene_default_1 = 0x7f03005c;
        public static final int scene_default_2 = 0x7f03005d;
        public static final int scene_dinner_1 = 0x7f03005e;
        public static final int scene_dinner_2 = 0x7f03005f;
        public static final int scene_home_1 = 0x7f030060;
        public static final int scene_home_2 = 0x7f030061;
        public static final int scene_moive_1 = 0x7f030062;
        public static final int scene_moive_2 = 0x7f030063;
        public static final int scene_music_1 = 0x7f030064;
        public static final int scene_music_2 = 0x7f030065;
        public static final int scene_out_1 = 0x7f030066;
        public static final int scene_out_2 = 0x7f030067;
        public static final int scene_read_1 = 0x7f030068;
        public static final int scene_read_2 = 0x7f030069;
        public static final int scene_sleep_1 = 0x7f03006a;
        public static final int scene_sleep_2 = 0x7f03006b;
        public static final int scene_study_1 = 0x7f03006c;
        public static final int scene_study_2 = 0x7f03006d;
        public static final int security_door_close = 0x7f03006e;
        public static final int security_door_open = 0x7f03006f;
        public static final int security_gas = 0x7f030070;
        public static final int security_infrared_close = 0x7f030071;
        public static final int security_infrared_open = 0x7f030072;
        public static final int security_onekey_alarm = 0x7f030073;
        public static final int security_smoke = 0x7f030074;
        public static final int sensor_co2 = 0x7f030075;
        public static final int sensor_humidity = 0x7f030076;
        public static final int sensor_temprature = 0x7f030077;
        public static final int sensor_voc = 0x7f030078;
        public static final int setting_log = 0x7f030079;
        public static final int setting_onoff = 0x7f03007a;
        public static final int setting_scene = 0x7f03007b;
        public static final int setting_security = 0x7f03007c;
        public static final int setting_sensor = 0x7f03007d;
        public static final int setting_smart = 0x7f03007e;
        public static final int setting_software = 0x7f03007f;
        public static final int setting_tv = 0x7f030080;
        public static final int time_bg = 0x7f030081;
        public static final int togglebutton_off = 0x7f030082;
        public static final int togglebutton_off_focesed = 0x7f030083;
        public static final int togglebutton_on = 0x7f030084;
        public static final int togglebutton_on_focesed = 0x7f030085;
        public static final int up = 0x7f030086;
        public static final int up_press = 0x7f030087;
        public static final int user = 0x7f030088;
        public static final int welcome = 0x7f030089;
        public static final int welcome_pad = 0x7f03008a;
    }
    public static final class raw {
        public static final int alarm8 = 0x7f060000;
        public static final int beep = 0x7f060001;
        public static final int keep = 0x7f060002;
    }
    public static final class string {
        public static final int app_name = 0x7f0d0000;
        public static final int hello_blank_fragment = 0x7f0d0001;
        public static final int s_btn_condition_choushi = 0x7f0d0002;
        public static final int s_btn_condition_disu = 0x7f0d0003;
        public static final int s_btn_condition_fengsu = 0x7f0d0004;
        public static final int s_btn_condition_gaosu = 0x7f0d0005;
        public static final int s_btn_condition_moshi = 0x7f0d0006;
        public static final int s_btn_condition_songfeng = 0x7f0d0007;
        public static final int s_btn_condition_tiaofeng = 0x7f0d0008;
        public static final int s_btn_condition_wendu = 0x7f0d0009;
        public static final int s_btn_condition_yaobai_close = 0x7f0d000a;
        public static final int s_btn_condition_yaobai_open = 0x7f0d000b;
        public static final int s_btn_condition_zhileng = 0x7f0d000c;
        public static final int s_btn_condition_zhire = 0x7f0d000d;
        public static final int s_btn_condition_zhongsu = 0x7f0d000e;
        public static final int s_btn_condition_zidong = 0x7f0d000f;
        public static final int s_btn_set = 0x7f0d0010;
        public static final int s_btn_sleep = 0x7f0d0011;
        public static final int s_dialog_add_room_no = 0x7f0d0012;
        public static final int s_dialog_add_room_ok = 0x7f0d0013;
        public static final int s_dialog_title_devicealarm = 0x7f0d0014;
        public static final int s_set_applications_tv = 0x7f0d0015;
        public static final int s_set_applications_type = 0x7f0d0016;
        public static final int s_set_device_addschedule = 0x7f0d0017;
        public static final int s_set_device_alarmRing = 0x7f0d0018;
        public static final int s_set_device_house = 0x7f0d0019;
        public static final int s_set_device_humidity = 0x7f0d001a;
        public static final int s_set_device_icon = 0x7f0d001b;
        public static final int s_set_device_irremote_study = 0x7f0d001c;
        public static final int s_set_device_name = 0x7f0d001d;
        public static final int s_set_device_register_outlet_first = 0x7f0d001e;
        public static final int s_set_device_register_outlet_second = 0x7f0d001f;
        public static final int s_set_device_register_tip = 0x7f0d0020;
        public static final int s_set_device_schedule = 0x7f0d0021;
        public static final int s_set_device_switch = 0x7f0d0022;
        public static final int s_set_schedule_begintime = 0x7f0d0023;
        public static final int s_set_schedule_endtime = 0x7f0d0024;
        public static final int s_set_schedule_friday = 0x7f0d0025;
        public static final int s_set_schedule_monday = 0x7f0d0026;
        public static final int s_set_schedule_repeat = 0x7f0d0027;
        public static final int s_set_schedule_saturday = 0x7f0d0028;
        public static final int s_set_schedule_sunday = 0x7f0d0029;
        public static final int s_set_schedule_thursday = 0x7f0d002a;
        public static final int s_set_schedule_tuesday = 0x7f0d002b;
        public static final int s_set_schedule_wednesday = 0x7f0d002c;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090001;
        public static final int GroupTitleStyle = 0x7f090002;
        public static final int RadioButtonStyle = 0x7f090003;
        public static final int ViewBatteryStyle = 0x7f090004;
        public static final int ViewFaultStyle = 0x7f090005;
        public static final int ViewNameStyle = 0x7f090006;
        public static final int box_title = 0x7f090007;
        public static final int btn_condition = 0x7f090008;
        public static final int btn_condition_2 = 0x7f090009;
        public static final int btn_condition_3 = 0x7f09000a;
        public static final int btn_condition_land = 0x7f09000b;
        public static final int btn_tv = 0x7f09000c;
        public static final int btn_tv_2 = 0x7f09000d;
        public static final int btn_tv_land = 0x7f09000e;
        public static final int btn_yodar = 0x7f09000f;
        public static final int button_dialog_2 = 0x7f090010;
        public static final int button_dialog_new = 0x7f090011;
        public static final int set_color_add_img = 0x7f090012;
        public static final int set_device_head_textview_style = 0x7f090013;
        public static final int set_device_register_textview_style = 0x7f090014;
        public static final int set_device_textview_alignright_style = 0x7f090015;
        public static final int set_device_textview_style = 0x7f090016;
        public static final int set_device_togglebutton_style = 0x7f090017;
        public static final int set_devicedetail_lay_style = 0x7f090018;
        public static final int set_deviceicon_img_style = 0x7f090019;
        public static final int set_ledtheme_colorselect_laybg_style = 0x7f09001a;
        public static final int set_ledtheme_colorselect_laycolor_style = 0x7f09001b;
        public static final int set_ledtheme_colorselect_laycolor_style1 = 0x7f09001c;
        public static final int set_schedule_week_textview_style = 0x7f09001d;
        public static final int set_site_content = 0x7f09001e;
        public static final int settingMenuAddStyle = 0x7f09001f;
        public static final int settingMenuLineStyle = 0x7f090020;
        public static final int settingMenuStyle = 0x7f090021;
        public static final int tabImageViewStyle = 0x7f090022;
        public static final int tabTextViewStyle = 0x7f090023;
        public static final int text_fangge = 0x7f090024;
        public static final int text_fangge_2 = 0x7f090025;
        public static final int text_fangge_land = 0x7f090026;
    }
    public static final class styleable {
        /** Attributes that can be used with a PercentLayout_Layout.
           @see #PercentLayout_Layout_layout_aspectRatio
           @see #PercentLayout_Layout_layout_heightPercent
           @see #PercentLayout_Layout_layout_marginBottomPercent
           @see #PercentLayout_Layout_layout_marginEndPercent
           @see #PercentLayout_Layout_layout_marginLeftPercent
           @see #PercentLayout_Layout_layout_marginPercent
           @see #PercentLayout_Layout_layout_marginRightPercent
           @see #PercentLayout_Layout_layout_marginStartPercent
           @see #PercentLayout_Layout_layout_marginTopPercent
           @see #PercentLayout_Layout_layout_widthPercent
        */
        public static final int[] PercentLayout_Layout = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009
        };
        /** width/height=aspectRatio. */
        public static final int PercentLayout_Layout_layout_aspectRatio = 9;
        /** height in percent */
        public static final int PercentLayout_Layout_layout_heightPercent = 1;
        /** bottom margin in percent */
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
        /** end margin in percent */
        public static final int PercentLayout_Layout_layout_marginEndPercent = 8;
        /** left margin in percent */
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
        /** margin in percent */
        public static final int PercentLayout_Layout_layout_marginPercent = 2;
        /** right margin in percent */
        public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
        /** start margin in percent */
        public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
        /** top margin in percent */
        public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
        /** width in percent */
        public static final int PercentLayout_Layout_layout_widthPercent = 0;
        /** Attributes that can be used with a UCNumber_Attrs.
           @see #UCNumber_Attrs_maxValue
           @see #UCNumber_Attrs_minValue
           @see #UCNumber_Attrs_value
        */
        public static final int[] UCNumber_Attrs = {
            0x7f01000a, 0x7f01000b, 0x7f01000c
        };
        /** the maximum value */
        public static final int UCNumber_Attrs_maxValue = 1;
        /** minimum value */
        public static final int UCNumber_Attrs_minValue = 0;
        /** the value of number */
        public static final int UCNumber_Attrs_value = 2;
        /** Attributes that can be used with a ViewBase_Attrs.
           @see #ViewBase_Attrs_fault
           @see #ViewBase_Attrs_img
           @see #ViewBase_Attrs_name
           @see #ViewBase_Attrs_status
        */
        public static final int[] ViewBase_Attrs = {
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
        };
        /** enable / disable the fault icon */
        public static final int ViewBase_Attrs_fault = 3;
        /** the icon of view */
        public static final int ViewBase_Attrs_img = 1;
        /** the name of view */
        public static final int ViewBase_Attrs_name = 0;
        /** the status of view */
        public static final int ViewBase_Attrs_status = 2;
    }
}
