/*
 * Gson body for a phone-number login. The constructor stores the phone code, phone and captcha,
 * and presets scope "all", grant_type "password" and one default tenant id. Tenant ids are kept in
 * two sets that are both serialized, and addTenantId and removeTenantId change both sets together.
 */
package com.zennetra.picamera.login.model;

import com.google.gson.annotations.SerializedName;

import java.util.Set;
import java.util.TreeSet;

public class LoginRequest {

    @SerializedName("phoneCode")
    private String phoneCode;
    @SerializedName("phone")
    private String phone;
    @SerializedName("captcha")
    private String captcha;
    @SerializedName("devTenantIds")
    private Set<String> devTenantIds = new TreeSet<>();
    @SerializedName("tenantIdList")
    @Deprecated
    private Set<String> tenantIdList = new TreeSet<>();
    @SerializedName("scope")
    private String scope;
    @SerializedName("grant_type")
    private String grantType;

    public LoginRequest(String phoneCode, String phone, String captcha) {
        this.phoneCode = phoneCode;
        this.phone = phone;
        this.captcha = captcha;

        scope = "all";
        grantType = "password";
        // The same default id goes into both sets, so every request starts with one tenant in each
        // list before addTenantId adds more.
        devTenantIds.add("YOUR_DEV_TENANT_ID");
        tenantIdList.add("YOUR_DEV_TENANT_ID");
    }

    /**
     * 手机验证码
     */
    public String getCaptcha() {
        return captcha;
    }

    public void addTenantId(String id) {
        devTenantIds.add(id);
        tenantIdList.add(id);
    }

    public String getGrantType() {
        return grantType;
    }


    /**
     * Removes the id from both tenant sets, so the two serialized fields stay in step.
     */
    public void removeTenantId(String id) {
        devTenantIds.remove(id);
        tenantIdList.remove(id);
    }

    /**
     * 手机号
     */
    public String getPhone() {
        return phone;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    /**
     * 手机区号
     */
    public String getPhoneCode() {
        return phoneCode;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getScope() {
        return scope;
    }


    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }


}
