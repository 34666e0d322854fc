/*
 * Holds the imaging values read for one video source as floats, together with the token that names
 * that source. Values start at 0 until a setter assigns them.
 */
package com.zennetra.picamera.onvif.bean;

/**
 * Reply of GetImagingSettings: picture values of the camera's video source (0 to 100 on most
 * cameras), and the source token they belong to.
 */
public class ImagingSettings extends OnvifResponse {

    /**
     * Identifies which video source the four values describe.
     */
    private String videoSourceToken;
    /**
     * Defaults to 0 when never set, so an unset value and a real reading of 0 look the same.
     */
    private float brightness;
    private float contrast;
    private float saturation;
    private float sharpness;

    public String getVideoSourceToken() {
        return videoSourceToken;
    }

    public void setVideoSourceToken(String videoSourceToken) {
        this.videoSourceToken = videoSourceToken;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getSharpness() {
        return sharpness;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
