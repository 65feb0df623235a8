package org.gallano.MGMClientreleaseft;

public final class R {

    public static final class style {

        public static final int AnimationPreview = 0x7f070002;

        public static final int ContentOverlay = 0x7f070003;

        public static final int MyDialog = 0x7f070004;

        public static final int my_dialog = 0x7f070005;

        public static final int mypopwindow_anim_style = 0x7f070000;

        public static final int mypopwindow_up_anim_style = 0x7f070001;

    }

    public static final class string {

        public static final int account = 0x7f060010;

        public static final int account_hint = 0x7f060015;

        public static final int account_not_null = 0x7f060019;

        public static final int account_prompt_text = 0x7f0600f0;

        public static final int account_prompt_text1 = 0x7f0600f1;

        public static final int account_prompt_text2 = 0x7f0600f2;

        public static final int accountlist_login_text = 0x7f0600f4;

        public static final int accountlist_other_text = 0x7f0600f6;

        public static final int accountlist_regist_text = 0x7f0600f5;

        public static final int accountlist_templogin_text = 0x7f0600f7;

        public static final int all_server = 0x7f0600d1;

        public static final int app_name = 0x7f060000;

        public static final int app_name_debug = 0x7f060002;

        public static final int app_name_debug_act = 0x7f060006;

        public static final int app_name_debug_test = 0x7f060009;

        public static final int app_name_foreign = 0x7f060001;

        public static final int app_name_quyouAndroid = 0x7f06000a;

        public static final int app_name_quyouAndroidZiyun = 0x7f06000b;

        public static final int app_name_release = 0x7f060003;

        public static final int app_name_release_act = 0x7f060007;

        public static final int app_name_releaseft = 0x7f060005;

        public static final int app_name_releaseft_act = 0x7f060008;

        public static final int app_name_txAndroid = 0x7f060004;

        public static final int auto_login_text = 0x7f0600f3;

        public static final int bind_account_text = 0x7f060103;

        public static final int bind_success_text = 0x7f060102;

        public static final int bind_text = 0x7f0600fd;

        public static final int bottom_text = 0x7f06004c;

        public static final int card_only_number_or_letter = 0x7f0600db;

        public static final int code_hava_chinese = 0x7f0600fa;

        public static final int code_num_error = 0x7f060065;

        public static final int confirm = 0x7f060073;

        public static final int confirm_hint = 0x7f060063;

        public static final int confirm_password_hint = 0x7f060072;

        public static final int confirm_password_not_null = 0x7f060054;

        public static final int confirm_password_text = 0x7f060071;

        public static final int consume_failed = 0x7f060114;

        public static final int country_select = 0x7f060052;

        public static final int determine = 0x7f060022;

        public static final int ding5_account = 0x7f06000f;

        public static final int ding5_account_hint = 0x7f060013;

        public static final int dividing_line = 0x7f060105;

        public static final int email_format_error = 0x7f060055;

        public static final int email_text = 0x7f060041;

        public static final int fill_code = 0x7f060066;

        public static final int fill_in_money = 0x7f060031;

        public static final int fill_money_text = 0x7f0600de;

        public static final int friends = 0x7f060058;

        public static final int game_server_select = 0x7f06004f;

        public static final int get_code = 0x7f060064;

        public static final int get_code_hint = 0x7f06006a;

        public static final int get_game_currency_text = 0x7f0600df;

        public static final int googleplay_setup_failed = 0x7f060111;

        public static final int gw_agreement_text = 0x7f0600ec;

        public static final int gw_back = 0x7f06009a;

        public static final int gw_bind = 0x7f0600a0;

        public static final int gw_business_info_complete = 0x7f060082;

        public static final int gw_business_info_failed = 0x7f060083;

        public static final int gw_business_info_submit = 0x7f060081;

        public static final int gw_cardNum_chinese_notice = 0x7f06008e;

        public static final int gw_cardNum_empty_notice = 0x7f06008c;

        public static final int gw_cardNum_incorrect_notice = 0x7f0600ee;

        public static final int gw_cardPwd_chinese_notice = 0x7f06008f;

        public static final int gw_cardPwd_empty_notice = 0x7f06008d;

        public static final int gw_card_number = 0x7f06010d;

        public static final int gw_card_password = 0x7f06010e;

        public static final int gw_center_account = 0x7f0600ae;

        public static final int gw_change_pwd_success = 0x7f0600b9;

