package com.zennetra.picamera.bean.cloudvideo;

import com.google.gson.annotations.SerializedName;

public class CloudVipExpireInfo
{
    @SerializedName("expireDate")
    private long expireDate;
    
    public static final int STATUS_VIP_NOT_OPEN = 0;
    public static final int STATUS_VIP_VALID = 1;
    public static final int STATUS_VIP_EXPIRE = 2;
    /**
     * Expected to hold a STATUS_VIP_* value. Gson leaves it at 0, STATUS_VIP_NOT_OPEN, when the
     * key is absent.
     */
    @SerializedName("vipStatus")
    private int vipStatus;
    public long getExpireDate()
    {
        return expireDate;
    }
    public void setExpireDate(long expireDate)
    {
        this.expireDate = expireDate;
    }
    public int getVipStatus()
    {
        return vipStatus;
    }
    public void setVipStatus(int vipStatus)
    {
        this.vipStatus = vipStatus;
    }
}
