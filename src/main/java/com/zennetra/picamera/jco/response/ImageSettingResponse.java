package com.zennetra.picamera.jco.response;

import com.google.gson.annotations.SerializedName;

/**
 * Picture settings of a JCO camera (vi config): values 0 to 100 and the flip mode in reverse (0 normal, 1 horizontal, 2 vertical, 3 both).
 */
public class ImageSettingResponse {

    @SerializedName("brightness")
    private int brightness;
    @SerializedName("contrast")
    private int contrast;
    @SerializedName("saturation")
    private int saturation;
    @SerializedName("sharpness")
    private int sharpness;
    @SerializedName("reverse")
    private int reverse;

    public int getBrightness() {
        return brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getSharpness() {
        return sharpness;
    }

    public int getReverse() {
        return reverse;
    }

    public void setReverse(int reverse) {
        this.reverse = reverse;
    }

    @Override
    public String toString() {
        return "ImageSettingResponse{" + "brightness=" + brightness + ", " + "contrast=" + contrast + ", " + "saturation=" + saturation + ", " + "sharpness=" + sharpness + ", " + "reverse=" + reverse + "}";
    }
}
