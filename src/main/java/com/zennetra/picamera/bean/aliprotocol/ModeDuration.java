/*
 * Pairs an integer mode with an integer duration, which Gson reads from and writes to the JSON
 * keys mode and duration; absent keys leave 0.
 */
package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class ModeDuration {
    @SerializedName("duration")
    private int duration;
    @SerializedName("mode")
    private int mode;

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
