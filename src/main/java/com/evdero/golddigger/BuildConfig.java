package com.evdero.golddigger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evdero.golddigger";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "everything";
  public static final int VERSION_CODE = 240821331;
  public static final String VERSION_NAME = "2.9.3";
}
