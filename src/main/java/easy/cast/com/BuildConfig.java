package easy.cast.com;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "easy.cast.com";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.7";
  // Field from build type: release
  public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
  public static final String GameID ="0000000";
  public static final String BANNER = "banner_unity";
  public static final String INTERTITIAL = "inter_unity";
  public static final String REWARD = "rewardedVideo";

  public static final String admob_native = "ca-app-pub-3940256099942544/2247696110";
  public static final String admob_reward = "ca-app-pub-0000000000000000/0000000000";
  public static final String admob_smart_banner = "ca-app-pub-0000000000000000/0000000000";
  public static final String[] admob_interstial = {"ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/0000000000"};


  public static final  Boolean testads = false;
}
