/*
 * Holds a screen point that Gson maps to JSON, stored as absolute X and Y values plus separate
 * percentage values. The class does not keep the absolute and percentage pairs in step.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ScreenPosition {
    /**
     * The JSON keys are capitalized ("X", "Y", "XPercentage", "YPercentage"), so they must be
     * matched exactly.
     */
    @SerializedName("X")
    private int posX;
    @SerializedName("Y")
    private int posY;
    /**
     * Stored as an int, so any fraction of a percent is dropped before the value gets here; no
     * range check limits it to between 0 and 100.
     */
    @SerializedName("XPercentage")
    private int percentX;
    @SerializedName("YPercentage")
    private int percentY;

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPercentX() {
        return percentX;
    }

    public void setPercentX(int percentX) {
        this.percentX = percentX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getPercentY() {
        return percentY;
    }

    public void setPercentY(int percentY) {
        this.percentY = percentY;
    }
}
