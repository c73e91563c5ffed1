package candy.craze.match3.free.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "candy.craze.match3.free.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 100203;
  public static final String VERSION_NAME = "1.9.4";
}
