/*
 * Sends one annotated request through the SDK client and delivers the outcome to an IOTCallback,
 * posted to the main thread when the callback asks for it. send builds an AnnotationIOTRequest,
 * and an invalid one is reported through onFailed without calling the client. With a positive
 * timeout, a delayed runnable races the SDK callbacks: whichever first sets isCallbackInvoke under
 * lock is delivered, and the others return. Replies are parsed from the JSON "data" member into
 * the callback's data type with Gson. The HandlerHelper is fetched at construction, so
 * IOTRequestUtils.init must run before any handler is used.
 */
package com.zennetra.picamera.iotclient;

import android.os.Handler;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.MLog;

import java.io.UnsupportedEncodingException;

public class IOTRequestHelper<REQUEST_INFO> {
    private static final String TAG = "IOTRequestHelper";
    private Object requestInfo = null;
    private AnnotationIOTRequest request = null;
    private IOTCallback<Object, Object> callback = null;
    /**
     * Zero or negative disables both the timeout event and the once-only guard.
     */
    private long timeoutMillSec = 0;
    private IoTAPIClient client = null;
    private HandlerHelper handlerHelper = null;
    /**
     * Guards isCallbackInvoke, which the SDK callback thread and the timeout runnable's handler
     * thread both test and set.
     */
    private Object lock = new Object();
    private boolean isCallbackInvoke = false;

    /**
     * The request info is any class carrying the Path, ApiVersion and AuthType annotations;
     * callers name either it or the reply type as this helper's type argument.
     */
    public IOTRequestHelper<REQUEST_INFO> setRequestInfo(Object requestInfo) {
        this.requestInfo = requestInfo;
        return this;
    }

    public IOTRequestHelper<REQUEST_INFO> setTimeout(long timeoutMillSec) {
        this.timeoutMillSec = timeoutMillSec;
        return this;
    }

