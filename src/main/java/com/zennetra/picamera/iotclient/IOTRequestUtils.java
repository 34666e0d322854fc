/*
 * Process-wide holder: the SDK client is created when the class loads, and a shared HandlerHelper
 * is created by init and torn down by release, after which getHandlerHelper returns null.
 */
package com.zennetra.picamera.iotclient;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;

public class IOTRequestUtils {
    private static final String TAG = "IOTRequestUtils";

    private static IoTAPIClient mClient = null;
    private static HandlerHelper mHandlerHelper = null;

    static {
        mClient = new IoTAPIClientFactory().getClient();
    }

    public static void init() {
        mHandlerHelper = new HandlerHelper();
        mHandlerHelper.init();
    }

    public static void release() {
        mHandlerHelper.release();
        mHandlerHelper = null;
    }

    public static HandlerHelper getHandlerHelper() {
        return mHandlerHelper;
    }

    public static IoTAPIClient getIoTAPIClient() {
        // Asks the factory again on each call instead of returning mClient.
        return new IoTAPIClientFactory().getClient();
    }
}
