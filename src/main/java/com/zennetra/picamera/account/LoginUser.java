/*
 * Plain holder for one stored session. It can be filled from a login's TokenInfo, which copies
 * openId, both tokens and limitTime, or from all six values at once. Fields are read and written
 * only through the getters and setters.
 */
package com.zennetra.picamera.account;

import com.zennetra.picamera.login.model.TokenInfo;

/**
 * The signed-in session (table TB_REFRESH_TOKEN): the tokens a login returned, keyed by open id.
 */
public class LoginUser {
    private String openId;
    private String userId;
    private String token;
    private String refreshToken;
    private String phone;
    private String limitTime;

    public LoginUser() {
    }

    /**
     * userId and phone are not in TokenInfo, so they stay null until their setters are called.
     */
    public LoginUser(TokenInfo tokenInfo) {
        this.openId = tokenInfo.getOpenid();
        this.token = tokenInfo.getAccessToken();
        this.refreshToken = tokenInfo.getRefreshToken();
        this.limitTime = tokenInfo.getLimitTime();
    }

    public LoginUser(String openId, String userId, String token, String refreshToken, String phone, String limitTime) {
        this.openId = openId;
        this.userId = userId;
        this.token = token;
        this.refreshToken = refreshToken;
        this.phone = phone;
        this.limitTime = limitTime;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(String limitTime) {
        this.limitTime = limitTime;
    }

    @Override
    public String toString() {
        // Prints only openId, userId and phone; the two tokens and limitTime are left out of the
        // text.
        return "LoginUser{openId='" + openId + "', userId='" + userId + "', phone='" + phone + "'}";
    }
}
