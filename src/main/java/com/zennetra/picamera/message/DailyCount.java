package com.zennetra.picamera.message;

/**
 * Number of alarm messages of one user on one day (date as yyyyMMdd), read through DailyCountDao.
 */
public class DailyCount {
    private String date;
    private Integer count;
    private String userId;

    public DailyCount() {
    }

    public DailyCount(String date, Integer count, String userId) {
        this.date = date;
        this.count = count;
        this.userId = userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
