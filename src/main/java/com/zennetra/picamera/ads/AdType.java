package com.zennetra.picamera.ads;

/**
 * Where an ad shows; the value names the type in the advertiser config and the shown records.
 */
public enum AdType {
    SPLASH("splash");

    private final String value;

    AdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
