package com.alibaba.ailabs.iot.aisbase.ota.callback;

import com.alibaba.ailabs.iot.aisbase.callback.DataCallback;
import com.alibaba.ailabs.iot.aisbase.callback.OtaStatus;
import com.alibaba.ailabs.iot.aisbase.callback.ResultCallback;
import com.alibaba.ailabs.iot.aisbase.transport.Transport;

/**
 * Adds OTA calls to Transport: sendData reports each send through a ResultCallback, while incoming
 * bytes go to the DataCallback given to receiveData.
 */
public interface OtaTransport extends Transport {

    /**
     * set the ota status callback
     */
    void setStatusCallback(OtaStatus callBack);

    /**
     * send data to device
     *
     * @param data data
     * @param callback callback
     */
    void sendData(byte[] data, ResultCallback callback);

    /**
     * receive data callback
     */
    void receiveData(DataCallback<byte[]> callback);

}
