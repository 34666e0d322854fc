/*
 * Maps one home entry of a JSON response, binding each field to its JSON key with Gson's
 * SerializedName. The values are read and written through plain getters and setters.
 */
package com.zennetra.picamera.iotresponse.home;

import com.google.gson.annotations.SerializedName;

public class HomeDetail {
    @SerializedName("homeId")
    private String homeId;

    @SerializedName("name")
    private String name;

    /**
     * Kept as raw text; no set of allowed roles is checked here.
     */
    @SerializedName("myRole")
    private String myRole;

    /**
     * These fields are primitives, so when Gson finds no key for one it keeps its Java default:
     * false for currentHome and 0 for the counts and createMillis. A missing value therefore
     * cannot be told apart from a real zero.
     */
    @SerializedName("currentHome")
    private boolean currentHome;

    @SerializedName("roomCnt")
    private int roomCnt;

    @SerializedName("deviceCnt")
    private int deviceCnt;

    @SerializedName("createMillis")
    private long createMillis;

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMyRole() {
        return myRole;
    }

    public void setMyRole(String myRole) {
        this.myRole = myRole;
    }

    public boolean isCurrentHome() {
        return currentHome;
    }

    public void setCurrentHome(boolean currentHome) {
        this.currentHome = currentHome;
    }

    public int getRoomCnt() {
        return roomCnt;
    }

    public void setRoomCnt(int roomCnt) {
        this.roomCnt = roomCnt;
    }

    public int getDeviceCnt() {
        return deviceCnt;
    }

    public void setDeviceCnt(int deviceCnt) {
        this.deviceCnt = deviceCnt;
    }

    public long getCreateMillis() {
        return createMillis;
    }

    public void setCreateMillis(long createMillis) {
        this.createMillis = createMillis;
    }
}
