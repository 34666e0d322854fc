package com.zennetra.picamera.bean.encoder;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.VideoEncodeStrings;
import com.zennetra.picamera.bean.response.CommonResponse;

import java.util.List;

/**
 * Encoder options of an NVR channel, main stream first: from the device, or from the bundled
 * defaults for JCO channels.
 */
public class EncoderOptionsResponse extends CommonResponse {

    @SerializedName("options")
    private List<VideoEncodeStrings> options;

    public List<VideoEncodeStrings> getOptions() {
        return options;
    }

    public List<VideoEncodeStrings> getOptionList() {
        return options;
    }
}
