/*
 * Wraps one camera device, named by iotId, and turns each device operation into a request whose
 * reply is reshaped into a typed response. Property writes, service invocations and property reads
 * go through a PanelDevice that is created in the constructor and initialised on first use. Status
 * and cloud-record queries go through IOTRequestHelper instead. Asynchronous methods hand their
 * result to a callback, either posted to the main-looper Handler or called directly, as the
 * callback's isPostToMainThread() asks. The ...Sync methods block their caller on a
 * CallbackSyncHelper until the reply callback stores a result and signals. Subclasses supply
 * createPropertyValue(), and may name a default-value asset with @DefaultProperty that is merged
 * into each property read.
 */
package com.zennetra.picamera.iotdevice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.DebugUtils;
import com.sky.clientcommon.MLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.bean.AliThingInfo;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.CloudRecordFileList;
import com.zennetra.picamera.bean.aliprotocol.MonthRecordFlagsInfo;
import com.zennetra.picamera.cloudvideo.MonthRecordResponseInfo;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.data.RecordList;
import com.zennetra.picamera.iotbean.propertyvalue.BasePropertyValue;
import com.zennetra.picamera.iotbean.propertyvalue.PredictionValueException;
import com.zennetra.picamera.iotclient.IOTCallback;
import com.zennetra.picamera.iotclient.IOTRequest;
import com.zennetra.picamera.iotclient.IOTRequestHelper;
import com.zennetra.picamera.iotclient.IOTResponse;
import com.zennetra.picamera.iotdevice.ipc.CommonDevice_SKY;
import com.zennetra.picamera.iotrequest.ThingInfoRequestInfo;
import com.zennetra.picamera.iotrequest.cloudvideo.QueryCloudMonthRecordRequestInfo;
import com.zennetra.picamera.api.cloud.QueryRecordRequest;
import com.zennetra.picamera.jco.jcp.JCPResult;
import com.zennetra.picamera.jco.jcp.JCPUtils;
import com.zennetra.picamera.jco.jcp.SimpleJCPPanelCallback;
import com.zennetra.picamera.utils.AssetLockHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

public abstract class BaseIOTDevice {
    private static final String TAG    = "BaseIOTDevice";
    /**
     * Device identifier given to the PanelDevice and set on each request this class builds itself.
     */
    protected            String iotId;

    /**
     * Created in the constructor but not initialised there; invokeService, setProperties and
     * getPropertiesSync each call init() when isInit() is false.
     */
    protected PanelDevice panelDevice;

    protected String productKey;

