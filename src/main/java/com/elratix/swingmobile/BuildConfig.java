package com.elratix.swingmobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elratix.swingmobile.sws.v4";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "v4SwingService";
  public static final int VERSION_CODE = 2473;
  public static final String VERSION_NAME = "4.13.5.1";
  // Fields from product flavor: SwingService
  public static final String FLAVOR_solution = "SwingService";
  // Fields from product flavor: v4
  public static final String FLAVOR_version = "v4";
  public static final boolean IS_DEBUG = false;
  public static final boolean IS_RELEASE = true;
}
