/*
 * Holds the image settings of a video configuration as ints, each tagged with its key: night luma,
 * brightness, contrast, hue, saturation, sharpness, lamp frequency, flip, gain, brightness mode
 * and suppression. VIDEO_INFO is the same word that starts the vicfg commands in JCPConstants, and
 * the IMAGE_FLIP_* values are the codes for the reverse field. Setters store values without any
 * range check, so every field returns exactly what was last set, or 0 before any set.
 */
package com.zennetra.picamera.jco.bean.nvr;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class JCPVideoConfig {

    /**
     * Matches the command word of CMD_VIDEO_CFG and CMD_SET_VIDEO_INFO ("vicfg -act ...") in
     * JCPConstants.
     */
    public static final String VIDEO_INFO = "vicfg";

    /**
     * Flip codes 0 to 3 for reverse. CMD_SET_VIDEO_CFG_REVERSE takes one of them in its %s; for
     * example, 2 gives "vicfg -act set -reverse 2".
     */
    public static final int IMAGE_FLIP_NORMAL = 0;
    public static final int IMAGE_FLIP_HORIZONTAL = 1;
    public static final int IMAGE_FLIP_VERTICAL = 2;
    public static final int IMAGE_FLIP_DIAGONAL = 3;

    //夜视
    @JCPSerializedName(value = "nightluma")
    private int nightluma;
    //亮度
    @JCPSerializedName(value = "bright")
    private int bright;
    //对比度
    @JCPSerializedName(value = "contrast")
    private int contrast;
    //色调
    @JCPSerializedName(value = "hue")
    private int hue;
    //饱和度
    @JCPSerializedName(value = "saturation")
    private int saturation;
    //锐度
    @JCPSerializedName(value = "sharpness")
    private int sharpness;
    //灯管频率
    @JCPSerializedName(value = "lampfrequency")
    private int lampfrequency;
    //图像翻转, see IMAGE_FLIP_*
    @JCPSerializedName(value = "reverse")
    private int reverse;

    /**
     * Declared after reverse but without a comment. Its getter and setter sit at the end of the
     * class, and toString does not print it.
     */
    @JCPSerializedName(value = "gain")
    private int gain;

    //亮度模式
    @JCPSerializedName(value = "brightlevel")
    private int brightlevel;

    //杂光抑制
    @JCPSerializedName(value = "suppress")
    private int suppress;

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

    /**
     * Returns the raw int; a value outside 0 to 3 comes back as is, because setReverse does not
     * check it.
     */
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

    /**
     * Prints ten of the eleven settings as name=value pairs; gain is not among them.
     */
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

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }
}
