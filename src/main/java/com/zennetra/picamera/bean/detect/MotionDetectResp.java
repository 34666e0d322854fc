package com.zennetra.picamera.bean.detect;

import com.google.gson.annotations.SerializedName;

/**
 * Motion detection settings of a Sky camera (SK_SETTING_GET/SET_MOTIONDETECT), Gson-mapped; getArea()/setArea() read and write the encoded area.
 */
public class MotionDetectResp extends DetectResp {

    @SerializedName("area")
    private String area;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * The switch value the device reports (the enable flag).
     */
    public int getValue() {
        return enable;
    }

    @Override
    public String toString() {
        return "MotionDetectResp{" + "enable=" + enable + ", " + "level=" + level + ", " + "sensitivityLevel=" + sensitivityLevel + ", " + "sensitivity=" + sensitivity + ", " + "duration=" + duration + ", " + "timeStrategy=" + timeStrategy + ", " + "whiteLightEnable=" + whiteLightEnable + ", " + "area=" + area + "}";
    }
}
