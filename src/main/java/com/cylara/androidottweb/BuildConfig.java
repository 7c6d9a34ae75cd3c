package com.cylara.androidottweb;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renravel.msnbc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "brarelia";
  public static final int VERSION_CODE = 1720220043;
  public static final String VERSION_NAME = "7.5.0";
}
