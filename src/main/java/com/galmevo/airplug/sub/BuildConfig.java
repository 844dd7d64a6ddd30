package com.galmevo.airplug.sub;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.galmevo.airplug.neutral";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "publicGoogleFlavor";
    public static final int VERSION_CODE = 61666;
    public static final String VERSION_NAME = "4.8";
}
