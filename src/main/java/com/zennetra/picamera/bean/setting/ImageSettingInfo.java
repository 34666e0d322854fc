/*
 * Gson fills the six int fields from a channel's reply, each staying 0 when its key is missing.
 * The same object, changed through its setters, is serialized back to save them. useDefaultFlag
 * can only be set, and it is sent as 0 unless setUseDefaultFlag changes it, because Gson writes
 * primitive fields even at 0.
 */
package com.zennetra.picamera.bean.setting;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

/**
 * Picture settings of a Sky NVR channel; sent back whole, with use_default 1 to restore the defaults.
 */
public class ImageSettingInfo extends CommonResponse {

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
     * Set to 1 when asking for the defaults; the other values are sent along with it.
     */
    @SerializedName("use_default")
    private int useDefaultFlag;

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

    public int getFlip() {
        return flip;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public void setUseDefaultFlag(int useDefaultFlag) {
        this.useDefaultFlag = useDefaultFlag;
    }

    @Override
    public String toString() {
        // Lists all six fields, including useDefaultFlag, which has no getter.
        return "ImageSettingInfo{" + "brightness=" + brightness + ", " + "contrast=" + contrast + ", " + "saturation=" + saturation + ", " + "sharpness=" + sharpness + ", " + "flip=" + flip + ", " + "useDefaultFlag=" + useDefaultFlag + "}";
    }
}
