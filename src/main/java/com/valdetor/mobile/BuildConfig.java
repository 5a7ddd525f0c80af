package com.valdetor.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20231130;
  public static final String VERSION_NAME = "2.4.1";
}
