/*
 * Request body for a login that carries a phone, a token and a device id, serialised by Gson under
 * the SerializedName keys. The constructor computes both signatures once, from the inputs, a
 * time-based nonce and fixed client values. The setters only replace single fields and never
 * recompute paiMovieSign or publicCloudSign. After setPhone, setPaiMovieToken, setNocestr or
 * setDevTenantId, the signatures still reflect the constructor's values, so a caller that changes
 * an input must also set the matching signature.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.codec.android.digest.DigestUtils;

public class PaiLoginRequestInfo {
    @SerializedName("paiMovieToken")
    private String paiMovieToken;
    @SerializedName("paiMovieDeviceid")
    private String paiMovieDeviceid;
    @SerializedName("publicCloudClientId")
    private String publicCloudClientId;
    @SerializedName("publicCloudSign")
    private String publicCloudSign;
    @SerializedName("phone")
    private String phone;
    /**
     * The nonce is shared by both signatures, so it has to be fixed before either is computed.
     */
    @SerializedName("nocestr")
    private String nocestr;
    @SerializedName("partner")
    private String partner;
    @SerializedName("paiMovieSign")
    private String paiMovieSign;
    @SerializedName("publicCloudClientSecret")
    private String publicCloudClientSecret;
    @SerializedName("devTenantId")
    private String devTenantId;

    public PaiLoginRequestInfo(String phone, String paiMovieToken, String paiMovieDeviceid) {
        this.phone = phone;
        this.paiMovieToken = paiMovieToken;
        this.paiMovieDeviceid = paiMovieDeviceid;
        // The nonce is the current epoch time in milliseconds as a decimal string. Two objects
        // built in the same millisecond get the same nonce.
        this.nocestr = String.valueOf(System.currentTimeMillis());
        this.partner = "SKY_IPC";
        this.publicCloudClientId = "YOUR_CLIENT_ID";//统一登录客户端id
        this.devTenantId = "YOUR_TENANT_ID";//默认租户ID
        // The signature is MD5 over deviceid, partner, token and nonce joined with no separator,
        // as hex, lower-cased and cut to its first 8 characters. It must come after the four
        // assignments it reads. A null phone, token or device id is concatenated as the text
        // "null" rather than throwing.
        this.paiMovieSign = DigestUtils.md5Hex(this.paiMovieDeviceid + this.partner + this.paiMovieToken + this.nocestr).toLowerCase().substring(0, 8);//用来验证请求的合法性
        this.publicCloudClientSecret = "YOUR_CLIENT_SECRET";//登录验证密码
        // The same 8-character MD5 scheme, here over phone, devTenantId, publicCloudClientId and
        // nonce. It relies on devTenantId and publicCloudClientId being assigned above, so
        // reordering these lines would hash nulls as "null".
        this.publicCloudSign = DigestUtils.md5Hex(this.phone + this.devTenantId + this.publicCloudClientId + this.nocestr).toLowerCase().substring(0, 8);//登录验证签名
    }

    public String getPaiMovieToken() {
        return paiMovieToken;
    }

    public void setPaiMovieToken(String paiMovieToken) {
        this.paiMovieToken = paiMovieToken;
    }

    public String getPaiMovieDeviceid() {
        return paiMovieDeviceid;
    }

    public void setPaiMovieDeviceid(String paiMovieDeviceid) {
        this.paiMovieDeviceid = paiMovieDeviceid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNocestr() {
        return nocestr;
    }

    public void setNocestr(String nocestr) {
        this.nocestr = nocestr;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getPaiMovieSign() {
        return paiMovieSign;
    }

    public void setPaiMovieSign(String paiMovieSign) {
        this.paiMovieSign = paiMovieSign;
    }

    public String getPublicCloudClientId() {
        return publicCloudClientId;
    }

    public void setPublicCloudClientId(String publicCloudClientId) {
        this.publicCloudClientId = publicCloudClientId;
    }

    public String getPublicCloudSign() {
        return publicCloudSign;
    }

    /**
     * This stores the given value as is; nothing checks that it matches the other fields.
     */
    public void setPublicCloudSign(String publicCloudSign) {
        this.publicCloudSign = publicCloudSign;
    }

    public String getPublicCloudClientSecret() {
        return publicCloudClientSecret;
    }

    public void setPublicCloudClientSecret(String publicCloudClientSecret) {
        this.publicCloudClientSecret = publicCloudClientSecret;
    }

    public String getDevTenantId() {
        return devTenantId;
    }

    public void setDevTenantId(String devTenantId) {
        this.devTenantId = devTenantId;
    }
}
