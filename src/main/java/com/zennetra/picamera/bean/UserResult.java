/*
 * Holds the values of one shared user row. They go in through setters only, and the class has no
 * getters.
 */
package com.zennetra.picamera.bean;

/**
 * The user row another app of the same maker shares through its content provider.
 */
public class UserResult {
    private int uid;
    /**
     * The setters do no checks, so a null or empty string is stored as given.
     */
    private String token;
    private String userName;
    private String avatar;
    private int isvip;
    /**
     * The expiry is held as a long, while the other counts are ints.
     */
    private long expireDate;
    private int currentPoint;
    private int couponCount;
    private String extendData;
    private int discountCount;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public void setCurrentPoint(int currentPoint) {
        this.currentPoint = currentPoint;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public void setExtendData(String extendData) {
        this.extendData = extendData;
    }

    public void setDiscountCount(int discountCount) {
        this.discountCount = discountCount;
    }
}
