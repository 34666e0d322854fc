/*
 * Carries image tuning values as integers mapped one-to-one to JSON keys by Gson; the class also
 * bears the TargetJsonORM annotation.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ImageSettings {

    /**
     * All fields are primitive ints, so any key missing from the JSON leaves its field at 0 rather
     * than null.
     */
    @SerializedName("brightness")
    private int brightness;
    @SerializedName("contrast")
    private int contrast;
    @SerializedName("saturation")
    private int saturation;
    @SerializedName("sharpness")
    private int sharpness;
    @SerializedName("flip")
    private int flip;
    /**
     * The JSON key stays lowercase whitebalance while the accessors say WhiteBalance; the
     * SerializedName value fixes the wire name, so renaming the field does not change it.
     */
    @SerializedName("whitebalance")
    private int whitebalance;
    /**
     * default is a Java keyword, so the field is named defaultValue and the annotation maps it
     * back to the key default.
     */
    @SerializedName("default")
    private int defaultValue;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getFlip() {
        return flip;
    }

    public void setFlip(int flip) {
        this.flip = flip;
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

    public int getWhiteBalance() {
        return whitebalance;
    }

    public void setWhiteBalance(int whitebalance) {
        this.whitebalance = whitebalance;
    }
}