    private IoTCallback iotCallback = new IoTCallback() {
        @Override
        public void onFailure(IoTRequest ioTRequest, final Exception e) {
            // The guard applies only with a timeout; without one, every SDK callback is forwarded.
            if (isNeedPostTimeoutEvent()) {
                synchronized (lock) {
                    if (isCallbackInvoke) {
                        return;
                    } else {
                        isCallbackInvoke = true;
                    }
                }
            }
            if (callback.isPostToMainThread()) {
                // On the main-thread path the SDK exception is wrapped as the cause of a new
                // Exception, while direct delivery passes it unwrapped.
                final Exception exception = new Exception(e);
                handlerHelper.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Passes this helper's AnnotationIOTRequest, not the SDK's ioTRequest
                        // argument.
                        callback.onFailed(request, exception);
                    }
                });
            } else {
                callback.onFailed(request, e);
            }
        }

        @Override
        public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
            if (isNeedPostTimeoutEvent()) {
                synchronized (lock) {
                    if (isCallbackInvoke) {
                        return;
                    } else {
                        isCallbackInvoke = true;
                    }
                }
            }
            // Parsing runs on the SDK callback thread before any posting, and a null parse result
            // is still delivered as a response with null data.
            final Object data = parse(ioTResponse);
            final AliIoTResponse<Object> aliResponse = new AliIoTResponse<Object>(ioTResponse, data);
            if (callback.isPostToMainThread()) {
                handlerHelper.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(request, aliResponse);
                    }
                });
            } else {
                callback.onResponse(request, aliResponse);
            }

        }
    };

    public IOTRequestHelper() {
        client = IOTRequestUtils.getIoTAPIClient();
        handlerHelper = IOTRequestUtils.getHandlerHelper();
    }

    @SuppressWarnings("unchecked")
    public <REQUEST, RESPONSE_DATA> void send(final IOTCallback<REQUEST, RESPONSE_DATA> callback) {
        // The double cast drops the callback's type arguments so a single field can hold it,
        // leaving getDataType as the only link to RESPONSE_DATA.
        this.callback = (IOTCallback<Object, Object>) (IOTCallback<?, ?>) callback;
        request = new AnnotationIOTRequest<Object>(this.requestInfo);
        // An invalid request returns before client.send, so no timeout is scheduled either.
        if (!request.isValid()) {
            Log.w(TAG, "send failed. request is invalid");
            final Exception e = new Exception("send failed. request is invalid");
            if (callback.isPostToMainThread()) {
                handlerHelper.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(request, e);
                    }
                });
            } else {
                callback.onFailed(request, e);
            }
            return ;
        }
        client.send(request, iotCallback);
        // Scheduled only after client.send returns, so the delay is counted from then.
        if (isNeedPostTimeoutEvent()) {
            // Enforces at least one second: setTimeout(300) gives 1000 ms, and setTimeout(5000)
            // gives 5000 ms.
            long delayMillis = Math.max(timeoutMillSec, 1 * 1000);
            postTimeoutEvent(delayMillis);
        }
    }

    private boolean isNeedPostTimeoutEvent() {
        return timeoutMillSec > 0;
    }

    private void postTimeoutEvent(long delayMillis) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (isCallbackInvoke) {
                        return;
                    } else {
                        isCallbackInvoke = true;
                    }
                }
                callback.onTimeout(request);
            }
        };
        // The timeout fires on the same kind of thread the callback asked for, the main one or the
        // helper's background one.
        Handler handler = callback.isPostToMainThread() ? handlerHelper.getMainHandler() : handlerHelper.getNoneUIHandler();
        handler.postDelayed(r, delayMillis);
    }

    private Object parse(IoTResponse ioTResponse) {
        if (ioTResponse.getRawData() == null) {
            Log.w(TAG, "parse. parse failed. ioTResponse.getRawData(): null");
            return null;
        }
        // Initialised so the catch blocks can log it even when decoding fails.
        String jsonText = "";
        try {
            jsonText = new String(ioTResponse.getRawData(), "UTF-8");
            MLog.i(TAG, "AliIoTResponse parse jsonText --> " + jsonText);
            // The reply must be a JSON object, and only its "data" member is parsed.
            JsonObject jsonObject = new JsonParser().parse(jsonText).getAsJsonObject();
            JsonElement dataElement = jsonObject.get("data");
            if (dataElement == null) {
                Log.w(TAG, "AliIoTResponse parse failed. json data element is no exist");
                return null;
            }
            if (dataElement.isJsonNull()) {
                Log.w(TAG, "AliIoTResponse parse failed. json data element is json null");
                return null;
            }
            // A null data type or Object.class yields null data rather than a parse attempt.
            if (callback.getDataType() == null) {
                Log.w(TAG, "AliIoTResponse parse failed. callback.getDataType(): null. Must be define target dataType");
                return null;
            }
            Class<?> dataType = callback.getDataType();
            if (Object.class == dataType) {
                Log.w(TAG, "AliIoTResponse parse ignore. callback.getDataType(): Object.class not need to parse");
                return null;
            }
            // String-valued data is returned as-is when String is wanted. A blank string for any
            // other type gives null, and a non-blank one falls through to Gson, so "data":"12"
            // with Integer.class yields 12.
            if (dataElement.isJsonPrimitive()) {
                JsonPrimitive dataPrimitive = dataElement.getAsJsonPrimitive();
                if (dataPrimitive.isString()) {
                    String tempStr = dataElement.getAsJsonPrimitive().getAsString();
                    if (dataType == String.class) {
                        return tempStr;
                    } else {
                        if (tempStr == null || tempStr.trim().isEmpty()) {
                            Log.w(TAG, "AliIoTResponse parse ignore failed. 'data' is empty");
                            return null;
                        }
                    }
                }
            }
            Gson gson = new Gson();
            return gson.fromJson(dataElement, dataType);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            MLog.i(TAG, "AliIoTResponse parse JsonSyntaxException jsonText --> " + jsonText);
            e.printStackTrace();
        } catch(JsonParseException e) {
            MLog.i(TAG, "AliIoTResponse parse JsonParseException jsonText --> " + jsonText);
            e.printStackTrace();
        }
        return null;
    }
}
