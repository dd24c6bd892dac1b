package com.zalveza.assistant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalveza.assistant";
  public static final String BUILD_TYPE = "release";
  public static final String OAK = "1d495c43e207af386fed4c1b7bd76ebef";
  public static final String UTSVersion = "32323339423043";
  public static final int VERSION_CODE = 1401;
  public static final String VERSION_NAME = "1.4.01";
}