        public static final int gw_china_unicom = 0x7f0600c7;

        public static final int gw_cmct = 0x7f0600c8;

        public static final int gw_confirm = 0x7f060107;

        public static final int gw_confirm_money = 0x7f060088;

        public static final int gw_consume_money = 0x7f060087;

        public static final int gw_current_password = 0x7f0600b5;

        public static final int gw_current_pwd_error = 0x7f0600ba;

        public static final int gw_current_pwd_must_equal = 0x7f0600bb;

        public static final int gw_done = 0x7f0600a2;

        public static final int gw_email = 0x7f060093;

        public static final int gw_email_port = 0x7f0600cd;

        public static final int gw_equal = 0x7f060080;

        public static final int gw_faceMoney_less_rechargeMoney = 0x7f060090;

        public static final int gw_find_password = 0x7f060099;

        public static final int gw_full = 0x7f0600a1;

        public static final int gw_game = 0x7f0600a4;

        public static final int gw_help = 0x7f0600c3;

        public static final int gw_improve_account_info = 0x7f06009e;

        public static final int gw_input_pwd_6_16 = 0x7f0600c0;

        public static final int gw_input_pwd_current = 0x7f0600bf;

        public static final int gw_input_pwd_current_error = 0x7f0600c2;

        public static final int gw_input_pwd_repeat = 0x7f0600c1;

        public static final int gw_jump_over = 0x7f06009f;

        public static final int gw_junnet_card = 0x7f0600cb;

        public static final int gw_load_more = 0x7f0600a7;

        public static final int gw_loading = 0x7f0600a8;

        public static final int gw_mo9 = 0x7f0600cc;

        public static final int gw_money_too_large = 0x7f0600ac;

        public static final int gw_must_larger_money_10 = 0x7f0600e3;

        public static final int gw_must_larger_recharge_money = 0x7f06007e;

        public static final int gw_new_password = 0x7f06009b;

        public static final int gw_new_password2 = 0x7f0600b6;

        public static final int gw_new_password_port = 0x7f0600cf;

        public static final int gw_new_password_repeat = 0x7f06009c;

        public static final int gw_new_password_repeat_port = 0x7f0600d0;

        public static final int gw_no_regist_quick_login = 0x7f060091;

        public static final int gw_notice_info = 0x7f060084;

        public static final int gw_notice_info_success = 0x7f060086;

        public static final int gw_notice_info_wait = 0x7f060085;

        public static final int gw_overstep_money_info = 0x7f06007f;

        public static final int gw_password_confirm = 0x7f0600b7;

        public static final int gw_password_port = 0x7f0600ce;

        public static final int gw_pay_fast = 0x7f0600c5;

        public static final int gw_please_findPWD_input_regist_email = 0x7f060096;

        public static final int gw_please_input_card_num = 0x7f0600e0;

        public static final int gw_please_input_card_psd = 0x7f0600e1;

        public static final int gw_please_input_email = 0x7f060094;

        public static final int gw_please_input_mycard = 0x7f06010c;

        public static final int gw_please_input_othermoney = 0x7f0600e2;

        public static final int gw_please_input_password = 0x7f060097;

        public static final int gw_please_input_password_16 = 0x7f060098;

        public static final int gw_please_input_pwd_confirm = 0x7f0600be;

        public static final int gw_please_input_pwd_current = 0x7f0600bc;

        public static final int gw_please_input_pwd_new = 0x7f0600bd;

        public static final int gw_please_input_regist_email = 0x7f060095;

        public static final int gw_please_select_a_server = 0x7f06010a;

        public static final int gw_qq_card = 0x7f0600c9;

        public static final int gw_quick_login = 0x7f060092;

        public static final int gw_recharge_amount = 0x7f0600ab;

        public static final int gw_recharge_faceMoney_notice = 0x7f06008b;

        public static final int gw_recharge_history = 0x7f0600a6;

        public static final int gw_recharge_now = 0x7f06008a;

        public static final int gw_recharge_order_title = 0x7f060074;

        public static final int gw_recharge_order_title_land = 0x7f060075;

        public static final int gw_recharge_orderid = 0x7f0600aa;

        public static final int gw_recharge_time = 0x7f0600a9;

        public static final int gw_select_charge_faceMoney = 0x7f060089;

        public static final int gw_server = 0x7f0600a5;

        public static final int gw_shengda_card = 0x7f0600ca;

        public static final int gw_shenzhouxing = 0x7f0600c6;

