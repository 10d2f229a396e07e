package com.soldatia.hkholidays;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soldatia.hkholidays";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hk";
  public static final int VERSION_CODE = 107;
  public static final String VERSION_NAME = "3.77";
}
