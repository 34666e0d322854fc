/*
 * Adds two sensitivity values to RectDetectResponse for the area detection reply. Gson fills both
 * from their snake_case and plain keys.
 */
package com.zennetra.picamera.bean.alarm.detect;

import com.google.gson.annotations.SerializedName;

/**
 * Area (region intrusion) settings of a Sky camera (SK_SETTING_GET/SET_VGRECTDETECT): the rect fields plus the sensitivity level and value.
 */
public class VgRectDetectResp extends com.zennetra.picamera.bean.detect.RectDetectResponse {

    /**
     * This one is read from sensitivity_level, while the next field is read from sensitivity. They
     * are two separate values, not one value in two forms.
     */
    @SerializedName("sensitivity_level")
    private int sensitivityLevel;
    @SerializedName("sensitivity")
    private int sensitivity;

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
     * Writes the sensitivity field, even though the setter is named setSensitivityValue.
     */
    public void setSensitivityValue(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    public String toString() {
        // Prints only the two fields declared here, not the inherited ones.
        return "VgRectDetectResp{" + "sensitivityLevel=" + sensitivityLevel + ", " + "sensitivity=" + sensitivity + "}";
    }
}
