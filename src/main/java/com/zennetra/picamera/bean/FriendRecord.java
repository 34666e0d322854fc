/*
 * Holds one friend relationship from JSON that pairs the current user's id, name, phone and avatar
 * with the friend's matching set. It also carries a status code, a description and two timestamps.
 * Fields are bound to keys through SerializedName and kept unchanged; ids and times are long and
 * read 0 when absent.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The user side and the friend side use parallel field names with a "friend" prefix, so keep both
 * sets in step when adding a field.
 */
public class FriendRecord {
    @SerializedName("userId")
    private long userId;
    @SerializedName("userName")
    private String userName;
    @SerializedName("phone")
    private String phone;
    @SerializedName("avatar")
    private String avatar;
    /**
     * A long like userId, so ids beyond the int range are kept intact.
     */
    @SerializedName("friendUserId")
    private long friendUserId;
    @SerializedName("friendPhone")
    private String friendPhone;
    @SerializedName("friendUserName")
    private String friendUserName;
    @SerializedName("friendAvatar")
    private String friendAvatar;
    /**
     * Stored as any int received, with no check against a fixed set of values.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("description")
    private String description;
    /**
     * createTime and updateTime are kept as the raw long values from the payload.
     */
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("updateTime")
    private long updateTime;

    public String getAvatar() {
        return avatar;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setFriendUserId(long friendUserId) {
        this.friendUserId = friendUserId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.friendAvatar = friendAvatar;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setFriendPhone(String friendPhone) {
        this.friendPhone = friendPhone;
    }

    public String getFriendPhone() {
        return friendPhone;
    }

    public void setFriendUserName(String friendUserName) {
        this.friendUserName = friendUserName;
    }

    public long getFriendUserId() {
        return friendUserId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFriendUserName() {
        return friendUserName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
