/*
 * Gson maps the bound Taobao account onto this class by the SerializedName keys.
 */
package com.zennetra.picamera.response.tmall;

import com.google.gson.annotations.SerializedName;

/**
 * The bound third-party (Taobao) account; the token is empty while none is bound.
 */
public class TmallAuthResult {
    /**
     * A missing key leaves it null rather than empty, so a check for "none bound" should treat
     * both null and empty as unbound.
     */
    @SerializedName("authToken")
    private String authToken;

    @SerializedName("accountId")
    private String accountId;

    @SerializedName("nickName")
    private String nickName;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
