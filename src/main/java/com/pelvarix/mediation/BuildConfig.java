package com.pelvarix.mediation;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.pelvarix.mediation";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "normal";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.0.8";
  public static final String LIBRARY_PACKAGE_NAME = "com.pelvarix.mediation";
}
