/*
 * Holds one camera's reported property snapshot. Each entry is a wrapper (IntValue, DoubleValue,
 * or GenericValue around a bean, string or array) that Gson fills from the JSON key named in its
 * @SerializedName annotation. Fields marked @AutoCopyAction name the copier class tied to that
 * field; fields without the annotation name none here. markParsed registers every JSON key with
 * its wrapper class and inner value class in the inherited field table, under a lock, before
 * calling the base class. isAnyDetectEnabled scans the detection wrappers, and the getters at the
 * end return the same wrapper objects under other names.
 */
package com.zennetra.picamera.data.store;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.bean.DetectMotionConfig;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.bean.ScreenPosition;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.aliprotocol.RebootSchedule;
import com.zennetra.picamera.bean.aliprotocol.ModeDuration;
import com.zennetra.picamera.bean.aliprotocol.RangeWithMode;
import com.zennetra.picamera.bean.SimCardInfo;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.bean.ModeSetting;
import com.zennetra.picamera.bean.ImageSettings;
import com.zennetra.picamera.bean.VoiceCallStatus;
import com.zennetra.picamera.bean.VideoEncodeConfig;
import com.zennetra.picamera.bean.VideoEncodeStrings;
import com.zennetra.picamera.bean.BrightnessSettings;
import com.zennetra.picamera.bean.IntrusionDetectConfig;
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.bean.DeviceLightConfig;
import com.zennetra.picamera.bean.aliprotocol.HumanDetectVoice;
import com.zennetra.picamera.bean.aliprotocol.GuardPosition;
import com.zennetra.picamera.bean.aliprotocol.AlarmVoiceValue;
import com.zennetra.picamera.copy.CopyableStateCopier;
import com.zennetra.picamera.copy.DayOfWeekTimeInfoArrayCopier;
import com.zennetra.picamera.copy.DetectHumanConfigCopier;
import com.zennetra.picamera.copy.DetectMotionConfigCopier;
import com.zennetra.picamera.copy.DeviceCloneCopier;
import com.zennetra.picamera.copy.IntArrayCopier;
import com.zennetra.picamera.copy.NestedBeanCopier;
import com.zennetra.picamera.copy.NotifyBeanCopier;
import com.zennetra.picamera.copy.ParamBeanCopier;
import com.zennetra.picamera.copy.PlanBeanCopier;
import com.zennetra.picamera.copy.RecordArrayCopier;
import com.zennetra.picamera.copy.RecordBeanCopier;
import com.zennetra.picamera.copy.SnapshotBeanCopier;
import com.zennetra.picamera.copy.StringValueCopier;
import com.zennetra.picamera.copy.TimeZoneCopier;
import com.zennetra.picamera.copy.AliProtocolCopier;
import com.zennetra.picamera.copy.UnitBeanCopier;
import com.zennetra.picamera.data.PtzLocation;
import com.zennetra.picamera.settingmodel.DoubleValue;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;

@TargetJsonORM
public class CameraProperties extends BaseIpcPropertyValue {

    private static final String propertyValueKey = "SkyIPCPropertyValue";

    /**
     * The three Ota entries are integer wrappers copied with DeviceCloneCopier, like most IntValue
     * fields in this class. The wrapper object itself is stored, so a null here means the key was
     * absent or was set to null, not that the value is zero.
     */
    @SerializedName("OtaStatus")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue otaStatus;
    /**
     * Getters return the stored wrapper reference, not a copy, and setters replace the reference.
     * A caller holding a returned wrapper therefore sees later changes made inside that object,
     * but not a later replacement made through the setter.
     */
    public IntValue getOtaStatus(){return  otaStatus;}
    public void setOtaStatus(IntValue value){this.otaStatus = value;}

    @SerializedName("OtaBurnProgress")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue otaBurnProgress;
    public IntValue getOtaBurnProgress(){return  otaBurnProgress;}
    public void setOtaBurnProgress(IntValue value){this.otaBurnProgress = value;}

    @SerializedName("OtaStatusCode")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue otaStatusCode;
    public IntValue getOtaStatusCode(){return otaStatusCode;}
    public void setOtaStatusCode(IntValue value){this.otaStatusCode = value;}

    /**
     * Sensitivity values are kept exactly as parsed. Nothing in this class checks or clamps their
     * range, so any integer in the JSON ends up in the wrapper.
     */
    @SerializedName("VoiceDetectionSensitivity")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue voiceDetectionSensitivity;
    public IntValue getVoiceDetectionSensitivity(){return voiceDetectionSensitivity;}
    public void setVoiceDetectionSensitivity(IntValue value){this.voiceDetectionSensitivity = value;}

    @SerializedName("InfantCryDetectSensitivity")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue infantCryDetectSensitivity;
    public IntValue getInfantCryDetectSensitivity(){return infantCryDetectSensitivity;}
    public void setInfantCryDetectSensitivity(IntValue value){this.infantCryDetectSensitivity = value;}

    @SerializedName("FaceDetectSensitivity")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue faceDetectSensitivity;
    public IntValue getFaceDetectSensitivity(){return faceDetectSensitivity;}
    public void setFaceDetectSensitivity(IntValue value){this.faceDetectSensitivity = value;}

    @SerializedName("PeopleDetectSensitivity")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue peopleDetectSensitivity;
    public IntValue getPeopleDetectSensitivity(){return peopleDetectSensitivity;}
    public void setPeopleDetectSensitivity(IntValue value){this.peopleDetectSensitivity=value;}

    /**
     * MonitoringMode and SpeakerSwitch are plain integer wrappers. No mapping between their
     * numbers and modes exists in this class, so callers interpret the raw int.
     */
    @SerializedName("MonitoringMode")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue monitoringMode;
    public IntValue getMonitoringMode(){return monitoringMode;}
    public void setMonitoringMode(IntValue value){this.monitoringMode=value;}

    @SerializedName("SpeakerSwitch")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue speakerSwitch;
    public IntValue getSpeakerSwitch(){return speakerSwitch;}
    public void setSpeakerSwitch(IntValue value){this.speakerSwitch=value;}