    /**
     * Bound to the main looper, so runnables posted by smartPostPanelCallback and
     * smartPostResponse run on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public String getIotId() {
        return iotId;
    }

    public Handler getMainHandler() {
        return handler;
    }

    public BaseIOTDevice(String productKey, String iotId) {
        this.productKey = productKey;
        this.iotId = iotId;
        this.panelDevice = new PanelDevice(this.iotId);
    }


    /**
     * Sends an already serialised service-invocation JSON string. The SDK's reply object is turned
     * into text with toString(), or "" when it is null, and is then routed through
     * smartPostPanelCallback, so the caller always sees a string payload.
     */
    protected void invokeService(final String params, final BasePanelCallback callback) {
        final IPanelCallback localCallback = new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                String json = "";
                if (data != null) {
                    json = data.toString();
                }
                smartPostPanelCallback(callback, success, json);
            }
        };

        // The isInit() check and the following init or invoke call both run under the instance
        // lock, which setProperties also takes.
        synchronized (this) {
            if (panelDevice.isInit()) {
                panelDevice.invokeService(params, localCallback);
            } else {
                // When not yet initialised, the service call is made from init's completion
                // callback. An init failure reaches the caller as success false with an empty
                // string, and no service call is made.
                panelDevice.init(App.getInstance().getApplicationContext(), new IPanelCallback() {
                    @Override
                    public void onComplete(boolean success, Object data) {
                        if (success) {
                            panelDevice.invokeService(params, localCallback);
                        } else {
                            smartPostPanelCallback(callback, false, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Same lazy-init pattern as invokeService, but for a property-write JSON string; on init
     * failure the callback gets false and "".
     */
    protected final void setProperties(String param, final BasePanelCallback callback) {
        final IPanelCallback localCallback = new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                String json = "";
                if (data != null) {
                    json = data.toString();
                }
                smartPostPanelCallback(callback, success, json);
            }
        };
        synchronized (this) {
            if (panelDevice.isInit()) {
                panelDevice.setProperties(param, localCallback);
            } else {
                panelDevice.init(App.getInstance().getApplicationContext(), new IPanelCallback() {
                    @Override
                    public void onComplete(boolean success, Object data) {
                        if (success) {
                            panelDevice.setProperties(param, localCallback);
                        } else {

                            smartPostPanelCallback(callback, false, "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Chooses the delivery thread per callback: posted to the main Handler when
     * isPostToMainThread() is true, otherwise called inline on whichever thread delivered the SDK
     * result. The callback must not be null, since its flag is read first.
     */
    private final void smartPostPanelCallback(final BasePanelCallback callback, final boolean success, final Object data) {
        if (callback.isPostToMainThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(success, data);
                }
            });
        } else {
            callback.onComplete(success, data);
        }
    }

    /**
     * protected final void invokeJCPCommand(String jcpCommand, final SimpleJCPPanelCallback simpleCallback)
     * <p>
     * 调用jcp命令接口，后台会回调文本格式的Simple_JCPResult.json() json 数据
     *
     * @param jcpCommand     jcp 命令文本
     * @param simpleCallback 设备回调
     */
    // invokeJCPCommand
    protected final void invokeJCPCommand(final String jcpCommand,
                                          final SimpleJCPPanelCallback simpleCallback) {


        // Adapts the string-level overload. That overload yields the raw 'result' string, and this
        // wrapper parses it into a JCPResult for the simple callback.
        invokeJCPCommand(jcpCommand, new ObjectPanelCallback<String>() {
            @Override
            public Class<?> getDataClass() {
                return String.class;
            }

            // The inner callback opts out of main-thread posting, so this conversion runs inline
            // and the thread for simpleCallback is decided only by its own flag in
            // smartPostResponse.
            @Override
            public void onResponse(PanelObjectResponse<String> stringResponse) {
                // On failure, the message fields of the string response are copied and the code is
                // forced to PanelResponse.ERROR_CODE, whatever code the string step produced.
                PanelResponse2<JCPResult> jcpResponse = new PanelResponse2<>();
                if (!stringResponse.isSuccess()) {
                    jcpResponse.setCode(PanelResponse.ERROR_CODE);
                    jcpResponse.setSuccess(false);
                    jcpResponse.setParseDataSuccess(false);
                    jcpResponse.setMessage(stringResponse.getMessage());
                    jcpResponse.setLocalizedMessage(stringResponse.getLocalizedMsg());
                    jcpResponse.setParseDataMessage(stringResponse.getParseDataMessage());
                    smartPostResponse(simpleCallback, jcpResponse);
                    Log.w(TAG, "invokeJCPCommand request failed failed.");
                    return;
                }
                // Whatever JCPUtils.parseResult returns is stored as is, and parse success is
                // reported as true without a check on that value.
                JCPResult result = JCPUtils.parseResult(stringResponse.getData());
                Log.w(TAG, "invokeJCPCommand parse JCPResult success.");
                jcpResponse.setCode(stringResponse.getCode());
                jcpResponse.setData(result);
                jcpResponse.setSuccess(true);
                jcpResponse.setParseDataSuccess(true);
                jcpResponse.setMessage(stringResponse.getMessage());
                jcpResponse.setLocalizedMessage(stringResponse.getLocalizedMsg());
                jcpResponse.setParseDataMessage("success");
                smartPostResponse(simpleCallback, jcpResponse);
            }

            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });
    }

    /**
     * Generic counterpart of smartPostPanelCallback for typed responses, with the same thread
     * choice and the same non-null callback requirement.
     */
    protected <T> void smartPostResponse(final ObjectPanelCallback<T> callback, final PanelResponse2<T> response) {
        if (callback.isPostToMainThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(response);
                }
            });
        } else {
            callback.onResponse(response);
        }
    }

    // invokeJCPCommand
    protected final void invokeJCPCommand(String jcpCommand,
                                          final ObjectPanelCallback<String> stringCallback) {
        // Wraps the JCP command text as the "jcpParams" argument of the "DataServicesByJCP"
        // service on this device.
        InvokeServiceParams iotParams = new InvokeServiceParams();
        iotParams.setIotId(iotId);
        iotParams.setIdentifier("DataServicesByJCP");
        iotParams.addArg("jcpParams", jcpCommand);
        String params = iotParams.toJsonString();

        invokeService(params, new BasePanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            // Three checks run in order, and the first that fails sends a failed response with a
            // parse message and stops. The code must equal PanelResponse.SUCCESS_CODE, 'data' must
            // be a JSON object, and data.result must be a primitive. For example, data
            // {"result":"abc"} yields "abc", and {"result":5} yields "5" via getAsString().
            @Override
            public void deliverResult(PanelResponse panelResponse) {
                // Code, raw content and both messages are copied before any check, so failed
                // responses still carry the server's details.
                PanelResponse2<String> typedResponse = new PanelResponse2<>();
                typedResponse.setCode(panelResponse.getCode());
                typedResponse.setRawContent(panelResponse.getRawContent());
                typedResponse.setMessage(panelResponse.getMessage());
                typedResponse.setLocalizedMessage(panelResponse.getLocalizedMsg());
                if (PanelResponse.SUCCESS_CODE != panelResponse.getCode()) {
                    String msg = "code is not 200";
                    MLog.w(TAG, "invokeJCPCommand " + msg);
                    typedResponse.setSuccess(false);
                    typedResponse.setParseDataSuccess(false);
                    typedResponse.setParseDataMessage(msg);
                    smartPostResponse(stringCallback, typedResponse);
                    return;
                }
                JsonElement dataElement = panelResponse.getDataElement();
                if (dataElement == null || !dataElement.isJsonObject()) {
                    String msg = "count not found root 'data' from json --> " + panelResponse.getRawContent();
                    MLog.w(TAG, "invokeJCPCommand " + msg);
                    typedResponse.setSuccess(false);
                    typedResponse.setParseDataSuccess(false);
                    typedResponse.setParseDataMessage(msg);
                    smartPostResponse(stringCallback, typedResponse);
                    return;
                }
                JsonObject dataObject = dataElement.getAsJsonObject();
                JsonElement resultElement = dataObject.get("result");
                if (resultElement == null || !resultElement.isJsonPrimitive()) {
                    String msg = "count not found 'result' from json --> " + panelResponse.getRawContent();
                    MLog.w(TAG, "invokeJCPCommand " + msg);
                    typedResponse.setSuccess(false);
                    typedResponse.setParseDataSuccess(false);
                    typedResponse.setParseDataMessage(msg);
                    smartPostResponse(stringCallback, typedResponse);
                    return;
                }

                typedResponse.setData(resultElement.getAsString());
                typedResponse.setSuccess(true);
                typedResponse.setParseDataSuccess(true);
                typedResponse.setParseDataMessage("success");
                smartPostResponse(stringCallback, typedResponse);
                return;
            }
        });

    }


    /**
     * Builds a one-line debug text of every IOTResponse field, in the form "code: X, id: Y,
     * message: ..., localizedMsg: ..., rawData: ...". A null response gives "null", and a null raw
     * array prints rawData: null.
     */
    public static final <U> String dumpIOTResponse(IOTResponse<U> iotResponse) {
        if (iotResponse == null) {
            return "null";
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("code: ");
        stringBuilder.append(iotResponse.getCode());
        stringBuilder.append(", id: ");
        stringBuilder.append(iotResponse.getId());
        stringBuilder.append(", message: ");
        stringBuilder.append(iotResponse.getMessage());
        stringBuilder.append(", localizedMsg: ");
        stringBuilder.append(iotResponse.getLocalizedMsg());
        byte[] rawByte = iotResponse.getRawData();
        if (rawByte != null) {
            stringBuilder.append(", rawData: ");
            // The raw bytes are decoded with the platform default charset.
            String raw = new String(rawByte);
            stringBuilder.append(raw);
        } else {
            stringBuilder.append(", rawData: ");
            stringBuilder.append("null");
        }
        return stringBuilder.toString();
    }

    /**
     * Reads all device properties and blocks until the reply is handled. The callback stores a
     * value only when the reply JSON has code 200 and an object 'data'. Every other path stores
     * nothing, so the method then returns null.
     */
    public final BasePropertyValue getPropertiesSync() {

        // Shared between this thread and the SDK callback, which fills it with data and then sets
        // complete and signals.
        final CallbackSyncHelper<BasePropertyValue> callbackSyncHelper = new CallbackSyncHelper<>();
        IPanelCallback getPropertiesCallback = new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object data) {
                if (isSuccess) {
                    if (data != null) {
                        String json = "";
                        // The SDK may hand back a String or another object; non-strings are read
                        // through toString() before JSON parsing.
                        if (data instanceof String) {
                            json = (String) data;
                        } else {
                            json = data.toString();
                        }
                        MLog.d(TAG, "json --> " + json);

                        try {
                            JsonParser jsonParser = new JsonParser();
                            JsonElement rootElement = jsonParser.parse(json);
                            if (rootElement != null && rootElement.isJsonObject()) {
                                JsonElement codeElement = rootElement.getAsJsonObject().get("code");
                                JsonElement dataElement = rootElement.getAsJsonObject().get("data");
                                // A missing 'code' becomes -1, which fails the 200 check below.
                                int code = codeElement != null ? codeElement.getAsInt() : -1;
                                if (code == 200 && dataElement != null && dataElement.isJsonObject()) {
                                    BasePropertyValue propertyValue = createPropertyValue();
                                    // A failed parse is only logged. The value still goes on to be
                                    // merged with defaults and returned, so callers can receive a
                                    // partly filled object.
                                    boolean resParse = propertyValue.parse(dataElement.getAsJsonObject());
                                    MLog.d(TAG, "getPropertiesSync resParse: " + resParse);
                                    if (!resParse) {
                                        Log.w(TAG, "getPropertiesSync parse BasePropertyValue failed.");
                                    }
                                    // The default values are reloaded from the asset on every
                                    // property read and handed to fillPredictValue on the parsed
                                    // value.
                                    BasePropertyValue predictValue = generatePredictPropertyValue();
                                    propertyValue.fillPredictValue(predictValue);
                                    callbackSyncHelper.setData(propertyValue);
                                } else {
                                    Log.w(TAG, "getPropertiesSync failed. not fine json element of data. , json --> " + json);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            Log.w(TAG, "getPropertiesSync failed. JsonSyntaxElement. json --> " + json);
                            e.printStackTrace();
                        }
                    } else {
                        Log.w(TAG, "getPropertiesSync failed data is null");
                    }
                } else {
                    Log.w(TAG, "getPropertiesSync failed. bSuc: false. data --> " + DebugUtils.dumpObject(data));
                }
                // Reached on every path through the callback that throws nothing, so the waiting
                // caller is released with or without data.
                callbackSyncHelper.setComplete(true);
                callbackSyncHelper.signalAll();
            }
        };
        if (panelDevice.isInit()) {
            panelDevice.getProperties(getPropertiesCallback);
        } else {
            panelDevice.init(App.getInstance().getApplicationContext(), new IPanelCallback() {
                @Override
                public void onComplete(boolean success, Object data) {
                    if (success) {
                        panelDevice.getProperties(getPropertiesCallback);
                    } else {
                        // An init failure releases the waiter with no data, which makes the method
                        // return null.
                        callbackSyncHelper.setComplete(true);
                        callbackSyncHelper.signalAll();
                    }
                }
            });
        }
        // Data set before this check means the callback already ran on this thread, so waiting is
        // skipped.
        if (callbackSyncHelper.getData() == null) {
            callbackSyncHelper.await();
        }

        return callbackSyncHelper.getData();
    }

    // Loads the default property values from the asset named by @DefaultProperty
    private BasePropertyValue generatePredictPropertyValue() {
        // Reads the asset as UTF-8 JSON into a new value from createPropertyValue, then runs
        // checkingPrediction with the asset name, which may throw PredictionValueException.
        BasePropertyValue propertyValue = createPropertyValue();
        String predictPropertyValueAsset = getPredictPropertyValueAsset();
        TextUtils.isEmpty(predictPropertyValueAsset);
        BufferedSource source = null;
        try {
            // Reading synchronises on the object AssetLockHelper returns for this asset name, so
            // readers that obtain the same lock object take turns.
            synchronized (AssetLockHelper.getInstance().obtainLock(predictPropertyValueAsset)) {
                source = Okio.buffer(Okio.source(App.getInstance().getAssets().open(predictPropertyValueAsset)));
                String json = source.readUtf8();
                propertyValue.parse(new JsonParser().parse(json).getAsJsonObject());
                propertyValue.checkingPrediction(predictPropertyValueAsset);
            }
            return propertyValue;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PredictionValueException e) {
            e.printStackTrace();
        } finally {
            // The source is closed in finally, so it is released on success and on each caught
            // exception.
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException or PredictionValueException. It returns a new,
        // unparsed value rather than the one that may have been partly filled.
        return createPropertyValue();
    }

    private String getPredictPropertyValueAsset() {
        for (Class<?> clazz = getClass(); Object.class != clazz; clazz = clazz.getSuperclass()) {
            DefaultProperty defaultProperty = clazz.getAnnotation(DefaultProperty.class);
            if (defaultProperty != null) {
                return defaultProperty.asset();
            }
        }
        return "";
    }


    /**
     * Orders record items by end time, ascending. For example, end times 100 and 160 give 100 -
     * 160 = -60, so the item ending at 100 comes first. The long difference is cast to int.
     */
    private Comparator<RecordList.RecordItem> recordVideoInfoComparator = new Comparator<RecordList.RecordItem>() {
        @Override
        public int compare(RecordList.RecordItem v1, RecordList.RecordItem v2) {
            return (int) (v1.getEndTime() - v2.getEndTime());
        }
    };


    // Setter Command
    public void setStreamVideoQuality(int quality, BasePanelCallback callback) {
        // Writes the single "StreamVideoQuality" property through setProperties. The outcome
        // reaches the callback with the same lazy-init and threading rules.
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("StreamVideoQuality", quality);
        String params = setPropertyParams.toJsonString();
        setProperties(params, callback);
    }

    /**
     * Asks the IOT service for the device's thing info, then records the status and firmware
     * version on the cached CameraInfo before reporting the status code.
     */
    public void getStatus(final CommonDevice_SKY.DeviceStatusResponse response) {
        // Looked up once, before the request is sent; it is null when the device store has no
        // camera for this iotId.
        final CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfoByAliIotId(iotId);

        IOTRequestHelper<ThingInfoRequestInfo> requestHelper = new IOTRequestHelper<>();
        ThingInfoRequestInfo requestInfo = new ThingInfoRequestInfo();
        requestInfo.setIotId(iotId);
        requestHelper.setRequestInfo(requestInfo)
                .send(new IOTCallback<ThingInfoRequestInfo, AliThingInfo>() {
                    @Override
                    public Class<AliThingInfo> getDataType() {
                        return AliThingInfo.class;
                    }


                    @Override
                    public void onResponse(IOTRequest<ThingInfoRequestInfo> request, IOTResponse<AliThingInfo> iotResponse) {
                        int code;
                        String firmwareVersion = null;
                        // A non-200 reply, or one without data, is stored and reported as status 3 with no firmware
                        // version. cameraInfo is left unchanged when no camera matches this iotId.
                        if (200 == iotResponse.getCode() && iotResponse.getData() != null) {
                            code = iotResponse.getData().getStatus();
                            firmwareVersion = iotResponse.getData().getFirmwareVersion();
                        } else {
                            code = 3;
                        }
                        if (cameraInfo != null) {
                            cameraInfo.getAliDeviceInfo().setStatus((byte) code);
                            cameraInfo.getAliDeviceInfo().setFirmwareVersion(firmwareVersion);
                        }
                        response.onSuccess(code);
                    }

                    @Override
                    public void onFailed(IOTRequest<ThingInfoRequestInfo> request, Exception e) {
                        // A request failure stores status 3 but leaves the cached firmware version
                        // as it was.
                        if (cameraInfo != null) {
                            cameraInfo.getAliDeviceInfo().setStatus((byte) 3);
                        }
                        response.onFailed();
                    }

                    // A timeout neither updates cameraInfo nor calls response, so the receiver
                    // hears nothing.
                    @Override
                    public void onTimeout(IOTRequest<ThingInfoRequestInfo> request) {

                    }

                    @Override
                    public boolean isPostToMainThread() {
                        // Only UIDeviceStatusResponse receivers ask IOTRequestHelper for
                        // main-thread delivery; all other receivers return false.
                        if (response instanceof CommonDevice_SKY.UIDeviceStatusResponse) {
                            return true;
                        }
                        return false;
                    }
                });

    }


    /**
     * Subclasses return the property-value type for their device. getPropertiesSync calls it for
     * the parsed value, and generatePredictPropertyValue calls it for the default value and again
     * for its fallback.
     */
    protected abstract BasePropertyValue createPropertyValue();

    /**
     * public void queryPVRMonthRecord(String month,
     * ObjectPanelCallback<MonthRecordFlagsInfo> monthRecordFlagsInfoCallback)
     *
     * @param month                       月份
     * @param monthRecordFlagsInfoCallback 回调
     */
    public void queryPVRMonthRecord(final String month,
                                    final ObjectPanelCallback<MonthRecordFlagsInfo> monthRecordFlagsInfoCallback) {

        // InvokeService | QueryMonthRecord
        InvokeServiceParams iotParams = new InvokeServiceParams();
        // Invokes the device service "QueryMonthRecord" with the caller's month string passed
        // unchanged as "Month".
        iotParams.setIotId(iotId);
        iotParams.setIdentifier("QueryMonthRecord");
        iotParams.addArg("Month", month);
        String params = iotParams.toJsonString();

        invokeService(params, new BasePanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void deliverResult(PanelResponse panelResponse) {
                PanelResponse2<MonthRecordFlagsInfo> typedResponse = new PanelResponse2<>();
                // The panel response is copied in first, so every failure branch below still
                // passes on its code and messages.
                typedResponse.copy(panelResponse);

                // Failures return early, each with its own parse message except the code check.
                // The code must be SUCCESS_CODE, 'data' must exist and be an object, and
                // 'RecordFlags' must exist and be a JSON string.
                if (PanelResponse.SUCCESS_CODE != panelResponse.getCode()) {
                    Log.w(TAG, "queryPVRMonthRecord" + " month: " + month + ", response failed. code: "
                            + panelResponse.getCode() + ", localizedMessage: "
                            + panelResponse.getLocalizedMsg() + ", message: "
                            + panelResponse.getMessage());
                    smartPostResponse(monthRecordFlagsInfoCallback, typedResponse);
                    return;
                }
                if (panelResponse.getDataElement() == null) {
                    Log.w(TAG, "queryPVRMonthRecord" + " month: " + month + ", data is not exists");
                    typedResponse.setParseDataMessage("data is not exists");
                    smartPostResponse(monthRecordFlagsInfoCallback, typedResponse);
                    return;
                }
                if (!panelResponse.getDataElement().isJsonObject()) {
                    Log.w(TAG, "queryPVRMonthRecord" + " month: " + month + ", data not json Object");
                    typedResponse.setParseDataMessage("data is not json Object");
                    smartPostResponse(monthRecordFlagsInfoCallback, typedResponse);
                    return;
                }
                JsonObject dataObject = panelResponse.getDataElement().getAsJsonObject();
                JsonElement recordFlagsElement = dataObject.get("RecordFlags");
                if (recordFlagsElement == null) {
                    typedResponse.setParseDataMessage("'RecordFlags' is not exists");
                    smartPostResponse(monthRecordFlagsInfoCallback, typedResponse);
                    return;
                }
                // Success needs RecordFlags to be a JSON string. Each character becomes one entry
                // of recordFlagsArray, so "0110" gives ['0','1','1','0'] next to the original
                // string.
                if (recordFlagsElement.isJsonPrimitive() && recordFlagsElement.getAsJsonPrimitive().isString()) {
                    String recordFlags = recordFlagsElement.getAsString();
                    char[] recordFlagsArray = recordFlags.toCharArray();
                    MonthRecordFlagsInfo monthRecordFlagsInfo = new MonthRecordFlagsInfo(month);
                    monthRecordFlagsInfo.setRecordFlags(recordFlags);
                    monthRecordFlagsInfo.setRecordFlagsArray(recordFlagsArray);
                    typedResponse.setParseDataMessage("success");
                    typedResponse.setParseDataSuccess(true);
                    typedResponse.setData(monthRecordFlagsInfo);
                    smartPostResponse(monthRecordFlagsInfoCallback, typedResponse);
                    return;
                } else {
                    typedResponse.setParseDataMessage("'RecordFlags' is value is null");
                    smartPostResponse(monthRecordFlagsInfoCallback, typedResponse);
                    return;
                }
            }


        });
    }

    /**
     * 此接口为自有协议，表明声明
     *
     * @param beginTimeMillSec 时间毫秒数
     * @param endTimeMillSec   时间毫秒数
     * @return
     */
    public ApiResponse<RecordList> queryPVRRecordListSync(long beginTimeMillSec, long endTimeMillSec, int type) {
        // Collects records across pages of 30 by calling the single-page overload repeatedly and
        // moving the begin time past the last page. Paging stops after any failed page, a page
        // without records, or a page of fewer than 30.
        MLog.d(TAG, "queryPVRRecordListSync beginTimeMillSec: " + beginTimeMillSec + ", endTimeMillSec: " + endTimeMillSec + ", type: " + type);

        List<RecordList.RecordItem> recordVideoInfoList = new ArrayList<>();
        ApiResponse<RecordList> filterRespData;
        do {
            filterRespData = queryPVRRecordListSync(beginTimeMillSec, endTimeMillSec, type, 30);
            if (filterRespData.isSuccess() && filterRespData.getData() != null && filterRespData.getData().getRecords() != null) {
                List<RecordList.RecordItem> list = filterRespData.getData().getRecords();
                MLog.d(TAG, "recordVideoInfoList size: " + recordVideoInfoList.size());
                recordVideoInfoList.addAll(list);
                if (list.size() > 0) {
                    // The next begin time is one second after the later of the page's first and
                    // last end times, which are in seconds. For example, end times 1600 and 1700
                    // give max(1600000, 1700000) + 1000 = 1701000 ms.
                    long lastEndTime = Math.max(list.get(list.size() - 1).getEndTime() * 1000L,
                            list.get(0).getEndTime() * 1000L) + 1000L;
                    beginTimeMillSec = lastEndTime;
                }
            }
        } while (filterRespData.isSuccess() && filterRespData.getData() != null && filterRespData
                .getData().getRecords() != null && 30 <= filterRespData.getData().getRecords().size());
        // Code, messages and status come from the last page's response, but the data is replaced
        // by the list gathered from all pages. A failed later page therefore returns a failure
        // status together with the records of earlier successful pages.
        ApiResponse<RecordList> respData = new ApiResponse<>(filterRespData);
        RecordList queryRecordList = new RecordList();
        MLog.d(TAG, "##recordVideoInfoList size: " + recordVideoInfoList.size());
        // Pages are appended in request order. Each page is sorted on its own, and the merged list
        // is not sorted again.
        queryRecordList.setRecords(recordVideoInfoList);
        respData.setData(queryRecordList);
        return respData;
    }

    /**
     * Fetches one page of device-stored records and blocks until the panel reply arrives, then
     * re-parses the raw reply JSON into a RecordList.
     */
    public ApiResponse<RecordList> queryPVRRecordListSync(long beginTimeMillSec, long endTimeMillSec, int type, int querySize) {
        MLog.d(TAG, "queryPVRRecordListSync beginTimeMillSec: " + beginTimeMillSec + ", endTimeMillSec: " + endTimeMillSec + ", type: "
                + type + ", querySize: " + querySize);

        // Holds the raw PanelResponse so it can be converted on the caller's thread after await()
        // returns.
        final CallbackSyncHelper<PanelResponse> callbackSyncHelper = new CallbackSyncHelper<>();

        // InvokeService | QueryRecordList
        InvokeServiceParams iotParams = new InvokeServiceParams();
        iotParams.setIotId(iotId);
        iotParams.setIdentifier("QueryRecordList");
        // Times are sent in whole seconds; integer division drops the millisecond part, so 90500
        // ms becomes 90.
        iotParams.addArg("BeginTime", beginTimeMillSec / 1000);
        iotParams.addArg("EndTime", endTimeMillSec / 1000);
        iotParams.addArg("Type", type);
        iotParams.addArg("QuerySize", querySize);
        String params = iotParams.toJsonString();

        invokeService(params, new BasePanelCallback() {
            @Override
            public boolean isPostToMainThread() {
                return false;
            }

            @Override
            public void deliverResult(PanelResponse panelResponse) {
                MLog.d(TAG, "onResponse, response --> " + panelResponse.toString());
                if (PanelResponse.SUCCESS_CODE == panelResponse.getCode()) {
                    callbackSyncHelper.setData(panelResponse);
                    callbackSyncHelper.setComplete(true);
                    callbackSyncHelper.signalAll();
                } else {
                    callbackSyncHelper.setData(panelResponse);
                    callbackSyncHelper.setComplete(true);
                    callbackSyncHelper.signalAll();
                }
            }
        });
        // Skips waiting when the reply was already stored before this check.
        if (callbackSyncHelper.getData() == null) {
            callbackSyncHelper.await();
        }

        ApiResponse<RecordList> iotRespData = new ApiResponse<>();
        PanelResponse panelResponse = callbackSyncHelper.getData();
        // These panel fields are the fallback result; they are returned as they are when the raw
        // content is empty or is not a JSON object.
        iotRespData.setCode(panelResponse.getCode());
        iotRespData.setLocalizedMsg(panelResponse.getLocalizedMsg());
        iotRespData.setMessage(panelResponse.getMessage());

        //RecordList
        if (TextUtils.isEmpty(panelResponse.getRawContent())) {
            return iotRespData;
        }
        try {
            JsonParser parser = new JsonParser();
            JsonElement responseElement = parser.parse(panelResponse.getRawContent());
            if (responseElement.isJsonObject()) {
                JsonObject responseObject = responseElement.getAsJsonObject();
                JsonElement codeElement = responseObject.get("code");
                int code = -1;
                // A numeric 'code' in the raw JSON overrides the panel code; a missing or
                // non-numeric one leaves code at -1, so the record branch is skipped.
                if (codeElement != null && codeElement.isJsonPrimitive() && codeElement.getAsJsonPrimitive().isNumber()) {
                    code = codeElement.getAsInt();
                    iotRespData.setCode(code);
                }
                if (200 == code) {
                    JsonElement dataElement = responseObject.get("data");
                    if (dataElement != null && dataElement.isJsonObject()) {
                        JsonObject dataObject = dataElement.getAsJsonObject();
                        // A 200 reply without a "RecordList" key returns before success is set, so
                        // it reads as not successful and without data.
                        if (!dataObject.has("RecordList")) {
                            return iotRespData;
                        }
                        GsonBuilder builder = new GsonBuilder();
                        builder.serializeNulls();
                        Gson gson = builder.create();
                        // The whole 'data' object is mapped onto RecordList by Gson, and its
                        // records are then sorted by end time through recordVideoInfoComparator.
                        RecordList recordList = gson.fromJson(dataObject, RecordList.class);
                        if (recordList != null && recordList.getRecords() != null) {
                            Collections.sort(recordList.getRecords(), recordVideoInfoComparator);
                        }
                        iotRespData.setSuccess(true);
                        iotRespData.setData(recordList);
                    }
                } else {
                    // For a non-200 code, a string 'localizedMsg' from the raw JSON replaces the
                    // panel's localized message.
                    JsonElement localizedMsgElement = responseObject.get("localizedMsg");
                    if (localizedMsgElement != null && localizedMsgElement.isJsonPrimitive() && localizedMsgElement.getAsJsonPrimitive().isString()) {
                        iotRespData.setLocalizedMsg(localizedMsgElement.getAsString());
                    }

                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return iotRespData;
    }

    // --------------------------------------------------------------------------------
    // --                  Cloud Video Service Interface                              --
    // --------------------------------------------------------------------------------

    /**
     * public void queryCloudMonthRecord(final String month,
     * final ObjectPanelCallback<MonthRecordFlagsInfo> monthRecordFlagsInfoCallback
     *
     * @param month                       月份
     * @param monthRecordFlagsInfoCallback 回调
     */
    public void queryCloudMonthRecord(final String month, final ObjectPanelCallback<MonthRecordFlagsInfo> monthRecordFlagsInfoCallback) {
        // Queries the cloud service, not the device, for the month's record flags via
        // IOTRequestHelper. The reply is reshaped into the same MonthRecordFlagsInfo form that
        // queryPVRMonthRecord produces.
        MLog.d(TAG, "month: " + month);
        QueryCloudMonthRecordRequestInfo requestInfo = new QueryCloudMonthRecordRequestInfo();
        requestInfo.setIotId(iotId);
        requestInfo.setMonth(month);
        IOTRequestHelper<QueryCloudMonthRecordRequestInfo> requestHelper = new IOTRequestHelper<>();
        requestHelper.setRequestInfo(requestInfo)
                .send(new IOTCallback<QueryCloudMonthRecordRequestInfo, MonthRecordResponseInfo>() {
                    @Override
                    public Class<MonthRecordResponseInfo> getDataType() {
                        return MonthRecordResponseInfo.class;
                    }

                    @Override
                    public void onResponse(IOTRequest<QueryCloudMonthRecordRequestInfo> request, IOTResponse<MonthRecordResponseInfo> iotResponse) {
                        PanelResponse2<MonthRecordFlagsInfo> typedResponse = new PanelResponse2<>();

                        // Code and messages are copied first, so a non-200 reply reaches the
                        // callback with the server's details but no parse message and no data.
                        typedResponse.setCode(iotResponse.getCode());
                        typedResponse.setMessage(iotResponse.getMessage());
                        typedResponse.setLocalizedMessage(iotResponse.getLocalizedMsg());

                        if (iotResponse.getCode() != 200) {
                            Log.w(TAG, "queryCloudMonthRecord" + " month: " + month + ", response failed. code: "
                                    + iotResponse.getCode() + ", localizedMessage: "
                                    + iotResponse.getLocalizedMsg() + ", message: "
                                    + iotResponse.getMessage());
                            smartPostResponse(monthRecordFlagsInfoCallback, typedResponse);
                            return;
                        }
                        if (iotResponse.getData() == null) {
                            Log.w(TAG, "queryCloudMonthRecord" + " month: " + month + ", response failed, response.getData(): null. code: "
                                    + iotResponse.getCode() + ", localizedMessage: "
                                    + iotResponse.getLocalizedMsg() + ", message: "
                                    + iotResponse.getMessage());
                            typedResponse.setParseDataMessage("response.getData(): null");
                            smartPostResponse(monthRecordFlagsInfoCallback, typedResponse);
                            return;
                        }
                        // An empty or null flag string is treated as a failure rather than as a
                        // month without records.
                        if (TextUtils.isEmpty(iotResponse.getData().getRecordFlags())) {
                            Log.w(TAG, "queryCloudMonthRecord" + " month: " + month + ", response failed, recordFlags is empty string. code: "
                                    + iotResponse.getCode() + ", localizedMessage: "
                                    + iotResponse.getLocalizedMsg() + ", message: "
                                    + iotResponse.getMessage());
                            typedResponse.setParseDataMessage("recordFlags is empty string");
                            smartPostResponse(monthRecordFlagsInfoCallback, typedResponse);
                            return;
                        }
                        String recordFlags = iotResponse.getData().getRecordFlags();
                        // Each character of the flag string becomes one entry of the array, as in
                        // queryPVRMonthRecord; success is set only on this path.
                        char[] recordFlagsArray = recordFlags.toCharArray();
                        MonthRecordFlagsInfo monthRecordFlagsInfo = new MonthRecordFlagsInfo(month);
                        monthRecordFlagsInfo.setRecordFlags(recordFlags);
                        monthRecordFlagsInfo.setRecordFlagsArray(recordFlagsArray);
                        typedResponse.setSuccess(true);
                        typedResponse.setParseDataMessage("success");
                        typedResponse.setParseDataSuccess(true);
                        typedResponse.setData(monthRecordFlagsInfo);
                        smartPostResponse(monthRecordFlagsInfoCallback, typedResponse);
                    }

                    @Override
                    public void onFailed(IOTRequest<QueryCloudMonthRecordRequestInfo> request, Exception e) {
                        // Failures go through smartPostResponse, so the empty response reaches the
                        // callback on the thread that isPostToMainThread() asks for. A
                        // timeout delivers nothing.
                        PanelResponse2<MonthRecordFlagsInfo> typedResponse = new PanelResponse2<>();
                        smartPostResponse(monthRecordFlagsInfoCallback, typedResponse);
                    }

                    @Override
                    public void onTimeout(IOTRequest<QueryCloudMonthRecordRequestInfo> request) {

                    }

                    // The IOT layer delivers inline. The final thread is chosen afterwards by
                    // monthRecordFlagsInfoCallback's own flag in smartPostResponse.
                    @Override
                    public boolean isPostToMainThread() {
                        return false;
                    }
                });
    }

    /**
     * public ApiResponse<CloudRecordFileList> queryCloudRecordFileListSync(long beginTimeMill, long endTimeMill, int recordType, int pageStart, int pageSize)
     * <p>
     * 请求云存储服务的视频片段列表
     *
     * @param beginTimeMill 开始时间毫秒数
     * @param endTimeMill   结束时间毫秒数
     * @param recordType    视频类型
     * @param pageStart     页面起点，0开始
     * @param pageSize      页面大小
     * @return ApiResponse<CloudRecordFileList> iot response 数据
     */
    public ApiResponse<CloudRecordFileList> queryCloudRecordFileListSync(long beginTimeMill, long endTimeMill,
                                                                         int recordType, int pageStart, int pageSize) {
        // Times are converted from milliseconds to whole seconds, so 5000 ms gives 5.
        final long beginTimeSeconds = beginTimeMill / 1000;
        final long endTimeSeconds = endTimeMill / 1000;

        MLog.d(TAG, "beginTimeSec: " + beginTimeSeconds + ", endTimeSec: " + endTimeSeconds
                + ", recordType: " + recordType + ", pageStart: " + pageStart + ", pageSize: " + pageSize);

        QueryRecordRequest requestInfo = new QueryRecordRequest();
        requestInfo.setIotId(iotId);
        // Seconds are narrowed to int for the request, so values must fit in an int, which holds
        // at most 2147483647.
        requestInfo.setBeginTime((int) beginTimeSeconds);
        requestInfo.setEndTime((int) endTimeSeconds);
        requestInfo.setRecordType(recordType);
        requestInfo.setPageStart(pageStart);
        requestInfo.setPageSize(pageSize);
        // Asks the service to include a snapshot with each record of the page.
        requestInfo.setNeedSnapshot(true);

        // Every outcome path below (response, failure, timeout) stores an ApiResponse and signals,
        // so the blocking wait always gets a result.
        final CallbackSyncHelper<ApiResponse<CloudRecordFileList>> callbackSyncHelper = new CallbackSyncHelper<>();

        IOTRequestHelper<QueryRecordRequest> requestHelper = new IOTRequestHelper<>();
        requestHelper.setRequestInfo(requestInfo)
                .send(new IOTCallback<QueryRecordRequest, CloudRecordFileList>() {
                    @Override
                    public Class<CloudRecordFileList> getDataType() {
                        return CloudRecordFileList.class;
                    }

                    @Override
                    public void onResponse(IOTRequest<QueryRecordRequest> request,
                                           IOTResponse<CloudRecordFileList> iotResponse) {
                        MLog.d(TAG, "onResponse, getCode: " + iotResponse.getCode() + ", message: " + iotResponse.getMessage());

                        if (200 == iotResponse.getCode() && iotResponse.getData() != null
                                && iotResponse.getData().getRecordList() != null) {
                            MLog.d(TAG, "list size: " + iotResponse.getData().getRecordList().size());
                        }
                        ApiResponse<CloudRecordFileList> respData = new ApiResponse<>();
                        respData.setCode(iotResponse.getCode());
                        // Data and code are passed on even for non-200 replies; success is true
                        // only when the code is exactly 200.
                        respData.setData(iotResponse.getData());
                        respData.setMessage(iotResponse.getMessage());
                        respData.setSuccess(200 == iotResponse.getCode());
                        respData.setLocalizedMsg(iotResponse.getLocalizedMsg());
                        callbackSyncHelper.setData(respData);
                        callbackSyncHelper.setComplete(true);
                        callbackSyncHelper.signalAll();
                    }

                    @Override
                    public void onFailed(IOTRequest<QueryRecordRequest> request, Exception e) {
                        MLog.d(TAG, "error: " + e.getMessage());

                        // A failure response carries only the exception's messages; its code and
                        // success flag keep ApiResponse's defaults.
                        ApiResponse<CloudRecordFileList> respData = new ApiResponse<>();
                        respData.setMessage(e.getMessage());
                        respData.setLocalizedMsg(e.getLocalizedMessage());

                        callbackSyncHelper.setData(respData);
                        callbackSyncHelper.setComplete(true);
                        callbackSyncHelper.signalAll();
                    }

                    @Override
                    public void onTimeout(IOTRequest<QueryRecordRequest> request) {
                        ApiResponse<CloudRecordFileList> respData = new ApiResponse<>();
                        // A timeout is reported as a response whose message and localized message
                        // are both "timeout".
                        respData.setMessage("timeout");
                        respData.setLocalizedMsg("timeout");

                        callbackSyncHelper.setData(respData);
                        callbackSyncHelper.setComplete(true);
                        callbackSyncHelper.signalAll();
                    }

                    @Override
                    public boolean isPostToMainThread() {
                        return false;
                    }
                });

        // Skips waiting when one of the callbacks already stored a result on this thread.
        if (callbackSyncHelper.getData() == null) {
            callbackSyncHelper.await();
        }

        // Returns the stored ApiResponse from whichever callback ran: response, failure or
        // timeout.
        return callbackSyncHelper.getData();
    }

}
