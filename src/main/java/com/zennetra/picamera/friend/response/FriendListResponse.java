/*
 * Holds the reply listing friend requests: Gson fills the list from the JSON "data" array, and the
 * rest of the reply is read through BaseResponse.
 */
package com.zennetra.picamera.friend.response;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.FriendRecord;
import com.zennetra.picamera.skyhttp.BaseResponse;
import java.util.List;

/**
 * The friend requests sent to and by the user.
 */
public class FriendListResponse extends BaseResponse {
    @SerializedName("data")
    private List<FriendRecord> data;

    public List<FriendRecord> getData() {
        return data;
    }

    public void setData(List<FriendRecord> data) {
        this.data = data;
    }
}
