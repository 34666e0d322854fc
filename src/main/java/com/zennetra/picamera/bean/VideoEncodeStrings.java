/*
 * Reads the same JSON keys as VideoEncodeConfig but keeps every value as a String, leaving any
 * numeric parsing to the caller. Carries the TargetJsonORM annotation.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class VideoEncodeStrings {

    @SerializedName("name")
    private String name;
    @SerializedName("encode")
    private String encode;
    @SerializedName("resolution")
    private String resolution;
    /**
     * Gson reads a JSON number such as 25 into these String fields as the text 25, so both quoted
     * and unquoted values load.
     */
    @SerializedName("fps")
    private String    fps;
    @SerializedName("ratecontrol")
    private String rateControl;
    @SerializedName("bitrate")
    private String    bitrate;
    @SerializedName("gop")
    private String    gop;
    /**
     * Key default maps here because default is a Java keyword; unlike VideoEncodeConfig, a missing
     * key gives null, not 0.
     */
    @SerializedName("default")
    private String defaultValue;

    /**
     * Getters return the raw text; callers that convert with Integer.parseInt get
     * NumberFormatException for null or non-numeric text.
     */
    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public String getFps() {
        return fps;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public String getGop() {
        return gop;
    }

    public void setGop(String gop) {
        this.gop = gop;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRateControl() {
        return rateControl;
    }

    public void setRateControl(String rateControl) {
        this.rateControl = rateControl;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}
