/*
 * Holds one friend record that Gson fills from JSON under the SerializedName keys, plus identityId
 * and shared, which carry no key and are marked IgnoreJsonORM. Plain getters and setters read and
 * write each field directly, with no checks.
 */
package com.zennetra.picamera.friend.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.friend.model.Privilege;

import java.util.List;

/**
 * 好友信息
 */
@IgnoreJsonORM
public class FriendInfo {

    /**
     * status is a plain int compared against these values; a JSON object with no "status" key
     * leaves it at 0, which reads as STATUS_AGREE rather than STATUS_INIT.
     */
    public static final int STATUS_INIT = -1;
    public static final int STATUS_AGREE = 0;
    public static final int STATUS_IGNORE = 1;

    /**
     * 对应的身份ID
     */
    @IgnoreJsonORM
    private String identityId;

    /**
     * Both ids are primitive longs, so an absent key leaves 0, not null.
     */
    @SerializedName("friendUserId")
    private long friendUserId;
    @SerializedName("friendOpenId")
    private long friendOpenId;
    @SerializedName("friendPhone")
    private String friendPhone;
    @SerializedName("friendUserName")
    private String friendUserName;
    @SerializedName("friendAvatar")
    private String friendAvatar;
    @SerializedName("status")
    private int status;
    @SerializedName("userFriendAlias")
    private String userFriendAlias;
    /**
     * 共享情况，仅本地使用
     */
    @IgnoreJsonORM
    private boolean shared;

    /**
     * The JSON key "privilege" fills simplePrivilegeList and leaves it null when absent; the
     * getter returns this same list instance, so edits by callers change this object.
     */
    @SerializedName("privilege")
    private List<Privilege> simplePrivilegeList;

    public long getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(long userId) {
        this.friendUserId = userId;
    }

    public long getFriendOpenId() {
        return friendOpenId;
    }

    public void setFriendOpenId(long friendOpenId) {
        this.friendOpenId = friendOpenId;
    }

    public String getFriendPhone() {
        return friendPhone;
    }

    public void setFriendPhone(String phone) {
        this.friendPhone = phone;
    }

    public String getFriendUserName() {
        return friendUserName;
    }

    public void setFriendUserName(String username) {
        this.friendUserName = username;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public void setFriendAvatar(String avatar) {
        this.friendAvatar = avatar;
    }

    public String getUserFriendAlias() {
        return userFriendAlias;
    }

    public void setUserFriendAlias(String userFriendAlias) {
        this.userFriendAlias = userFriendAlias;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Privilege> getSimplePrivilegeList() {
        return simplePrivilegeList;
    }

    public void setSimplePrivilegeList(List<Privilege> simplePrivilegeList) {
        this.simplePrivilegeList = simplePrivilegeList;
    }

    /**
     * shared starts false and changes only through setShared.
     */
    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }
}
