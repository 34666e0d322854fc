/*
 * Holds one message's name, title, text, body, description and numeric type as Gson reads them;
 * each accessor only reads or writes its own field.
 */
package com.zennetra.picamera.skyhttp.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "unused"})
public class MessageInfo {
    // messageBody and messageText come from separate keys and are kept as plain strings; nothing
    // here parses either one.
    @SerializedName("messageBody")
    private String messageBody;
    @SerializedName("messageDescribe")
    private String messageDescribe;
    @SerializedName("messageName")
    private String messageName;
    @SerializedName("messageText")
    private String messageText;
    @SerializedName("messageTitle")
    private String messageTitle;
    // messageType is a primitive int, so a missing key reads as 0. The class gives no meaning to
    // any type value, and callers branch on it themselves.
    @SerializedName("messageType")
    private int messageType;

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getMessageDescribe() {
        return messageDescribe;
    }

    public void setMessageDescribe(String messageDescribe) {
        this.messageDescribe = messageDescribe;
    }

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public int getMessageType() {
        return messageType;
    }
}
