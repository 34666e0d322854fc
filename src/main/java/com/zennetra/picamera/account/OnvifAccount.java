/*
 * Plain holder pairing an ONVIF device's uuid with the account name and password it accepted. It
 * is filled by the full constructor or by the setters.
 */
package com.zennetra.picamera.account;

/**
 * The login an ONVIF device last accepted (table TB_ONVIF_ACCOUNT), keyed by the device's uuid.
 */
public class OnvifAccount {
    private String uuid;
    private String account;
    private String password;

    public OnvifAccount() {
    }

    /**
     * The values are stored as given, with no checks; any of them may be null.
     */
    public OnvifAccount(String uuid, String account, String password) {
        this.uuid = uuid;
        this.account = account;
        this.password = password;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
