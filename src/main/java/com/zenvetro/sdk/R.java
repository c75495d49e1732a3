package com.zenvetro.sdk;

/** Wrapper class for the resource ids for the xcloudsdk. */
public final class R {
  private R() {}

  /** Resource ids for drawable resources. */
  public static final class drawable {
    public static final int back = 2131230845;
    public static final int em_login = 2131230897;
    public static final int email = 2131230898;
    public static final int entrar = 2131230899;
    public static final int fb_login = 2131230900;
    public static final int fb_login1 = 2131230901;
    public static final int fb_login2 = 2131230902;
    public static final int go_login = 2131230905;
    public static final int go_login1 = 2131230906;
    public static final int go_login2 = 2131230907;
    public static final int ic_launcher_background = 2131230921;
    public static final int ic_launcher_foreground = 2131230922;
    public static final int login_flag = 2131230937;
    public static final int policy_flag = 2131231013;
    public static final int pwd = 2131231014;
    public static final int register_flag = 2131231016;
    public static final int reset_flag = 2131231017;
    public static final int submit = 2131231019;
    public static final int tu_login = 2131231023;
    public static final int zenvetro = 2131231024;

    private drawable() {}
  }

  /** Resource ids for layout resources. */
  public static final class layout {
    public static final int activity_login = 2131492892;
    public static final int activity_login_by_email = 2131492893;
    public static final int activity_net_work = 2131492894;
    public static final int activity_policy = 2131492896;
    public static final int activity_policy2 = 2131492897;
    public static final int activity_privacy_policy = 2131492898;
    public static final int activity_register = 2131492899;
    public static final int activity_reset_pwd = 2131492900;
    public static final int activity_terms_of_use = 2131492902;
    public static final int activity_web_flaotball = 2131492903;
    public static final int activity_web_pagsmile_view = 2131492904;
    public static final int activity_web_view = 2131492905;
    public static final int float_layout = 2131492931;
    public static final int fragment_home = 2131492932;
    public static final int fragment_main = 2131492933;
    public static final int fragment_sign_in = 2131492934;
    public static final int fragment_sign_up = 2131492935;
    public static final int product_details_layout = 2131493005;
    public static final int product_row = 2131493006;

    private layout() {}
  }

  /** Resource ids for string resources. */
  public static final class string {
    public static final int admob_appid = 2131820571;
    public static final int app_name = 2131820576;
    public static final int applovin_sdk_key = 2131820578;
    public static final int autofill_saved_credentials = 2131820579;
    public static final int binding_facebook_125 = 2131820580;
    public static final int binding_facebook_200 = 2131820581;
    public static final int binding_facebook_400 = 2131820582;
    public static final int binding_google_125 = 2131820583;
    public static final int binding_google_200 = 2131820584;
    public static final int binding_google_400 = 2131820585;
    public static final int cant_share_files = 2131820601;
    public static final int cdk_finish = 2131820602;
    public static final int facebook_app_id = 2131820659;
    public static final int facebook_client_token = 2131820660;
    public static final int failed_to_load_chat = 2131820661;
    public static final int fb_login_protocol_scheme = 2131820665;
    public static final int go_app_id = 2131820678;
    public static final int item_list_is_empty = 2131820682;
    public static final int kochava_app_guid = 2131820684;
    public static final int login_title = 2131820685;
    public static final int operation_in_progress = 2131820800;
    public static final int reload_chat = 2131820808;
    public static final int sign_in = 2131820823;
    public static final int sign_in_with_passkey_saved_password = 2131820824;
    public static final int vungle_appid = 2131820831;
    public static final int web_client_id = 2131820833;

    private string() {}
  }

  /** Resource ids for style resources. */
  public static final class style {
    public static final int AppTheme = 2131886091;
    public static final int AppTheme_AppBarOverlay = 2131886092;
    public static final int AppTheme_NoActionBar = 2131886093;
    public static final int AppTheme_PopupOverlay = 2131886094;
    public static final int Theme_XCloudSDK = 2131886721;
    public static final int activityTheme = 2131887222;
    public static final int dialogstyle = 2131887229;
    public static final int pagsmilestyle = 2131887230;

    private style() {}
  }

