package com.example;

public final class R {

  private R() {}

  public static final class drawable {
    public static int app_icon_truck_1793433200287 = 2131230799;
    public static int ic_launcher_background = 2131230837;
    public static int ic_launcher_foreground = 2131230838;
    public static int ic_launcher_truck_foreground = 2131230839;
    public static int ic_app_logo = 2131230840;
    public static int img_home_highway_truck = 2131230843;
    public static int img_splash_truck = 2131230844;
    public static int logo_aplus = 2131230845;
    public static int logo_ayapay = 2131230846;
    public static int logo_cbpay = 2131230847;
    public static int logo_kpay = 2131230848;
    public static int logo_uabpay = 2131230849;
    public static int logo_wavepay = 2131230850;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;
    public static int ic_launcher_round = 2131558401;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131689502;
    public static int default_web_client_id = 2131689535;
    public static int firestore_database_id = 2131689547;
    public static int gcm_defaultSenderId = 2131689548;
    public static int google_api_key = 2131689552;
    public static int google_app_id = 2131689553;
    public static int google_crash_reporting_api_key = 2131689554;
    public static int google_storage_bucket = 2131689555;
    public static int project_id = 2131689617;

    private string() {}
  }

  public static final class style {
    public static int Theme_MyApplication = 2131755280;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131886080;
    public static int data_extraction_rules = 2131886081;

    private xml() {}
  }
}