        public static final int gw_show_pwd = 0x7f060106;

        public static final int gw_submit = 0x7f06009d;

        public static final int gw_submit2 = 0x7f0600b8;

        public static final int gw_third_login = 0x7f06010b;

        public static final int gw_third_result_failed = 0x7f0600e6;

        public static final int gw_third_result_failed_text = 0x7f0600ea;

        public static final int gw_third_result_ordernum = 0x7f0600e9;

        public static final int gw_third_result_success = 0x7f0600e5;

        public static final int gw_third_result_success_info = 0x7f0600e8;

        public static final int gw_third_result_wait = 0x7f0600e7;

        public static final int gw_third_result_wait_info = 0x7f0600eb;

        public static final int gw_too_large_money = 0x7f0600e4;

        public static final int gw_tv_charge_title = 0x7f06007a;

        public static final int gw_tv_charge_title_land = 0x7f06007b;

        public static final int gw_tv_game_server_title = 0x7f060076;

        public static final int gw_tv_game_server_title_land = 0x7f060077;

        public static final int gw_tv_pay_money_title = 0x7f060078;

        public static final int gw_tv_pay_money_title_land = 0x7f060079;

        public static final int gw_tv_recharge_method = 0x7f06007d;

        public static final int gw_undone = 0x7f0600a3;

        public static final int gw_user_center = 0x7f0600ad;

        public static final int gw_user_center_change_password = 0x7f0600b2;

        public static final int gw_user_center_change_password_mao = 0x7f0600b3;

        public static final int gw_user_center_recharge = 0x7f0600af;

        public static final int gw_user_center_recharge_help = 0x7f0600b4;

        public static final int gw_user_center_recharge_history = 0x7f0600b1;

        public static final int gw_user_center_switch_account = 0x7f0600b0;

        public static final int gw_zhifubao = 0x7f0600c4;

        public static final int home = 0x7f060057;

        public static final int input_again = 0x7f060060;

        public static final int input_again_hint = 0x7f060062;

        public static final int isexit = 0x7f060021;

        public static final int last_login_text = 0x7f060050;

        public static final int login = 0x7f060017;

        public static final int login_alert = 0x7f060024;

        public static final int login_cancel = 0x7f060025;

        public static final int login_hint = 0x7f06006e;

        public static final int login_success = 0x7f06001c;

        public static final int login_text = 0x7f06006d;

        public static final int login_yeapgame = 0x7f060108;

        public static final int mail_not_null = 0x7f060053;

        public static final int money = 0x7f060032;

        public static final int money_select = 0x7f060033;

        public static final int network_error = 0x7f06000d;

        public static final int new_password_again = 0x7f060061;

        public static final int new_password_hint = 0x7f06005f;

        public static final int new_password_text = 0x7f06005e;

        public static final int newsbox_cancal = 0x7f060023;

        public static final int next = 0x7f06004d;

        public static final int no_server_data = 0x7f0600f9;

        public static final int not_have_sdcard = 0x7f06000e;

        public static final int not_null_verify_code = 0x7f0600dd;

        public static final int order_code = 0x7f060043;

        public static final int order_confirm = 0x7f060028;

        public static final int order_error = 0x7f06004b;

        public static final int order_fail = 0x7f060039;

        public static final int order_fail_title = 0x7f06003b;

        public static final int order_form = 0x7f060027;

        public static final int order_fulfill = 0x7f060029;

        public static final int order_success = 0x7f060038;

        public static final int order_success_title = 0x7f06003a;

        public static final int order_third = 0x7f06004e;

        public static final int password = 0x7f060011;

        public static final int password_confirm = 0x7f060012;

        public static final int password_confirm_hint = 0x7f060016;

        public static final int password_confirm_not_null = 0x7f06001b;

        public static final int password_different_error = 0x7f06001e;

        public static final int password_error_text = 0x7f060104;

        public static final int password_format_error = 0x7f060056;

        public static final int password_hint = 0x7f060014;

        public static final int password_length_error = 0x7f060020;

        public static final int password_not_null = 0x7f06001a;

        public static final int password_yes = 0x7f06001f;

        public static final int platform_login_sending = 0x7f0600ef;

        public static final int prompt_text = 0x7f0600ff;

        public static final int pwd_only_number_or_letter = 0x7f0600dc;

        public static final int recharge_account = 0x7f060045;

        public static final int recharge_amount = 0x7f060048;

