package com.zennetra.picamera.ads;

/**
 * The ad platforms the splash screen can show ads from.
 */
public enum AdPlatform {
    admobile, skyworth, meishu;

    /** Whether the platform name from the advertiser config names this platform. */
    public static boolean matches(AdPlatform platform, String name) {
        return platform.name().equalsIgnoreCase(name);
    }
}
