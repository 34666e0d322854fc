package com.zennetra.picamera.api.entity;

import android.text.TextUtils;

/**
 * Session of the OTA service; its token is appended to the upgrade url handed to the device.
 */
public class SessionInfo {

    private String token;
    private long expireTime;

    public String getToken() {
        return token;
    }

    /**
     * A session is usable while it has a token and, when the server gave one, its expiry time
     * (ms) is still ahead.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(token) && (expireTime <= 0 || expireTime > System.currentTimeMillis());
    }
}
