package com.galmevo.neutral;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galmevo.airplug.neutral";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "neutral";
  public static final int VERSION_CODE = 89575387;
  public static final String VERSION_NAME = "5.8";
}
