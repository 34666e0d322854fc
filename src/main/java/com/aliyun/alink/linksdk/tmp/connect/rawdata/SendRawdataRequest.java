/*
 * Builds a request carrying a byte array for one device, named by product key and device name, and
 * turns it into a CMP request for that device's up_raw topic, copying address, connection type,
 * security flag, context and request and response options onto it.
 */
package com.aliyun.alink.linksdk.tmp.connect.rawdata;

import com.aliyun.alink.linksdk.cmp.api.CommonRequest;
import com.aliyun.alink.linksdk.tmp.connect.Request2;
import com.aliyun.alink.linksdk.tmp.connect.entity.cmp.CmpRequest;
import com.aliyun.alink.linksdk.tmp.device.payload.rawdata.SendRawdataRequestPayload;

public class SendRawdataRequest extends AbstractRequest<SendRawdataRequest, SendRawdataRequestPayload> {

    protected SendRawdataRequest(String productKey, String deviceName) {
        setProductKey(productKey);
        setDeviceName(deviceName);
        // The payload is created here because setData writes into it straight after create.
        payload = new SendRawdataRequestPayload();
    }
    public static SendRawdataRequest create(String productKey, String deviceName) {
        return new SendRawdataRequest(productKey,deviceName);
    }

    public SendRawdataRequest setData(byte[] data) {
        payload.setData(data);
        return this;
    }

    // Builds the CMP request that uploads the raw data to the thing model up_raw topic.
    @Override
    public Request2 toRequest() {
        CommonRequest request = new CommonRequest();
        request.ip = ip;
        request.port = port;
        // With topicPrefix "a", product key "b" and device name "c", the topic is
        // /a/b/c/thing/model/up_raw.
        request.topic = "/" + topicPrefix + "/" + productKey + "/" + deviceName + "/thing/model/up_raw";
        request.mothod = getMethod().toCRMethod();
        // The bytes given to setData become the request body.
        request.payload = payload.getData();
        request.context = context;
        request.type = connectType;
        request.isSecurity = isSecurity;

        Request2<CommonRequest> cmpRequest = new CmpRequest(request);
        cmpRequest.setRequestOption(getRequestOption());
        cmpRequest.setResponseOption(getResponseOption());
        // Context and the security flag go on both the wrapper and the inner request, so the two
        // match.
        cmpRequest.setContext(context);
        cmpRequest.setSecurity(isSecurity);

        return cmpRequest;
    }
}
