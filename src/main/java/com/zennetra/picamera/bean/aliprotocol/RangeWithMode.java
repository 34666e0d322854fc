/*
 * Holds a float min and max with an integer mode, mapped by Gson to the keys min, max and mode;
 * nothing checks that min is at most max, and absent keys leave 0.
 */
package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class RangeWithMode {
    @SerializedName("max")
    private float max;
    @SerializedName("mode")
    private int mode;

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    @SerializedName("min")
    private float min;
    public int getMode() {
        return mode;
    }
}
