/*
 * Holds the result of one device request: id, message, code and localizedMsg come from JSON keys
 * of the same names, while success, rawContent and dataElement are filled through setters and
 * marked IgnoreJsonORM. PanelObjectResponse compares code with SUCCESS_CODE, and
 * AbstractPanelCallback passes ERROR_CODE to onFailure when a request fails.
 */
package com.zennetra.picamera.iotdevice;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

/**
 * 设备事件请求的网络通信响应,通信状态
 */
@TargetJsonORM
public class PanelResponse {

    static public final int SUCCESS_CODE = 200;
    static public final int ERROR_CODE = -1;

    /**
     * Filled through setSuccess rather than a JSON key; PanelObjectResponse reads it as whether
     * the device answered.
     */
    @IgnoreJsonORM
    private boolean success;
    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "message")
    private String message;

    /**
     * Stays 0 when the JSON has no code, and 0 does not equal SUCCESS_CODE.
     */
    @SerializedName(value = "code")
    private int code;

    @SerializedName(value = "localizedMsg")
    private String localizedMsg;

    @IgnoreJsonORM
    private String rawContent;

    @IgnoreJsonORM
    private JsonElement dataElement;

    public PanelResponse() {
    }

    public PanelResponse(PanelResponse old) {
        copyFrom(old);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDataElement(JsonElement dataElement) {
        this.dataElement = dataElement;
    }

    /**
     * Copies each field by assignment, so both objects share the same dataElement and a change to
     * it shows in both; a null old throws NullPointerException.
     */
    public void copyFrom(PanelResponse old) {
        success = old.success;
        id = old.id;
        code = old.code;
        dataElement = old.dataElement;
        localizedMsg = old.localizedMsg;
        message = old.message;
        rawContent = old.rawContent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public JsonElement getDataElement() {
        return dataElement;
    }

    public void setLocalizedMsg(String localizedMsg) {
        this.localizedMsg = localizedMsg;
    }

    public String getId() {
        return id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public int getCode() {return code;}
    public void setRawContent(String content){
        this.rawContent = content;
    }

    public String getMessage() {
        return message;
    }

    public String getRawContent(){return rawContent;}

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "PanelResponse{" +
                "success=" + success +
                ", id='" + id + '\'' +
                ", message='" + message + '\'' +
                ", code=" + code +
                ", localizedMsg='" + localizedMsg + '\'' +
                ", rawContent='" + rawContent + '\'' +
                ", dataElement=" + dataElement +
                '}';
    }
}
