/*
 * Turns detection, alarm-plan and fill-light settings into property-set requests for one camera,
 * addressed by the inherited iotId. Each public setter builds a new PanelItemsRequest, stamps it
 * with iotId, serializes the given beans with Gson into named JSON elements, and passes the JSON
 * and the caller's callback to the inherited setProperties. The two-argument overloads pass a null
 * voice, so only the detection object is sent. Some setters add extra switch properties when a
 * config is disabled, so one request can change several device properties at once.
 */
package com.zennetra.picamera.iotdevice.control;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennetra.picamera.bean.DeviceLightConfig;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.bean.IntrusionDetectConfig;
import com.zennetra.picamera.bean.ModeSetting;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.aliprotocol.HumanDetectVoice;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelItemsRequest;
import com.zennetra.picamera.utils.ExposeExclusionStrategy;
import com.sky.clientcommon.Logger;

import java.lang.reflect.Modifier;
import java.util.List;

/**
 * 设置设备的各类检测配置：
 * HumanDetect:人形检测
 * MotionDetect:移动侦测
 * PetDetect:宠物检测
 * OcclusionDetect:遮挡检测
 * VGRectDetect:区域入侵
 * VGLineDetect:虚拟警戒线
 */

public class DetectConfigSender extends DeviceProperties {
    /**
     * 该类对应的产品Key。
     */
    public static final String PRODUCT_KEY="a1gus03X0ok";
    private static final String LOG_TAG="l";



    /**
     * Both arguments go straight to DeviceProperties; the setters below read the inherited iotId
     * field to address every request.
     */
    public DetectConfigSender(String productKey, String iotId) {
        super(productKey, iotId);
    }
    /**
     * Overrides the base hook so this sender uses CameraProperties as its property protocol
     * object.
     */
    @Override protected BasePropertyValue createProtocol() {
        return new CameraProperties();
    }

    /**
     * Sends a weekly alarm schedule for one detection kind, with type choosing the property name:
     * 0 MotionDetectPlan, 1 HumanDetectPlan, 2 VGRectDetectPlan, 3 VGLineDetectPlan, 4
     * OcclusionDetectPlan. For example, type 2 with two DayOfWeekTimeInfo entries sends
     * VGRectDetectPlan as a two-element JSON array. Any other type is only logged, and the method
     * returns without sending anything or calling the callback. planList must be non-null, and an
     * empty list sends an empty array.
     */
    public void setAlarmNotifyPlan(int type, List<DayOfWeekTimeInfo> planList,
            BasePanelCallback BasePanelCallback) {
        JsonArray alarmNotify = new JsonArray();
        // Static and final fields are dropped from each plan entry, and ExposeExclusionStrategy
        // filters fields further. This builder is used only for the plan entries.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
                .setExclusionStrategies(new ExposeExclusionStrategy())
                .create();
        // Entries are serialized in list order, so the array keeps the caller's order.
        for (DayOfWeekTimeInfo story : planList) {
            alarmNotify.add(gson.toJsonTree(story, DayOfWeekTimeInfo.class));
        }
        String classType;
        switch (type) {
            case 0:
                classType="MotionDetectPlan";
                break;
            case 1:
                classType="HumanDetectPlan";
                break;
            case 2:
                classType="VGRectDetectPlan";
                break;
            case 3:
                classType="VGLineDetectPlan";
                break;
            case 4:
                classType="OcclusionDetectPlan";
                break;
            default:
                Logger.debug(LOG_TAG, "setAlarmNotifyPlan: unHandle alarmType:"+type);
                return;
        }
        PanelItemsRequest panelItems=new PanelItemsRequest();
        panelItems.setIotId(iotId);
        // The plan array is the only property placed in this request.
        panelItems.putElement(classType, alarmNotify);
        setProperties(panelItems.toJson(), BasePanelCallback);
    }

