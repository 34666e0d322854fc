/*
 * Pairs an integer mode with an integer duration, both mapped from same-named JSON keys and
 * annotated TargetJsonORM.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ModeSetting {
    
    /**
     * Missing keys leave either field at 0.
     */
    @SerializedName("mode")
    private int mode;
    @SerializedName("duration")
    private int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
