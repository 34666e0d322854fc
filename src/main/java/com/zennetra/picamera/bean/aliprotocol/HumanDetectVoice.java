/*
 * Carries an alarm voice's id, name and file URL, filled either from an AlarmVoiceInfo or by Gson
 * from the JSON keys id, name and url.
 */
package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.skyhttp.model.AlarmVoiceInfo;

@TargetJsonORM
public class HumanDetectVoice {
    /**
     * Expose only takes effect with a Gson instance set to exclude fields without it; all three
     * fields here carry it.
     */
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("url")
    private String url;

    public HumanDetectVoice() {
    }

    /**
     * A null source leaves all three fields null.
     */
    public HumanDetectVoice(AlarmVoiceInfo voiceInfo) {
        if (voiceInfo != null) {
            id = voiceInfo.getId();
            name = voiceInfo.getVoiceName();
            url = voiceInfo.getFileUrl();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Quotes each field, so a null one shows as 'null'.
        return "HumanDetectVoice{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
