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

    public int getStatus()
    {
        return vipStatus;
    }

    /** The cloud service is open and not expired. */
    public boolean isVip()
    {
        return vipStatus == STATUS_VIP_VALID;
    }

    public boolean isValid()
    {
        return isVip();
    }

    /** The cloud service was opened at some time, so cloud records may exist. */
    public boolean hasCloudRecords()
    {
        return vipStatus != STATUS_VIP_NOT_OPEN;
    }

    /** Without a valid cloud service, playback comes from the device's own records. */
    public boolean isPvr()
    {
        return !isVip();
    }

    public boolean isVipExpired()
    {
        return vipStatus == STATUS_VIP_EXPIRE;
    }
}
