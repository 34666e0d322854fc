package com.meishu.sdk.core.loader;

// Stand-in for the Meishu ad SDK (not served): an error of one ad platform.
public class AdPlatformError {
    private final int code;
    private final String message;

    public AdPlatformError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
