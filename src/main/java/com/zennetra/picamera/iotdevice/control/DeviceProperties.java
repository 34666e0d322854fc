/*
 * Builds JSON requests for one camera, identified by the inherited iotId, and sends them through
 * two inherited channels: setProperties for property writes built with PanelItemsRequest, and
 * invokeService for named service calls built with PanelRequest and an identifier. Most methods
 * pass the caller's BasePanelCallback straight through and return at once. A few wrap it to
 * post-process the reply. The query and calibrate services turn the reply into a
 * PanelObjectResponse and hand it to the caller, either through the inherited handler or directly.
 * The PTZ action methods that return boolean block the calling thread on a BlockingValue until the
 * reply arrives. The detection switches can fold an enabled copy of a cached detection config into
 * the same write, and update that cached object once the device accepts it.
 */
package com.zennetra.picamera.iotdevice.control;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.bean.IndexedPoint;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.bean.QueryWirelessQuality;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.aliprotocol.ModeDuration;
import com.zennetra.picamera.bean.aliprotocol.RebootSchedule;
import com.zennetra.picamera.data.PtzLocation;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.BlockingValue;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelItemsRequest;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.PanelRequest;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.utils.ExposeExclusionStrategy;

import java.lang.reflect.Modifier;
import java.util.List;

@DefaultProperty(asset = "predict_property/common_skyworth.json")
public class DeviceProperties extends BaseDevice2 {
    private static final String TAG = "".substring(0, 0);

    /**
     * Result listener for powerOn, which takes it through ExtendedCallback. onSuccess receives the
     * reply code, and onFailed is called for any other code that reaches powerOn's wrapper.
     */
    public interface Callback {

        void onSuccess(int nRet);

        void onFailed();
    }

    /**
     * Adds no members to Callback. In this class only powerOn takes this subtype.
     */
    public interface ExtendedCallback extends Callback {
    }

    /**
     * Both identifiers go to the base class. Each request built in this class copies iotId in, so
     * one instance addresses a single device.
     */
    public DeviceProperties(String iotId, String productKey) {
        super(iotId, productKey);
    }

