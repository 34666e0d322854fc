/*
 * Pairs a client response with data already parsed from it, so callbacks get typed data while
 * every other getter forwards to the wrapped response.
 */
package com.zennetra.picamera.iot;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;

class ResponseWrapper<RESPONSE_DATA> implements IoTResponse2<RESPONSE_DATA> {

    private IoTResponse response;
    /**
     * Null when parsing failed or was skipped; getRawData still returns the body in that case.
     */
    private RESPONSE_DATA data;

    public ResponseWrapper(IoTResponse ioTResponse, RESPONSE_DATA data) {
        this.response = ioTResponse;
        this.data = data;
    }

    @Override
    public int getCode() {
        return response.getCode();
    }

    @Override
    public RESPONSE_DATA getData() {
        return data;
    }

    @Override
    public String getId() {
        return response.getId();
    }

    @Override
    public String getLocalizedMsg() {
        return response.getLocalizedMsg();
    }

    @Override
    public String getMessage() {
        return response.getMessage();
    }

    @Override
    public byte[] getRawData() {
        return response.getRawData();
    }

    @Override
    public String toString() {
        // Prints id, code, both messages and the raw bytes decoded with the platform default
        // charset, or "rawData: null" when there are none.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("id: ").append(getId())
                .append(", code: ").append(getCode())
                .append(", message: ").append(getMessage())
                .append(", localizedMsg: ").append(getLocalizedMsg())
                .append(getRawData() != null ? (", rawData: " + new String(getRawData())) : ", rawData: null");
        return stringBuilder.toString();
    }
}
