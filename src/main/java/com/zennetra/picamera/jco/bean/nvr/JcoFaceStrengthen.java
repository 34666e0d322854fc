/*
 * Holds one int, the night face mode keyed nightfacemode, which CMD_SET_FACE_STRENGTHEN in
 * JCPConstants fills through its %d.
 */
package com.zennetra.picamera.jco.bean.nvr;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class JcoFaceStrengthen {

    /**
     * 夜间人脸增强模式
     */
    @JCPSerializedName(value = "nightfacemode")
    private int nightFaceMode;

    public int getNightFaceMode() {
        return nightFaceMode;
    }

    public void setNightFaceMode(int nightFaceMode) {
        this.nightFaceMode = nightFaceMode;
    }
}
