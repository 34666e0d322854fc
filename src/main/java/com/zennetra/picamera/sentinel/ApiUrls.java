/*
 * Server base URLs held as public static final String constants, with test, production and
 * regional variants per service; the production sentinels reference APP_HOST and WEBAPP_HOST.
 */
package com.zennetra.picamera.sentinel;

/**
 * api url 管理类
 */

public class ApiUrls {
    /**
     * 测试服应用服务平台api的host
     */
    public static final String APP_TEST_HOST = "http://app.test-host.example/";

    /**
     * 正式服应用服务平台api的host
     */
    public static final String APP_HOST = "https://app.iot-host.example/";
    /**
     * Trailing slashes differ between constants; for example, WEBAPP_HOST has none while
     * WEBAPP_SOUTHEAST_HOST has one, so callers joining paths must handle each constant
     * accordingly.
     */
    public static final String APP_SOUTHEAST_HOST = "https://ap-southeast-1-app.iot-host.example/";


    /**
     * 市场h5的host
     */
    public static final String WEBAPP_HOST = "https://webapp.iot-host.example";
    public static final String WEBAPP_TEST_HOST = "http://webapp.test-host.example";

    public static final String WXBOX_TEST_HOST = "http://wxboxtest.box-host.example";
    public static final String OTA_HOST = "http://ota.box-host.example";
    /**
     * Holds the same string as WXBOX_TEST_HOST, just as APP_TEST_HOST_2 equals APP_TEST_HOST.
     */
    public static final String WXBOX_TEST_HOST_ALT = "http://wxboxtest.box-host.example";
    public static final String OTT_HOST = "https://ott.box-host.example";


    /**
     * 应用服务平台api的host
     */
    public static final String APP_TEST_HOST_2 = "http://app.test-host.example/";

    public static final String VIDEO_CALL_HOST = "https://videocall.media-host.example/";
    /**
     * 市场h5的host
     */
    public static final String WEBAPP_SOUTHEAST_HOST = "https://ap-southeast-1-webapp.iot-host.example/";

    public static final String OTT_TEST_HOST = "https://testott.media-host-cn.example";
    public static final String OTT_CN_HOST = "https://ott.media-host.example";
}
