/*
 * Adds the flash, glint, scenario mode and description fields to the common detection settings.
 * flashEnable, glint and scenarioMode have only getters, so only Gson sets them. desc can also be
 * written by the app.
 */
package com.zennetra.picamera.bean.detect;

import com.google.gson.annotations.SerializedName;

/**
 * Human detection settings of a Sky camera (SK_SETTING_GET/SET_HUMANDETECT), Gson-mapped.
 */
public class HumanDetectResp extends DetectResp {

    @SerializedName("flash_enable")
    private int flashEnable;
    @SerializedName("glint")
    private int glint;
    @SerializedName("scenario_mode")
    private int scenarioMode;
    @SerializedName("desc")
    private String desc;

    public int getFlashEnable() {
        return flashEnable;
    }

    public int getGlint() {
        return glint;
    }

    public int getScenarioMode() {
        return scenarioMode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The switch value the device reports (the enable flag).
     */
    public int getValue() {
        // Returns the same inherited field as getEnable.
        return enable;
    }

    @Override
    public String toString() {
        return "HumanDetectResp{" + "enable=" + enable + ", " + "level=" + level + ", " + "sensitivityLevel=" + sensitivityLevel + ", " + "sensitivity=" + sensitivity + ", " + "duration=" + duration + ", " + "timeStrategy=" + timeStrategy + ", " + "whiteLightEnable=" + whiteLightEnable + ", " + "flashEnable=" + flashEnable + ", " + "glint=" + glint + ", " + "scenarioMode=" + scenarioMode + ", " + "desc=" + desc + "}";
    }
}
