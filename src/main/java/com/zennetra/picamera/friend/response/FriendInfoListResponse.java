package com.zennetra.picamera.friend.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.friend.bean.FriendInfo;
import com.zennetra.picamera.skyhttp.BaseResponse;
import java.util.List;

/**
 * The friends of the user, or the friends with their privileges on one device.
 */
public class FriendInfoListResponse extends BaseResponse {
    @SerializedName("data")
    private List<FriendInfo> data;

    public List<FriendInfo> getData() {
        return data;
    }

    public void setData(List<FriendInfo> data) {
        this.data = data;
    }
}
