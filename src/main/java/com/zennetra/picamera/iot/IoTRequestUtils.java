/*
 * Holds the process-wide HandlerHelper, builds API clients for request helpers, and turns
 * invalid-token codes from responses into a call on the current activity. init() must run before
 * any IoTRequestHelper is built, and release() only after init().
 */
package com.zennetra.picamera.iot;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;

public class IoTRequestUtils {
    private static final String LOG_TAG = "IOTRequestUtils";

    private static IoTAPIClient client = new IoTAPIClientFactory().getClient();

    private static HandlerHelper handlerHelper;


    public static HandlerHelper getHandlerHelper() {
        return handlerHelper;
    }

    /**
     * For the codes listed, asks the current activity, if there is one, to handle the invalid
     * token on its UI thread; any other code does nothing.
     */
    public static void checkTokenInvalid(int code) {
        switch (code) { // 判断 invalid token 的错误码
            case 100003:
            case 100006:
            case 100004:
            case 2026:
                Logger.warn(LOG_TAG, "checkAliTokenInvalid invalid login status. code: " + code);
                final BaseActivity activity = App.getInstance().getAppHelper().getCurrentActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.onAliIoTTokenInvalid();
                        }
                    });
                }
                break;
            default:

        }
    }

    public static IoTAPIClient createClient() {
        return new IoTAPIClientFactory().getClient();
    }

    public static void init() {
        handlerHelper = new HandlerHelper();
        handlerHelper.start();
    }

    public static void release() {
        handlerHelper.stop();
        handlerHelper = null;
    }

}