  /** Resource ids for id resources. */
  public static final class id {
    public static final int back = 2131296351;
    public static final int bt_sx = 2131296370;
    public static final int circularProgressIndicator = 2131296390;
    public static final int close = 2131296395;
    public static final int email = 2131296464;
    public static final int email_login = 2131296465;
    public static final int fb_login = 2131296477;
    public static final int google_login = 2131296501;
    public static final int iv_entrar = 2131296531;
    public static final int logout = 2131296548;
    public static final int noDataText = 2131296621;
    public static final int or = 2131296651;
    public static final int passkey_hint = 2131296662;
    public static final int password = 2131296663;
    public static final int password_hint = 2131296664;
    public static final int productDescription = 2131296674;
    public static final int productList = 2131296675;
    public static final int productName = 2131296676;
    public static final int productPriceString = 2131296677;
    public static final int productType = 2131296678;
    public static final int progressbar = 2131296683;
    public static final int pwd = 2131296684;
    public static final int pwd2 = 2131296685;
    public static final int register = 2131296689;
    public static final int reset_pwd = 2131296691;
    public static final int sign_in = 2131296729;
    public static final int sign_in_with_savedCredentials = 2131296730;
    public static final int sign_up = 2131296731;
    public static final int sign_up_with_password = 2131296732;
    public static final int signed_in_text = 2131296733;
    public static final int submit = 2131296766;
    public static final int tb_fwb = 2131296783;
    public static final int textProgress = 2131296787;
    public static final int text_username = 2131296795;
    public static final int title = 2131296803;
    public static final int turista_login = 2131296821;
    public static final int tv_br300 = 2131296822;
    public static final int tv_br60 = 2131296823;
    public static final int tv_br600 = 2131296824;
    public static final int tv_bryc = 2131296825;
    public static final int tv_enterar = 2131296826;
    public static final int tv_go300 = 2131296827;
    public static final int tv_go60 = 2131296828;
    public static final int tv_go600 = 2131296829;
    public static final int tv_goyc = 2131296830;
    public static final int tv_network_status = 2131296831;
    public static final int tv_sign_up = 2131296832;
    public static final int tv_us300 = 2131296833;
    public static final int tv_us60 = 2131296834;
    public static final int tv_us600 = 2131296835;
    public static final int tv_usyc = 2131296836;
    public static final int username = 2131296843;
    public static final int webview = 2131296854;

    private id() {}
  }

  /** Resource ids for color resources. */
  public static final class color {
    public static final int black = 2131099682;
    public static final int colorAccent = 2131099701;
    public static final int colorGetBulletBG = 2131099702;
    public static final int colorGetBulletBGClicked = 2131099703;
    public static final int colorGetInfiniteBulletBG = 2131099704;
    public static final int colorGetInfiniteBulletBGClicked = 2131099705;
    public static final int colorPrimary = 2131099709;
    public static final int colorPrimaryDark = 2131099710;
    public static final int colorShotBG = 2131099711;
    public static final int colorShotBGClicked = 2131099712;
    public static final int colorUpgradeGunBG = 2131099713;
    public static final int colorUpgradeGunBGClicked = 2131099714;
    public static final int pink_200 = 2131100444;
    public static final int pink_500 = 2131100445;
    public static final int purple_200 = 2131100454;
    public static final int purple_500 = 2131100455;
    public static final int purple_700 = 2131100456;
    public static final int teal_200 = 2131100469;
    public static final int teal_700 = 2131100470;
    public static final int white = 2131100473;

    private color() {}
  }

  /** Resource ids for anim resources. */
  public static final class anim {
    public static final int activity_close = 2130771980;
    public static final int activity_open = 2130771981;

    private anim() {}
  }

  /** Resource ids for dimen resources. */
  public static final class dimen {
    public static final int fab_margin = 2131165346;

    private dimen() {}
  }

  /** Resource ids for mipmap resources. */
  public static final class mipmap {
    public static final int ic_launcher = 2131623936;

    private mipmap() {}
  }

  /** Resource ids for xml resources. */
  public static final class xml {
    public static final int backup_rules = 2132017153;
    public static final int data_extraction_rules = 2132017155;
    public static final int edit_border = 2132017156;
    public static final int fb_selctor = 2132017157;
    public static final int global_tracker = 2132017158;
    public static final int go_selctor = 2132017160;
    public static final int network_security_config = 2132017162;

    private xml() {}
  }
}
