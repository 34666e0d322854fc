/*
 * Holds a rotation value read from the "rotation" key; a missing key leaves it 0, and no range is
 * enforced.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 方向信息
 */
public class RotationInfo {
    @SerializedName("rotation")
    private int rotation;

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
