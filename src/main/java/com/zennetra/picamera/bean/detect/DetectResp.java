/*
 * Base class of the detection replies. It holds the fields common to each of them, and Gson fills
 * them from snake_case keys. The fields are protected, so each subclass's toString and getValue
 * read them directly instead of through getters.
 */
package com.zennetra.picamera.bean.detect;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

/**
 * The settings every Sky camera detection reply carries (switch, level, sensitivity, alarm
 * duration, time strategy, white light), Gson-mapped.
 */
public class DetectResp extends CommonResponse {

    @SerializedName("enable")
    protected int enable;
    @SerializedName("level")
    protected int level;
    /**
     * This is read from sensitivity_level, and the next field is read from sensitivity. They are
     * separate values.
     */
    @SerializedName("sensitivity_level")
    protected int sensitivityLevel;
    @SerializedName("sensitivity")
    protected int sensitivity;
    @SerializedName("duration")
    protected int duration;
    @SerializedName("timestrategy")
    protected String timeStrategy;
    /**
     * JSON white_light lands in whiteLightEnable.
     */
    @SerializedName("white_light")
    protected int whiteLightEnable;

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

    /**
     * The setter is named setSensitivityValue but writes sensitivity, so look for it under that
     * name when mapping settings.
     */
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
}
