package game.purrfect.home;

public final class R {
  private R() {}

  public static final class dimen {
    public static int banner_height = 0x7f050056;

    private dimen() {}
  }
  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;

    private mipmap() {}
  }
  public static final class string {
    public static int app_name = 0x7f0e001d;
    public static int gcm_defaultSenderId = 0x7f0e0091;
    public static int google_api_key = 0x7f0e0093;
    public static int google_app_id = 0x7f0e0094;
    public static int google_crash_reporting_api_key = 0x7f0e0095;
    public static int google_storage_bucket = 0x7f0e0096;
    public static int project_id = 0x7f0e00d7;
    public static int restart = 0x7f0e00da;
    public static int update_failed = 0x7f0e0162;
    public static int update_ready = 0x7f0e0163;
    public static int update_ready_message = 0x7f0e0164;
    public static int vibration_permission_required = 0x7f0e0165;

    private string() {}
  }
}
