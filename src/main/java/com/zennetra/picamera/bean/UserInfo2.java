/*
 * Holds a user's profile together with the user's own DeviceInfo3 list and FriendInfo list, in the
 * shape Gson reads and writes. The only constructor copies the scalar profile fields from a
 * UserEntity and leaves both lists null, so callers fill them with setDevices and setFriends
 * afterwards.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.account.UserEntity;

import java.util.Date;
import java.util.List;

public class UserInfo2  {

    /**
     * Every String field is null when its key is missing.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("openId")
    private String openId;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("userEmail")
    private String userEmail;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("phoneCode")
    private String phoneCode;
    @SerializedName("nickName")
    private String nickName;
    /**
     * Gson converts this Date using the Gson instance's date format, so the text form depends on
     * how that instance is configured.
     */
    @SerializedName("createTime")
    private Date   createTime;

    /**
     * Not set by the constructor; stays null until a setter or deserialization provides it.
     */
    @SerializedName("devices")
    private List<DeviceInfo3> devices;
    @SerializedName("friends")
    private List<FriendInfo>friends;

    /**
     * A null userEntity throws NullPointerException on the first getter. Since there is no
     * no-argument constructor, Gson creates instances without running this one when deserializing.
     */
    public UserInfo2(UserEntity userEntity){
        this.id = userEntity.getId();
        this.openId = userEntity.getOpenId();
        this.avatar = userEntity.getAvatar();
        this.userEmail = userEntity.getUserEmail();
        this.mobile = userEntity.getMobile();
        this.phoneCode = userEntity.getPhoneCode();
        this.nickName = userEntity.getNickName();
        this.createTime = userEntity.getCreateTime();
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setDevices(List<DeviceInfo3> devices) {
        this.devices = devices;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFriends(List<FriendInfo> friends) {
        this.friends = friends;
    }

    public List<DeviceInfo3> getDevices() {
        return devices;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public List<FriendInfo> getFriends() {
        return friends;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getId() {
        return id;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getNickName() {
        return nickName;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Prints only id, userEmail, avatar, mobile and nickName under the label UserInfo; openId,
     * phoneCode, createTime, devices and friends are left out.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "id='" + id + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", avatar='" + avatar + '\'' +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickName + '\'' +
                '}';
    }
}