        public static final int recharge_card_info = 0x7f060034;

        public static final int recharge_channel = 0x7f060026;

        public static final int recharge_channel_text = 0x7f060047;

        public static final int recharge_complete = 0x7f060112;

        public static final int recharge_email = 0x7f060049;

        public static final int recharge_failed = 0x7f060113;

        public static final int recharge_game = 0x7f060044;

        public static final int recharge_money = 0x7f060030;

        public static final int recharge_server = 0x7f060046;

        public static final int recharge_time = 0x7f06004a;

        public static final int recommend = 0x7f060059;

        public static final int recommend_server = 0x7f060051;

        public static final int regist = 0x7f060018;

        public static final int regist_success = 0x7f06001d;

        public static final int regist_yeapgame = 0x7f060109;

        public static final int register_mail_hint = 0x7f06005d;

        public static final int register_mail_text = 0x7f06005c;

        public static final int register_password_hint = 0x7f060070;

        public static final int register_password_text = 0x7f06006f;

        public static final int remder_new1_1 = 0x7f0600d8;

        public static final int remder_new1_2 = 0x7f0600d9;

        public static final int remder_new1_3 = 0x7f0600da;

        public static final int remder_new_1_1 = 0x7f0600d3;

        public static final int remder_new_1_2 = 0x7f0600d4;

        public static final int remder_new_2_1 = 0x7f0600d5;

        public static final int remder_new_3_1 = 0x7f0600d6;

        public static final int remder_new_3_2 = 0x7f0600d7;

        public static final int reminder = 0x7f06003c;

        public static final int reminder_1 = 0x7f06003d;

        public static final int reminder_2 = 0x7f06003e;

        public static final int reminder_3_1 = 0x7f06003f;

        public static final int reminder_3_2 = 0x7f060040;

        public static final int reminder_bind_text = 0x7f0600fc;

        public static final int reminder_psd_error_text = 0x7f0600fe;

        public static final int reminder_text = 0x7f0600fb;

        public static final int rmb_sign = 0x7f06007c;

        public static final int select_amount = 0x7f06010f;

        public static final int send_success = 0x7f060067;

        public static final int send_success2 = 0x7f060068;

        public static final int send_success3 = 0x7f060069;

        public static final int sending = 0x7f06000c;

        public static final int sequence_number = 0x7f060035;

        public static final int sequence_password = 0x7f060036;

        public static final int server_select = 0x7f06002f;

        public static final int sign_equal = 0x7f060110;

        public static final int start_game = 0x7f06005a;

        public static final int swich_account = 0x7f06005b;

        public static final int temp_havenot_data = 0x7f0600d2;

        public static final int total_money = 0x7f060037;

        public static final int user_agreement_error = 0x7f0600ed;

        public static final int value_channel_text = 0x7f06002e;

        public static final int value_game_text = 0x7f06002a;

        public static final int value_game_text_land = 0x7f06002b;

        public static final int value_user_text = 0x7f06002c;

        public static final int value_user_text_land = 0x7f06002d;

        public static final int verification_code = 0x7f060042;

        public static final int verification_code_hint = 0x7f06006b;

        public static final int verification_hint = 0x7f06006c;

        public static final int welcome_text = 0x7f0600f8;

        public static final int whether_to_find_password = 0x7f060101;

        public static final int whether_to_modify_password = 0x7f060100;

    }

    public static final class layout {

        public static final int common_drop_down_view = 0x7f030000;

        public static final int common_edittext = 0x7f030001;

        public static final int common_edittext_white = 0x7f030002;

        public static final int common_group = 0x7f030003;

        public static final int common_tab = 0x7f030004;

        public static final int common_tab_item = 0x7f030005;

        public static final int common_top = 0x7f030006;

        public static final int gw_order_result_view = 0x7f030007;

        public static final int gw_third_dialog = 0x7f030008;

        public static final int include_bottom_flag = 0x7f030009;

        public static final int include_order_fill_in = 0x7f03000a;

        public static final int include_order_middle_item = 0x7f03000b;

        public static final int include_recharge_info = 0x7f03000c;

        public static final int include_recharge_info_old = 0x7f03000d;

        public static final int include_recharge_money_info = 0x7f03000e;

        public static final int include_reminder = 0x7f03000f;

        public static final int item_game_server = 0x7f030010;

        public static final int item_payment_channel = 0x7f030011;

        public static final int item_recharge_face_money = 0x7f030012;

