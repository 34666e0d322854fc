/*
 * Adapts the SDK's reply to the IOTResponse interface. Id, code, messages and raw bytes are read
 * from the wrapped SDK response on each call, while the data is the already-parsed object handed
 * in at construction.
 */
package com.zennetra.picamera.iotclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;

class AliIoTResponse<RESPONSE_DATA> implements IOTResponse {
    private IoTResponse ioTResponse;
    /**
     * Parsed by the caller from the raw bytes, so it can be null when parsing was skipped or
     * failed.
     */
    private RESPONSE_DATA data;

    public AliIoTResponse(IoTResponse ioTResponse, RESPONSE_DATA data) {
        this.ioTResponse = ioTResponse;
        this.data = data;
    }

    @Override
    public String getId() {
        return ioTResponse.getId();
    }

    @Override
    public int getCode() {
        return ioTResponse.getCode();
    }

    @Override
    public String getMessage() {
        return ioTResponse.getMessage();
    }

    @Override
    public String getLocalizedMsg() {
        return ioTResponse.getLocalizedMsg();
    }

    @Override
    public RESPONSE_DATA getData() {
        return data;
    }

    @Override
    public byte[] getRawData() {
        return ioTResponse.getRawData();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id: ");
        sb.append(this.getId());
        sb.append(", code: ");
        sb.append(this.getCode());
        sb.append(", message: ");
        sb.append(this.getMessage());
        sb.append(", localizedMsg: ");
        sb.append(this.getLocalizedMsg());
        if (this.getRawData() != null) {
            sb.append(", rawData: ");
            // Decodes the raw bytes with the platform default charset, not the UTF-8 used when the
            // data is parsed.
            sb.append(new String(this.getRawData()));
        } else {
            sb.append(", rawData: null");
        }
        return sb.toString();
    }
}
