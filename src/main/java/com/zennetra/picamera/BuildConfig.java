package com.zennetra.picamera;

public final class BuildConfig {
    public static final String APK_BUILD_TIME = "2023-04-24 09:59:41 上午";
    public static final String BUILD_COUNTRY = "CHINA";
    public static final String BUILD_OS_NAME = "Windows 10";
    public static final String BUILD_USER_NAME = "builduser";
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zennetra.picamera";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "aliProductionChannel";
    public static final int VERSION_CODE = 22307;
    public static final String VERSION_NAME = "2.23.07";
}