        public static final int item_recharge_help_child = 0x7f030013;

        public static final int item_recharge_help_group = 0x7f030014;

        public static final int item_recharge_history = 0x7f030015;

        public static final int payment_channel_item = 0x7f030016;

        public static final int payment_result = 0x7f030017;

        public static final int recharge_channel = 0x7f030018;

        public static final int recharge_google = 0x7f030019;

        public static final int recharge_google_item = 0x7f03001a;

        public static final int recharge_payment_item = 0x7f03001b;

        public static final int test_thirdlogin = 0x7f03001c;

        public static final int webview_layout = 0x7f03001d;

        public static final int yeapgame_third_login = 0x7f03001e;

    }

    public static final class id {

        public static final int bottom_bar = 0x7f080008;

        public static final int bottom_layout = 0x7f08001f;

        public static final int bt_submit = 0x7f080071;

        public static final int card_num = 0x7f08004c;

        public static final int card_pwd = 0x7f08004e;

        public static final int channel_icon = 0x7f08005e;

        public static final int channel_name = 0x7f080046;

        public static final int clear = 0x7f080004;

        public static final int close = 0x7f080012;

        public static final int common_item = 0x7f080013;

        public static final int common_top = 0x7f080011;

        public static final int content = 0x7f080007;

        public static final int custom_dropdown = 0x7f080000;

        public static final int custom_edittext = 0x7f080003;

        public static final int custom_title = 0x7f080063;

        public static final int dropdown = 0x7f080001;

        public static final int et_card_number = 0x7f080023;

        public static final int et_card_password = 0x7f080025;

        public static final int et_fill_money = 0x7f080050;

        public static final int et_method_select = 0x7f08002b;

        public static final int et_money_select = 0x7f080028;

        public static final int et_verification_code = 0x7f080030;

        public static final int game_icon = 0x7f080031;

        public static final int game_name = 0x7f080033;

        public static final int game_user = 0x7f080037;

        public static final int get_game_currency = 0x7f080051;

        public static final int gv_channel = 0x7f080077;

        public static final int gw_bg_common_input_rl = 0x7f080006;

        public static final int gw_bt_state = 0x7f08005a;

        public static final int gw_et_charge_money_confirm = 0x7f080042;

        public static final int gw_gv_face_money = 0x7f080049;

        public static final int gw_id_tv_pay_money_content = 0x7f080039;

        public static final int gw_iv_channel_icon = 0x7f080056;

        public static final int gw_iv_channel_selected = 0x7f080057;

        public static final int gw_ll_charge = 0x7f080041;

        public static final int gw_ll_confirm_money = 0x7f08006a;

        public static final int gw_ll_consume_money = 0x7f080068;

        public static final int gw_ll_delay_state_info = 0x7f08006e;

        public static final int gw_ll_error_info = 0x7f08006c;

        public static final int gw_ll_game_server = 0x7f080034;

        public static final int gw_ll_must_larger_recharge_money = 0x7f080043;

        public static final int gw_ll_new_charge_info = 0x7f08003d;

        public static final int gw_ll_orderId = 0x7f080065;

        public static final int gw_ll_pay_money = 0x7f080038;

        public static final int gw_ll_pay_money2 = 0x7f08003a;

        public static final int gw_ll_recharge_face_money = 0x7f080048;

        public static final int gw_ll_recharge_money = 0x7f080067;

        public static final int gw_ll_recharge_title = 0x7f08003e;

        public static final int gw_recharge_faceMoney_notice_tv = 0x7f08004a;

        public static final int gw_server_item_icon = 0x7f080055;

        public static final int gw_third_webview = 0x7f08001e;

        public static final int gw_tv_business_info = 0x7f080064;

        public static final int gw_tv_confirm_money = 0x7f08006b;

        public static final int gw_tv_consume_money = 0x7f080069;

        public static final int gw_tv_error_info = 0x7f08006d;

        public static final int gw_tv_face_money = 0x7f080058;

        public static final int gw_tv_game_server_content = 0x7f080035;

        public static final int gw_tv_must_larger_recharge_money = 0x7f080044;

        public static final int gw_tv_name_group = 0x7f080059;

        public static final int gw_tv_orderId = 0x7f080066;

        public static final int gw_tv_orderid = 0x7f08005c;

        public static final int gw_tv_overstep_monet_info = 0x7f080047;

        public static final int gw_tv_pay_money_content2 = 0x7f08003b;

