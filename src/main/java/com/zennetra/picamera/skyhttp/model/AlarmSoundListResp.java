/*
 * Code and message come from BaseResponse, and the data array becomes a list of AlarmVoiceInfo.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

import java.util.List;

/**
 * The account's cloud alarm sounds.
 */
public class AlarmSoundListResp extends BaseResponse {
    @SerializedName("data")
    private List<AlarmVoiceInfo> data;

    /**
     * Null, not empty, when the answer has no data array.
     */
    public List<AlarmVoiceInfo> getVoiceInfoList() {
        return data;
    }
}