    /**
     * Sends the human-detection config and, when voice is non-null, its voice alarm in one
     * request. humanConfig must be non-null because getEnable() is read on it.
     */
    public void setDetectHumanConfig(DetectHumanConfig humanConfig, HumanDetectVoice voice, BasePanelCallback callback) {
        PanelItemsRequest panelItems=new PanelItemsRequest();
        panelItems.setIotId(iotId);

        Gson gson=new Gson();
        JsonElement element=gson.toJsonTree(humanConfig);
        // When human detection is disabled (enable 0), FaceFrameSwitch and MovingObjectTracking
        // are also set to 0, so one request turns all three off together.
        if (humanConfig.getEnable()==0) {
            panelItems.putInt("FaceFrameSwitch", 0);
            panelItems.putInt("MovingObjectTracking", 0);
        }

        // The serialized config's drag field is removed, so it is never sent. A tree that is not
        // an object is sent unchanged.
        if(element.isJsonObject()) {
            JsonObject jsonObject=element.getAsJsonObject();
            jsonObject.remove("drag");
            panelItems.putObject("HumanDetect", jsonObject);
        } else {
            panelItems.putElement("HumanDetect", element);
        }

        Logger.info(LOG_TAG, "setDetectHumanConfig:"+voice);
        //语音报警可以不设置。
        if(voice!=null) panelItems.putElement("HumanDetectVoice", gson.toJsonTree(voice));

        setProperties(panelItems.toJson(), callback);
    }

    /**
     * Sends only the human-detection config, with no voice entry.
     */
    public void setDetectHumanConfig(DetectHumanConfig humanBean, BasePanelCallback BasePanelCallback) {
        setDetectHumanConfig(humanBean, null, BasePanelCallback);
    }

    /**
     * Follows the same pattern without any disable side effects: MotionDetect plus an optional
     * MotionDetectVoice.
     */
    public void setDetectMotionConfig(DetectMotionConfig motionConfig, HumanDetectVoice voice, BasePanelCallback callback) {
        PanelItemsRequest panelItems=new PanelItemsRequest();
        panelItems.setIotId(iotId);
        Gson gson=new Gson();
        panelItems.putElement("MotionDetect", gson.toJsonTree(motionConfig));
        //语音报警可以不设置。
        if(voice!=null) panelItems.putElement("MotionDetectVoice", gson.toJsonTree(voice));
        setProperties(panelItems.toJson(), callback);
    }

    public void setDetectMotionConfig(DetectMotionConfig motionBean, BasePanelCallback BasePanelCallback) {
        setDetectMotionConfig(motionBean, null, BasePanelCallback);
    }

    /**
     * Sends the region-intrusion config under VGRectDetect and, when given, VGRectDetectVoice.
     */
    public void setVGRectDetect(IntrusionDetectConfig vgRectConfig, HumanDetectVoice voice, BasePanelCallback callback) {
        PanelItemsRequest panelItems=new PanelItemsRequest();
        panelItems.setIotId(iotId);
        Gson gson=new Gson();
        panelItems.putElement("VGRectDetect", gson.toJsonTree(vgRectConfig));
        //语音报警可以不设置。
        if(voice!=null) panelItems.putElement("VGRectDetectVoice", gson.toJsonTree(voice));
        setProperties(panelItems.toJson(), callback);
    }

    public void setVGRectDetect(IntrusionDetectConfig vgRectBean, BasePanelCallback callback) {
        setVGRectDetect(vgRectBean, null, callback);
    }

