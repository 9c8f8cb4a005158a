package com.galdaro;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "example.newsreader.android.stdviewer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "NewsReader";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "2.8.201702171217";
  public static final boolean SEND_CRASH_REPORTS = true;
}
