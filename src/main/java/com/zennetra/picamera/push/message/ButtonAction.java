/*
 * Maps one button-action JSON message to and from Java through Gson. Each field is bound to the
 * key in its @SerializedName, not to the field name. The class only stores strings: the getters
 * and setters read and write the eight fields directly, and toString prints all eight for logs. A
 * key missing from the JSON leaves its field null.
 */
package com.zennetra.picamera.push.message;

import com.google.gson.annotations.SerializedName;

public class ButtonAction {
    /**
     * These keys are snake_case, so renaming a Java field is harmless, but changing an annotation
     * value breaks matching with the JSON.
     */
    @SerializedName("service_type")
    private String serviceType;
    @SerializedName("msg_id")
    private String msgId;
    @SerializedName("cmd_name")
    private String cmdName;
    @SerializedName("ver")
    private String ver;
    @SerializedName("button_id")
    private String buttonId;
    @SerializedName("sn")
    private String sn;
    @SerializedName("iccid")
    private String iccid;
    /**
     * Unlike the other keys, this one is camelCase, and the annotation value must match the JSON
     * exactly.
     */
    @SerializedName("clientId")
    private String clientId;

    public String getButtonId() {
        return buttonId;
    }

    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    @Override
    public String toString() {
        // A null field prints as the word null inside the quotes.
        return "ButtonAction{" +
                "serviceType='" + serviceType + '\'' +
                ", msgId='" + msgId + '\'' +
                ", cmdName='" + cmdName + '\'' +
                ", ver='" + ver + '\'' +
                ", buttonId='" + buttonId + '\'' +
                ", sn='" + sn + '\'' +
                ", iccid='" + iccid + '\'' +
                ", clientId='" + clientId + '\'' +
                '}';
    }
}
