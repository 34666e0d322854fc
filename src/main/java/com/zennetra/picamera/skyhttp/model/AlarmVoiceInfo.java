package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.bean.aliprotocol.AlarmVoiceValue;

/**
 * An alarm sound stored in the cloud: id, name, file address and checksum.
 */
public class AlarmVoiceInfo {
    @SerializedName("id")
    private String id;
    @SerializedName("voiceName")
    private String voiceName;
    @SerializedName("fileUrl")
    private String fileUrl;
    @SerializedName("md5")
    private String md5;

    public AlarmVoiceInfo() {
    }

    /** The sound a device reports by id and name. */
    public AlarmVoiceInfo(AlarmVoiceValue value) {
        this.id = value.getId();
        this.voiceName = value.getName();
    }

    public String getId() {
        return id;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        return "AlarmVoiceInfo{id='" + id + "', voiceName='" + voiceName + "', fileUrl='" + fileUrl + "'}";
    }
}
