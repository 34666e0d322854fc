/*
 * Gson maps the snake_case token fields of a login answer onto this bean. Any field the answer
 * omits keeps its Java default (null or 0), so a refused login leaves both tokens null.
 */
package com.zennetra.picamera.skyhttp.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Token part of a login answer. When the login is refused for too many tries, only the lock
 * times are filled: limitTime and remainTime, in seconds, as text.
 */
public class BaseTokenInfo {
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * token_type names the scheme of the access token, as sent in the login answer.
     */
    @SerializedName("token_type")
    private String tokenType;

    /**
     * Lifetime of the access token as a plain number; it stays 0 when the answer has no
     * expires_in, as on a refused login.
     */
    @SerializedName("expires_in")
    private long expiresIn;

    /**
     * Kept as text exactly as the server sends it, so callers parse it before doing arithmetic
     * with it.
     */
    @SerializedName("limitTime")
    private String limitTime;

    /**
     * Like limitTime, this is null on a successful login, because only a refused login fills the
     * lock times.
     */
    @SerializedName("remainTime")
    private String remainTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(String limitTime) {
        this.limitTime = limitTime;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }
}
