/*
 * Holds one integer flag read from the JSON key enable and stores whatever value it is given, with
 * no check on its range.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class FeatureSwitch {

    @SerializedName("enable")
    private int enable;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