    /**
     * The two storage capacities are the only DoubleValue properties, and markParsed registers
     * them with double.class. They use CopyableStateCopier rather than the DeviceCloneCopier
     * shared by the integer fields.
     */
    @SerializedName("StorageTotalCapacity")
    @AutoCopyAction(CopyableStateCopier.class)
    private DoubleValue storageTotalCapacity;
    public DoubleValue getStorageTotalCapacity(){return storageTotalCapacity;}
    /**
     * Assigns the given wrapper to storageTotalCapacity, null included. This class has no other
     * setter for that field, so code outside it that needs to replace the total capacity goes
     * through this method.
     */
    public void fillPredictValue(DoubleValue in) {
        storageTotalCapacity = in;
    }

    @SerializedName("StorageRemainCapacity")
    @AutoCopyAction(CopyableStateCopier.class)
    private DoubleValue storageRemainCapacity;
    public DoubleValue getStorageRemainCapacity(){return storageRemainCapacity;}
    /**
     * Stores the argument reference as storageRemainCapacity; no fields are copied out of it.
     * Example: after copyFrom(w), a later change inside w is visible through
     * getStorageRemainCapacity, because both names point at one object.
     */
    public void copyFrom(DoubleValue in) {
        storageRemainCapacity = in;
    }

    /**
     * StorageStatus and StorageRecordMode are integer wrappers. Their codes are passed through
     * untouched, and the meaning of each value is left to callers.
     */
    @SerializedName("StorageStatus")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue storageStatus;
    public IntValue getStorageStatus(){return storageStatus;}
    public void setStorageStatus(IntValue value){this.storageStatus=value;}

    @SerializedName("StorageRecordMode")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue storageRecordMode;
    public IntValue getStorageRecordMode(){return storageRecordMode;}
    public void setStorageRecordMode(IntValue value){this.storageRecordMode=value;}

    @SerializedName("StorageRecordDuration")
    private GenericValue<RangeWithMode> storageRecordDuration;
    public GenericValue<RangeWithMode> getStorageRecordDuration(){return storageRecordDuration;}
    public void setStorageRecordDuration(GenericValue<RangeWithMode> value){this.storageRecordDuration=value;}

    /**
     * VoiceIntercomType, LensCover and NetworkType are raw integer codes copied with
     * DeviceCloneCopier. No enum or range check is applied in this class.
     */
    @SerializedName("VoiceIntercomType")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue voiceIntercomType;
    public IntValue getVoiceIntercomType(){return voiceIntercomType;}
    public void setVoiceIntercomType(IntValue value){this.voiceIntercomType=value;}

    @SerializedName("LensCover")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue lensCover;
    public IntValue getLensCover(){return lensCover;}
    public void setLensCover(IntValue value){this.lensCover=value;}

    @SerializedName("NetworkType")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue networkType;
    public IntValue getNetworkType(){return networkType;}
    public void setNetworkType(IntValue value){this.networkType=value;}

    /**
     * String properties such as WifiSSID, IpV4, IpcVersion and the identity fields all use
     * StringValueCopier. markParsed registers each of them with String.class as the inner type.
     */
    @SerializedName("WifiSSID")
    @AutoCopyAction(StringValueCopier.class)
    private GenericValue<String> wifiSsid;
    public GenericValue<String> getWifiSsid(){return wifiSsid;}
    public void setWifiSsid(GenericValue<String> value){this.wifiSsid=value;}

    @SerializedName("WifiQuality")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue wifiQuality;
    public IntValue getWifiQuality(){return wifiQuality;}
    public void setWifiQuality(IntValue value){this.wifiQuality=value;}

    /**
     * IpV4 is also reachable through getIpAddress, which returns this same wrapper.
     */
    @SerializedName("IpV4")
    @AutoCopyAction(StringValueCopier.class)
    private GenericValue<String> ipV4;
    public void setIpV4(GenericValue<String> value){this.ipV4=value;}
    public GenericValue<String> getIpV4(){return  ipV4;}

    /**
     * The inner type is registered as int[].class, the primitive array class, not an Integer list.
     * IntArrayCopier is named for this field because the payload is an array rather than a single
     * value.
     */
    @SerializedName("EncryptTypeList")
    @AutoCopyAction(IntArrayCopier.class)
    private GenericValue<int[]> encryptTypeList;
    public GenericValue<int[]> getEncryptTypeList(){return encryptTypeList;}
    public void setEncryptTypeList(GenericValue<int[]> value){this.encryptTypeList=value;}

    /**
     * EncryptSwitch and AlarmPromptSwitch are switches stored as integers. The on value is not
     * defined here; isAnyDetectEnabled uses 1 as on only for detection configs.
     */
    @SerializedName("EncryptSwitch")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue encryptSwitch;
    public IntValue getEncryptSwitch(){return encryptSwitch;}
    public void setEncryptSwitch(IntValue value){this.encryptSwitch=value;}

    @SerializedName("AlarmPromptSwitch")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue alarmPromptSwitch;
    public IntValue getAlarmPromptSwitch(){return alarmPromptSwitch;}
    public void setAlarmPromptSwitch(IntValue value){this.alarmPromptSwitch = value;}

    /**
     * The two Support entries report capability flags as integer wrappers. This class never reads
     * them, so their effect depends on the callers.
     */
    @SerializedName("PreRecordSupport")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue preRecordSupport;
    public IntValue getPreRecordSupport(){return preRecordSupport;}
    public void setPreRecordSupport(IntValue value){this.preRecordSupport = value;}

    @SerializedName("DirectUploadSupport")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue directUploadSupport;
    public IntValue getDirectUploadSupport(){return directUploadSupport;}
    public void setDirectUploadSupport(IntValue value){this.directUploadSupport = value;}

    @SerializedName("IpcVersion")
    @AutoCopyAction(StringValueCopier.class)
    private GenericValue<String> ipcVersion;
    public GenericValue<String> getIpcVersion(){return ipcVersion;}
    public void setIpcVersion(GenericValue<String> value){this.ipcVersion = value;}

