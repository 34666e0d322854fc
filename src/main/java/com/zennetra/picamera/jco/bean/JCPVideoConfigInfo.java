/*
 * Maps a video image setting under its JCP keys: bright, contrast, hue, saturation, sharpness,
 * nightluma, lampfrequency, stren, reverse, brightlevel, suppress and gain. Four constants give
 * the reverse values for normal, horizontal, vertical and diagonal flip, matching the field
 * comment below. getMirrorMode and getMirror both return reverse, and getWdrLevel and
 * getImageStrength both return stren.
 */
package com.zennetra.picamera.jco.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.JCPSerializedName;

/**
 * The first six fields carry Gson's SerializedName as well as JCPSerializedName, under the same keys.
 */
public class JCPVideoConfigInfo {

    /**
     * Values for the reverse field, as read by getReverse, getMirrorMode and getMirror; nothing
     * here checks that reverse holds one of them.
     */
    public static final int IMAGE_FLIP_NORMAL = 0;
    public static final int IMAGE_FLIP_HORIZONTAL = 1;
    public static final int IMAGE_FLIP_VERTICAL = 2;
    public static final int IMAGE_FLIP_DIAGONAL = 3;
    public static final int WIDE_DYNAMIC_VALUE_MIN = 1;

    @SerializedName("bright")
    @JCPSerializedName("bright")
    private int bright;

    @SerializedName("contrast")
    @JCPSerializedName("contrast")
    private int contrast;

    @SerializedName("hue")
    @JCPSerializedName("hue")
    private int hue;

    @SerializedName("saturation")
    @JCPSerializedName("saturation")
    private int saturation;

    @SerializedName("sharpness")
    @JCPSerializedName("sharpness")
    private int sharpness;

    @SerializedName("nightluma")
    @JCPSerializedName("nightluma")
    private int nightluma;

    /**
     * This field and those below carry only the JCP annotation. Gson would fall back to each
     * field's own name, which for all six is the same as its key.
     */
    @JCPSerializedName("lampfrequency")//工频模式
    private int lampfrequency;

    @JCPSerializedName("stren")//强度
    private int stren;

    @JCPSerializedName("reverse")//翻转模式 0，正常，1水平镜像，2垂直镜像，3双向镜像
    private int reverse;

    @JCPSerializedName("brightlevel")//亮度调节
    private int brightlevel;

    @JCPSerializedName("suppress")
    private int suppress;

    @JCPSerializedName("gain")
    private int gain;


    public int getNightluma() {
        return nightluma;
    }

    public void setNightluma(int nightluma) {
        this.nightluma = nightluma;
    }

    public int getBright() {
        return bright;
    }

    public void setBright(int bright) {
        this.bright = bright;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }


    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public int getLampfrequency() {
        return lampfrequency;
    }

    public void setLampfrequency(int lampfrequency) {
        this.lampfrequency = lampfrequency;
    }

    public int getReverse() {
        return reverse;
    }

    public void setReverse(int reverse) {
        this.reverse = reverse;
    }

    public int getBrightlevel() {
        return brightlevel;
    }

    public void setBrightlevel(int brightlevel) {
        this.brightlevel = brightlevel;
    }

    public int getSuppress() {
        return suppress;
    }

    public void setSuppress(int suppress) {
        this.suppress = suppress;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getStren() {
        return stren;
    }

    public void setStren(int stren) {
        this.stren = stren;
    }

    /**
     * getMirrorMode and getMirror both read reverse, so the flip constants above apply to them.
     */
    public int getMirrorMode() {
        return reverse;
    }

    public int getMirror() {
        return reverse;
    }

    /** Wide dynamic range strength: 255 on, 128 off. */
    public int getWdrLevel() {
        return stren;
    }

    /**
     * Returns the same stren value as getWdrLevel; neither getter converts it.
     */
    public int getImageStrength() {
        return stren;
    }
}
