/*
 * Builds device commands for one camera, addressed by the inherited iotId, and hands them to the
 * base class. Property writes go as SetPropertyParams JSON through setProperties, and service
 * calls go as InvokeServiceParams JSON through invokeService. Most methods return at once and pass
 * the caller's callback straight on. rebootSync, startPtzControlSync and stopPtzControlSync
 * instead block the calling thread on a CallbackSyncHelper until their own callback stores the
 * reply. queryPTZLocation and startPtzCalibrate wrap the raw reply in a typed PanelResponse2 and
 * deliver it either directly or through the inherited handler, as the caller's callback asks,
 * while the schedule setters turn DayOfWeekTimeInfo entries into a JSON array with Gson.
 */
package com.zennetra.picamera.iotdevice.ipc;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.MLog;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.data.PtzLocation;
import com.zennetra.picamera.iotbean.propertyvalue.BasePropertyValue;
import com.zennetra.picamera.iotbean.propertyvalue.SkyIPCPropertyValue;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.CallbackSyncHelper;
import com.zennetra.picamera.iotdevice.InvokeServiceParams;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.PanelResponse2;
import com.zennetra.picamera.iotdevice.SetPropertyParams;
import com.zennetra.picamera.utils.SkyGsonExclusionStrategy;

import java.lang.reflect.Modifier;
import java.util.List;

/**
 * Each request below copies the inherited iotId into its params at call time, so the device
 * addressed is whatever iotId holds when the method runs. The inherited handler is the only route
 * used to move a typed reply onto another thread.
 */
@DefaultProperty(asset = "predict_property/common_skyworth.json")
public class CommonDevice_SKY extends CommonIPCDevice {

    /**
     * Shared log tag for both the Android Log calls and the MLog calls in this class.
     */
    private static final String TAG = CommonDevice_SKY.class.getSimpleName();

    /**
     * Reports an integer status on success and carries no detail at all on failure.
     */
    public interface DeviceStatusResponse {
        void onSuccess(int status);

        void onFailed();
    }

    /**
     * Adds no methods, so any implementation of it is also a plain DeviceStatusResponse and can be
     * passed wherever one is expected.
     */
    public interface UIDeviceStatusResponse extends DeviceStatusResponse {

    }

    /**
     * Passes both identifiers straight to CommonIPCDevice; no extra state is set up in this class.
     */
    public CommonDevice_SKY(String productId, String deviceName) {
        super(productId, deviceName);
    }

    /**
     * Factory hook: wherever the base class asks for its property value holder, this device
     * supplies a SkyIPCPropertyValue.
     */
    @Override
    protected BasePropertyValue createPropertyValue() {
        return new SkyIPCPropertyValue();
    }

    /*设备重启*/
    public boolean rebootSync(){
        // Blocks the calling thread until the Reboot reply arrives. deliverResult stores the
        // reply, marks it complete and signals, and the code after invokeService waits on the same
        // helper.
        CallbackSyncHelper<PanelResponse> syncHelper = new CallbackSyncHelper<>();
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIdentifier("Reboot");
        params.setIotId(iotId);
        invokeService(params.toJsonString(), new BasePanelCallback() {
            @Override
            public void deliverResult(PanelResponse response) {
                MLog.d(TAG, "onSuccess: " + response);
                syncHelper.setData(response);
                syncHelper.setComplete(true);
                syncHelper.signalAll();
            }

            // Returning false keeps delivery off the handler path (compare smartResponse in
            // queryPTZLocation), so the signal does not depend on a thread the caller may be
            // blocking.
            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });
        // The reply is already stored if deliverResult ran before this line, and then the wait is
        // skipped. Otherwise await parks the thread until signalAll.
        PanelResponse response = syncHelper.getData();
        if (response == null) {
            syncHelper.await();
            response = syncHelper.getData();
        }
        // True only for a non-null reply whose code equals SUCCESS_CODE; a reply that is still
        // null after the wait counts as failure.
        return response != null && response.getCode() == PanelResponse.SUCCESS_CODE;
    }

