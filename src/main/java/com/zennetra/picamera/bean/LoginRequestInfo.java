/*
 * Request body for a phone-and-captcha login, turned into JSON by Gson under the SerializedName
 * keys. The constructor fixes the scope and grant type and puts the same default tenant id into
 * both tenant sets. addTenantId and removeTenantId then change both sets together, so the two
 * serialised lists stay identical.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Set;
import java.util.TreeSet;

public class LoginRequestInfo {
    @SerializedName("grant_type")
    private String grantType;
    @SerializedName("scope")
    private String scope;
    @SerializedName("phone")
    private String phone;
    @SerializedName("captcha")
    private String captcha;
    @SerializedName("devTenantIds")
    private Set<String> devTenantIdList = new TreeSet<>();
    @SerializedName("tenantIdList")
    @Deprecated
    private Set<String> tenantIdList = new TreeSet<>();

    public LoginRequestInfo(String phone, String captcha) {
        this.phone = phone;
        this.captcha = captcha;
        this.scope = "all";
        this.grantType = "password";
        // Both sets begin with this one id, so removeTenantId with it empties both.
        devTenantIdList.add("YOUR_TENANT_ID");//默认租户ID
        tenantIdList.add("YOUR_TENANT_ID");
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void addTenantId(String tenantId) {
        // Set.add already ignores a duplicate, so passing an id that is already present leaves
        // both sets unchanged.
        if (!devTenantIdList.contains(tenantId)) {
            devTenantIdList.add(tenantId);
        }
        if (!tenantIdList.contains(tenantId)) {
            tenantIdList.add(tenantId);
        }
    }

    public void removeTenantId(String tenantId) {
        devTenantIdList.remove(tenantId);
        tenantIdList.remove(tenantId);
    }
}
