/*
 * Adds to the base response the data parsed as type T, whether parsing worked, and a message about
 * it. The success checks build on each other: isRequestSuccess needs success and code 200, and
 * isSuccessful and isValid also need parseSuccess. So success true, code 200 and parseSuccess
 * false give true for isRequestSuccess but false for isSuccessful.
 */
package com.zennetra.picamera.iotdevice;

/**
 *  获取基本响应 必须为JSON格式 {"id": "124","code": 200,"data": "313kbps","message": "success"}
 */
public class PanelObjectResponse <T> extends  PanelResponse{

    //除了基本response之外的自身数据部分
    private boolean parseSuccess;
    private String parseDataMessage;
    private T data;

    public PanelObjectResponse() {
        super();
    }

    /**
     * Unlike copyFromResponse, this also copies data, as the same reference.
     */
    public PanelObjectResponse(PanelObjectResponse<T> old){
        super(old);
        this.parseSuccess = old.parseSuccess;
        this.parseDataMessage = old.parseDataMessage;
        this.data = old.data;
    }

    /**
     * Copies the base fields and the parse status from a response with another data type but
     * leaves data alone, because a W cannot be stored as a T; set data afterwards with setData.
     */
    public <W> void copyFromResponse(PanelObjectResponse<W> old){
        super.copyFrom(old);
        this.parseSuccess = old.parseSuccess;
        this.parseDataMessage = old.parseDataMessage;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setParseSuccess(boolean parseSuccess) {
        this.parseSuccess = parseSuccess;
    }

    public void setParseDataMessage(String parseDataMessage) {
        this.parseDataMessage = parseDataMessage;
    }

    public T getData() {
        return data;
    }

    public String getParseDataMessage() {
        return parseDataMessage;
    }

    public boolean isParseSuccess() {
        return parseSuccess;
    }

    @Override
    public String toString() {
        // The data itself is left out of this text.
        return "PanelResponse2 {" + super.toString() + ", parseSuccess: " + parseSuccess + ", parseDataMessage: " + parseDataMessage + "}";
    }

    // The names the screens use for the members above.

    public void setParseMessage(String parseMessage) {
        setParseDataMessage(parseMessage);
    }

    public String getParseMessage() {
        return getParseDataMessage();
    }

    public boolean hasData() {
        return data != null;
    }

    public T getResult() {
        return data;
    }

    /** The device answered. */
    public boolean isResponseReceived() {
        return isSuccess();
    }

    /** The device answered with code 200. */
    public boolean isRequestSuccess() {
        return isSuccess() && getCode() == SUCCESS_CODE;
    }

    /** The device answered with code 200 and the data was read. */
    public boolean isSuccessful() {
        return isRequestSuccess() && parseSuccess;
    }

    public boolean isValid() {
        return isSuccessful();
    }
}
