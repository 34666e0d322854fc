package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Pet detection of a camera as the pet settings screens read it: the detection area is the
 * motion-block description, the scenario the indoor mode, the sensitivity the threshold, and the switch
 * the alarm light.
 */
public class PetDetectConfig extends DetectPetConfig {

    @SerializedName("mark")
    private int detectMark;

    public int getDetectMark() {
        return detectMark;
    }

    public void setDetectMark(int detectMark) {
        this.detectMark = detectMark;
    }

    public String getDetectArea() {
        return getMbDesc();
    }

    public void setDetectArea(String area) {
        setMbDesc(area);
    }

    public int getDetectType() {
        return getType();
    }

    public void setDetectType(int type) {
        setType(type);
    }

    public int getScenarioMode() {
        return getIndoorMode();
    }

    public void setScenarioMode(int mode) {
        setIndoorMode(mode);
    }

    public int getSensitivityLevel() {
        return getThreshold();
    }

    public void setSensitivityLevel(int level) {
        setThreshold(level);
    }

    public void setThresh(int thresh) {
        setThreshold(thresh);
    }

    public int getSwitchEnable() {
        return getWhiteLight();
    }

    public void setSwitchEnable(int enable) {
        setWhiteLight(enable);
    }
}
