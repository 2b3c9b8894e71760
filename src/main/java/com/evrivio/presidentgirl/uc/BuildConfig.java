package com.evrivio.presidentgirl.uc;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evrivio.presidentgirl.uc";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.2.2";
  public static final int VERSION_CODE = 20202;
  public static final long _BUILDINFO_TIMESTAMP = 1690964227614L;
}
