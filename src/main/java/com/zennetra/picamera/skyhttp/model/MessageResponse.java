/*
 * Maps a reply whose "data" key holds an AlarmVoiceInfo; getVoiceInfo is an alias that returns the
 * same object as getData.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

public class MessageResponse extends BaseResponse {
    @SerializedName("data")
    private AlarmVoiceInfo data;

    public void setData(AlarmVoiceInfo data) {
        this.data = data;
    }

    public AlarmVoiceInfo getData() {
        return data;
    }

    public AlarmVoiceInfo getVoiceInfo() {
        return getData();
    }
}