        public static final int gw_tv_recharge_money = 0x7f08005d;

        public static final int gw_tv_recharge_success_info = 0x7f08006f;

        public static final int gw_tv_recharge_time = 0x7f08005b;

        public static final int gw_tv_recharge_title = 0x7f08003f;

        public static final int gw_tv_recharge_title_content = 0x7f080040;

        public static final int gwid_separate_line = 0x7f08003c;

        public static final int high_line = 0x7f08005f;

        public static final int input = 0x7f080005;

        public static final int item_friend = 0x7f08000a;

        public static final int item_gold = 0x7f080074;

        public static final int item_home = 0x7f080009;

        public static final int item_recommend = 0x7f08000b;

        public static final int item_rmb = 0x7f080075;

        public static final int iv_recharge = 0x7f080061;

        public static final int iv_select_icon = 0x7f080060;

        public static final int left_btn = 0x7f080014;

        public static final int ll_card_num = 0x7f08004b;

        public static final int ll_card_pwd = 0x7f08004d;

        public static final int ll_fill_in = 0x7f080020;

        public static final int ll_input_card_number = 0x7f080022;

        public static final int ll_input_card_pwd = 0x7f080024;

        public static final int ll_item = 0x7f080073;

        public static final int ll_method_select = 0x7f080029;

        public static final int ll_money_fill = 0x7f08004f;

        public static final int ll_money_select = 0x7f080026;

        public static final int ll_recharge_failed = 0x7f080019;

        public static final int ll_recharge_success = 0x7f080018;

        public static final int ll_recharge_wait = 0x7f08001c;

        public static final int ll_server_bt = 0x7f080053;

        public static final int ll_value_channel = 0x7f080045;

        public static final int ll_value_game = 0x7f080032;

        public static final int ll_value_user = 0x7f080036;

        public static final int ll_webview = 0x7f08002d;

        public static final int low_line = 0x7f080062;

        public static final int lv_items_list = 0x7f080072;

        public static final int lv_payment_mode = 0x7f080070;

        public static final int messageCount = 0x7f08000e;

        public static final int next = 0x7f08002f;

        public static final int rb_method_select = 0x7f08002a;

        public static final int rb_money_select = 0x7f080027;

        public static final int right_btn = 0x7f080016;

        public static final int rl_server_item = 0x7f080052;

        public static final int select_text = 0x7f080002;

        public static final int server_name = 0x7f080054;

        public static final int tab_icon = 0x7f08000f;

        public static final int tab_item = 0x7f08000d;

        public static final int tab_text = 0x7f080010;

        public static final int tabhost = 0x7f08000c;

        public static final int third_view = 0x7f08007a;

        public static final int title = 0x7f080015;

        public static final int total_money = 0x7f08002c;

        public static final int tv_payment_name = 0x7f080076;

        public static final int tv_recharge_failed_course = 0x7f08001b;

        public static final int tv_recharge_failed_ordernum = 0x7f08001a;

        public static final int tv_recharge_money = 0x7f080021;

        public static final int tv_recharge_wait_ordernum = 0x7f08001d;

        public static final int tv_third_result = 0x7f080017;

        public static final int verification_webview = 0x7f08002e;

        public static final int wv = 0x7f080078;

        public static final int webView1 = 0x7f080079;

    }

    public static final class drawable {

        public static final int alipay_bank = 0x7f020000;

        public static final int alipay_credit = 0x7f020001;

        public static final int alipay_wap = 0x7f020002;

        public static final int back = 0x7f020003;

        public static final int back1 = 0x7f020004;

        public static final int backgroud = 0x7f020005;

        public static final int banner_close = 0x7f020006;

        public static final int bg_facebook = 0x7f020007;

        public static final int bg_google = 0x7f020008;

        public static final int bg_twitter = 0x7f020009;

        public static final int change_user_bt = 0x7f02000a;

        public static final int channel_segmentation_icon = 0x7f02000b;

        public static final int common_bottom_bg = 0x7f02000c;

        public static final int common_button_default = 0x7f02000d;

        public static final int common_button_selected = 0x7f02000e;

        public static final int common_close = 0x7f02000f;

        public static final int common_drop_down_icon = 0x7f020010;

        public static final int common_gradient = 0x7f020011;

        public static final int common_gradient_recharge = 0x7f020012;

        public static final int common_input_box = 0x7f020013;