    /**
     * Asynchronous query. The caller receives a PanelResponse2 whose data is a PtzLocation only
     * when the call succeeded and the data parsed.
     */
    public void queryPTZLocation(ObjectPanelCallback<PtzLocation> panelCallback) {
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIotId(iotId);
        params.setIdentifier("QueryPTZLocation");
        invokeService(params.toJsonString(), new BasePanelCallback() {
            @Override
            public void deliverResult(PanelResponse response) {
                // Copying before any branch means every path below, failures included, hands the
                // reply's code and messages to the caller.
                PanelResponse2<PtzLocation> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                // A non-success code skips parsing entirely, so data stays unset and the parse is
                // never marked successful.
                if (response.getCode() != PanelResponse.SUCCESS_CODE) {
                    Log.w(TAG, "queryPTZLocation response failed. code: " + response.getCode()
                            + ", localizedMessage: " + response.getLocalizedMsg() + ", message: " + response.getMessage());
                    smartResponse(panelCallback, typedResponse);
                    return;
                }
                // A 200 reply with no data is still reported as a failure of the parse, with no
                // PtzLocation set.
                JsonElement dataJsonElement = response.getDataElement();
                if (dataJsonElement == null) {
                    Log.w(TAG, "queryPTZLocation data is not exists");
                    smartResponse(panelCallback, typedResponse);
                    return;
                }
                Gson gson = new GsonBuilder().serializeNulls().create();
                try {
                    // Malformed data ends in the catch below, which delivers the copied reply with
                    // an explanatory parse message and no data.
                    PtzLocation ptzLocation = gson.fromJson(dataJsonElement, PtzLocation.class);
                    typedResponse.setData(ptzLocation);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    Log.w(TAG, "queryPTZLocation parse date:PtzLocation occur exception");
                    typedResponse.setParseDataMessage("queryPTZLocation parse date:PtzLocation occur exception");
                    smartResponse(panelCallback, typedResponse);
                    return;
                }
                // The message and flag are set only after setData, so parseDataSuccess being true
                // implies data holds the parsed location.
                typedResponse.setParseDataMessage("success");
                typedResponse.setParseDataSuccess(true);
                smartResponse(panelCallback, typedResponse);
            }

            // Follows the caller's own isPostToMainThread. True posts onResponse through the
            // inherited handler; false calls it at once on the thread running deliverResult.
            private void smartResponse(final ObjectPanelCallback<PtzLocation> callback, final PanelResponse2<PtzLocation> response) {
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

            // This inner callback's own flag is false, so the parsing above runs on the delivering
            // thread. Which thread the caller sees is decided only in smartResponse.
            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });
    }

    /**
     * 以异步调用方式发送云台控制命令，不等待结果
     *
     * @param actionType 动作类型
     * @param step       移动的步长
     * @return 始终返回true
     */
    public boolean ptzActionControlSync(int actionType, int step) {
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIdentifier("PTZActionControl");
        params.setIotId(iotId);
        // The request is marked async, and the method returns true without waiting, so its result
        // says nothing about whether the device moved.
        params.setCallType("async");
        params.addArg("ActionType", actionType);
        params.addArg("Step", step);
        invokeService(params.toJsonString(), new BasePanelCallback() {
            // The reply is received and dropped; neither its code nor its data reaches the caller.
            @Override
            public void deliverResult(PanelResponse response) {
            }

            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });
        return true;
    }

    /**
     * 同步方式发送开始云台控制命令
     *
     * @param actionType 动作类型
     * @param speed      移动的速度
     * @return 成功与否 success-true,false-fail
     */
    public boolean startPtzControlSync(int actionType, int speed) {
        // Same blocking pattern as rebootSync, with ActionType and Speed sent unchanged as
        // arguments. The thread stays parked until the StartPTZAction reply is delivered.
        CallbackSyncHelper<PanelResponse> syncHelper = new CallbackSyncHelper<>();
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIdentifier("StartPTZAction");
        params.setIotId(iotId);
        params.addArg("ActionType", actionType);
        params.addArg("Speed", speed);
        invokeService(params.toJsonString(), new BasePanelCallback() {
            @Override
            public void deliverResult(PanelResponse response) {
                MLog.d(TAG, "onSuccess: " + response);
                syncHelper.setData(response);
                syncHelper.setComplete(true);
                syncHelper.signalAll();
            }

            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });
        PanelResponse response = syncHelper.getData();
        if (response == null) {
            syncHelper.await();
            response = syncHelper.getData();
        }
        // Succeeds only on a non-null reply with SUCCESS_CODE, exactly as in rebootSync.
        return response != null && response.getCode() == PanelResponse.SUCCESS_CODE;
    }

    /**
     * 同步方式发送停止云台控制命令
     *
     * @return 成功与否 success-true,false-fail
     */
    public boolean stopPtzControlSync() {
        // Same blocking pattern with no arguments. Nothing here requires a prior
        // startPtzControlSync; ordering the two calls is left to the caller.
        CallbackSyncHelper<PanelResponse> syncHelper = new CallbackSyncHelper<>();
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIdentifier("StopPTZAction");
        params.setIotId(iotId);
        invokeService(params.toJsonString(), new BasePanelCallback() {
            @Override
            public void deliverResult(PanelResponse response) {
                MLog.d(TAG, "onSuccess: " + response);
                syncHelper.setData(response);
                syncHelper.setComplete(true);
                syncHelper.signalAll();
            }

            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });
        PanelResponse response = syncHelper.getData();
        if (response == null) {
            syncHelper.await();
            response = syncHelper.getData();
        }
        return response != null && response.getCode() == PanelResponse.SUCCESS_CODE;
    }

    /**
     * Invokes FormatStorageMedium with no arguments and gives the caller's callback the raw
     * PanelResponse, with no typed wrapping.
     */
    public void formatSdCard(BasePanelCallback panelCallback) {
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIdentifier("FormatStorageMedium");
        params.setIotId(iotId);
        invokeService(params.toJsonString(), panelCallback);
    }

    /**
     * Each single-property setter follows this shape: one item keyed by the device property name,
     * the value passed on unchanged, and the caller's callback handed straight to setProperties.
     */
    public void setImageFlipState(int imageFlipState, BasePanelCallback basePanelCallback) {
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("ImageFlipState", imageFlipState);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    public void setMovingObjectTracking(int movingObjectTracking, BasePanelCallback basePanelCallback) {
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("MovingObjectTracking", movingObjectTracking);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }


    public void setMonitoringMode(int monitoringMode, BasePanelCallback basePanelCallback) {
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("MonitoringMode", monitoringMode);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    /**
     * 使用调用者准备好的属性参数进行设置
     * @param param 参数
     * @param basePanelCallback 阿里云的回调
     */
    public void setTotalSensitivity(final SetPropertyParams param, BasePanelCallback basePanelCallback) {
        // Writes iotId into the caller's own params object, so that instance is changed and any
        // iotId it already held is replaced.
        param.setIotId(iotId);
        setProperties(param.toJsonString(), basePanelCallback);
    }

    public void setMotionDetectSensitivity(int mode, final BasePanelCallback basePanelCallback) {
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("MotionDetectSensitivity", mode);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    public void setInfantCrySensitivity(int mode, final BasePanelCallback basePanelCallback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("InfantCryDetectSensitivity", mode);
        setProperties(params.toJsonString(), basePanelCallback);
    }

    public void setFaceDetectSensitivity(int mode, final BasePanelCallback basePanelCallback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("FaceDetectSensitivity", mode);
        setProperties(params.toJsonString(), basePanelCallback);
    }

    public void setVoiceDetectionSensitivity(int mode, final BasePanelCallback basePanelCallback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("VoiceDetectionSensitivity", mode);
        setProperties(params.toJsonString(), basePanelCallback);
    }

    public void setPeopleDetectSensitivity(int mode, final BasePanelCallback basePanelCallback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("PeopleDetectSensitivity", mode);
        setProperties(params.toJsonString(), basePanelCallback);
    }

    public void setStorageRecordMode(int mode, final BasePanelCallback basePanelCallback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("StorageRecordMode", mode);
        setProperties(params.toJsonString(), basePanelCallback);
    }

    public void setAlarmSwitch(boolean enable, BasePanelCallback basePanelCallback) {
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        // The boolean goes out as the integer 1 or 0, not as a JSON boolean.
        setPropertyParams.addItem("AlarmSwitch", enable ? 1 : 0);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    public void setLensCover(int lensCover, BasePanelCallback basePanelCallback) {
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("LensCover", lensCover);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }


    /**
     * Entries are turned into JSON trees in list order, so an empty list sends an empty array. A
     * null list throws NullPointerException in the for-each before anything is sent.
     */
    public void setAlarmNotifyPlan(List<DayOfWeekTimeInfo> infos, BasePanelCallback basePanelCallback) {
        JsonArray jsonArray = new JsonArray();
        // Because this call replaces Gson's default exclusion of transient and static fields,
        // transient fields of DayOfWeekTimeInfo are written unless SkyGsonExclusionStrategy drops
        // them.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL) // 排除掉static和final的字段
                .setExclusionStrategies(new SkyGsonExclusionStrategy())
                .create();
        for (DayOfWeekTimeInfo info : infos) {
            jsonArray.add(gson.toJsonTree(info, DayOfWeekTimeInfo.class));
        }
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("AlarmNotifyPlan", jsonArray);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    /**
     * Expands one time into count entries. For example, hour 8, minute 30 and count 7 send seven
     * entries at 8:30 with day indexes 0 to 6, while a count of 0 or less sends an empty array.
     */
    public void setAlarmNotifyPlan(int hour, int minute, int count, BasePanelCallback basePanelCallback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL) // 排除掉static和final的字段
                .setExclusionStrategies(new SkyGsonExclusionStrategy())
                .create();
        DayOfWeekTimeInfo info = new DayOfWeekTimeInfo(hour, minute, 0);
        // Reusing one info object works because toJsonTree copies its current values into a new
        // tree on every pass, before setDayOfWeek changes it again.
        for (int i = 0; i < count; i++) {
            info.setDayOfWeek(i);
            jsonArray.add(gson.toJsonTree(info, DayOfWeekTimeInfo.class));
        }
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("AlarmNotifyPlan", jsonArray);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    /**
     * Same list serialization as setAlarmNotifyPlan, written under ShutdownPlan.
     */
    public void setShutdownPlan(List<DayOfWeekTimeInfo> infos, BasePanelCallback basePanelCallback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL) // 排除掉static和final的字段
                .setExclusionStrategies(new SkyGsonExclusionStrategy())
                .create();
        for (DayOfWeekTimeInfo info : infos) {
            jsonArray.add(gson.toJsonTree(info, DayOfWeekTimeInfo.class));
        }
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("ShutdownPlan", jsonArray);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    /**
     * Same per-day expansion as the int form of setAlarmNotifyPlan: days 0 to count-1, all at the
     * same hour and minute.
     */
    public void setShutdownPlan(int hour, int minute, int count, BasePanelCallback basePanelCallback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL) // 排除掉static和final的字段
                .setExclusionStrategies(new SkyGsonExclusionStrategy())
                .create();
        DayOfWeekTimeInfo info = new DayOfWeekTimeInfo(hour, minute, 0);
        for (int i = 0; i < count; i++) {
            info.setDayOfWeek(i);
            jsonArray.add(gson.toJsonTree(info, DayOfWeekTimeInfo.class));
        }
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("ShutdownPlan", jsonArray);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    /**
     * Same list serialization as setAlarmNotifyPlan, written under InfraredPlan; no per-day
     * overload is provided for this plan.
     */
    public void setInfraredPlan(List<DayOfWeekTimeInfo> infos, BasePanelCallback basePanelCallback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL) // 排除掉static和final的字段
                .setExclusionStrategies(new SkyGsonExclusionStrategy())
                .create();
        for (DayOfWeekTimeInfo info : infos) {
            jsonArray.add(gson.toJsonTree(info, DayOfWeekTimeInfo.class));
        }
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("InfraredPlan", jsonArray);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    /**
     * Same list serialization as setAlarmNotifyPlan, written under CruisePlan.
     */
    public void setCruisePlan(List<DayOfWeekTimeInfo> infos, BasePanelCallback basePanelCallback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL) // 排除掉static和final的字段
                .setExclusionStrategies(new SkyGsonExclusionStrategy())
                .create();
        for (DayOfWeekTimeInfo info : infos) {
            jsonArray.add(gson.toJsonTree(info, DayOfWeekTimeInfo.class));
        }
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("CruisePlan", jsonArray);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    /**
     * Same per-day expansion as the int form of setAlarmNotifyPlan, written under CruisePlan.
     */
    public void setCruisePlan(int hour, int minute, int count, BasePanelCallback basePanelCallback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL) // 排除掉static和final的字段
                .setExclusionStrategies(new SkyGsonExclusionStrategy())
                .create();
        DayOfWeekTimeInfo info = new DayOfWeekTimeInfo(hour, minute, 0);
        for (int i = 0; i < count; i++) {
            info.setDayOfWeek(i);
            jsonArray.add(gson.toJsonTree(info, DayOfWeekTimeInfo.class));
        }
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("CruisePlan", jsonArray);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    public void setDayNightMode(int mode, BasePanelCallback basePanelCallback) {
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("DayNightMode", mode);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    public void setCruiseMode(int mode, BasePanelCallback basePanelCallback) {
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("CruiseMode", mode);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    public void setCruiseSwitch(int enable, BasePanelCallback basePanelCallback) {
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        // The key is sent exactly as spelled here, CruisesSwitch; renaming it changes which
        // property the request writes.
        setPropertyParams.addItem("CruisesSwitch", enable);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    /**
     * x and y are sent unchanged as service arguments, and no range check is done in this method.
     */
    public void startPTZMoveToLocation(int x, int y, BasePanelCallback callback) {
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIdentifier("PTZMoveToLocation");
        params.setIotId(iotId);
        params.addArg("x", x);
        params.addArg("y", y);
        invokeService(params.toJsonString(), callback);
    }

    public void setCruisePath(List<PtzLocation> path, BasePanelCallback callback) {
        JsonArray jsonArray = new JsonArray();
        // Plain Gson is used here, so each point is serialized with the default exclusions rather
        // than the exclusion strategy used for the plans.
        Gson gson = new Gson();
        // A null or empty path still sends CruisePath, as an empty array.
        if (path != null && !path.isEmpty()) {
            for (int i = 0; i < path.size(); i++) {
                PtzLocation point = path.get(i);
                // Each point is rebuilt with its list position as the first value, so order
                // defines numbering. For example, [(10,20), (30,40)] becomes PtzLocation(0,10,20)
                // and PtzLocation(1,30,40), whatever index the input points carried.
                PtzLocation cruisePoint = new PtzLocation(i, point.getX(), point.getY());
                jsonArray.add(gson.toJsonTree(cruisePoint));
            }
        }
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("CruisePath", jsonArray);
        setProperties(setPropertyParams.toJsonString(), callback);
    }

    public void startCruise(BasePanelCallback callback) {
        InvokeServiceParams params = new InvokeServiceParams();
        // Invokes StartCruise with no arguments and passes the caller's callback through.
        params.setIdentifier("StartCruise");
        params.setIotId(iotId);
        invokeService(params.toJsonString(), callback);
    }

    public void setAlarmSoundLevel(int level, BasePanelCallback callback) {
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        setPropertyParams.addItem("AlarmSoundLevel", level);
        setProperties(setPropertyParams.toJsonString(), callback);
    }

    public void resetBindingRelationship(BasePanelCallback callback) {
        InvokeServiceParams params = new InvokeServiceParams();
        // Invokes ResetBindingRelationship with no arguments; the raw reply goes to the caller's
        // callback.
        params.setIdentifier("ResetBindingRelationship");
        params.setIotId(iotId);
        invokeService(params.toJsonString(), callback);
    }

    public void setMicVolume(int micVolume, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("MicVolume", micVolume);
        setProperties(params.toJsonString(), callback);
    }

    public void setSpeakerVolume(int volume, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("SpeakerVolume", volume);
        setProperties(params.toJsonString(), callback);
    }

    public void setTimeZone(LocalTimeZone timeZone, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        Gson gson = new Gson();
        // The LocalTimeZone object is nested as a JSON tree built by default Gson, so its field
        // names become the keys under NewTimeZone.
        params.addItem("NewTimeZone", gson.toJsonTree(timeZone));
        setProperties(params.toJsonString(), callback);
    }

    public void setWDRSwitch(int wdrSwitch, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        // The key keeps its lowercase s, WDRswitch, exactly as written.
        params.addItem("WDRswitch", wdrSwitch);
        setProperties(params.toJsonString(), callback);
    }

    public void setCruiseInterval(int cruiseInterval, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("CruiseInterval", cruiseInterval);
        setProperties(params.toJsonString(), callback);
    }

    public void setFaceFrameSwitch(int faceFrameSwitch, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("FaceFrameSwitch", faceFrameSwitch);
        setProperties(params.toJsonString(), callback);
    }

    public void setOtaStatus(int otaStatus, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("OtaStatus", otaStatus);
        setProperties(params.toJsonString(), callback);
    }

    public void invokeUploadLog(String phoneNumber, BasePanelCallback callback) {
        InvokeServiceParams serviceParams = new InvokeServiceParams();
        serviceParams.setIdentifier("UploadLog");
        serviceParams.setIotId(iotId);
        // The phone number is sent as the PhoneNumber argument exactly as given, with no check or
        // formatting here.
        serviceParams.addArg("PhoneNumber", phoneNumber);
        invokeService(serviceParams.toJsonString(), callback);
    }

    public void setPtzOperationMode(int operationMode, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("PtzOperationMode", operationMode);
        setProperties(params.toJsonString(), callback);
    }

    public void setStatusLightSwitch(int statusLightSwitch, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("StatusLightSwitch", statusLightSwitch);
        setProperties(params.toJsonString(), callback);
    }

    /**
     * @param shutDownSwitch 关机开关
     * @param callback       阿里云的回调
     */
    public void setShutdownSwitch(int shutDownSwitch, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        params.addItem("ShutdownSwitch", shutDownSwitch);
        setProperties(params.toJsonString(), callback);
    }

    /**
     * Although the callback is typed as Integer, no data is parsed from the reply. Success only
     * sets the parse flag and message, so data stays unset in every case.
     */
    public void startPtzCalibrate(int direction, final ObjectPanelCallback<Integer> panelCallback) {
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIotId(iotId);
        params.setIdentifier("PTZCalibrate");
        params.addArg("Direction", direction);
        invokeService(params.toJsonString(), new BasePanelCallback() {
            @Override
            public void deliverResult(PanelResponse response) {
                PanelResponse2<Integer> typedResponse = new PanelResponse2<>();
                typedResponse.copy(response);
                // A failure code is logged and delivered with the copied code and messages but
                // without the parse flag set.
                if (response.getCode() != PanelResponse.SUCCESS_CODE) {
                    Log.w(TAG, "startPtzCalibrate response failed. code: " + response.getCode()
                            + ", localizedMessage: " + response.getLocalizedMsg() + ", message: " + response.getMessage());
                    smartResponse(panelCallback, typedResponse);
                    return;
                }
                typedResponse.setParseDataMessage("success");
                typedResponse.setParseDataSuccess(true);
                smartResponse(panelCallback, typedResponse);
            }

            // Same delivery rule as smartResponse in queryPTZLocation: post through handler when
            // the caller asks for the main thread, otherwise call directly.
            private void smartResponse(final ObjectPanelCallback<Integer> callback, final PanelResponse2<Integer> response) {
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

            @Override
            public boolean isPostToMainThread() {
                return false;
            }
        });
    }

    /**
     * 人形识别开关
     *
     * @param value    同时写入 FaceDetectSensitivity 和 PeopleDetectSensitivity 两个属性
     * @param callback 两个属性在一次请求中设置，回调一次
     */
    public void setPeopleRecognitionSwitch(final int value, BasePanelCallback callback) {
        SetPropertyParams params = new SetPropertyParams();
        params.setIotId(iotId);
        // Both keys get the same value in one request, whereas setFaceDetectSensitivity and
        // setPeopleDetectSensitivity each write only one of them.
        params.addItem("FaceDetectSensitivity", value);
        params.addItem("PeopleDetectSensitivity", value);
        setProperties(params.toJsonString(), callback);
    }

    /**
     * 麦克风开关
     * @param micSwitch 开关值
     * @param basePanelCallback  回调
     */
    public void setMicSwitch(int micSwitch, BasePanelCallback basePanelCallback) {
        SetPropertyParams setPropertyParams = new SetPropertyParams();
        setPropertyParams.setIotId(iotId);
        // Sent under MicSwitch; the int is passed on unchanged.
        setPropertyParams.addItem("MicSwitch", micSwitch);
        setProperties(setPropertyParams.toJsonString(), basePanelCallback);
    }

    /**
     * 控制电源
     * @param isOn 电源开关
     * @param closePowerdelaytime  定时器参数 timerenable
     * @param basePanelCallback  回调
     */
    public void controlPower(int isOn,int closePowerdelaytime,BasePanelCallback basePanelCallback){
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIotId(iotId);
        params.setIdentifier("PowerControl");
        // The argument keys are the lowercase switch and timerenable, and both ints are passed
        // through unchanged.
        params.addArg("switch", isOn);
        params.addArg("timerenable", closePowerdelaytime);
        invokeService(params.toJsonString(), basePanelCallback);
    }

    /**
     *
     * @param ssid  wifi名
     * @param password  密码
     * @param basePanelCallback 回调
     */
    public void changeWiFiSSID(String ssid, String password, BasePanelCallback basePanelCallback) {
        InvokeServiceParams params = new InvokeServiceParams();
        params.setIotId(iotId);
        // Both values are sent as given, with no check here for null or empty strings.
        params.addArg("ssid",ssid);
        params.addArg("password",password);
        params.setIdentifier("ChangeWiFiSSID");
        invokeService(params.toJsonString(),basePanelCallback);
    }
}
