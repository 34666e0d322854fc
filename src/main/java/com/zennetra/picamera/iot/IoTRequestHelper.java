/*
 * Sends one annotated request through the cloud API client and delivers its result to a
 * ResponseCallback. Callers chain setTimeout and setRequestInfo (or setRequest), then call send or
 * execute. send builds an AnnotatedIoTRequest and reports a failure at once if it is invalid;
 * otherwise it hands the request to the client with ioTCallback. parseResponse converts the
 * response's "data" member into the callback's data type, and the result is wrapped in a
 * ResponseWrapper. With a positive timeout, a delayed runnable races the response, and the
 * lock-guarded responded flag lets only the first of response, failure or timeout reach the
 * callback.
 */
package com.zennetra.picamera.iot;

import android.os.Handler;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;

import java.nio.charset.StandardCharsets;

public class IoTRequestHelper<REQUEST_INFO> {

    private static final String LOG_TAG = "IOTRequestHelper";

    private Object lock = new Object();
    private REQUEST_INFO requestInfo = null; // data class with @(ApiVersion, AuthType, Path)
    private AnnotatedIoTRequest annotatedRequest = null;
    private ResponseCallback<REQUEST_INFO, Object> callback = null;
    private long timeout = 0; // unit: milliseconds
    /**
     * Set under lock by whichever of response, failure or timeout comes first and never cleared,
     * so with a timeout a helper delivers at most one result across all its sends. Without a
     * timeout the callbacks skip this check.
     */
    private boolean responded = false;
    /**
     * Reads the callback and annotatedRequest fields when it runs, so they must stay unchanged
     * until the result arrives.
     */
    private IoTCallback ioTCallback = new IoTCallback() {
        @Override
        public void onFailure(IoTRequest request, Exception e) {
            if (hasTimeout()) {
                synchronized (lock) {
                    if (responded) {
                        return;
                    } else {
                        responded = true;
                    }
                }
            }
            if (callback.isPostToMainThread()) {
                // On the main-thread path the callback gets a new exception whose cause is the
                // client's; the direct path passes the client's exception itself.
                Exception exception = new Exception(e);
                handlerHelper.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure2(annotatedRequest, exception);
                    }
                });
            } else {
                callback.onFailure2(annotatedRequest, e);
            }
        }

        @Override
        public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
            if (hasTimeout()) {
                synchronized (lock) {
                    if (responded) {
                        return;
                    } else {
                        responded = true;
                    }
                }
            }
            // Runs on every delivered response, before parsing and before the delivery thread is
            // chosen.
            IoTRequestUtils.checkTokenInvalid(ioTResponse.getCode()); // 判断 invalid token 的错误码
            Object object = parseResponse(ioTResponse);
            // The wrapper keeps the raw response, so code, message and bytes stay readable even
            // when parsing gives null.
            ResponseWrapper ioTResponse2 = new ResponseWrapper(ioTResponse, object);
            if (callback.isPostToMainThread()) {
                handlerHelper.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess3(annotatedRequest, ioTResponse2);
                    }
                });
            } else {
                callback.onSuccess3(annotatedRequest, ioTResponse2);
            }
        }
    };

    /**
     * IoTRequestUtils.init() must have run before this helper is built, or handlerHelper is null
     * and main-thread delivery or a timeout throws.
     */
    private IoTAPIClient client = IoTRequestUtils.createClient();
    private HandlerHelper handlerHelper = IoTRequestUtils.getHandlerHelper();



    /**
     * Returns the JSON body's "data" member converted to callback.getDataType(). It returns null
     * when the body or member is missing or JSON null, when the type is unset or Object, or when
     * parsing fails. For {"code":200,"data":{"id":1}} and type Foo, Gson builds a Foo from
     * {"id":1}.
     */
    private Object parseResponse(IoTResponse ioTResponse) {
        if (ioTResponse.getRawData() == null) {
            Log.w(LOG_TAG, "parse. parse failed. ioTResponse.getRawData(): null");
            return null;
        }
        String jsonString = "";
        try {
            jsonString = new String(ioTResponse.getRawData(), StandardCharsets.UTF_8);
            Logger.debug(LOG_TAG, "AliIoTResponse parse jsonText --> " + jsonString);
            JsonElement element = new JsonParser().parse(jsonString).getAsJsonObject().get("data");
            if (element == null) {
                Log.w(LOG_TAG, "AliIoTResponse parse failed. json data element is no exist");
                return null;
            }
            if (element.isJsonNull()) {
                Log.w(LOG_TAG, "AliIoTResponse parse failed. json data element is json null");
                return null;
            }
            if (callback.getDataType() == null) {
                Log.w(LOG_TAG, "AliIoTResponse parse failed. callback.getDataType(): null. Must be define target dataType");
                return null;
            }
            Class<?> type = callback.getDataType();
            if (Object.class == type) {
                Log.w(LOG_TAG, "AliIoTResponse parse ignore. callback.getDataType(): Object.class not need to parse");
                return null;
            }
            // A JSON string is returned as is when String is wanted; for other types a blank
            // string gives null and a non-blank one goes on to Gson.
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                String dataText = element.getAsJsonPrimitive().getAsString();
                if (type == String.class) {
                    return dataText;
                }
                if (dataText == null || dataText.trim().isEmpty()) {
                    Log.w(LOG_TAG, "AliIoTResponse parse ignore failed. 'data' is empty");
                    return null;
                }
            }
            return new Gson().fromJson(element, callback.getDataType());
        } catch (JsonSyntaxException e) {
            Logger.debug(LOG_TAG, "AliIoTResponse parse JsonSyntaxException jsonText --> " + jsonString); // log下 http 响应的原始结果
            e.printStackTrace();
        } catch (JsonParseException e) {
            Logger.debug(LOG_TAG, "AliIoTResponse parse JsonParseException jsonText --> " + jsonString); // log下 http 响应的原始结果
            e.printStackTrace();
        }
        return null;
    }

    private boolean hasTimeout() {
        return timeout > 0;
    }

    private void scheduleTimeout(long delayMillis) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (responded) {
                        return;
                    } else {
                        responded = true;
                    }
                }
                callback.onTimeout(annotatedRequest);
            }
        };
        // The timeout is delivered on the same kind of thread the callback asked for.
        Handler handler = callback.isPostToMainThread() ? handlerHelper.getMainHandler() : handlerHelper.getWorkerHandler();
        handler.postDelayed(run, delayMillis);
    }

    /**
     * 1. 设置超时时间. 可选
     */
    public IoTRequestHelper<REQUEST_INFO> setTimeout(long millis) {
        timeout = millis;
        return this;
    }

    /**
     * 2. 设置请求参数元信息.
     */
    public IoTRequestHelper<REQUEST_INFO> setRequestInfo(REQUEST_INFO requestInfo) {
        this.requestInfo = requestInfo;
        return this;
    }

    /**
     * 3. 发送请求，并设置结果回调
     */
    public IoTRequestHelper<REQUEST_INFO> setRequest(REQUEST_INFO requestInfo) {
        return setRequestInfo(requestInfo);
    }

    public <RESPONSE_DATA> void execute(ResponseCallback<REQUEST_INFO, RESPONSE_DATA> cb) {
        send(cb);
    }

    @SuppressWarnings("unchecked")
    public <RESPONSE_DATA> void send(ResponseCallback<REQUEST_INFO, RESPONSE_DATA> cb) {
        // Casting through the wildcard lets one field hold callbacks of any RESPONSE_DATA;
        // parseResponse takes the real type from getDataType().
        callback = (ResponseCallback<REQUEST_INFO, Object>) (ResponseCallback<REQUEST_INFO, ?>) cb;
        annotatedRequest = new AnnotatedIoTRequest(requestInfo);
        // Nothing was sent, so the failure is reported directly and no timer is scheduled.
        if (annotatedRequest.hasRequest() == false) {
            Log.w(LOG_TAG, "send failed. request is invalid");
            Exception exception = new Exception("send failed. request is invalid");
            if (cb.isPostToMainThread()) {
                handlerHelper.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure2(annotatedRequest, exception);
                    }
                });
            } else {
                callback.onFailure2(annotatedRequest, exception);
            }
            return;
        }
        client.send(annotatedRequest, ioTCallback);
        if (hasTimeout()) {
            // The delay is at least one second: setTimeout(300) times out after 1000 ms, and
            // setTimeout(5000) after 5000 ms.
            scheduleTimeout(Math.max(timeout, 1000));
        }
    }
}