        public static final int common_input_box_clear = 0x7f020014;

        public static final int common_red_button = 0x7f020015;

        public static final int common_repeat_bg = 0x7f020016;

        public static final int common_tab_friend_normal = 0x7f020017;

        public static final int common_tab_friend_selected = 0x7f020018;

        public static final int common_tab_home_normal = 0x7f020019;

        public static final int common_tab_home_selected = 0x7f02001a;

        public static final int common_tab_item_bg = 0x7f02001b;

        public static final int common_tab_recommend_normal = 0x7f02001c;

        public static final int common_tab_recommend_selected = 0x7f02001d;

        public static final int common_top_bg = 0x7f02001e;

        public static final int common_top_bg_land = 0x7f02001f;

        public static final int common_top_logo = 0x7f020020;

        public static final int common_top_logo_port = 0x7f020021;

        public static final int common_top_title_bg = 0x7f020022;

        public static final int common_top_title_bg_land = 0x7f020023;

        public static final int common_yellow_button = 0x7f020024;

        public static final int dot_g = 0x7f020025;

        public static final int dot_wh = 0x7f020026;

        public static final int egame_fillbox = 0x7f020027;

        public static final int find_password_icon = 0x7f020028;

        public static final int forget_password_icon = 0x7f020029;

        public static final int gw_agreement_selected_icon = 0x7f02002a;

        public static final int gw_agreement_unselected_icon = 0x7f02002b;

        public static final int gw_bg_black = 0x7f02002c;

        public static final int gw_bg_blue = 0x7f02002d;

        public static final int gw_bg_blue_darker = 0x7f02002e;

        public static final int gw_bg_blue_facemoney = 0x7f02002f;

        public static final int gw_bg_bt_load_more = 0x7f020030;

        public static final int gw_bg_change_password = 0x7f020031;

        public static final int gw_bg_change_pwd = 0x7f020032;

        public static final int gw_bg_common_black = 0x7f020033;

        public static final int gw_bg_common_fill_money = 0x7f020034;

        public static final int gw_bg_common_input_card = 0x7f020035;

        public static final int gw_bg_common_input_money = 0x7f020036;

        public static final int gw_bg_common_input_white = 0x7f020037;

        public static final int gw_bg_dark_black = 0x7f020038;

        public static final int gw_bg_expansion = 0x7f020039;

        public static final int gw_bg_gray = 0x7f02003a;

        public static final int gw_bg_gray_facemoney = 0x7f02003b;

        public static final int gw_bg_help_group = 0x7f02003c;

        public static final int gw_bg_item_recharge_history = 0x7f02003d;

        public static final int gw_bg_light_black = 0x7f02003e;

        public static final int gw_bg_packup = 0x7f02003f;

        public static final int gw_bg_recharge_history_red = 0x7f020040;

        public static final int gw_bg_server_bottom_land = 0x7f020041;

        public static final int gw_bg_server_bottom_port = 0x7f020042;

        public static final int gw_bg_server_top_land = 0x7f020043;

        public static final int gw_bg_server_top_port = 0x7f020044;

        public static final int gw_bg_top_black = 0x7f020045;

        public static final int gw_bg_top_black_port = 0x7f020046;

        public static final int gw_bind_warn = 0x7f020047;

        public static final int gw_bind_warn_port = 0x7f020048;

        public static final int gw_login_bg_black = 0x7f020049;

        public static final int gw_login_bg_login_blue = 0x7f02004a;

        public static final int gw_login_bg_qiuck_login_red = 0x7f02004b;

        public static final int gw_login_bg_regist = 0x7f02004c;

        public static final int gw_login_big_logo = 0x7f02004d;

        public static final int gw_login_big_logo2 = 0x7f02004e;

        public static final int gw_login_blue_bg = 0x7f02004f;

        public static final int gw_login_blue_bg_port = 0x7f020050;

        public static final int gw_login_delete_bg = 0x7f020051;

        public static final int gw_login_delete_bg_port = 0x7f020052;

        public static final int gw_login_item_bg = 0x7f020053;

        public static final int gw_login_item_bg_port = 0x7f020054;

        public static final int gw_login_item_bg_selected = 0x7f020055;

        public static final int gw_login_item_bg_selected_port = 0x7f020056;

        public static final int gw_login_item_delete_icon = 0x7f020057;

        public static final int gw_login_item_head_icon = 0x7f020058;

        public static final int gw_recharge_channel_selected_icon = 0x7f020059;

