/*
 * Gson maps the answer to a Tmall bind call onto this class; the token comes from the "token" key
 * and is null if it is missing.
 */
package com.zennetra.picamera.response.tmall;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to binding a Tmall account.
 */
public class AuthorizeResponse {
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
