/*
 * Plain holder for the account profile. Several accessor pairs are aliases of one field:
 * getUserName reads nickName, getMobile/setMobile use phoneNumber, and getUserEmail/setUserEmail
 * use email. A write through either name of a pair is seen through the other.
 */
package com.zennetra.picamera.account;

import java.util.Date;

/**
 * The signed-in account's profile row (table TB_USER), keyed by the account id.
 */
public class UserEntity {
    private String id;
    private String openId;
    private String nickName;
    private String phoneNumber;
    private String avatar;
    private String email;
    private String phoneCode;
    /**
     * Null unless given to the constructor or setCreateTime.
     */
    private Date createTime;
    /** The server environment the account signed in to. */
    private String environment;

    public UserEntity() {
    }

    public UserEntity(String id, String openId, String nickName, String phoneNumber, String avatar,
            String email, String phoneCode, Date createTime, String environment) {
        this.id = id;
        this.openId = openId;
        this.nickName = nickName;
        this.phoneNumber = phoneNumber;
        this.avatar = avatar;
        this.email = email;
        this.phoneCode = phoneCode;
        this.createTime = createTime;
        this.environment = environment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** The name shown for the account is its nick name. */
    public String getUserName() {
        return nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** The mobile number is the phone number column. */
    public String getMobile() {
        return phoneNumber;
    }

    /**
     * Writes phoneNumber, so getPhoneNumber and getMobile both return the new value.
     */
    public void setMobile(String mobile) {
        this.phoneNumber = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Same field as getEmail.
     */
    public String getUserEmail() {
        return email;
    }

    /**
     * Overwrites the value getEmail returns, just as setEmail does.
     */
    public void setUserEmail(String email) {
        this.email = email;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
