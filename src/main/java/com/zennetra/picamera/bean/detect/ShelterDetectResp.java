package com.zennetra.picamera.bean.detect;

/**
 * Occlusion detection settings of a Sky camera (SK_SETTING_GET/SET_OCCLUSION), Gson-mapped.
 */
public class ShelterDetectResp extends DetectResp {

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
