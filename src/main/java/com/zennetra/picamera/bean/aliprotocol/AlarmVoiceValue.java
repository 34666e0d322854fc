/*
 * Holds one alarm voice entry that Gson maps to and from JSON: a text name, id and type plus an
 * integer status, each under the key given in its SerializedName annotation. A status missing from
 * the JSON stays 0.
 */
package com.zennetra.picamera.bean.aliprotocol;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

@TargetJsonORM
public class AlarmVoiceValue {
    @SerializedName("name")
    private String name;
    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    public void setStatus(int status) {
        this.status = status;
    }
    @SerializedName("status")
    private int status;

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

    public int getStatus() {
        return status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // Quotes the three text fields but prints status bare, so a null text field shows as
        // 'null' inside quotes.
        return "AlarmVoiceValue{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", status=" + status +
                '}';
    }
}
