package com.example.nx567;

/**
 * Wrapper class for accessing application resources.
 */
public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int rotate_logo = 2130772012;
  }

  public static final class color {
    private color() {}

    public static int black = 2131034145;

    public static int custom_blue = 2131034171;

    public static int ic_launcher_background = 2131034220;

    public static int purple_200 = 2131035056;

    public static int purple_500 = 2131035057;

    public static int purple_700 = 2131035058;

    public static int teal_200 = 2131035071;

    public static int teal_700 = 2131035072;

    public static int white = 2131035075;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_exit = 2131165349;

    public static int ic_launcher_background = 2131165353;

    public static int ic_launcher_foreground = 2131165354;

    public static int logo1 = 2131165364;

    public static int main_gradient = 2131165377;

    public static int rounded_button = 2131165439;
  }

  public static final class id {
    private id() {}

    public static int btn_no = 2131230827;

    public static int btn_yes = 2131230828;

    public static int content_container = 2131230858;

    public static int logo_splash = 2131230979;

    public static int main = 2131230981;

    public static int splash_root = 2131231153;

    public static int swipeContainer = 2131231176;

    public static int text_3d = 2131231200;

    public static int webView = 2131231247;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131427356;

    public static int activity_splash = 2131427357;

    public static int dialog_exit = 2131427374;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_foreground = 2131558401;

    public static int ic_launcher_round = 2131558402;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131755036;

    public static int default_web_client_id = 2131755072;

    public static int firebase_database_url = 2131755079;

    public static int gcm_defaultSenderId = 2131755080;

    public static int google_api_key = 2131755081;

    public static int google_app_id = 2131755082;

    public static int google_crash_reporting_api_key = 2131755083;

    public static int google_storage_bucket = 2131755084;

    public static int project_id = 2131755200;
  }

  public static final class style {
    private style() {}

    public static int Theme_Nx567 = 2131821240;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131951616;

    public static int data_extraction_rules = 2131951617;
  }
}