    /**
     * Takes a DetectPetConfig but writes it under VehicleDetect, with the voice under
     * CarDetectVoice. When enable is 0, it also sends VehicleTrackingSwitch 0 in the same request,
     * so config must be non-null.
     */
    public void setVehicleDetect(DetectPetConfig config, HumanDetectVoice voice, BasePanelCallback callback) {
        PanelItemsRequest panelItems=new PanelItemsRequest();
        panelItems.setIotId(iotId);
        Gson gson=new Gson();
        panelItems.putElement("VehicleDetect", gson.toJsonTree(config));
        //语音报警可以不设置。
        if(voice!=null) panelItems.putElement("CarDetectVoice", gson.toJsonTree(voice));
        if (config.getEnable()==0) panelItems.putInt("VehicleTrackingSwitch", 0);
        setProperties(panelItems.toJson(), callback);
    }

    public void setVehicleDetect(DetectPetConfig config, BasePanelCallback callback) {
        setVehicleDetect(config, null, callback);
    }

    public void setVGLineDetect(DetectInfo config, HumanDetectVoice voice, BasePanelCallback callback) {
        PanelItemsRequest panelItems=new PanelItemsRequest();
        panelItems.setIotId(iotId);
        // Unlike the other setters, only fields marked with @Expose are serialized here, and that
        // rule applies to the voice object as well.
        Gson gson=new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        panelItems.putElement("VGLineDetect", gson.toJsonTree(config));
        //语音报警可以不设置。
        if(voice!=null) panelItems.putElement("VGLineDetectVoice", gson.toJsonTree(voice));
        setProperties(panelItems.toJson(), callback);
    }

    public void setVGLineDetect(DetectInfo config, BasePanelCallback callback) {
        setVGLineDetect(config, null, callback);
    }

    /**
     * Works like setVehicleDetect but uses PetDetect and PetDetectVoice; disabling also sends
     * PetTrackingSwitch 0.
     */
    public void setPetDetect(DetectPetConfig config, HumanDetectVoice voice, BasePanelCallback callback) {
        PanelItemsRequest panelItems=new PanelItemsRequest();
        panelItems.setIotId(iotId);
        Gson gson=new Gson();
        panelItems.putElement("PetDetect", gson.toJsonTree(config));
        //语音报警可以不设置。
        if(voice!=null) panelItems.putElement("PetDetectVoice", gson.toJsonTree(voice));
        if (config.getEnable()==0) panelItems.putInt("PetTrackingSwitch", 0);
        setProperties(panelItems.toJson(), callback);
    }

    public void setPetDetect(DetectPetConfig config, BasePanelCallback callback) {
        setPetDetect(config, null, callback);
    }

    /**
     * Serializes a DeviceLightConfig under OcclusionDetect, with an optional OcclusionDetectVoice.
     */
    public void setOcclusionDetect(DeviceLightConfig deviceLightConfig, HumanDetectVoice voice, BasePanelCallback callback) {
        PanelItemsRequest panelItems=new PanelItemsRequest();
        panelItems.setIotId(iotId);
        Gson gson=new Gson();
        panelItems.putElement("OcclusionDetect", gson.toJsonTree(deviceLightConfig));
        //语音报警可以不设置。
        if(voice!=null) panelItems.putElement("OcclusionDetectVoice", gson.toJsonTree(voice));
        setProperties(panelItems.toJson(), callback);
    }
    public void setOcclusionDetect(DeviceLightConfig deviceLightConfig, BasePanelCallback callback) {
        setOcclusionDetect(deviceLightConfig, null, callback);
    }

    /**
     * 设置补光灯（FillLight）。
     */
    public void setFillLight(ModeSetting mode, BasePanelCallback BasePanelCallback) {
        // The whole ModeSetting is sent under FillLight as the only property.
        PanelItemsRequest panelItems=new PanelItemsRequest();
        panelItems.setIotId(iotId);
        Gson gson=new Gson();
        panelItems.putElement("FillLight", gson.toJsonTree(mode));
        setProperties(panelItems.toJson(), BasePanelCallback);
    }

    /**
     * Alias of setFillLight, so a mode setting is always sent as the FillLight property.
     */
    public void sendModeSetting(ModeSetting mode, BasePanelCallback callback) {
        setFillLight(mode, callback);
    }
}
