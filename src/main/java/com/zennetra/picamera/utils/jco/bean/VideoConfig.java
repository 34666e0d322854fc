/*
 * Holds image settings for the command named by VIDEO_INFO. Every setting is an int whose
 * SerializedName equals its field name, so JcpUtils.parse can match a reply key either way and set
 * it with setInt. Gson maps the same names.
 */
package com.zennetra.picamera.utils.jco.bean;

import com.google.gson.annotations.SerializedName;

public class VideoConfig {

    /**
     * 图像不翻转
     */
    public static final int IMAGE_FLIP_NORMAL = 0;

    /**
     * 图像水平翻转
     */
    public static final int IMAGE_FLIP_HORIZONTAL = 1;

    /**
     * 图像垂直翻转
     */
    public static final int IMAGE_FLIP_VERTICAL = 2;

    /**
     * 图像对角翻转
     */
    public static final int IMAGE_FLIP_DIAGONAL = 3;

    /**
     * Command type for CommandBuilder.setCommand. With type LIST and no arguments it builds "vicfg
     * -act list"; with SET plus addArgs("bright", "50") it builds "vicfg -act set -bright 50".
     */
    public static final String VIDEO_INFO = "vicfg";

    /**
     * Each setting stays 0 until a reply sets it. A reply such as "bright=50;gain=3" sets bright
     * to 50 and gain to 3 through JcpUtils.parse, and a non-numeric value there throws
     * NumberFormatException.
     */
    @SerializedName("nightluma")
    private int nightluma;

    @SerializedName("bright")
    private int bright;

    @SerializedName("contrast")
    private int contrast;

    @SerializedName("hue")
    private int hue;

    @SerializedName("saturation")
    private int saturation;

    @SerializedName("sharpness")
    private int sharpness;

    @SerializedName("lampfrequency")
    private int lampfrequency;

    /**
     * @see : 该字段参考 {@link #IMAGE_FLIP_NORMAL}, {@link #IMAGE_FLIP_HORIZONTAL}
     *      , {@link #IMAGE_FLIP_VERTICAL}, {@link #IMAGE_FLIP_DIAGONAL}
     */
    @SerializedName("reverse")
    private int reverse;

    @SerializedName("brightlevel")
    private int brightlevel;

    @SerializedName("suppress")
    private int suppress;

    @SerializedName("gain")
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

    /**
     * No range check is made, so values outside 0 to 3 are stored as given, just as parse stores
     * the raw reverse number.
     */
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

    @Override
    public String toString() {
        return "VideoConfig{" +
                "nightluma=" + nightluma +
                ", bright=" + bright +
                ", contrast=" + contrast +
                ", hue=" + hue +
                ", saturation=" + saturation +
                ", sharpness=" + sharpness +
                ", lampfrequency=" + lampfrequency +
                ", reverse=" + reverse +
                ", brightlevel=" + brightlevel +
                ", suppress=" + suppress +
                '}';
    }

    /**
     * Gain is matched by parse through its name like the other settings.
     */
    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }
}
