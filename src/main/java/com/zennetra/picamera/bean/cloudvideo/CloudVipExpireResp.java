/*
 * Response whose data object is read into a CloudVipExpireInfo. getExpireInfo, getData,
 * getThingModel and getVipInfo all return that same object, which is null when data is absent.
 */
package com.zennetra.picamera.bean.cloudvideo;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponseInfo;

public class CloudVipExpireResp extends BaseResponseInfo
{
    @SerializedName("data")
    private CloudVipExpireInfo expireInfo;

    public CloudVipExpireInfo getExpireInfo()
    {
        return expireInfo;
    }

    public void setExpireInfo(CloudVipExpireInfo expireInfo)
    {
        this.expireInfo = expireInfo;
    }

    // The names the screens read the data object under.

    public CloudVipExpireInfo getData()
    {
        return expireInfo;
    }

    public CloudVipExpireInfo getThingModel()
    {
        return expireInfo;
    }

    public CloudVipExpireInfo getVipInfo()
    {
        return expireInfo;
    }
}