    /**
     * AlarmNotifyPlan, ShutdownPlan, NightModePlan and CruisePlan are weekly schedules held as
     * DayOfWeekTimeInfo arrays. All four, and the five detection plans further down, share
     * DayOfWeekTimeInfoArrayCopier.
     */
    @SerializedName("AlarmNotifyPlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayCopier.class)
    private GenericValue<DayOfWeekTimeInfo[]> alarmNotifyPlan;
    public GenericValue<DayOfWeekTimeInfo[]> getAlarmNotifyPlan(){return alarmNotifyPlan;}
    public void setAlarmNotifyPlan(GenericValue<DayOfWeekTimeInfo[]> value){this.alarmNotifyPlan = value;}

    @SerializedName("ShutdownPlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayCopier.class)
    private GenericValue<DayOfWeekTimeInfo[]> shutdownPlan;
    public GenericValue<DayOfWeekTimeInfo[]> getShutdownPlan(){return shutdownPlan;}
    public void setShutdownPlan(GenericValue<DayOfWeekTimeInfo[]> value){this.shutdownPlan = value;}

    @SerializedName("NightModePlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayCopier.class)
    private GenericValue<DayOfWeekTimeInfo[]> nightModePlan;
    public GenericValue<DayOfWeekTimeInfo[]> getNightModePlan(){return nightModePlan;}
    public void setNightModePlan(GenericValue<DayOfWeekTimeInfo[]> value){this.nightModePlan = value;}

    @SerializedName("CruisePlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayCopier.class)
    private GenericValue<DayOfWeekTimeInfo[]> cruisePlan;
    public GenericValue<DayOfWeekTimeInfo[]> getCruisePlan(){ return cruisePlan; }
    public void setCruisePlan(GenericValue<DayOfWeekTimeInfo[]> value){this.cruisePlan = value;}

    /**
     * DayNightMode is also returned by getInfraredMode. Replacing it through setDayNightMode
     * changes what both getters return.
     */
    @SerializedName("DayNightMode")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue dayNightMode;
    public IntValue getDayNightMode(){return dayNightMode;}
    public void setDayNightMode(IntValue value){this.dayNightMode = value;}

    @SerializedName("CruiseMode")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue cruiseMode;
    public IntValue getCruiseMode(){return cruiseMode;}
    public void setCruiseMode(IntValue value){this.cruiseMode = value;}

    /**
     * PtzStepInterval, CruiseMode and CruiseInterval are integer settings for pan-tilt movement.
     * They are kept as separate keys, so each one must be set on its own.
     */
    @SerializedName("PtzStepInterval")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue ptzStepInterval;
    public IntValue getPtzStepInterval(){return  ptzStepInterval;}
    public void setPtzStepInterval(IntValue value){this.ptzStepInterval = value;}

    @SerializedName("AlarmSoundLevel")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue alarmSoundLevel;
    public IntValue getAlarmSoundLevel(){return alarmSoundLevel;}
    public void setAlarmSoundLevel(IntValue value){this.alarmSoundLevel = value;}

    /**
     * CruisePath is an array of PtzLocation points copied with RecordArrayCopier. An empty array
     * and a null wrapper are different states: the first holds a value with no points, the second
     * holds no value.
     */
    @SerializedName("CruisePath")
    @AutoCopyAction(RecordArrayCopier.class)
    private GenericValue<PtzLocation[]> cruisePath;
    public GenericValue<PtzLocation[]> getCruisePath(){return cruisePath;}
    public void setCruisePath(GenericValue<PtzLocation[]> value){this.cruisePath = value;}

    /**
     * DeviceId, SN, DeviceType and Model are identity strings. They are stored like any other
     * reported property, with no check that they are present or non-empty.
     */
    @SerializedName("DeviceId")
    @AutoCopyAction(StringValueCopier.class)
    private GenericValue<String> deviceId;
    public GenericValue<String> getDeviceId(){return deviceId;}
    public void setDeviceId(GenericValue<String> value){this.deviceId = value;}

    /**
     * The JSON key is SN while the Java field is serialNumber. Gson and markParsed both go by the
     * key "SN", so renaming the field is harmless, but changing the key string breaks the mapping.
     */
    @SerializedName("SN")
    @AutoCopyAction(StringValueCopier.class)
    private GenericValue<String> serialNumber;
    public GenericValue<String> getSerialNumber(){return serialNumber;}
    public void setSerialNumber(GenericValue<String> value){this.serialNumber = value;}

    @SerializedName("DeviceType")
    @AutoCopyAction(StringValueCopier.class)
    private GenericValue<String> deviceType;
    public GenericValue<String> getDeviceType(){return deviceType;}
    public void setDeviceType(GenericValue<String> value){this.deviceType = value;}

    @SerializedName("Model")
    @AutoCopyAction(StringValueCopier.class)
    private GenericValue<String> model;
    public GenericValue<String> getModel(){return model;}
    public void setModel(GenericValue<String> value){this.model=value;}

    /**
     * MovingObjectTracking, MicVolume and SpeakerVolume are raw integers. No limits on the volume
     * values are enforced in this class.
     */
    @SerializedName("MovingObjectTracking")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue movingObjectTracking;
    public IntValue getMovingObjectTracking(){return movingObjectTracking;}
    public void setMovingObjectTracking(IntValue value){this.movingObjectTracking = value;}

    @SerializedName("MicVolume")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue micVolume;
    public IntValue getMicVolume(){return micVolume;}
    public void setMicVolume(IntValue value){this.micVolume = value;}

    @SerializedName("SpeakerVolume")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue speakerVolume;
    public IntValue getSpeakerVolume(){return speakerVolume;}
    public void setSpeakerVolume(IntValue value){this.speakerVolume=value;}

    /**
     * The JSON key is NewTimeZone, holding a LocalTimeZone bean copied by TimeZoneCopier.
     * getTimeZone returns this same wrapper.
     */
    @SerializedName("NewTimeZone")
    @AutoCopyAction(TimeZoneCopier.class)
    private GenericValue<LocalTimeZone> newTimeZone;
    public GenericValue<LocalTimeZone> getNewTimeZone(){return newTimeZone;}
    public void setNewTimeZone(GenericValue<LocalTimeZone> value){this.newTimeZone=value;}

    /**
     * The key keeps the mixed casing WDRswitch, and markParsed registers that exact spelling; a
     * case change would stop both from matching the JSON.
     */
    @SerializedName("WDRswitch")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue wdrSwitch;
    public IntValue getWdrSwitch(){return  wdrSwitch;}
    public void setWdrSwitch(IntValue value){this.wdrSwitch = value;}

    @SerializedName("CruiseInterval")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue cruiseInterval;
    public IntValue getCruiseInterval(){return  cruiseInterval;}
    public void setCruiseInterval(IntValue value){this.cruiseInterval=value;}

    @SerializedName("FaceFrameSwitch")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue faceFrameSwitch;
    public IntValue getFaceFrameSwitch(){return faceFrameSwitch;}
    public void setFaceFrameSwitch(IntValue value){this.faceFrameSwitch=value;}

    /**
     * PTZCurrentLocation holds a ScreenPosition bean and is copied with ParamBeanCopier, not with
     * the array copier used for CruisePath.
     */
    @SerializedName("PTZCurrentLocation")
    @AutoCopyAction(ParamBeanCopier.class)
    private GenericValue<ScreenPosition> ptzCurrentLocation;
    public GenericValue<ScreenPosition> getPtzCurrentLocation(){return  ptzCurrentLocation;}
    public void setPtzCurrentLocation(GenericValue<ScreenPosition> value){this.ptzCurrentLocation=value;}

    @SerializedName("PtzOperationMode")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue ptzOperationMode;
    public IntValue getPtzOperationMode(){return ptzOperationMode;}
    public void setPtzOperationMode(IntValue value){this.ptzOperationMode=value;}

    /**
     * The key is spelt CruisesSwitch, which is a different entry from CruiseMode and CruisePlan.
     * markParsed uses the same spelling.
     */
    @SerializedName("CruisesSwitch")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue cruisesSwitch;
    public IntValue getCruisesSwitch(){return cruisesSwitch;}
    public void setCruisesSwitch(IntValue value){this.cruisesSwitch=value;}

    @SerializedName("StatusLightSwitch")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue statusLightSwitch;
    public IntValue getStatusLightSwitch(){return  statusLightSwitch;}
    public void setStatusLightSwitch(IntValue value){this.statusLightSwitch=value;}

    @SerializedName("ShutdownSwitch")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue shutdownSwitch;
    public IntValue getShutdownSwitch(){return shutdownSwitch;}
    public void setShutdownSwitch(IntValue value){this.shutdownSwitch=value;}

    @SerializedName("MicSwitch")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue micSwitch;
    public IntValue getMicSwitch(){return  micSwitch;}
    public void setMicSwitch(IntValue value){this.micSwitch=value;}

    /**
     * DeviceStatus is an integer code and DeviceAbility is kept as one opaque string. Neither is
     * parsed further in this class.
     */
    @SerializedName("DeviceStatus")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue deviceStatus;
    public IntValue getDeviceStatus(){return deviceStatus;}
    public void setDeviceStatus(IntValue value){this.deviceStatus=value;}

    @SerializedName("DeviceAbility")
    @AutoCopyAction(StringValueCopier.class)
    private GenericValue<String> deviceAbility;
    public GenericValue<String> getDeviceAbility(){return deviceAbility;}
    public void setDeviceAbility(GenericValue<String> value){this.deviceAbility = value;}

    /**
     * HumanDetect, VGRectDetect, VGLineDetect, MotionDetect and OcclusionDetect each use their own
     * copier. Together with PetDetect and VehicleDetect, they are the wrappers isAnyDetectEnabled
     * scans for an enable flag.
     */
    @SerializedName("HumanDetect")
    @AutoCopyAction(DetectHumanConfigCopier.class)
    private GenericValue<DetectHumanConfig> humanDetect;
    public GenericValue<DetectHumanConfig> getHumanDetect(){return humanDetect;}
    public void setHumanDetect(GenericValue<DetectHumanConfig> value){humanDetect=value;}

    /**
     * The key VGRectDetect maps to the field vgRectDetect, and getVGRectDetect is an alias for it.
     * The inner type is IntrusionDetectConfig.
     */
    @SerializedName("VGRectDetect")
    @AutoCopyAction(PlanBeanCopier.class)
    private GenericValue<IntrusionDetectConfig> vgRectDetect;
    public GenericValue<IntrusionDetectConfig> getVgRectDetect(){return vgRectDetect;}
    public void setVgRectDetect(GenericValue<IntrusionDetectConfig> value){vgRectDetect = value;}

    /**
     * VGLineDetect is reachable under three getters: getVgLineDetect, getVGLineDetect and
     * getDetectInfo. All three return this field.
     */
    @SerializedName("VGLineDetect")
    @AutoCopyAction(RecordBeanCopier.class)
    private GenericValue<DetectInfo> vgLineDetect;
    public GenericValue<DetectInfo> getVgLineDetect(){return vgLineDetect;}
    public void setVgLineDetect(GenericValue<DetectInfo> value){vgLineDetect=value;}

    @SerializedName("MotionDetect")
    @AutoCopyAction(DetectMotionConfigCopier.class)
    private GenericValue<DetectMotionConfig> motionDetect;
    public GenericValue<DetectMotionConfig> getMotionDetect(){return motionDetect;}
    public void setMotionDetect(GenericValue<DetectMotionConfig> value){motionDetect=value;}

    /**
     * OcclusionDetect is typed with DeviceLightConfig. That bean's getEnable is what
     * isAnyDetectEnabled checks for occlusion.
     */
    @SerializedName("OcclusionDetect")
    @AutoCopyAction(SnapshotBeanCopier.class)
    private GenericValue<DeviceLightConfig> occlusionDetect;
    public GenericValue<DeviceLightConfig> getOcclusionDetect(){return occlusionDetect;}
    public void setOcclusionDetect(GenericValue<DeviceLightConfig> value){occlusionDetect = value;}

    /**
     * FillLight holds a ModeSetting copied with NestedBeanCopier. It is not part of the detection
     * scan.
     */
    @SerializedName("FillLight")
    @AutoCopyAction(NestedBeanCopier.class)
    private GenericValue<ModeSetting> fillLight;
    public GenericValue<ModeSetting> getFillLight(){return fillLight;}
    public void setFillLight(GenericValue<ModeSetting> value){fillLight=value;}

    /**
     * The five detection plans are weekly DayOfWeekTimeInfo schedules, one per detector. Each is
     * stored separately from its detector config, so changing a plan leaves the config's enable
     * flag untouched.
     */
    @SerializedName("MotionDetectPlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayCopier.class)
    private GenericValue<DayOfWeekTimeInfo[]> motionDetectPlan;
    public GenericValue<DayOfWeekTimeInfo[]> getMotionDetectPlan(){return motionDetectPlan;}
    public void setMotionDetectPlan(GenericValue<DayOfWeekTimeInfo[]> value){motionDetectPlan=value;}

    @SerializedName("VGRectDetectPlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayCopier.class)
    private GenericValue<DayOfWeekTimeInfo[]> vgRectDetectPlan;
    public GenericValue<DayOfWeekTimeInfo[]> getVgRectDetectPlan(){ return this.vgRectDetectPlan; }
    public void setVgRectDetectPlan(GenericValue<DayOfWeekTimeInfo[]> value) {this.vgRectDetectPlan = value;}

    @SerializedName("HumanDetectPlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayCopier.class)
    private GenericValue<DayOfWeekTimeInfo[]> humanDetectPlan;
    public GenericValue<DayOfWeekTimeInfo[]> getHumanDetectPlan(){ return humanDetectPlan; }
    public void setHumanDetectPlan(GenericValue<DayOfWeekTimeInfo[]> value) {this.humanDetectPlan = value;}

    @SerializedName("VGLineDetectPlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayCopier.class)
    private GenericValue<DayOfWeekTimeInfo[]> vgLineDetectPlan;
    public GenericValue<DayOfWeekTimeInfo[]> getVgLineDetectPlan() {return this.vgLineDetectPlan;}
    public void setVgLineDetectPlan(GenericValue<DayOfWeekTimeInfo[]> value) {this.vgLineDetectPlan=value;}

    @SerializedName("OcclusionDetectPlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayCopier.class)
    private GenericValue<DayOfWeekTimeInfo[]> occlusionDetectPlan;
    public GenericValue<DayOfWeekTimeInfo[]> getOcclusionDetectPlan() {return this.occlusionDetectPlan;}
    public void setOcclusionDetectPlan(GenericValue<DayOfWeekTimeInfo[]> value){occlusionDetectPlan = value;}

    @SerializedName("Image")
    @AutoCopyAction(UnitBeanCopier.class)
    private GenericValue<ImageSettings> image;
    public GenericValue<ImageSettings> getImage(){return this.image;}
    public void setImage(GenericValue<ImageSettings> value) {this.image = value;}

    /**
     * Light is also returned by getLightBrightness.
     */
    @SerializedName("Light")
    private GenericValue<BrightnessSettings> light;
    public GenericValue<BrightnessSettings> getLight(){return this.light;}
    public void setLight(GenericValue<BrightnessSettings> value) {this.light = value;}

    /**
     * Video and VideoOption are arrays of encode configs and of encode strings. They are
     * registered as VideoEncodeConfig[] and VideoEncodeStrings[] in markParsed.
     */
    @SerializedName("Video")
    private GenericValue<VideoEncodeConfig[]> video;
    public GenericValue<VideoEncodeConfig[]> getVideo(){return this.video;}
    public void setVideo(GenericValue<VideoEncodeConfig[]> value) {this.video = value;}

    @SerializedName("VideoOption")
    private GenericValue<VideoEncodeStrings[]> videoOption;
    public GenericValue<VideoEncodeStrings[]> getVideoOption() {return this.videoOption;}
    public void setVideoOption(GenericValue<VideoEncodeStrings[]> value) {this.videoOption=value;}

    /**
     * SimCard, VoiceCallStatus, SimCardSelected and SimCardSmartSwitch describe SIM and call
     * state. getSimCardInfo returns the SimCard wrapper.
     */
    @SerializedName("SimCard")
    private GenericValue<SimCardInfo> simCard;
    public GenericValue<SimCardInfo> getSimCard() {return this.simCard;}
    public void setSimCard(GenericValue<SimCardInfo> value){this.simCard=value;}

    @SerializedName("VoiceCallStatus")
    private GenericValue<VoiceCallStatus> voiceCallStatus;
    public GenericValue<VoiceCallStatus> getVoiceCallStatus() {return this.voiceCallStatus;}
    public void setVoiceCallStatus(GenericValue<VoiceCallStatus> value){this.voiceCallStatus=value;}

    @SerializedName("SimCardSelected")
    private IntValue simCardSelected;
    public IntValue getSimCardSelected() {return this.simCardSelected;}
    public void setSimCardSelected(IntValue value){this.simCardSelected=value;}

    @SerializedName("SimCardSmartSwitch")
    private IntValue simCardSmartSwitch;
    public IntValue getSimCardSmartSwitch() {return this.simCardSmartSwitch; }
    public void setSimCardSmartSwitch(IntValue value){this.simCardSmartSwitch=value;}

    /**
     * All five detection voice entries share the HumanDetectVoice bean type, even though each
     * belongs to a different detector. Each has its own key.
     */
    @SerializedName("HumanDetectVoice")
    private GenericValue<HumanDetectVoice> humanDetectVoice;
    public GenericValue<HumanDetectVoice> getHumanDetectVoice() {return this.humanDetectVoice;}
    public void setHumanDetectVoice(GenericValue<HumanDetectVoice> value){this.humanDetectVoice=value;}

    @SerializedName("VGRectDetectVoice")
    private GenericValue<HumanDetectVoice> vgRectDetectVoice;
    public GenericValue<HumanDetectVoice> getVgRectDetectVoice() {return this.vgRectDetectVoice;}
    public void setVgRectDetectVoice(GenericValue<HumanDetectVoice> value){this.vgRectDetectVoice=value;}

    @SerializedName("MotionDetectVoice")
    private GenericValue<HumanDetectVoice> motionDetectVoice;
    public GenericValue<HumanDetectVoice> getMotionDetectVoice() {return this.motionDetectVoice;}
    public void setMotionDetectVoice(GenericValue<HumanDetectVoice> value){this.motionDetectVoice=value;}

    @SerializedName("VGLineDetectVoice")
    private GenericValue<HumanDetectVoice> vgLineDetectVoice;
    public GenericValue<HumanDetectVoice> getVgLineDetectVoice() {return this.vgLineDetectVoice;}
    public void setVgLineDetectVoice(GenericValue<HumanDetectVoice> value){this.vgLineDetectVoice=value;}

    @SerializedName("OcclusionDetectVoice")
    private GenericValue<HumanDetectVoice> occlusionDetectVoice;
    public GenericValue<HumanDetectVoice> getOcclusionDetectVoice() {return this.occlusionDetectVoice;}
    public void setOcclusionDetectVoice(GenericValue<HumanDetectVoice> value){this.occlusionDetectVoice=value;}

    /**
     * CustomedVoiceOption is a single string, while CustomedVoice is an array of AlarmVoiceValue
     * entries. getAlarmVoices returns the array wrapper.
     */
    @SerializedName("CustomedVoiceOption")
    private GenericValue<String> customedVoiceOption;
    public GenericValue<String> getCustomedVoiceOption() {return this.customedVoiceOption;}
    public void setCustomedVoiceOption(GenericValue<String> value){this.customedVoiceOption=value;}

    @SerializedName("CustomedVoice")
    private GenericValue<AlarmVoiceValue[]> customedVoice;
    public GenericValue<AlarmVoiceValue[]> getCustomedVoice() {return this.customedVoice;}
    public void setCustomedVoice(GenericValue<AlarmVoiceValue[]> value){this.customedVoice=value;}

    @SerializedName("GuardPosition")
    private GenericValue<GuardPosition> guardPosition;
    public GenericValue<GuardPosition> getGuardPosition() {return this.guardPosition;}
    public void setGuardPosition(GenericValue<GuardPosition> value){this.guardPosition=value;}

    /**
     * VoiceCallRingtone, AudioOut and AudioIn are integer wrappers with no copier named here.
     */
    @SerializedName("VoiceCallRingtone")
    private IntValue voiceCallRingtone;
    public IntValue getVoiceCallRingtone() {return this.voiceCallRingtone;}
    public void setVoiceCallRingtone(IntValue value){this.voiceCallRingtone=value;}

    @SerializedName("AudioOut")
    private IntValue audioOut;
    public IntValue getAudioOut() {return audioOut;}
    public void setAudioOut(IntValue value){this.audioOut=value;}

    @SerializedName("AudioIn")
    private IntValue audioIn;
    public IntValue getAudioIn() {return audioIn;}
    public void setAudioIn(IntValue value){this.audioIn=value;}

    /**
     * VehicleDetect and PetDetect both hold DetectPetConfig and both use NotifyBeanCopier. Aliases
     * exist for both: getVehicleDetectProperty and getDetectPetConfig.
     */
    @SerializedName("VehicleDetect")
    @AutoCopyAction(NotifyBeanCopier.class)
    private GenericValue<DetectPetConfig> vehicleDetect;
    public GenericValue<DetectPetConfig> getVehicleDetect() {return vehicleDetect;}
    public void setVehicleDetect(GenericValue<DetectPetConfig> value) { this.vehicleDetect = value;}

    @SerializedName("PetDetect")
    @AutoCopyAction(NotifyBeanCopier.class)
    private GenericValue<DetectPetConfig> petDetect;
    public GenericValue<DetectPetConfig> getPetDetect() {return petDetect;}
    public void setPetDetect(GenericValue<DetectPetConfig> value){this.petDetect = value;}

    /**
     * PetTrackingSwitch names DeviceCloneCopier, while VehicleTrackingSwitch below names no
     * copier.
     */
    @SerializedName("PetTrackingSwitch")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue petTrackingSwitch;
    public IntValue getPetTrackingSwitch() {return petTrackingSwitch;}
    public void setPetTrackingSwitch(IntValue value){this.petTrackingSwitch = value;}

    @SerializedName("VehicleTrackingSwitch")
    private IntValue vehicleTrackingSwitch;
    public IntValue getVehicleTrackingSwitch() {return vehicleTrackingSwitch;}
    public void setVehicleTrackingSwitch(IntValue value){this.vehicleTrackingSwitch = value;}

    /**
     * RebootPlan holds a RebootSchedule bean copied with AliProtocolCopier. It is separate from
     * ShutdownPlan and the other weekly plan arrays.
     */
    @SerializedName("RebootPlan")
    @AutoCopyAction(AliProtocolCopier.class)
    private GenericValue<RebootSchedule> rebootPlan;
    public GenericValue<RebootSchedule> getRebootPlan() { return rebootPlan;}
    public void setRebootPlan(GenericValue<RebootSchedule> value){this.rebootPlan = value;}

    @SerializedName("MTU")
    private IntValue mtu;
    public IntValue getMtu(){return mtu;}
    public void setMtu(IntValue value){this.mtu = value;}

    @SerializedName("SmartWhiteLight")
    private GenericValue<ModeDuration> smartWhiteLight;
    public GenericValue<ModeDuration> getSmartWhiteLight(){return smartWhiteLight;}
    public void setSmartWhiteLight(GenericValue<ModeDuration> value){this.smartWhiteLight = value;}

    // True when any reported detection config is switched on
    public boolean isAnyDetectEnabled(){
        // A detector counts only when its wrapper exists, its time is above zero and its value is
        // non-null. A wrapper with time 0 is ignored even if its bean says enabled.
        if(humanDetect != null && humanDetect.getTime() > 0 && humanDetect.getValue() != null){
            // Only an enable value of exactly 1 counts. Example: time 5 and enable 1 returns true;
            // time 5 and enable 2 falls through to the next detector.
            if(humanDetect.getValue().getEnable() == 1){
                return true;
            }
        }

        // Checks run in a fixed order (human, motion, rect, line, occlusion, pet, vehicle), and
        // the first match returns. The order changes only which branch answers, not the result.
        if(motionDetect != null && motionDetect.getTime() > 0 && motionDetect.getValue() != null){
            if(motionDetect.getValue().getEnable() == 1) {
                return true;
            }
        }

        if(vgRectDetect != null && vgRectDetect.getTime() > 0 && vgRectDetect.getValue() != null){
            if(vgRectDetect.getValue().getEnable() == 1) {
                return true;
            }
        }

        if(vgLineDetect != null && vgLineDetect.getTime() > 0 && vgLineDetect.getValue() != null){
            if(vgLineDetect.getValue().getEnable() == 1){
                return true;
            }
        }

        if(occlusionDetect != null && occlusionDetect.getTime() > 0 && occlusionDetect.getValue() != null){
            if(occlusionDetect.getValue().getEnable() == 1){
                return true;
            }
        }

        // Pet and vehicle share the DetectPetConfig type, so the same getEnable rule applies to
        // both.
        if(petDetect != null && petDetect.getTime() > 0 && petDetect.getValue() != null){
            if(petDetect.getValue().getEnable() == 1){
                return true;
            }
        }

        if(vehicleDetect != null && vehicleDetect.getTime() > 0 && vehicleDetect.getValue() != null){
            if(vehicleDetect.getValue().getEnable() == 1){
                return true;
            }
        }
        // Reached when every wrapper is null, unreported, valueless or not enabled. An object with
        // no properties parsed therefore reports false.
        return false;
    }

    @Override
    protected void markParsed() {
        // Locks on the inherited fieldInfoList, so concurrent calls cannot both pass the
        // initialized check and register the same keys twice.
        synchronized (fieldInfoList) {
            // Returns early once initialized is true. That flag is not assigned in this class, so
            // the early exit depends on the base class.
            if(initialized){
                return;
            }
            // Each call pairs a JSON key with its wrapper class and the value it carries. IntValue
            // goes with int.class, DoubleValue with double.class, and GenericValue with the bean,
            // String or array class named in the field's type parameter.
            addFieldInfo("VoiceDetectionSensitivity", IntValue.class, int.class);
            addFieldInfo("FaceDetectSensitivity", IntValue.class, int.class);
            addFieldInfo("PeopleDetectSensitivity", IntValue.class, int.class);
            addFieldInfo("InfantCryDetectSensitivity", IntValue.class, int.class);
            addFieldInfo("MonitoringMode", IntValue.class, int.class);
            addFieldInfo("SpeakerSwitch", IntValue.class, int.class);
            addFieldInfo("StorageStatus", IntValue.class, int.class);
            // The storage capacities are the only entries registered with DoubleValue and
            // double.class, matching their field types.
            addFieldInfo("StorageTotalCapacity", DoubleValue.class, double.class);
            addFieldInfo("StorageRemainCapacity", DoubleValue.class, double.class);
            addFieldInfo("StorageRecordMode", IntValue.class, int.class);
            addFieldInfo("VoiceIntercomType", IntValue.class, int.class);
            addFieldInfo("LensCover", IntValue.class, int.class);
            addFieldInfo("NetworkType", IntValue.class, int.class);
            addFieldInfo("WifiSSID", GenericValue.class, String.class);
            addFieldInfo("WifiQuality", IntValue.class, int.class);
            addFieldInfo("IpV4", GenericValue.class, String.class);
            // Array payloads are registered by their array class (int[], DayOfWeekTimeInfo[],
            // PtzLocation[] and so on), not by the element class.
            addFieldInfo("EncryptTypeList", GenericValue.class, int[].class);
            addFieldInfo("EncryptSwitch", IntValue.class, int.class);
            addFieldInfo("AlarmPromptSwitch", IntValue.class, int.class);
            addFieldInfo("PreRecordSupport", IntValue.class, int.class);
            addFieldInfo("DirectUploadSupport", IntValue.class, int.class);
            addFieldInfo("IpcVersion", GenericValue.class, String.class);
            addFieldInfo("AlarmNotifyPlan", GenericValue.class, DayOfWeekTimeInfo[].class);
            addFieldInfo("ShutdownPlan", GenericValue.class, DayOfWeekTimeInfo[].class);
            addFieldInfo("NightModePlan", GenericValue.class, DayOfWeekTimeInfo[].class);
            addFieldInfo("CruisePlan", GenericValue.class, DayOfWeekTimeInfo[].class);
            addFieldInfo("DayNightMode", IntValue.class, int.class);
            addFieldInfo("CruiseMode", IntValue.class, int.class);
            addFieldInfo("PtzStepInterval", IntValue.class, int.class);
            addFieldInfo("AlarmSoundLevel", IntValue.class, int.class);
            addFieldInfo("CruisePath", GenericValue.class, PtzLocation[].class);
            addFieldInfo("DeviceId", GenericValue.class, String.class);
            addFieldInfo("SN", GenericValue.class, String.class);
            addFieldInfo("DeviceType", GenericValue.class, String.class);
            addFieldInfo("Model", GenericValue.class, String.class);
            addFieldInfo("MovingObjectTracking", IntValue.class, int.class);
            addFieldInfo("MicVolume", IntValue.class, int.class);
            addFieldInfo("SpeakerVolume", IntValue.class, int.class);
            addFieldInfo("NewTimeZone", GenericValue.class, LocalTimeZone.class);
            addFieldInfo("WDRswitch", IntValue.class, int.class);
            addFieldInfo("CruiseInterval", IntValue.class, int.class);
            addFieldInfo("FaceFrameSwitch", IntValue.class, int.class);
            addFieldInfo("PTZCurrentLocation", GenericValue.class, ScreenPosition.class);
            addFieldInfo("OtaStatus", IntValue.class, int.class);
            addFieldInfo("OtaStatusCode", IntValue.class, int.class);
            addFieldInfo("OtaBurnProgress", IntValue.class, int.class);
            addFieldInfo("CruisesSwitch", IntValue.class, int.class);
            addFieldInfo("PtzOperationMode", IntValue.class, int.class);
            addFieldInfo("StatusLightSwitch", IntValue.class, int.class);
            addFieldInfo("ShutdownSwitch", IntValue.class, int.class);
            addFieldInfo("MicSwitch", IntValue.class, int.class);
            addFieldInfo("DeviceStatus", IntValue.class, int.class);
            addFieldInfo("DeviceAbility", GenericValue.class, String.class);
            // The detection configs are registered with the same bean classes their fields
            // declare. A field whose type changes needs the matching class changed here too.
            addFieldInfo("HumanDetect", GenericValue.class, DetectHumanConfig.class);
            addFieldInfo("VGRectDetect", GenericValue.class, IntrusionDetectConfig.class);
            addFieldInfo("VGLineDetect", GenericValue.class, DetectInfo.class);
            addFieldInfo("MotionDetect", GenericValue.class, DetectMotionConfig.class);
            addFieldInfo("OcclusionDetect", GenericValue.class, DeviceLightConfig.class);
            addFieldInfo("FillLight", GenericValue.class, ModeSetting.class);
            addFieldInfo("MotionDetectPlan", GenericValue.class, DayOfWeekTimeInfo[].class);
            addFieldInfo("VGRectDetectPlan", GenericValue.class, DayOfWeekTimeInfo[].class);
            addFieldInfo("HumanDetectPlan", GenericValue.class, DayOfWeekTimeInfo[].class);
            addFieldInfo("VGLineDetectPlan", GenericValue.class, DayOfWeekTimeInfo[].class);
            addFieldInfo("OcclusionDetectPlan", GenericValue.class, DayOfWeekTimeInfo[].class);
            addFieldInfo("Image", GenericValue.class, ImageSettings.class);
            addFieldInfo("Light", GenericValue.class, BrightnessSettings.class);
            addFieldInfo("Video", GenericValue.class, VideoEncodeConfig[].class);
            addFieldInfo("VideoOption", GenericValue.class, VideoEncodeStrings[].class);
            addFieldInfo("SimCard", GenericValue.class, SimCardInfo.class);
            addFieldInfo("VoiceCallStatus", GenericValue.class, VoiceCallStatus.class);
            addFieldInfo("SimCardSelected", IntValue.class, int.class);
            addFieldInfo("SimCardSmartSwitch", IntValue.class, int.class);
            addFieldInfo("HumanDetectVoice", GenericValue.class, HumanDetectVoice.class);
            addFieldInfo("VGRectDetectVoice", GenericValue.class, HumanDetectVoice.class);
            addFieldInfo("MotionDetectVoice", GenericValue.class, HumanDetectVoice.class);
            addFieldInfo("VGLineDetectVoice", GenericValue.class, HumanDetectVoice.class);
            addFieldInfo("OcclusionDetectVoice", GenericValue.class, HumanDetectVoice.class);
            addFieldInfo("CustomedVoiceOption", GenericValue.class, String.class);
            addFieldInfo("CustomedVoice", GenericValue.class, AlarmVoiceValue[].class);
            addFieldInfo("GuardPosition", GenericValue.class, GuardPosition.class);
            addFieldInfo("VoiceCallRingtone", IntValue.class, int.class);
            addFieldInfo("AudioOut", IntValue.class, int.class);
            addFieldInfo("AudioIn", IntValue.class, int.class);
            addFieldInfo("VehicleDetect", GenericValue.class, DetectPetConfig.class);
            addFieldInfo("PetDetect", GenericValue.class, DetectPetConfig.class);
            addFieldInfo("PetTrackingSwitch", IntValue.class, int.class);
            addFieldInfo("VehicleTrackingSwitch", IntValue.class, int.class);
            addFieldInfo("RebootPlan", GenericValue.class, RebootSchedule.class);
            addFieldInfo("MTU", IntValue.class, int.class);
            addFieldInfo("SmartWhiteLight", GenericValue.class, ModeDuration.class);
            // StorageRecordDuration is registered after SmartWhiteLight, out of declaration order.
            // The list order differs from the field order throughout.
            addFieldInfo("StorageRecordDuration", GenericValue.class, RangeWithMode.class);
            // The base implementation runs last, inside the lock, after every key of this class
            // has been added.
            super.markParsed();
        }
    }

    // The names the settings screens read some properties under.

    public GenericValue<BrightnessSettings> getLightBrightness() {
        // Returns the same Light wrapper as getLight; no copy is made.
        return getLight();
    }

    /**
     * Returns the PetDetect wrapper, the same object isAnyDetectEnabled checks for pets.
     */
    public GenericValue<DetectPetConfig> getDetectPetConfig() {
        return getPetDetect();
    }

    /**
     * Returns the CustomedVoice array wrapper, not the CustomedVoiceOption string.
     */
    public GenericValue<AlarmVoiceValue[]> getAlarmVoices() {
        return getCustomedVoice();
    }

    /**
     * Returns the VGLineDetect wrapper, named here after its DetectInfo bean type.
     */
    public GenericValue<DetectInfo> getDetectInfo() {
        return getVgLineDetect();
    }

    /**
     * Same object as getVgLineDetect and getDetectInfo; only the capitalisation of the name
     * differs.
     */
    public GenericValue<DetectInfo> getVGLineDetect() {
        return getVgLineDetect();
    }

    /**
     * Returns the DayNightMode wrapper, so infrared mode and day-night mode are one stored value.
     */
    public IntValue getInfraredMode() {
        return getDayNightMode();
    }

    /**
     * Returns the NewTimeZone wrapper under a shorter name.
     */
    public GenericValue<LocalTimeZone> getTimeZone() {
        return getNewTimeZone();
    }

    /**
     * Returns the VehicleDetect wrapper, which holds a DetectPetConfig bean.
     */
    public GenericValue<DetectPetConfig> getVehicleDetectProperty() {
        return getVehicleDetect();
    }

    /**
     * Returns the IpV4 string wrapper.
     */
    public GenericValue<String> getIpAddress() {
        return getIpV4();
    }

    /**
     * Returns the SimCard wrapper.
     */
    public GenericValue<SimCardInfo> getSimCardInfo() {
        return getSimCard();
    }

    /**
     * Returns the same VGRectDetect wrapper as getVgRectDetect; only the capitalisation differs.
     */
    public GenericValue<IntrusionDetectConfig> getVGRectDetect() {
        return getVgRectDetect();
    }
}
