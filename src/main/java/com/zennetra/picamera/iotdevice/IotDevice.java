/*
 * Extends the base IoT device with the cloud and panel calls of a camera device. Service calls go
 * through invokeService and property writes through setProperties: JCP commands, month record
 * flags, log upload, reboot and on-device record lists. Several methods block on a
 * CallbackSyncHelper until their answer arrives, so they must run off the main thread. Property
 * reads first wait for the panel device to be initialised via withPanel. Gaps in the reply are
 * filled from defaults read once from an asset named by a class annotation. Failures leave a text
 * in lastError.
 */
package com.zennetra.picamera.iotdevice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.api.cloud.QueryMonthRecordRequest;
import com.zennetra.picamera.api.cloud.QueryRecordRequest;
import com.zennetra.picamera.bean.AliThingInfo;
import com.zennetra.picamera.bean.aliprotocol.MonthRecordFlags;
import com.zennetra.picamera.bean.aliprotocol.RecordFileList;
import com.zennetra.picamera.cloudvideo.MonthRecordResponseInfo;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotrequest.ThingInfoRequestInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.JcpUtils;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.data.RecordList;
import com.zennetra.picamera.data.store.BasePropertyValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

/**
 * A cloud-connected device: JCP commands, service calls and property writes go through the panel
 * device of BaseIOTDevice; the default property values come from the asset named by
 * {@link DefaultProperty}.
 */
public abstract class IotDevice extends BaseIOTDevice {
    private static final String TAG = "IotDevice";

    protected IoTAPIClient client;
    /**
     * Caches the defaults read from the asset. getDefaultPropertyValue loads them lazily under the
     * instance lock and keeps them for the life of this object.
     */
    private BasePropertyValue propertyValue;
    /**
     * volatile because callbacks running on other threads may write it while callers read it.
     */
    private volatile String lastError = "";

    public IotDevice(String productKey, String iotId) {
        super(productKey, iotId);
    }

