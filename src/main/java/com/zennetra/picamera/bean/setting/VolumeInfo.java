/*
 * Reads a camera's volumes and encoding from its reply and, once changed through the setters,
 * carries them back in a set request. The two flags have setters only. They start at 0 both in an
 * object built in code and in one read from a reply without them, so a caller sets the flag of
 * each volume it changes.
 */
package com.zennetra.picamera.bean.setting;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.response.CommonResponse;

/**
 * Volume and audio encoding of a Sky camera (SK_SETTING_GET/SET_VOLUME); the flags mark which volume a set request changes.
 */
public class VolumeInfo extends CommonResponse {

    @SerializedName("mic_volume")
    private int micVolume;
    @SerializedName("speaker_volume")
    private int speakerVolume;
    /**
     * The only text field; it is null when the key is missing.
     */
    @SerializedName("encoding")
    private String encoding;
    @SerializedName("mic_volume_flag")
    private int micVolumeFlag;
    @SerializedName("speaker_volume_flag")
    private int speakerVolumeFlag;

    public int getMicVolume() {
        return micVolume;
    }

    public void setMicVolume(int micVolume) {
        this.micVolume = micVolume;
    }

    public int getSpeakerVolume() {
        return speakerVolume;
    }

    public void setSpeakerVolume(int speakerVolume) {
        this.speakerVolume = speakerVolume;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setMicVolumeFlag(int micVolumeFlag) {
        this.micVolumeFlag = micVolumeFlag;
    }

    public void setSpeakerVolumeFlag(int speakerVolumeFlag) {
        this.speakerVolumeFlag = speakerVolumeFlag;
    }

    @Override
    public String toString() {
        // Prints the flags too, although they have no getters.
        return "VolumeInfo{" + "micVolume=" + micVolume + ", " + "speakerVolume=" + speakerVolume + ", " + "encoding=" + encoding + ", " + "micVolumeFlag=" + micVolumeFlag + ", " + "speakerVolumeFlag=" + speakerVolumeFlag + "}";
    }
}