    /**
     * Sends PTZActionControl with the given action type and a fixed Step of 1, then waits for the
     * reply. It returns true only when the reply is non-null and its code is SUCCESS_CODE; any
     * other code or a null reply gives false. The zoom overrides call it with action types 10 to
     * 13. Because it blocks until deliverResult signals, it must be called from a thread other
     * than the one that runs deliverResult, or the wait would never end.
     */
    private boolean runPtzAction(int actionType) {
        // Shared between this thread and the callback: the callback stores the reply and signals,
        // and this method waits on it and reads it back.
        final BlockingValue<PanelResponse> blocking = new BlockingValue<>();
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIdentifier("PTZActionControl");
        panelRequest.setIotId(iotId);

        panelRequest.putInt("ActionType", actionType);
        panelRequest.putInt("Step", 1);

        // The callback stores whatever reply it is given, success or not, and wakes the waiting
        // thread. The success check is done by the caller of await below, not here.
        invokeService(panelRequest.toJson(), new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.log(TAG, "onSuccess: " + response);
                blocking.setValue(response);
                blocking.setReady(true);
                blocking.signalAll();
            }

            @Override
            public boolean isSuccessOnly() {
                return false;
            }
        });

        // The reply may already be stored before this point, so await is skipped when a value is
        // present. Otherwise the thread waits and reads the value again after being signalled.
        PanelResponse result = blocking.getValue();
        if (result == null) {
            blocking.await();
            result = blocking.getValue();
        }
        // A reply with any other code, or no stored reply after the wait, ends in false rather
        // than an exception.
        if (result != null) {
            return result.getCode() == PanelResponse.SUCCESS_CODE;
        }
        return false;
    }

    /**
     * Like the other single-key setters in this class, this writes one integer property through
     * setProperties. The value is sent as given, with no range check here, and the callback
     * receives the raw reply.
     */
    public void setSimCardSmartSwitch(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("SimCardSmartSwitch", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * The volume goes out unchanged. Any clamping or range rule is not applied in this method.
     */
    public void setSpeakerVolume(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("SpeakerVolume", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * The value is sent as an int, not a boolean, so callers pass the device's numeric form
     * directly.
     */
    public void setStatusLightSwitch(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("StatusLightSwitch", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * 已过时
     */
    @Deprecated
    public void setStorageRecordMode(int value, BasePanelCallback callback) {
        // Writes StorageRecordMode alone. setRecordModeWithHumanDetect writes the same key and can
        // also turn on human detection in the same request.
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("StorageRecordMode", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Single integer write under VoiceDetectionSensitivity. Other sensitivities have their own
     * setters further down.
     */
    public void setVoiceDetectionSensitivity(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("VoiceDetectionSensitivity", value);
        setProperties(request.toJson(), callback);
    }

    public void setWdrSwitch(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        // The device key is spelled WDRswitch, with a lower-case s. Renaming it here changes the
        // property that is written.
        request.putInt("WDRswitch", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Writes SimCardSelected as a separate key from SimCardSmartSwitch, so the two can be changed
     * independently.
     */
    public void setSimCardSelected(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("SimCardSelected", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * dayOfWeek is a count, not a single day. The loop emits one entry per day index from 0 to
     * dayOfWeek - 1, each with the same begin and end time and the constructor's third argument
     * 0x00. For example, beginTime 480, endTime 1200 and dayOfWeek 7 yield seven entries with day
     * indexes 0 through 6. A dayOfWeek of 0 or less yields an empty array.
     */
    public void setAlarmNotifyPlan(int beginTime, int endTime, int dayOfWeek, BasePanelCallback callback) {
        JsonArray jsonArray = new JsonArray();
        // excludeFieldsWithModifiers replaces Gson's default exclusion of transient and static
        // fields. As a result, final and static fields are dropped and transient ones are kept.
        // ExposeExclusionStrategy then applies its own field rules on top.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
                .setExclusionStrategies(new ExposeExclusionStrategy()).create();
        // One object is reused for every day. toJsonTree builds a new tree from its current state
        // each time, so later setDayOfWeek calls do not change entries already added.
        DayOfWeekTimeInfo timeInfo = new DayOfWeekTimeInfo(beginTime, endTime, 0x00);
        for (int i = 0; i < dayOfWeek; i++) {
            timeInfo.setDayOfWeek(i);
            // Passing DayOfWeekTimeInfo.class makes Gson serialize by that declared type.
            jsonArray.add(gson.toJsonTree(timeInfo, DayOfWeekTimeInfo.class));
        }
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        // The whole plan goes out as one array in a single property write.
        request.putElement("AlarmNotifyPlan", jsonArray);
        setProperties(request.toJson(), callback);
    }

    /**
     * {@link PanelRequest} like:
     * <pre>
     * {@code
     * {
     *  "switch":1,
     *  "timerenable":0
     * }
     * }
     * </pre>
     */
    public void setPowerControl(int powerSwitch, int timerEnable, BasePanelCallback callback) {
        // Calls the PowerControl service with the lower-case keys switch and timerenable. powerOn
        // uses it with 1 and 0.
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIotId(iotId);
        panelRequest.setIdentifier("PowerControl");
        panelRequest.putInt("switch", powerSwitch);
        panelRequest.putInt("timerenable", timerEnable);
        invokeService(panelRequest.toJson(), callback);
    }


    /**
     * {@link PanelRequest} like:
     * <pre>
     * {
     *      "link_type": 2
     * }
     * </pre>
     * link_type 信号类型
     */
    public void queryWirelessQuality(int link_type, ObjectPanelCallback<QueryWirelessQuality> callback) {
        // The caller gets a PanelObjectResponse filled from the raw reply through copyFrom. The
        // QueryWirelessQuality payload is attached, and parseSuccess set, only when the code is
        // SUCCESS_CODE, data is present and Gson parses it. Every path still ends in one
        // notifyCallback call.
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIotId(iotId);
        panelRequest.setIdentifier("QueryWirelessQuality");
        panelRequest.putInt("link_type", link_type);

        invokeService(panelRequest.toJson(), new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                PanelObjectResponse<QueryWirelessQuality> objectPanelResponse = new PanelObjectResponse<>();
                objectPanelResponse.copyFrom(response);
                // A non-success code is logged and still delivered, with no data attached.
                if (response.getCode() != PanelResponse.SUCCESS_CODE) {
                    Log.w(TAG, "queryWirelessQuality response failed. code: " + response.getCode() +
                            ", localizedMessage: " + response.getLocalizedMsg() +
                            ", message: " + response.getMessage());
                } else {
                    JsonElement data = response.getDataElement();
                    // A missing data element is logged and delivered without parseSuccess being
                    // set here.
                    if (data == null) {
                        Log.w(TAG, "queryWirelessQuality data is not exists" );
                    } else {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        try {
                            // Gson maps the data element onto QueryWirelessQuality. A
                            // JsonSyntaxException means the element's shape did not fit the class.
                            objectPanelResponse.setData(gson.fromJson(data, QueryWirelessQuality.class));
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            Log.w(TAG, "queryWirelessQuality parse date:PTZLocation occur exception" );
                            objectPanelResponse.setParseDataMessage( "queryWirelessQuality parse date:queryWirelessQuality occur exception");
                            // On a parse error the caller is notified here and the method returns,
                            // so the success message and flag below are never set for this reply.
                            notifyCallback(callback, objectPanelResponse);
                            return;
                        }
                        objectPanelResponse.setParseDataMessage( "success");
                        objectPanelResponse.setParseSuccess(true);
                    }
                }
                notifyCallback(callback, objectPanelResponse);
            }

            @Override
            public boolean isSuccessOnly() {
                return false;
            }

            // When the caller's isParsed returns true, onResponse runs later through the outer
            // instance's handler. Otherwise it runs at once on the thread that delivered the
            // reply.
            private void notifyCallback(final ObjectPanelCallback<QueryWirelessQuality> callback,
                                        final PanelObjectResponse<QueryWirelessQuality> response) {
                if(callback.isParsed()) {
                    DeviceProperties.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } else {
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * 开启人脸检测，需要联动平台人脸检测开关
     */
    public void setFaceFrameSwitch(final int enable, final GenericValue<DetectHumanConfig> humanDetect, final BasePanelCallback callback) {
        // When enable is 1 and a cached human-detection config with a time above zero is currently
        // not enabled, an enabled copy of it is sent under HumanDetect in the same write, so both
        // settings change together. For example, enable 1 with a cached config whose enable is 0
        // sends FaceFrameSwitch 1 plus HumanDetect with enable 1. Enable 0, a null humanDetect, or
        // a time of 0 sends FaceFrameSwitch alone.
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("FaceFrameSwitch", enable);

        if(1 == enable) {
            DetectHumanConfig detectHumanConfig = null;
            // A time of zero or less is treated as having no cached value, so nothing is added.
            if(null != humanDetect && humanDetect.getTime() > 0) {
                detectHumanConfig = humanDetect.getValue();
            }

            if(null != detectHumanConfig && detectHumanConfig.getEnable() != 1) {
                // The cached object is serialized to a new tree, and only the tree gets enable 1.
                // The cached config itself is left unchanged until the device replies with
                // success.
                JsonElement jsonElement =  new Gson().toJsonTree(detectHumanConfig);
                JsonObject jsonObject = null;
                if(null != jsonElement && jsonElement.isJsonObject()) {
                    jsonObject = jsonElement.getAsJsonObject();
                    jsonObject.addProperty("enable", 1);
                }
                request.putObject("HumanDetect", jsonObject);
            }
        }

        // Wraps the caller's callback so the cached config can be updated before the caller sees
        // the reply.
        setProperties(request.toJson(), new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return callback.isPostToMainThread();
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                // Repeats the selection made before the request, reading humanDetect again at
                // reply time. The cached enable is set to 1 only after a success code, so a failed
                // write leaves the cache at its old value.
                if(PanelResponse.SUCCESS_CODE == response.getCode()) {
                    if(1 == enable) {
                        DetectHumanConfig detectHumanConfig = null;
                        if(null != humanDetect && humanDetect.getTime() > 0) {
                            detectHumanConfig = humanDetect.getValue();
                        }
                        if(null != detectHumanConfig && detectHumanConfig.getEnable() != 1) {
                            detectHumanConfig.setEnable(1);
                        }
                    }
                }
                // The caller receives the reply after any cache update, whether it succeeded or
                // not.
                callback.deliverResult(response);
            }
        });
    }

    /**
     * 联动平台开启录制同时开启人脸检测
     */
    public void setRecordModeWithHumanDetect(final int recordMode, final CameraProperties cameraProperties, final BasePanelCallback callback) {
        // Same pattern as setFaceFrameSwitch, but the human-detection config is pulled in only
        // when recordMode is 1, cameraProperties is not null and isAnyDetectEnabled is false. An
        // already enabled detection of any kind therefore keeps HumanDetect out of the request.
        // The config comes from cameraProperties.getHumanDetect() rather than from a parameter.
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("StorageRecordMode", recordMode);

        if(1 == recordMode) {
            if(null != cameraProperties && !cameraProperties.isAnyDetectEnabled()) {
                GenericValue<DetectHumanConfig> humanDetect = cameraProperties.getHumanDetect();
                DetectHumanConfig detectHumanConfig = null;
                if(null != humanDetect && humanDetect.getTime() > 0) {
                    detectHumanConfig = humanDetect.getValue();
                }

                if(null != detectHumanConfig && detectHumanConfig.getEnable() != 1) {
                    // Only the serialized copy carries enable 1. The object inside
                    // cameraProperties changes only in the success branch below.
                    JsonElement jsonElement =  new Gson().toJsonTree(detectHumanConfig);
                    JsonObject jsonObject = null;
                    if(null != jsonElement && jsonElement.isJsonObject()) {
                        jsonObject = jsonElement.getAsJsonObject();
                        jsonObject.addProperty("enable", 1);
                    }
                    request.putObject("HumanDetect", jsonObject);
                }
            }
        }

        setProperties(request.toJson(), new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return callback.isPostToMainThread();
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                if(PanelResponse.SUCCESS_CODE == response.getCode()) {
                    if(1 == recordMode) {
                        // The reply-time check reads cameraProperties again. A change to it while
                        // the request is in flight can therefore change whether the cached config
                        // gets updated.
                        if(null != cameraProperties && !cameraProperties.isAnyDetectEnabled()) {
                            GenericValue<DetectHumanConfig> humanDetect = cameraProperties.getHumanDetect();
                            DetectHumanConfig detectHumanConfig = null;
                            if(null != humanDetect && humanDetect.getTime() > 0) {
                                detectHumanConfig = humanDetect.getValue();
                            }

                            if(null != detectHumanConfig && detectHumanConfig.getEnable() != 1) {
                                detectHumanConfig.setEnable(1);
                            }
                        }
                    }
                }
                // The caller always receives the reply once the cache step has run.
                callback.deliverResult(response);
            }
        });
    }


    /**
     * The array is sent as given under Video. Its contents are built entirely by the caller.
     */
    public void setVideoSettings(JsonArray videoSetting, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("Video", videoSetting);
        setProperties(request.toJson(), callback);
    }

    /**
     * The element is passed through unchanged under GuardPosition. setCruisePathWithGuard can send
     * it together with a path.
     */
    public void setGuardPosition(JsonElement guardPosition, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("GuardPosition", guardPosition);
        setProperties(request.toJson(), callback);
    }

    /**
     * The caller's object is sent under Light without any changes or checks.
     */
    public void setLightSettings(JsonObject lightSettings, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putObject("Light", lightSettings);
        setProperties(request.toJson(), callback);
    }

    /**
     * Copies three fields of the LocalTimeZone into a NewTimeZone object with the keys Id, name
     * and offset. A null timeZone throws NullPointerException before anything is sent.
     */
    public void setTimeZone(LocalTimeZone timeZone, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Id", timeZone.getId());
        jsonObject.addProperty("name", timeZone.getName());
        jsonObject.addProperty("offset", timeZone.getOffset());
        request.putObject("NewTimeZone", jsonObject);
        setProperties(request.toJson(), callback);
    }

    /**
     * Serializes the whole RebootSchedule with the same modifier and exclusion settings as the
     * plan arrays, and sends it as one element.
     */
    public void setRebootPlan(RebootSchedule rebootSchedule, BasePanelCallback callback) {
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
                .setExclusionStrategies(new ExposeExclusionStrategy()).create();
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("RebootPlan", gson.toJsonTree(rebootSchedule));
        setProperties(request.toJson(), callback);
    }

    /**
     * Uses a default Gson, so ExposeExclusionStrategy is not applied here, and transient and
     * static fields are skipped as Gson does by default.
     */
    public void setSmartWhiteLight(ModeDuration modeDuration, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("SmartWhiteLight", new Gson().toJsonTree(modeDuration));
        setProperties(request.toJson(), callback);
    }

    /**
     * Turns off FaceFrameSwitch and MovingObjectTracking in one write. HumanDetect and any cached
     * copy of it are left as they are.
     */
    public void disableHumanDetection(BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("FaceFrameSwitch", 0);
        request.putInt("MovingObjectTracking", 0);
        setProperties(request.toJson(), callback);
    }

    /**
     * Same reply handling as queryWirelessQuality, with the data parsed into PtzLocation. The
     * service takes no arguments besides the device id.
     */
    public void queryPtzLocation(ObjectPanelCallback<PtzLocation> callback) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIotId(iotId);
        panelRequest.setIdentifier("QueryPTZLocation");
        invokeService(panelRequest.toJson(), new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                PanelObjectResponse<PtzLocation> objectPanelResponse = new PanelObjectResponse<>();
                objectPanelResponse.copyFrom(response);
                if (response.getCode() != PanelResponse.SUCCESS_CODE) {
                    Log.w(TAG, "queryPTZLocation response failed. code: " + response.getCode() +
                            ", localizedMessage: " + response.getLocalizedMsg() +
                            ", message: " + response.getMessage());
                } else {
                    JsonElement data = response.getDataElement();
                    if (data == null) {
                        Log.w(TAG, "queryPTZLocation data is not exists" );
                    } else {
                        // The serializeNulls setting only matters when writing JSON, not when
                        // parsing it.
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        try {
                            objectPanelResponse.setData(gson.fromJson(data, PtzLocation.class));
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            Log.w(TAG, "queryPTZLocation parse date:PTZLocation occur exception" );
                            objectPanelResponse.setParseDataMessage( "queryPTZLocation parse date:PTZLocation occur exception");
                            // After a parse failure the caller is notified once here, and the
                            // return stops the success marking below.
                            notifyCallback(callback, objectPanelResponse);
                            return;
                        }
                        objectPanelResponse.setParseDataMessage( "success");
                        objectPanelResponse.setParseSuccess(true);
                    }
                }
                notifyCallback(callback, objectPanelResponse);
            }

            @Override
            public boolean isSuccessOnly() {
                return false;
            }

            // Delivery follows the same rule as in queryWirelessQuality: posted through handler
            // when isParsed is true, and called directly otherwise.
            private void notifyCallback(final ObjectPanelCallback<PtzLocation> callback,
                                        final PanelObjectResponse<PtzLocation> response) {
                if(callback.isParsed()) {
                    DeviceProperties.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } else {
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * Sets this device's iotId on the caller's request object itself, overwriting any id it held,
     * and then sends it. The caller's object keeps that id afterwards.
     */
    public void sendPropertyRequest(PanelItemsRequest panelItemsRequest, BasePanelCallback callback) {
        panelItemsRequest.setIotId(iotId);
        setProperties(panelItemsRequest.toJson(), callback);
    }

    /**
     * Calls ChangeWiFiSSID with the new ssid and password as string values. The reply goes
     * straight to the caller.
     */
    public void changeWifi(String ssid, String pwd, BasePanelCallback callback) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIotId(iotId);
        panelRequest.putString("ssid", ssid);
        panelRequest.putString("password", pwd);
        panelRequest.setIdentifier("ChangeWiFiSSID");
        invokeService(panelRequest.toJson(), callback);
    }

    /**
     * Sends the cruise path and the guard position in one property write. Points are numbered by
     * list order: for locations A and B, the array holds IndexedPoint(0, A.x, A.y) and then
     * IndexedPoint(1, B.x, B.y). A null or empty list sends an empty CruisePath array, and
     * guardPosition is still included.
     */
    public void setCruisePathWithGuard(List<PtzLocation> locations, JsonElement guardPosition, BasePanelCallback callback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new Gson();
        if (locations != null && !locations.isEmpty()) {
            for (int i = 0; i < locations.size(); i++) {
                PtzLocation location = locations.get(i);
                // Only x and y are taken from each PtzLocation. A null element in the list throws
                // NullPointerException.
                jsonArray.add(gson.toJsonTree(new IndexedPoint(i, location.getX(), location.getY())));
            }
        }
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("CruisePath", jsonArray);
        request.putElement("GuardPosition", guardPosition);
        setProperties(request.toJson(), callback);
    }

    public void setAlarmNotifyPlanList(@NonNull List<DayOfWeekTimeInfo> alarmNotifyPlanList, BasePanelCallback callback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
                .setExclusionStrategies(new ExposeExclusionStrategy()).create();
        for (DayOfWeekTimeInfo dayOfWeekTimeInfo : alarmNotifyPlanList) {
            jsonArray.add(gson.toJsonTree(dayOfWeekTimeInfo, DayOfWeekTimeInfo.class));
        }
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("AlarmNotifyPlan", jsonArray);
        setProperties(request.toJson(), callback);
    }

    public void setAlarmSwitch(boolean enable, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        // The boolean is mapped to 1 for true and 0 for false before it is sent.
        request.putInt("AlarmSwitch", enable ? 1 : 0);
        setProperties(request.toJson(), callback);
    }

    /**
     * Marks the call as async, sends the action with the caller's step, and returns true as soon
     * as invokeService has been called. The reply goes to a callback that does nothing with it, so
     * the return value does not reflect the device's answer.
     */
    public boolean runPtzActionAsync(int actionType, int step) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIdentifier("PTZActionControl");
        panelRequest.setIotId(iotId);
        panelRequest.setCallType("async");

        panelRequest.putInt("ActionType", actionType);
        panelRequest.putInt("Step", step);
        invokeService(panelRequest.toJson(), new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {

            }

            @Override
            public boolean isSuccessOnly() {
                return false;
            }
        });
        return true;
    }

    /**
     * Builds the same per-day array as setAlarmNotifyPlan, under CruisePlan: dayOfWeek entries
     * numbered from 0, all sharing beginTime and endTime.
     */
    public void setCruisePlan(int beginTime, int endTime, int dayOfWeek, BasePanelCallback callback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
                .setExclusionStrategies(new ExposeExclusionStrategy()).create();
        DayOfWeekTimeInfo timeInfo = new DayOfWeekTimeInfo(beginTime, endTime, 0x00);
        for (int i = 0; i < dayOfWeek; i++) {
            timeInfo.setDayOfWeek(i);
            jsonArray.add(gson.toJsonTree(timeInfo, DayOfWeekTimeInfo.class));
        }
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("CruisePlan", jsonArray);
        setProperties(request.toJson(), callback);
    }

    /**
     * Sends absolute x and y to PTZMoveToLocation and returns without waiting, unlike the blocking
     * PTZ action methods.
     */
    public void movePtzToLocation(int posX, int posY, BasePanelCallback callback) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIdentifier("PTZMoveToLocation");
        panelRequest.setIotId(iotId);
        panelRequest.putInt("x", posX);
        panelRequest.putInt("y", posY);
        invokeService(panelRequest.toJson(), callback);
    }

    /**
     * Sends the direction to PTZCalibrate and turns the reply into a PanelObjectResponse<Integer>.
     * No payload is read, so data stays unset even on success. A success code only sets the
     * message and parseSuccess.
     */
    public void calibratePtz(int direction, final ObjectPanelCallback<Integer> callback) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIotId(iotId);
        panelRequest.setIdentifier("PTZCalibrate");
        panelRequest.putInt("Direction", direction);

        invokeService(panelRequest.toJson(), new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                PanelObjectResponse<Integer> objectPanelResponse = new PanelObjectResponse<>();
                objectPanelResponse.copyFrom(response);
                if (response.getCode() != PanelResponse.SUCCESS_CODE) {
                    Log.w(TAG, "startPtzCalibrate response failed. code: " + response.getCode() +
                            ", localizedMessage: " + response.getLocalizedMsg() +
                            ", message: " + response.getMessage());
                } else {
                    objectPanelResponse.setParseDataMessage( "success");
                    objectPanelResponse.setParseSuccess(true);
                }
                // Failed and successful replies both reach the caller through this one call.
                notifyCallback(callback, objectPanelResponse);
            }

            @Override
            public boolean isSuccessOnly() {
                return false;
            }

            // Posted through handler when isParsed is true, and delivered on the reply thread
            // otherwise.
            private void notifyCallback(final ObjectPanelCallback<Integer> callback,
                                        final PanelObjectResponse<Integer> response) {
                if(callback.isParsed()) {
                    DeviceProperties.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                } else {
                    callback.onResponse(response);
                }
            }
        });
    }

    /**
     * 开启移动物体跟踪， 需要联动小平台的人脸检测开启
     */
    public void setMovingObjectTracking(final int enable, final GenericValue<DetectHumanConfig> humanDetect, final BasePanelCallback callback) {
        // Follows the setFaceFrameSwitch pattern under the MovingObjectTracking key. With enable
        // 1, a cached human-detection config whose time is above zero and whose enable is not 1 is
        // sent enabled under HumanDetect. It is marked enabled locally once the write succeeds.
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("MovingObjectTracking", enable);

        if(1 == enable) {
            DetectHumanConfig detectHumanConfig = null;
            if(null != humanDetect && humanDetect.getTime() > 0) {
                detectHumanConfig = humanDetect.getValue();
            }

            if(null != detectHumanConfig && detectHumanConfig.getEnable() != 1) {
                // The tree copy carries enable 1. If serialization does not give a JSON object,
                // putObject receives null.
                JsonElement jsonElement =  new Gson().toJsonTree(detectHumanConfig);
                JsonObject jsonObject = null;
                if(null != jsonElement && jsonElement.isJsonObject()) {
                    jsonObject = jsonElement.getAsJsonObject();
                    jsonObject.addProperty("enable", 1);
                }
                request.putObject("HumanDetect", jsonObject);
            }
        }

        // The wrapper updates the cache first and then forwards the reply unchanged.
        setProperties(request.toJson(), new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return callback.isPostToMainThread();
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                if(PanelResponse.SUCCESS_CODE == response.getCode()) {
                    if(1 == enable) {
                        DetectHumanConfig detectHumanConfig = null;
                        if(null != humanDetect && humanDetect.getTime() > 0) {
                            detectHumanConfig = humanDetect.getValue();
                        }
                        if(null != detectHumanConfig && detectHumanConfig.getEnable() != 1) {
                            //keep the locally cached human detection config in sync
                            detectHumanConfig.setEnable(1);
                        }
                    }

                }
                callback.deliverResult(response);
            }
        });
    }

    /**
     * The caller's object is sent under Image as is.
     */
    public void setImageSettings(JsonObject imageSetting, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putObject("Image", imageSetting);
        setProperties(request.toJson(), callback);
    }

    /**
     * Calls FormatStorageMedium with no arguments. No check is made in this method before the
     * request is sent.
     */
    public void formatStorageMedium(BasePanelCallback callback) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIdentifier("FormatStorageMedium");
        panelRequest.setIotId(iotId);
        invokeService(panelRequest.toJson(), callback);
    }

    /**
     * Uses the same point numbering as setCruisePathWithGuard, but without a GuardPosition key.
     * For example, three locations give indexes 0, 1 and 2.
     */
    public void setCruisePath(List<PtzLocation> locations, BasePanelCallback callback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new Gson();
        if (locations != null && !locations.isEmpty()) {
            for (int i = 0; i < locations.size(); i++) {
                PtzLocation location = locations.get(i);
                jsonArray.add(gson.toJsonTree(new IndexedPoint(i, location.getX(), location.getY())));
            }
        }
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("CruisePath", jsonArray);
        setProperties(request.toJson(), callback);
    }

    /**
     * Blocks like runPtzAction but calls StartPTZAction with a Speed instead of a Step. It returns
     * true only for a non-null reply whose code is SUCCESS_CODE.
     */
    public boolean startPtzAction(int actionType, int speed) {
        final BlockingValue<PanelResponse> blocking = new BlockingValue<>();
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIdentifier("StartPTZAction");
        panelRequest.setIotId(iotId);

        panelRequest.putInt("ActionType", actionType);
        panelRequest.putInt("Speed", speed);

        invokeService(panelRequest.toJson(), new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.log(TAG, "onSuccess: " + response);
                blocking.setValue(response);
                blocking.setReady(true);
                blocking.signalAll();
            }

            @Override
            public boolean isSuccessOnly() {
                return false;
            }
        });

        // A reply stored before this line skips the wait. Otherwise the thread waits for the
        // callback's signal.
        PanelResponse result = blocking.getValue();
        if (result == null) {
            blocking.await();
            result = blocking.getValue();
        }
        return result != null && result.getCode() == PanelResponse.SUCCESS_CODE;
    }

    /**
     * Builds the per-day array as setAlarmNotifyPlan does, under ShutdownPlan. dayOfWeek 3 gives
     * day indexes 0, 1 and 2 with the same times.
     */
    public void setShutdownPlan(int beginTime, int endTime, int dayOfWeek, BasePanelCallback callback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
                .setExclusionStrategies(new ExposeExclusionStrategy()).create();
        DayOfWeekTimeInfo timeInfo = new DayOfWeekTimeInfo(beginTime, endTime, 0x00);
        for (int i = 0; i < dayOfWeek; i++) {
            timeInfo.setDayOfWeek(i);
            jsonArray.add(gson.toJsonTree(timeInfo, DayOfWeekTimeInfo.class));
        }
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("ShutdownPlan", jsonArray);
        setProperties(request.toJson(), callback);
    }

    /**
     * Calls ActivateAlarm with the caller's AlarmMode value as given.
     */
    public void activateAlarm(int mode, BasePanelCallback callback) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIotId(iotId);
        panelRequest.putInt("AlarmMode", mode);
        panelRequest.setIdentifier("ActivateAlarm");
        invokeService(panelRequest.toJson(), callback);
    }

    /**
     * Same pattern for pets: with enable 1, the PetDetect key carries an enabled copy of the
     * cached DetectPetConfig when its time is above zero and its enable is not 1. The cached
     * object is set enabled only after a success reply.
     */
    public void setPetTrackingSwitch(final int enable, final GenericValue<DetectPetConfig> petDetect, final BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("PetTrackingSwitch", enable);

        if(1 == enable) {
            DetectPetConfig petDetectConfig = null;
            if(null != petDetect && petDetect.getTime() > 0) {
                petDetectConfig = petDetect.getValue();
            }

            if(null != petDetectConfig && petDetectConfig.getEnable() != 1) {
                JsonElement jsonElement =  new Gson().toJsonTree(petDetectConfig);
                JsonObject jsonObject = null;
                if(null != jsonElement && jsonElement.isJsonObject()) {
                    jsonObject = jsonElement.getAsJsonObject();
                    jsonObject.addProperty("enable", 1);
                }
                request.putObject("PetDetect", jsonObject);
            }
        }

        // The caller's callback is wrapped so the cache step runs before it sees the reply.
        setProperties(request.toJson(), new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return callback.isPostToMainThread();
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                if(PanelResponse.SUCCESS_CODE == response.getCode()) {
                    if(1 == enable) {
                        DetectPetConfig petDetectConfig = null;
                        if(null != petDetect && petDetect.getTime() > 0) {
                            petDetectConfig = petDetect.getValue();
                        }
                        if(null != petDetectConfig && petDetectConfig.getEnable() != 1) {
                            //keep the locally cached pet detection config in sync
                            petDetectConfig.setEnable(1);
                        }
                    }

                }
                callback.deliverResult(response);
            }
        });
    }

    /**
     * Calls ResetBindingRelationship with no arguments besides the device id.
     */
    public void resetBinding(BasePanelCallback callback) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIdentifier("ResetBindingRelationship");
        panelRequest.setIotId(iotId);
        invokeService(panelRequest.toJson(), callback);
    }

    /**
     * Per-day entries are serialized as given under CruisePlan. This replaces the uniform-time
     * form of setCruisePlan with one entry per list element.
     */
    public void setCruisePlanList(@NonNull List<DayOfWeekTimeInfo> cruisePlanList, BasePanelCallback callback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
                .setExclusionStrategies(new ExposeExclusionStrategy()).create();
        for (DayOfWeekTimeInfo dayOfWeekTimeInfo : cruisePlanList) {
            jsonArray.add(gson.toJsonTree(dayOfWeekTimeInfo, DayOfWeekTimeInfo.class));
        }
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("CruisePlan", jsonArray);
        setProperties(request.toJson(), callback);
    }

    /**
     * Base-class hook. This override returns a new CameraProperties on each call.
     */
    @Override
    protected BasePropertyValue createProtocol() {
        return new CameraProperties();
    }

    /**
     * Single integer write under AlarmSoundLevel, sent as given.
     */
    public void setAlarmSoundLevel(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("AlarmSoundLevel", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Same pattern under the VehicleDetect key. The vehicle config is typed DetectPetConfig, so it
     * uses the same getEnable and setEnable calls as pet tracking.
     */
    public void setVehicleTrackingSwitch(final int enable, final GenericValue<DetectPetConfig> vehicleDetect, final BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("VehicleTrackingSwitch", enable);

        if(1 == enable) {
            DetectPetConfig detectPetConfig = null;
            if(null != vehicleDetect && vehicleDetect.getTime() > 0) {
                detectPetConfig = vehicleDetect.getValue();
            }

            if(null != detectPetConfig && detectPetConfig.getEnable() != 1) {
                JsonElement jsonElement =  new Gson().toJsonTree(detectPetConfig);
                JsonObject jsonObject = null;
                if(null != jsonElement && jsonElement.isJsonObject()) {
                    jsonObject = jsonElement.getAsJsonObject();
                    jsonObject.addProperty("enable", 1);
                }
                request.putObject("VehicleDetect", jsonObject);
            }
        }

        setProperties(request.toJson(), new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return callback.isPostToMainThread();
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                // Only a success code, with enable 1 and a cached config that is not enabled,
                // changes the cached object.
                if(PanelResponse.SUCCESS_CODE == response.getCode()) {
                    if(1 == enable) {
                        DetectPetConfig detectPetConfig = null;
                        if(null != vehicleDetect && vehicleDetect.getTime() > 0) {
                            detectPetConfig = vehicleDetect.getValue();
                        }
                        if(null != detectPetConfig && detectPetConfig.getEnable() != 1) {
                            //update vehicle detection config
                            detectPetConfig.setEnable(1);
                        }
                    }
                }
                callback.deliverResult(response);
            }
        });
    }

    /**
     * Calls the Reset service with no arguments. The reply goes to the caller unchanged.
     */
    public void resetDevice(BasePanelCallback callback) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIdentifier("Reset");
        panelRequest.setIotId(iotId);
        invokeService(panelRequest.toJson(), callback);
    }

    /**
     * The identifier and key are spelled SetCustomedVoice and customedvoice. Renaming either
     * changes what is sent.
     */
    public void setCustomVoice(String customVoice, BasePanelCallback callback) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIdentifier("SetCustomedVoice");
        panelRequest.setIotId(iotId);
        panelRequest.putString("customedvoice", customVoice);
        invokeService(panelRequest.toJson(), callback);
    }

    /**
     * A null list throws NullPointerException in the loop, and an empty list sends an empty
     * InfraredPlan array.
     */
    public void setInfraredPlan(List<DayOfWeekTimeInfo> infraredPlanList, BasePanelCallback callback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
                .setExclusionStrategies(new ExposeExclusionStrategy()).create();
        for (DayOfWeekTimeInfo dayOfWeekTimeInfo : infraredPlanList) {
            jsonArray.add(gson.toJsonTree(dayOfWeekTimeInfo, DayOfWeekTimeInfo.class));
        }
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("InfraredPlan", jsonArray);
        setProperties(request.toJson(), callback);
    }

    /**
     * Single integer write under AudioIn. AudioOut has its own setter.
     */
    public void setAudioIn(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("AudioIn", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Calls StartCruise with no arguments. The path and plan are set through the cruise setters.
     */
    public void startCruise(BasePanelCallback callback) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIdentifier("StartCruise");
        panelRequest.setIotId(iotId);
        invokeService(panelRequest.toJson(), callback);
    }

    /**
     * Each entry of the list is serialized as given and sent under NightModePlan.
     */
    public void setNightModePlan(List<DayOfWeekTimeInfo> blackScreenPlanList, BasePanelCallback callback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
                .setExclusionStrategies(new ExposeExclusionStrategy()).create();
        for (DayOfWeekTimeInfo dayOfWeekTimeInfo : blackScreenPlanList) {
            jsonArray.add(gson.toJsonTree(dayOfWeekTimeInfo, DayOfWeekTimeInfo.class));
        }
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("NightModePlan", jsonArray);
        setProperties(request.toJson(), callback);
    }

    /**
     * Single integer write under AudioOut.
     */
    public void setAudioOut(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("AudioOut", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Calls StartIpcVoiceCall with no arguments. stopIpcVoiceCall sends the matching stop
     * identifier.
     */
    public void startIpcVoiceCall(BasePanelCallback callback) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIotId(iotId);
        panelRequest.setIdentifier("StartIpcVoiceCall");
        invokeService(panelRequest.toJson(), callback);
    }

    /**
     * Writes the same ShutdownPlan key as setShutdownPlan, but takes one entry per list element
     * instead of a day count.
     */
    public void setShutdownPlanList(List<DayOfWeekTimeInfo> shutdownPlanList, BasePanelCallback callback) {
        JsonArray jsonArray = new JsonArray();
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.STATIC)
                .setExclusionStrategies(new ExposeExclusionStrategy()).create();
        for (DayOfWeekTimeInfo dayOfWeekTimeInfo : shutdownPlanList) {
            jsonArray.add(gson.toJsonTree(dayOfWeekTimeInfo, DayOfWeekTimeInfo.class));
        }
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putElement("ShutdownPlan", jsonArray);
        setProperties(request.toJson(), callback);
    }

    /**
     * The interval is sent as an int, with no unit conversion here.
     */
    public void setCruiseInterval(int cruiseInterval, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("CruiseInterval", cruiseInterval);
        setProperties(request.toJson(), callback);
    }

    /**
     * Calls StopIpcVoiceCall with no arguments.
     */
    public void stopIpcVoiceCall(BasePanelCallback callback) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIotId(iotId);
        panelRequest.setIdentifier("StopIpcVoiceCall");
        invokeService(panelRequest.toJson(), callback);
    }

    public void setCruiseMode(int cruiseMode, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("CruiseMode", cruiseMode);
        setProperties(request.toJson(), callback);
    }

    /**
     * The key is CruisesSwitch, with an s after Cruise.
     */
    public void setCruisesSwitch(int cruisesSwitch, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("CruisesSwitch", cruisesSwitch);
        setProperties(request.toJson(), callback);
    }

    public void setDayNightMode(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("DayNightMode", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Blocking override that sends action type 10 through runPtzAction and returns its success.
     * Being final, subclasses cannot change this mapping.
     */
    @Override
    public final boolean zoomDoublingIn() {
        return runPtzAction(10);
    }

    public void setFaceDetectSensitivity(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("FaceDetectSensitivity", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Sends action type 11 through runPtzAction and blocks until the reply arrives.
     */
    @Override
    public final boolean zoomDoublingOut() {
        return runPtzAction(11);
    }

    /**
     * Writes FaceFrameSwitch alone, without the human-detection linkage of setFaceFrameSwitch.
     */
    @Deprecated
    public void setFaceFrameSwitchLegacy(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("FaceFrameSwitch", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * The stop goes to the general StopPTZAction service rather than to an action type through
     * runPtzAction.
     */
    @Override
    public final boolean zoomDoublingStop() {
        return stopPtzAction();
    }

    /**
     * The key is ImageFlipState, not the method's name.
     */
    public void setImageFlip(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("ImageFlipState", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Sends action type 12 through runPtzAction and blocks until the reply arrives.
     */
    @Override
    public final boolean zoomFocalIn() {
        return runPtzAction(12);
    }

    public void setInfantCryDetectSensitivity(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("InfantCryDetectSensitivity", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Sends action type 13 through runPtzAction and blocks until the reply arrives.
     */
    @Override
    public final boolean zoomFocalOut() {
        return runPtzAction(13);
    }

    public void setLensCover(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("LensCover", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Shares stopPtzAction with zoomDoublingStop, so both stops send the same request.
     */
    @Override
    public final boolean zoomFocalStop() {
        return stopPtzAction();
    }

    public void setMicSwitch(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("MicSwitch", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Calls StopPTZAction with no arguments and waits on a BlockingValue the same way runPtzAction
     * does. It returns true only for a non-null reply with SUCCESS_CODE.
     */
    public boolean stopPtzAction() {
        final BlockingValue<PanelResponse> blocking = new BlockingValue<>();
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIdentifier("StopPTZAction");
        panelRequest.setIotId(iotId);

        invokeService(panelRequest.toJson(), new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.log(TAG, "onSuccess: " + response);
                blocking.setValue(response);
                blocking.setReady(true);
                blocking.signalAll();
            }

            @Override
            public boolean isSuccessOnly() {
                return false;
            }
        });

        // A reply stored before this check skips the wait. Otherwise the thread waits until the
        // callback signals.
        PanelResponse result = blocking.getValue();
        if (result == null) {
            blocking.await();
            result = blocking.getValue();
        }
        return result != null && result.getCode() == PanelResponse.SUCCESS_CODE;
    }

    public void setMicVolume(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("MicVolume", value);
        setProperties(request.toJson(), callback);
    }

    public void setMonitoringMode(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("MonitoringMode", value);
        setProperties(request.toJson(), callback);
    }

    public void setMotionDetectSensitivity(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("MotionDetectSensitivity", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Writes MovingObjectTracking alone, without the HumanDetect linkage of
     * setMovingObjectTracking.
     */
    @Deprecated
    public void setMovingObjectTrackingLegacy(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("MovingObjectTracking", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Writes OtaStatus as a plain integer property.
     */
    public void setOtaStatus(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("OtaStatus", value);
        setProperties(request.toJson(), callback);
    }

    public void setPeopleDetectSensitivity(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("PeopleDetectSensitivity", value);
        setProperties(request.toJson(), callback);
    }

    /**
     * Writes one value to both FaceDetectSensitivity and PeopleDetectSensitivity in a single
     * request, so the two stay equal. For value 2, both keys get 2.
     */
    public void setFaceAndPeopleSensitivity(int value, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("FaceDetectSensitivity", value);
        request.putInt("PeopleDetectSensitivity", value);
        setProperties(request.toJson(), callback);
    }

    public void setVoiceCallRingtone(int ringtone, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("VoiceCallRingtone", ringtone);
        setProperties(request.toJson(), callback);
    }

    public void setPtzOperationMode(int ptzOperationMode, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("PtzOperationMode", ptzOperationMode);
        setProperties(request.toJson(), callback);
    }

    /**
     * Writes ShutdownSwitch separately from the ShutdownPlan arrays.
     */
    public void setShutdownSwitch(int shutdownSwitch, BasePanelCallback callback) {
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(iotId);
        request.putInt("ShutdownSwitch", shutdownSwitch);
        setProperties(request.toJson(), callback);
    }

    // Other names the screens use for operations of the base class.

    public boolean reboot() {
        // Delegates to the inherited requestReboot and returns its result.
        return requestReboot();
    }

    public BasePropertyValue queryPropertyValue() {
        // queryPropertyValue, queryProperties and getProperties all return fetchProperties(), so
        // they behave the same.
        return fetchProperties();
    }

    public BasePropertyValue queryProperties() {
        return fetchProperties();
    }

    public BasePropertyValue getProperties() {
        return fetchProperties();
    }

    /**
     * Switches the camera on; the callback gets the reply code, or onFailed.
     */
    public void powerOn(final ExtendedCallback callback) {
        // Sends switch 1 with timerenable 0. A success code goes to onSuccess, which therefore
        // always receives SUCCESS_CODE; any other code that reaches this wrapper goes to onFailed.
        setPowerControl(1, 0, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                if (response.getCode() == PanelResponse.SUCCESS_CODE) {
                    callback.onSuccess(response.getCode());
                } else {
                    callback.onFailed();
                }
            }
        });
    }
}
