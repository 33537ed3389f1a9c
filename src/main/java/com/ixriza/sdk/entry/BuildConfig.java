package com.ixriza.sdk.entry;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.sdk.entry";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "20241122173936";
  public static final String VERSION_NAME = "5.17.0";
}
