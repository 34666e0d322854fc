/*
 * Holds one pushed message's app name, tenant id, message id, topic and user id plus its payload,
 * as Gson reads them; accessors only read or write their own field.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

public class PushMessage {

    @SerializedName("appName")
    private String appName;
    /**
     * data is kept as a raw string, so any JSON or other structure inside it must be parsed
     * separately by the caller.
     */
    @SerializedName("data")
    private String data;
    @SerializedName("devTenantId")
    private String devTenantId;
    /**
     * messageId is stored as given; nothing here checks it for duplicates.
     */
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("topic")
    private String topic;
    @SerializedName("userId")
    private String userId;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDevTenantId() {
        return devTenantId;
    }

    public void setDevTenantId(String devTenantId) {
        this.devTenantId = devTenantId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
