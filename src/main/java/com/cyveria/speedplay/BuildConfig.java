package com.cyveria.speedplay;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quatetec.speedplay";
  public static final String BUILD_TYPE = "release";
  // Field from product flavor: kelaide
  public static final String FLAVOR = "kelaide";
  public static final int VERSION_CODE = 1010;
  public static final String VERSION_NAME = "sd_2.0.33";
}
