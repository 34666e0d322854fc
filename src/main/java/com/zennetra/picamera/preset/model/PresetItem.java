package com.zennetra.picamera.preset.model;

import com.google.gson.annotations.SerializedName;

/**
 * One PTZ preset of a camera: its id on the device and the item type of the preset list.
 */
public class PresetItem {

    @SerializedName("preset_id")
    private int presetId;
    @SerializedName("type")
    private int type;

    public int getPresetId() {
        return presetId;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PresetItem{" + "presetId=" + presetId + ", " + "type=" + type + "}";
    }
}