    public String getDeviceId() {
        return iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    /**
     * Text of the last failed request, or "" when none failed yet.
     */
    public String getLastError() {
        return lastError;
    }

    protected void setLastError(String error) {
        // Null is stored as an empty string, so getLastError never returns null.
        lastError = error == null ? "" : error;
    }

    /**
     * The older property classes read through getPropertiesSync keep their generic form.
     */
    @Override
    protected com.zennetra.picamera.iotbean.propertyvalue.BasePropertyValue createPropertyValue() {
        // Fully qualified because a different BasePropertyValue, from the data store package, is
        // imported for the newer methods.
        return new com.zennetra.picamera.iotbean.propertyvalue.BasePropertyValue();
    }

    /** The property value object of this device model, empty. */
    protected abstract BasePropertyValue createProtocol();

    /** An empty capability config of this device model. */
    public abstract DeviceStateBase createConfig();

    /** The capability config filled from the asset at {@link #getCapacityAssetPath()}. */
    public abstract DeviceStateBase loadDefaultConfig();

    /**
     * The asset that loadDefaultConfig reads from; each device model supplies its own.
     */
    public abstract String getCapacityAssetPath();

    /**
     * The device's current property values, read from it and waited for (not for the main thread);
     * null when the read fails.
     */
    public BasePropertyValue getPropertyValue() {
        // Blocks like fetchProperties and makes a fresh read on every call; nothing is cached.
        return fetchProperties();
    }

    /**
     * The defaults from the asset named by {@link DefaultProperty} on the nearest annotated class.
     */
    private synchronized BasePropertyValue getDefaultPropertyValue() {
        // Loaded on first use only. Later calls return the same object, which fetchProperties
        // hands to fillPredictValue on every read.
        if (propertyValue == null) {
            propertyValue = loadDefaultProperty();
        }
        return propertyValue;
    }

    private BasePropertyValue loadDefaultProperty() {
        BasePropertyValue value = createProtocol();
        String asset = getDefaultPropertyAsset();
        // With no annotated class, the empty value object is returned without touching the assets.
        if (TextUtils.isEmpty(asset)) {
            return value;
        }
        BufferedSource source = null;
        try {
            InputStream input = App.getInstance().getAssets().open(asset);
            source = Okio.buffer(Okio.source(input));
            // Reads the whole asset as UTF-8 and parses it as one JSON object. A top-level array
            // or primitive makes getAsJsonObject throw IllegalStateException, which is caught
            // below.
            value.parseJson(new JsonParser().parse(source.readUtf8()).getAsJsonObject());
        } catch (IOException | JsonSyntaxException | IllegalStateException e) {
            // On any read or parse error the value object from createProtocol is still returned
            // rather than null.
            Logger.w(TAG, "loadDefaultProperty failed. asset: " + asset + ", " + e);
        } finally {
            // Closing the buffered source also closes the asset stream beneath it.
            if (source != null) {
                try {
                    source.close();
                } catch (IOException ignored) {
                }
            }
        }
        return value;
    }

    private String getDefaultPropertyAsset() {
        // Walks from the runtime class up to, but not including, Object. The nearest annotated
        // class wins, so a subclass's asset overrides its parent's.
        for (Class<?> clazz = getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            DefaultProperty annotation = clazz.getAnnotation(DefaultProperty.class);
            if (annotation != null) {
                return annotation.asset();
            }
        }
        return "";
    }

    /**
     * Runs the action once the panel device is initialised; an init failure is reported to the
     * callback as a failed completion with an empty payload.
     */
    private void withPanel(final Runnable action, final IPanelCallback callback) {
        // The init check and the start of init happen under the instance lock. When init completes
        // asynchronously, the action runs later, after the lock is released.
        synchronized (this) {
            if (panelDevice.isInit()) {
                action.run();
                return;
            }
            panelDevice.init(App.getInstance().getApplicationContext(), new IPanelCallback() {
                @Override
                public void onComplete(boolean success, Object data) {
                    if (success) {
                        action.run();
                    } else {
                        // When init fails, only the callback hears of it and the action is
                        // dropped.
                        callback.onComplete(false, "");
                    }
                }
            });
        }
    }

    /**
     * Sends a JCP command through the DataServicesByJCP service. The reply's data.result text is
     * handed on as a JcpResult when the callback wants one, else parsed into the callback's data
     * class when it asks for parsing, else passed as the text itself.
     */
    public <T> void sendCommand(String command, final ObjectPanelCallback<T> callback) {
        // The command text travels as the jcpParams argument of the DataServicesByJCP service on
        // this device.
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIotId(iotId);
        params.setIdentifier("DataServicesByJCP");
        params.addArg("jcpParams", command);
        invokeService(params.toJsonString(), new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return callback.isPostToMainThread();
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                // Every reply, successful or not, is turned into a typed response by
                // toObjectResponse and handed straight to the callback.
                callback.onResponse(toObjectResponse(response, callback));
            }
        });
    }

    /**
     * Makes the same service call as above, but the raw panel response goes to the caller's
     * callback unparsed.
     */
    public void sendCommand(String command, final BasePanelCallback callback) {
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIotId(iotId);
        params.setIdentifier("DataServicesByJCP");
        params.addArg("jcpParams", command);
        invokeService(params.toJsonString(), callback);
    }

    @SuppressWarnings("unchecked")
    private <T> PanelObjectResponse<T> toObjectResponse(PanelResponse response, ObjectPanelCallback<T> callback) {
        PanelObjectResponse<T> result = new PanelObjectResponse<>();
        result.copyFrom(response);
        // A non-200 code returns early with parse success left unset, and records the code and
        // message in lastError.
        if (response.getCode() != PanelResponse.SUCCESS_CODE) {
            setLastError("code: " + response.getCode() + ", " + response.getMessage());
            result.setParseDataMessage("code is not 200");
            return result;
        }
        JsonElement dataElement = response.getDataElement();
        JsonElement resultElement = null;
        if (dataElement != null && dataElement.isJsonObject()) {
            // The payload must look like {"result": "..."} with a primitive result; an object or
            // array result counts as missing.
            resultElement = dataElement.getAsJsonObject().get("result");
        }
        if (resultElement == null || !resultElement.isJsonPrimitive()) {
            setLastError("no 'result' in " + response.getRawContent());
            result.setParseDataMessage("'result' not found");
            return result;
        }
        String text = resultElement.getAsString();
        Class<?> dataClass = callback.getDataClass();
        try {
            // There are three outcomes. JcpResult callbacks get JcpUtils.parseResult of the text.
            // Callbacks with no class, with String, or with isParsed false get the text as it is.
            // Any other class is built by Gson from the text, e.g. '{"a":1}' into the callback's
            // data class.
            if (dataClass == JcpResult.class) {
                result.setData((T) JcpUtils.parseResult(text));
            } else if (dataClass == null || dataClass == String.class || !callback.isParsed()) {
                result.setData((T) text);
            } else {
                result.setData((T) new Gson().fromJson(text, dataClass));
            }
            result.setParseSuccess(true);
            result.setParseDataMessage("success");
        } catch (JsonSyntaxException | ClassCastException e) {
            // A syntax error leaves the data unset and parse success false, with the exception's
            // message as the parse message.
            setLastError("parse failed: " + e.getMessage());
            result.setParseDataMessage(e.getMessage());
        }
        return result;
    }

    /**
     * Reads the device's current properties from the cloud and waits for them; fields the reply
     * lacks keep their default values. Returns null when the read fails.
     */
    public BasePropertyValue fetchProperties() {
        final CallbackSyncHelper<BasePropertyValue> sync = new CallbackSyncHelper<>();
        final IPanelCallback callback = new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                // A value is produced only when the callback succeeds and its text parses to an
                // object with code 200 and an object data field. Every other path completes with
                // null data.
                if (success && data != null) {
                    try {
                        JsonElement root = new JsonParser().parse(data.toString());
                        if (root != null && root.isJsonObject()) {
                            JsonElement code = root.getAsJsonObject().get("code");
                            JsonElement dataElement = root.getAsJsonObject().get("data");
                            if (code != null && code.getAsInt() == PanelResponse.SUCCESS_CODE
                                    && dataElement != null && dataElement.isJsonObject()) {
                                BasePropertyValue value = createProtocol();
                                value.parseJson(dataElement.getAsJsonObject());
                                // fillPredictValue takes the cached defaults, loading them on
                                // first use on this callback's thread.
                                value.fillPredictValue(getDefaultPropertyValue());
                                sync.setData(value);
                            }
                        }
                    } catch (JsonSyntaxException | IllegalStateException | NumberFormatException e) {
                        setLastError("fetchProperties parse failed: " + e.getMessage());
                    }
                } else {
                    setLastError("fetchProperties failed");
                }
                // Completion is marked on every path, failure included, so the waiting caller
                // below is released.
                sync.setComplete(true);
                sync.signalAll();
            }
        };
        // The same callback also serves as the init-failure callback, so a failed init completes
        // the wait with null data.
        withPanel(new Runnable() {
            @Override
            public void run() {
                panelDevice.getProperties(callback);
            }
        }, callback);
        // Skips the wait when the callback already ran, e.g. synchronously inside withPanel.
        if (!sync.isComplete()) {
            sync.await();
        }
        // Null on failure. Parse errors and failed reads leave a text in lastError; a reply with a
        // non-200 code does not.
        return sync.getData();
    }

    /**
     * The day's records of the given video type, as the playback screens ask; the device is asked
     * for up to 99 at once, as the common devices do.
     */
    public ApiResponse<RecordList> queryRecordList(long startTime, long endTime, int videoType) {
        return queryRecordsOfType(startTime, endTime, videoType, 99);
    }

    /**
     * Which days of the month have records on the device: the reply's RecordFlags text holds one
     * character per day.
     */
    public void queryMonthRecord(final String month, final ObjectPanelCallback<MonthRecordFlags> callback) {
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIotId(iotId);
        // Asks the device itself through the QueryMonthRecord service, with the month as its Month
        // argument.
        params.setIdentifier("QueryMonthRecord");
        params.addArg("Month", month);
        invokeService(params.toJsonString(), new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                // The reply's code and messages are copied first, so failed results still carry
                // them.
                PanelObjectResponse<MonthRecordFlags> result = new PanelObjectResponse<>();
                result.copyFrom(response);
                JsonElement data = response.getDataElement();
                JsonElement flags = data != null && data.isJsonObject() ? data.getAsJsonObject().get("RecordFlags") : null;
                // Data is set only for code 200 with a primitive RecordFlags. Otherwise the copied
                // code and message remain and parse success stays false.
                if (response.getCode() == PanelResponse.SUCCESS_CODE && flags != null && flags.isJsonPrimitive()) {
                    result.setData(toMonthRecordFlags(month, flags.getAsString()));
                    result.setParseSuccess(true);
                    result.setParseDataMessage("success");
                } else {
                    result.setParseDataMessage("'RecordFlags' not found");
                }
                // Unlike sendCommand, this honours the callback's main-thread wish through
                // dispatchResponse.
                dispatchResponse(callback, result);
            }
        });
    }

    /**
     * Which days of the month have cloud records.
     */
    public void requestMonthRecordFlags(final String month, final ObjectPanelCallback<MonthRecordFlags> callback) {
        QueryMonthRecordRequest request = new QueryMonthRecordRequest();
        request.setIotId(iotId);
        request.setMonth(month);
        // Asks the cloud rather than the device. The reply is posted to the main thread, and the
        // callback is called directly from there.
        new IoTRequestHelper<QueryMonthRecordRequest>().setRequestInfo(request)
                .send(new ResponseCallback<QueryMonthRecordRequest, MonthRecordResponseInfo>() {
                    @Override
                    public boolean isPostToMainThread() {
                        return true;
                    }

                    @Override
                    public Class<MonthRecordResponseInfo> getDataType() {
                        return MonthRecordResponseInfo.class;
                    }

                    @Override
                    public void onTimeout(ApiRequest<QueryMonthRecordRequest> apiRequest) {
                        // A timeout answers with an empty response that carries no code or
                        // message.
                        callback.onResponse(new PanelObjectResponse<MonthRecordFlags>());
                    }

                    @Override
                    public void onFailure2(ApiRequest<QueryMonthRecordRequest> apiRequest, Exception e) {
                        PanelObjectResponse<MonthRecordFlags> result = new PanelObjectResponse<>();
                        result.setMessage(e.getMessage());
                        callback.onResponse(result);
                    }

                    @Override
                    public void onSuccess3(ApiRequest<QueryMonthRecordRequest> apiRequest,
                                           IoTResponse2<MonthRecordResponseInfo> response) {
                        PanelObjectResponse<MonthRecordFlags> result = new PanelObjectResponse<>();
                        result.setCode(response.getCode());
                        result.setMessage(response.getMessage());
                        result.setLocalizedMsg(response.getLocalizedMsg());
                        MonthRecordResponseInfo data = response.getData();
                        // Success and data are set only for code 200 with non-empty flags.
                        // Otherwise the callback gets the code and messages with success left
                        // unset.
                        if (response.getCode() == PanelResponse.SUCCESS_CODE && data != null
                                && !TextUtils.isEmpty(data.getRecordFlags())) {
                            result.setSuccess(true);
                            result.setData(toMonthRecordFlags(month, data.getRecordFlags()));
                            result.setParseSuccess(true);
                        }
                        callback.onResponse(result);
                    }
                });
    }

    private static MonthRecordFlags toMonthRecordFlags(String month, String flags) {
        MonthRecordFlags recordFlags = new MonthRecordFlags(month);
        recordFlags.setRecordFlags(flags);
        // The flags text is kept both whole and as a char array, one character per day. For
        // example, a 30-character text gives 30 entries, with index 0 the first day.
        recordFlags.setRecordFlagsArray(flags.toCharArray());
        return recordFlags;
    }

    /**
     * One page of the cloud records between the two times (milliseconds); waits for the answer.
     */
    public ApiResponse<RecordFileList> queryRecordFileList(long beginTime, long endTime, int recordType,
                                                           int pageStart, int pageSize) {
        QueryRecordRequest request = new QueryRecordRequest();
        request.setIotId(iotId);
        // The request takes whole seconds: 90500 ms becomes 90 s, with the remainder dropped, and
        // the value is narrowed to int.
        request.setBeginTime((int) (beginTime / 1000));
        request.setEndTime((int) (endTime / 1000));
        request.setRecordType(recordType);
        request.setPageStart(pageStart);
        request.setPageSize(pageSize);
        // Snapshots are requested along with the records.
        request.setNeedSnapshot(true);
        final CallbackSyncHelper<ApiResponse<RecordFileList>> sync = new CallbackSyncHelper<>();
        // The callbacks are not posted to the main thread; done() releases the wait below from
        // whichever thread delivers the answer.
        new IoTRequestHelper<QueryRecordRequest>().setRequestInfo(request).setTimeout(15000)
                .send(new ResponseCallback<QueryRecordRequest, RecordFileList>() {
                    @Override
                    public boolean isPostToMainThread() {
                        return false;
                    }

                    @Override
                    public Class<RecordFileList> getDataType() {
                        return RecordFileList.class;
                    }

                    @Override
                    public void onTimeout(ApiRequest<QueryRecordRequest> apiRequest) {
                        ApiResponse<RecordFileList> result = new ApiResponse<>();
                        result.setMessage("timeout");
                        done(result);
                    }

                    @Override
                    public void onFailure2(ApiRequest<QueryRecordRequest> apiRequest, Exception e) {
                        ApiResponse<RecordFileList> result = new ApiResponse<>();
                        result.setMessage(e.getMessage());
                        result.setLocalizedMsg(e.getLocalizedMessage());
                        done(result);
                    }

                    @Override
                    public void onSuccess3(ApiRequest<QueryRecordRequest> apiRequest, IoTResponse2<RecordFileList> response) {
                        ApiResponse<RecordFileList> result = new ApiResponse<>();
                        result.setCode(response.getCode());
                        result.setData(response.getData());
                        result.setMessage(response.getMessage());
                        result.setLocalizedMsg(response.getLocalizedMsg());
                        // Success means code 200; any other code still carries the data and
                        // messages.
                        result.setSuccess(response.getCode() == PanelResponse.SUCCESS_CODE);
                        done(result);
                    }

                    // All three outcomes end here, so the blocked caller is released on timeout
                    // and failure as well.
                    private void done(ApiResponse<RecordFileList> result) {
                        sync.setData(result);
                        sync.setComplete(true);
                        sync.signalAll();
                    }
                });
        // Skips the wait when the answer already came, e.g. synchronously.
        if (!sync.isComplete()) {
            sync.await();
        }
        return sync.getData();
    }

    public ApiResponse<RecordFileList> queryRecordFiles(long beginTime, long endTime, int recordType,
                                                        int pageStart, int pageSize) {
        // Another name for queryRecordFileList with the same arguments.
        return queryRecordFileList(beginTime, endTime, recordType, pageStart, pageSize);
    }

    /**
     * Reads the device's cloud status (1 online); the callback runs on the main thread.
     */
    public void fetchStatus(final DeviceProperties.ExtendedCallback callback) {
        ThingInfoRequestInfo request = new ThingInfoRequestInfo();
        request.setIotId(iotId);
        new IoTRequestHelper<ThingInfoRequestInfo>().setRequestInfo(request).setTimeout(10000)
                .send(new ResponseCallback<ThingInfoRequestInfo, AliThingInfo>() {
                    @Override
                    public boolean isPostToMainThread() {
                        return true;
                    }

                    @Override
                    public Class<AliThingInfo> getDataType() {
                        return AliThingInfo.class;
                    }

                    @Override
                    public void onTimeout(ApiRequest<ThingInfoRequestInfo> apiRequest) {
                        callback.onFailed();
                    }

                    @Override
                    public void onFailure2(ApiRequest<ThingInfoRequestInfo> apiRequest, Exception e) {
                        callback.onFailed();
                    }

                    @Override
                    public void onSuccess3(ApiRequest<ThingInfoRequestInfo> apiRequest, IoTResponse2<AliThingInfo> response) {
                        if (response.getCode() == PanelResponse.SUCCESS_CODE && response.getData() != null) {
                            // The status from the thing info is passed on as it is. A non-200 code
                            // or missing data reports onFailed instead.
                            callback.onSuccess(response.getData().getStatus());
                        } else {
                            callback.onFailed();
                        }
                    }
                });
    }

    /**
     * Reads the firmware version from the cloud and stores it with the camera; the callback gets
     * the reply code, on the main thread.
     */
    public void queryFirmwareVersion(final DeviceProperties.ExtendedCallback callback) {
        ThingInfoRequestInfo request = new ThingInfoRequestInfo();
        request.setIotId(iotId);
        new IoTRequestHelper<ThingInfoRequestInfo>().setRequestInfo(request).setTimeout(10000)
                .send(new ResponseCallback<ThingInfoRequestInfo, AliThingInfo>() {
                    @Override
                    public boolean isPostToMainThread() {
                        return true;
                    }

                    @Override
                    public Class<AliThingInfo> getDataType() {
                        return AliThingInfo.class;
                    }

                    @Override
                    public void onTimeout(ApiRequest<ThingInfoRequestInfo> apiRequest) {
                        callback.onFailed();
                    }

                    @Override
                    public void onFailure2(ApiRequest<ThingInfoRequestInfo> apiRequest, Exception e) {
                        callback.onFailed();
                    }

                    @Override
                    public void onSuccess3(ApiRequest<ThingInfoRequestInfo> apiRequest, IoTResponse2<AliThingInfo> response) {
                        if (response.getCode() != PanelResponse.SUCCESS_CODE || response.getData() == null) {
                            callback.onFailed();
                            return;
                        }
                        // The version is stored only when the device store knows this iotId and
                        // the camera has device info; the callback succeeds either way.
                        com.zennetra.picamera.bean.CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
                        if (cameraInfo != null && cameraInfo.getAliDeviceInfo() != null) {
                            cameraInfo.getAliDeviceInfo().setFirmwareVersion(response.getData().getFirmwareVersion());
                        }
                        // The value passed here is the reply code, which is 200 on this path.
                        callback.onSuccess(response.getCode());
                    }
                });
    }

    public void getFirmwareVersion(DeviceProperties.ExtendedCallback callback) {
        // Another name for queryFirmwareVersion.
        queryFirmwareVersion(callback);
    }

    /**
     * Asks the device to upload its logs for the given contact; the callback gets the reply.
     */
    public void invokeUploadLog(String contact, BasePanelCallback callback) {
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIotId(iotId);
        params.setIdentifier("UploadLog");
        params.addArg("Contact", contact);
        // The contact is sent as the service's Contact argument, and the callback gets the raw
        // panel response.
        invokeService(params.toJsonString(), callback);
    }

    /**
     * Hands the response to the callback, on the main thread when the callback asks for it.
     */
    protected <T> void dispatchResponse(final ObjectPanelCallback<T> callback, final PanelObjectResponse<T> response) {
        if (callback == null) {
            return;
        }
        // Calls the callback inline when it doesn't ask for the main thread, or when the current
        // thread is already the main thread. Otherwise it posts through handler.
        if (!callback.isPostToMainThread() || Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResponse(response);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(response);
                }
            });
        }
    }

    /**
     * Sets the live stream quality (StreamVideoQuality property).
     */
    public void setResolution(int quality, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("StreamVideoQuality", quality);
        // Writes only the StreamVideoQuality item for this device; the callback gets the panel
        // reply.
        setProperties(params.toJsonString(), callback);
    }

    /**
     * Sets how the card records (StorageRecordMode property: 1 on picture change, 2 all day).
     */
    public void setStorageRecordMode(int mode, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("StorageRecordMode", mode);
        // Writes only the StorageRecordMode item, in the same form as setResolution.
        setProperties(params.toJsonString(), callback);
    }

    /**
     * Reboots the device and waits for the reply; true when the device answered with code 200.
     */
    public boolean requestReboot() {
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIotId(iotId);
        params.setIdentifier("Reboot");
        // Blocks until the device answers, so it must not run on the main thread.
        PanelResponse response = invokeServiceSync(params.toJsonString());
        return response != null && response.getCode() == PanelResponse.SUCCESS_CODE;
    }

    private PanelResponse invokeServiceSync(String params) {
        final CallbackSyncHelper<PanelResponse> sync = new CallbackSyncHelper<>();
        invokeService(params, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return false;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                sync.setData(response);
                sync.setComplete(true);
                sync.signalAll();
            }
        });
        // Waits only when no response has arrived yet. If invokeService answered synchronously,
        // the stored response is returned at once.
        if (sync.getData() == null) {
            sync.await();
        }
        return sync.getData();
    }

    /**
     * Lists the records stored on the device between the two times (milliseconds), oldest first.
     */
    public ApiResponse<RecordList> queryRecords(long startTime, long endTime, int maxRecords) {
        // Passes 99 as the record type, with the caller's maxRecords as QuerySize.
        return queryRecordsOfType(startTime, endTime, 99, maxRecords);
    }

    private ApiResponse<RecordList> queryRecordsOfType(long startTime, long endTime, int type, int maxRecords) {
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIotId(iotId);
        params.setIdentifier("QueryRecordList");
        // Times go to the device in seconds: 3600000 ms becomes 3600.
        params.addArg("BeginTime", startTime / 1000);
        params.addArg("EndTime", endTime / 1000);
        params.addArg("Type", type);
        params.addArg("QuerySize", maxRecords);
        PanelResponse response = invokeServiceSync(params.toJsonString());
        ApiResponse<RecordList> result = new ApiResponse<>();
        if (response == null) {
            // A missing response gives an ERROR_CODE result with no data and success unset.
            result.setCode(PanelResponse.ERROR_CODE);
            return result;
        }
        result.setCode(response.getCode());
        result.setLocalizedMsg(response.getLocalizedMsg());
        JsonElement dataElement = response.getDataElement();
        // A non-200 code or a non-object data element returns only the code and localized message,
        // and records the code in lastError.
        if (response.getCode() != PanelResponse.SUCCESS_CODE || dataElement == null || !dataElement.isJsonObject()) {
            setLastError("queryRecords failed. code: " + response.getCode());
            return result;
        }
        JsonObject data = dataElement.getAsJsonObject();
        RecordList list = new RecordList();
        List<RecordList.RecordItem> items = new ArrayList<>();
        // Records come from the RecordList array of the data object; entries that are not objects
        // are skipped.
        JsonElement array = data.get("RecordList");
        if (array != null && array.isJsonArray()) {
            for (JsonElement item : array.getAsJsonArray()) {
                if (!item.isJsonObject()) continue;
                JsonObject o = item.getAsJsonObject();
                RecordList.RecordItem record = new RecordList.RecordItem();
                // Each field is set only when present, so a record missing EndTime keeps the
                // RecordItem's default for it.
                if (o.has("BeginTime")) record.setBeginTime(o.get("BeginTime").getAsLong());
                if (o.has("EndTime")) record.setEndTime(o.get("EndTime").getAsLong());
                if (o.has("FileName")) record.setFileName(o.get("FileName").getAsString());
                if (o.has("Size")) record.setSize(o.get("Size").getAsInt());
                if (o.has("Type")) record.setType(o.get("Type").getAsInt());
                items.add(record);
            }
        }
        // Sorted by end time, ascending: end times 300, 100 and 200 become 100, 200 and 300.
        Collections.sort(items, (a, b) -> Long.compare(a.getEndTime(), b.getEndTime()));
        list.setRecords(items);
        result.setData(list);
        // Success is set even when RecordList is absent, giving an empty list.
        result.setSuccess(true);
        return result;
    }
}
