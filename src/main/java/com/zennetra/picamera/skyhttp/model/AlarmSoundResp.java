/*
 * Adds the single sound found under data to BaseResponse's code and message; data stays null when
 * the answer omits it.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.skyhttp.BaseResponse;

/**
 * One cloud alarm sound.
 */
public class AlarmSoundResp extends BaseResponse {
    @SerializedName("data")
    private AlarmVoiceInfo data;

    public AlarmVoiceInfo getData() {
        return data;
    }
}
