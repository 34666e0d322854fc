/*
 * Describes one video encoding profile from JSON with typed values: text for name, encoder,
 * resolution and rate control, and ints for frame rate, bitrate, GOP and the default field.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class VideoEncodeConfig {
    @SerializedName("name")
    private String name;
    @SerializedName("encode")
    private String encode;
    @SerializedName("resolution")
    private String resolution;
    /**
     * The numeric fields are ints, so a missing key reads as 0; VideoEncodeStrings holds the same
     * keys as Strings instead.
     */
    @SerializedName("fps")
    private int    fps;
    @SerializedName("ratecontrol")
    private String rateControl;
    /**
     * The unit of bitrate is not set here; it is stored as received.
     */
    @SerializedName("bitrate")
    private int    bitrate;
    @SerializedName("gop")
    private int    gop;
    /**
     * Mapped to the JSON key default, which cannot be a Java field name because it is a keyword.
     */
    @SerializedName("default")
    private int defaultValue;


    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEncode() {
        return encode;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setRateControl(String rateControl) {
        this.rateControl = rateControl;
    }

    public int getFps() {
        return fps;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getGop() {
        return gop;
    }

    public String getName() {
        return name;
    }

    public String getRateControl() {
        return rateControl;
    }

    public String getResolution() {
        return resolution;
    }

    /**
     * Returns exactly getBitrate(), with no unit conversion.
     */
    public int getBps() {
        return getBitrate();
    }
}
