package com.norrivik.chengbaozhanji;

public final class R {
    public static final class array {
        public static final int amazon_gc_achievements_keys=0x7f0b0006;
        public static final int amazon_gc_achievements_values=0x7f0b0007;
        public static final int amazon_gc_leaderbords_keys=0x7f0b0004;
        public static final int amazon_gc_leaderbords_values=0x7f0b0005;
        public static final int expansions=0x7f0b0000;
        public static final int nativeLibs=0x7f0b0002;
        public static final int packages_map=0x7f0b0001;
        public static final int report_delegates=0x7f0b0003;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f0a0000;
        public static final int ga_reportUncaughtExceptions=0x7f0a0001;
    }
    public static final class color {
        public static final int com_sina_weibo_sdk_blue=0x7f090000;
        public static final int com_sina_weibo_sdk_loginview_text_color=0x7f090001;
        public static final int gc_black=0x7f090006;
        public static final int gc_gray=0x7f090005;
        public static final int gc_green=0x7f090002;
        public static final int gc_light_green=0x7f090003;
        public static final int gc_white=0x7f090004;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int com_sina_weibo_sdk_loginview_compound_drawable_padding=0x7f080008;
        public static final int com_sina_weibo_sdk_loginview_padding=0x7f080003;
        public static final int com_sina_weibo_sdk_loginview_padding_bottom=0x7f080007;
        public static final int com_sina_weibo_sdk_loginview_padding_left=0x7f080004;
        public static final int com_sina_weibo_sdk_loginview_padding_right=0x7f080005;
        public static final int com_sina_weibo_sdk_loginview_padding_top=0x7f080006;
        public static final int com_sina_weibo_sdk_loginview_text_size=0x7f080002;
    }
    public static final class drawable {
        public static final int com_sina_weibo_sdk_button_blue=0x7f020000;
        public static final int com_sina_weibo_sdk_button_grey=0x7f020001;
        public static final int com_sina_weibo_sdk_login_button_with_account_text=0x7f020002;
        public static final int com_sina_weibo_sdk_login_button_with_frame_logo=0x7f020003;
        public static final int com_sina_weibo_sdk_login_button_with_original_logo=0x7f020004;
        public static final int gc_anim_title=0x7f020005;
        public static final int gc_arrow_big=0x7f020006;
        public static final int gc_arrow_little=0x7f020007;
        public static final int gc_arrow_text=0x7f020008;
        public static final int gc_center_about=0x7f020009;
        public static final int gc_center_edit=0x7f02000a;
        public static final int gc_center_gameshare=0x7f02000b;
        public static final int gc_center_help=0x7f02000c;
        public static final int gc_center_look=0x7f02000d;
        public static final int gc_center_online_service=0x7f02000e;
        public static final int gc_center_recharge=0x7f02000f;
        public static final int gc_center_safely=0x7f020010;
        public static final int gc_center_save=0x7f020011;
        public static final int gc_center_transaction_details=0x7f020012;
        public static final int gc_contract_press=0x7f020013;
        public static final int gc_default_icon=0x7f020014;
        public static final int gc_drag_hide=0x7f020015;
        public static final int gc_edit_del=0x7f020016;
        public static final int gc_exit_share=0x7f020017;
        public static final int gc_game_service_tel=0x7f020018;
        public static final int gc_gamehall=0x7f020019;
        public static final int gc_icon_extend=0x7f02001a;
        public static final int gc_icon_shrink=0x7f02001b;
        public static final int gc_member_green=0x7f02001c;
        public static final int gc_member_yellow=0x7f02001d;
        public static final int gc_more_game=0x7f02001e;
        public static final int gc_notification_icon=0x7f02001f;
        public static final int gc_online_service_logo=0x7f020020;
        public static final int gc_piccode=0x7f020021;
        public static final int gc_piccode_refresh=0x7f020022;
        public static final int gc_recharge_sale=0x7f020023;
        public static final int gc_recommend_flow_two=0x7f020024;
        public static final int gc_recommend_hall=0x7f020025;
        public static final int gc_share_qq=0x7f020026;
        public static final int gc_share_sina=0x7f020027;
        public static final int gc_share_sms=0x7f020028;
        public static final int gc_share_weixin_timeline=0x7f020029;
        public static final int gc_share_weixinfriend=0x7f02002a;
        public static final int gc_sound_off=0x7f02002b;
        public static final int gc_sound_on=0x7f02002c;
        public static final int gc_start_cmcc=0x7f02002d;
        public static final int gc_start_game=0x7f02002e;
        public static final int gc_start_login=0x7f02002f;
        public static final int gc_start_logo=0x7f020030;
        public static final int gc_step_focused=0x7f020031;
        public static final int gc_step_unfocus=0x7f020032;
        public static final int gc_title_arrow=0x7f020033;
        public static final int gc_title_exit=0x7f020034;
        public static final int gc_title_logo=0x7f020035;
        public static final int gc_user_center=0x7f020036;
        public static final int gc_window=0x7f020037;
        public static final int ic_com_sina_weibo_sdk_button_blue_focused=0x7f020038;
        public static final int ic_com_sina_weibo_sdk_button_blue_normal=0x7f020039;
        public static final int ic_com_sina_weibo_sdk_button_blue_pressed=0x7f02003a;
        public static final int ic_com_sina_weibo_sdk_button_grey_focused=0x7f02003b;
        public static final int ic_com_sina_weibo_sdk_button_grey_normal=0x7f02003c;
        public static final int ic_com_sina_weibo_sdk_button_grey_pressed=0x7f02003d;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_focused=0x7f02003e;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_normal=0x7f02003f;
        public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_pressed=0x7f020040;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_focused=0x7f020041;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_normal=0x7f020042;
        public static final int ic_com_sina_weibo_sdk_login_with_account_text_pressed=0x7f020043;
        public static final int ic_com_sina_weibo_sdk_login_with_text=0x7f020044;
        public static final int ic_com_sina_weibo_sdk_logo=0x7f020045;
        public static final int ic_launcher=0x7f020046;
        public static final int td_share=0x7f020047;
    }
    public static final class id {
        public static final int engineEditText=0x7f0c0001;
        public static final int engine_game_view=0x7f0c0002;
        public static final int game_root_layout=0x7f0c0000;
    }
    public static final class layout {
        public static final int game=0x7f030000;
    }
    public static final class raw {
        public static final int awards=0x7f050000;
        public static final int opening_sound=0x7f050001;
        public static final int payment=0x7f050002;
        public static final int stores=0x7f050003;
    }
    public static final class string {
        public static final int DefaultPurchase=0x7f060034;
        public static final int OK=0x7f060036;
        public static final int PurchaseError=0x7f060035;
        public static final int RollingIdolsApp=0x7f060022;
        public static final int SpaceRoadkillApp=0x7f060023;
        public static final int ToyDefense2App=0x7f060020;
        public static final int TweetUrl=0x7f060024;
        public static final int TwitterHashTag=0x7f060025;
        public static final int ZubaApp=0x7f060021;
        public static final int amazon_game_circle_enabled=0x7f06001c;
        public static final int amazon_game_circle_leaderbords_enabled=0x7f06001d;
        public static final int amazon_whispersync_enabled=0x7f06001f;
        public static final int app_id=0x7f06003a;
        public static final int app_name=0x7f060000;
        public static final int appfireworks_key=0x7f060038;
        public static final int appflood_app_key=0x7f060011;
        public static final int appflood_app_secret=0x7f060012;
        public static final int cancel=0x7f060037;
        public static final int chartboost_app_id=0x7f06000e;
        public static final int chartboost_signature=0x7f06000f;
        public static final int com_sina_weibo_sdk_login=0x7f060002;
        public static final int com_sina_weibo_sdk_login_with_weibo_account=0x7f060001;
        public static final int com_sina_weibo_sdk_logout=0x7f060003;
        public static final int facebook_app_id=0x7f060005;
        public static final int facebook_request_page_for_like=0x7f060006;
        public static final int flurry_api_key=0x7f06000a;
        public static final int fortumo_permission_name=0x7f060010;
        public static final int g_class_name=0x7f06003f;
        public static final int ga_trackingId=0x7f060004;
        public static final int gameanalytics_api_key=0x7f06000b;
        public static final int gameanalytics_secret_key=0x7f06000c;
        public static final int inmobi_api_key=0x7f06000d;
        public static final int leadbolt_intertitial_id=0x7f060039;
        public static final int mobileapptracking_advertiser_id=0x7f060014;
        public static final int mobileapptracking_app_key=0x7f060013;
        public static final int mopub_inmobi_banner_ad_unit_id=0x7f060016;
        public static final int mopub_inmobi_interstitial_ad_unit_id=0x7f060017;
        public static final int mopub_interstitial_ad_unit_id=0x7f060015;
        public static final int parseAppId=0x7f060026;
        public static final int parseClientId=0x7f060027;
        public static final int play_services_enabled=0x7f06001e;
        public static final int promo_code_debug_url=0x7f06001b;
        public static final int promo_code_url=0x7f06001a;
        public static final int public_key=0x7f060028;
        public static final int pushwoosh_app_id=0x7f060018;
        public static final int pushwoosh_sender_id=0x7f060019;
        public static final int sponsorpay_app_id_prefs_key=0x7f06003b;
        public static final int sponsorpay_currency_name_prefs_key=0x7f06003e;
        public static final int sponsorpay_security_token_prefs_key=0x7f06003d;
        public static final int sponsorpay_user_id_prefs_key=0x7f06003c;
        public static final int tapjoy_app_id=0x7f060007;
        public static final int tapjoy_secret_key=0x7f060008;
        public static final int tapjoy_show_url_instead_of_ads=0x7f060009;
        public static final int text_button_cancel=0x7f060032;
        public static final int text_button_cancel_verify=0x7f060033;
        public static final int text_button_pause=0x7f060030;
        public static final int text_button_resume=0x7f060031;
        public static final int text_button_resume_cellular=0x7f06002b;
        public static final int text_button_wifi_settings=0x7f06002c;
        public static final int text_paused_cellular=0x7f060029;
        public static final int text_paused_cellular_2=0x7f06002a;
        public static final int text_validation_complete=0x7f06002e;
        public static final int text_validation_failed=0x7f06002f;
        public static final int text_verifying_download=0x7f06002d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int com_sina_weibo_sdk_loginview_default_style=0x7f070002;
        public static final int com_sina_weibo_sdk_loginview_silver_style=0x7f070003;
    }
    public static final class xml {
        public static final int burstly=0x7f040000;
        public static final int obb=0x7f040001;
        public static final int subscribe=0x7f040002;
        public static final int support=0x7f040003;
        public static final int tellafriend=0x7f040004;
    }
}
