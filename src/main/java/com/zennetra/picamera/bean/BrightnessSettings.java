/*
 * Carries four integers, a mode and a level for brightness and another pair for IR brightness,
 * which Gson maps from the lowercase JSON keys named in the SerializedName annotations. Each
 * getter or setter only reads or writes its own field, with no range checks and no link between a
 * mode and its level.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

/**
 * Current exposure
 */
@TargetJsonORM
public class BrightnessSettings {
    /**
     * If a key is missing from the JSON, Gson leaves the matching field at the int default of 0.
     */
    @SerializedName("brightnessmode")
    private int brightnessMode;

    @SerializedName("brightness")
    private int brightness;

    @SerializedName("irbrightnessmode")
    private int irBrightnessMode;

    @SerializedName("irbrightness")
    private int irBrightness;

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getBrightnessMode() {
        return brightnessMode;
    }

    public void setBrightnessMode(int brightnessMode) {
        this.brightnessMode = brightnessMode;
    }

    public int getIrBrightness() {
        return irBrightness;
    }

    public void setIrBrightness(int irBrightness) {
        this.irBrightness = irBrightness;
    }

    public int getIrBrightnessMode() {
        return irBrightnessMode;
    }

    public void setIrBrightnessMode(int irBrightnessMode) {
        this.irBrightnessMode = irBrightnessMode;
    }
}