        public static final int gw_recharge_edit_bg_port = 0x7f02005a;

        public static final int gw_recharge_history_bg = 0x7f02005b;

        public static final int gw_server_new_icon = 0x7f02005c;

        public static final int gw_server_recommend_icon = 0x7f02005d;

        public static final int gw_server_weihu_icon = 0x7f02005e;

        public static final int gw_small_logo_title = 0x7f02005f;

        public static final int gw_welcome_win_bg = 0x7f020060;

        public static final int hole_segmentation_icon = 0x7f020061;

        public static final int ic_launcher = 0x7f020062;

        public static final int icon = 0x7f020063;

        public static final int last_login_icon = 0x7f020064;

        public static final int last_select_icon1 = 0x7f020065;

        public static final int last_select_icon2 = 0x7f020066;

        public static final int last_select_icon_new = 0x7f020067;

        public static final int last_select_icon_new_default = 0x7f020068;

        public static final int left_b = 0x7f020069;

        public static final int left_g = 0x7f02006a;

        public static final int line_login = 0x7f02006b;

        public static final int line_login_port = 0x7f02006c;

        public static final int message_remark_icon = 0x7f02006d;

        public static final int mo9_wap = 0x7f02006e;

        public static final int news_down = 0x7f02006f;

        public static final int news_up = 0x7f020070;

        public static final int order_confirm_bg = 0x7f020071;

        public static final int order_cry_icon = 0x7f020072;

        public static final int order_next_icon = 0x7f020073;

        public static final int order_recharge_bt = 0x7f020074;

        public static final int order_result_bg = 0x7f020075;

        public static final int order_select_icon = 0x7f020076;

        public static final int order_smile_icon = 0x7f020077;

        public static final int order_unselect_icon = 0x7f020078;

        public static final int recharge_cmcc_item_bg = 0x7f020079;

        public static final int recommend_server_bg = 0x7f02007a;

        public static final int recommend_server_bg_new = 0x7f02007b;

        public static final int recommend_server_icon = 0x7f02007c;

        public static final int repeat_icon = 0x7f02007d;

        public static final int right_b = 0x7f02007e;

        public static final int right_g = 0x7f02007f;

        public static final int server_bt_d = 0x7f020080;

        public static final int server_bt_s = 0x7f020081;

        public static final int slocation = 0x7f020082;

        public static final int slocation_new = 0x7f020083;

        public static final int snew = 0x7f020084;

        public static final int start_game_bg = 0x7f020085;

        public static final int start_game_icon1 = 0x7f020086;

        public static final int start_game_icon2 = 0x7f020087;

        public static final int swich_account_icon1 = 0x7f020088;

        public static final int swich_account_icon2 = 0x7f020089;

        public static final int verification_webview_bg = 0x7f02008a;

        public static final int yeepay_junnet = 0x7f02008b;

        public static final int yeepay_qqcard = 0x7f02008c;

        public static final int yeepay_sndacard = 0x7f02008d;

        public static final int yeepay_szx = 0x7f02008e;

        public static final int yeepay_telecom = 0x7f02008f;

        public static final int yeepay_unicom = 0x7f020090;

    }

    public static final class color {

        public static final int black = 0x7f050001;

        public static final int crystal = 0x7f050002;

        public static final int dark_gray = 0x7f050003;

        public static final int dialog_title_blue = 0x7f05000a;

        public static final int light_gray = 0x7f050005;

        public static final int more_light_gray = 0x7f050006;

        public static final int normal_gray = 0x7f050004;

        public static final int text_num_gray = 0x7f050009;

        public static final int transparent = 0x7f050007;

        public static final int transparent66 = 0x7f050008;

        public static final int white = 0x7f050000;

    }

    public static final class attr {

    }

    public static final class anim {

        public static final int item_anim = 0x7f040000;

        public static final int pop_fade_in_anim = 0x7f040001;

        public static final int pop_fade_out_anim = 0x7f040002;

        public static final int pophidden_anim = 0x7f040003;

        public static final int pophidden_up_anim = 0x7f040004;

        public static final int popshow_anim = 0x7f040005;

        public static final int popshow_up_anim = 0x7f040006;

        public static final int trans_next_in = 0x7f040007;

        public static final int trans_next_out = 0x7f040008;

        public static final int trans_pre_in = 0x7f040009;

        public static final int trans_pre_out = 0x7f04000a;

    }
}
