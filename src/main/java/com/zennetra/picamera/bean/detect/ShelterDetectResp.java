package com.zennetra.picamera.bean.detect;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

/**
 * Occlusion detection settings of a Sky camera (SK_SETTING_GET/SET_OCCLUSION), Gson-mapped.
 */
public class ShelterDetectResp extends CommonResponse {

    @SerializedName("enable")
    private int enable;
    @SerializedName("level")
    private int level;
    @SerializedName("sensitivity_level")
    private int sensitivityLevel;
    @SerializedName("sensitivity")
    private int sensitivity;
    @SerializedName("duration")
    private int duration;
    @SerializedName("timestrategy")
    private String timeStrategy;
    @SerializedName("white_light")
    private int whiteLightEnable;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSensitivityLevel() {
        return sensitivityLevel;
    }

    public void setSensitivityLevel(int sensitivityLevel) {
        this.sensitivityLevel = sensitivityLevel;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivityValue(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTimeStrategy() {
        return timeStrategy;
    }

    public void setTimeStrategy(String timeStrategy) {
        this.timeStrategy = timeStrategy;
    }

    public int getWhiteLightEnable() {
        return whiteLightEnable;
    }

    public void setWhiteLightEnable(int whiteLightEnable) {
        this.whiteLightEnable = whiteLightEnable;
    }

    /**
     * The switch value the device reports (the enable flag).
     */
    public int getValue() {
        return enable;
    }

    @Override
    public String toString() {
        return "ShelterDetectResp{" + "enable=" + enable + ", " + "level=" + level + ", " + "sensitivityLevel=" + sensitivityLevel + ", " + "sensitivity=" + sensitivity + ", " + "duration=" + duration + ", " + "timeStrategy=" + timeStrategy + ", " + "whiteLightEnable=" + whiteLightEnable + "}";
    }
}
