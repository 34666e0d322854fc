/*
 * Holds one camera's reported property values as typed holders, one private field per JSON key, so
 * Gson can fill the object from a property payload and write it back out. Each field pairs a
 * @SerializedName key with an @AutoCopyAction class that matches its holder and value type. Whole
 * numbers use IntValueItem, the two storage capacities use DoubleValueItem, and text, arrays,
 * schedules, the time zone and positions use ObjectValueItem. ensureFieldInfoList registers the
 * same 53 keys, each with its holder class and value class, in declaration order and under a lock
 * on the inherited list, and then calls the base class version. The getters and setters only store
 * and return holder references, so a field stays null until Gson or a setter fills it.
 */
package com.zennetra.picamera.iotbean.propertyvalue;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.annotation.TargetJsonORM;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.bean.ScreenPosition;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.copyaction.DayOfWeekTimeInfoArrayValueItemCopyAction;
import com.zennetra.picamera.copyaction.DoubleValueItemCopyAction;
import com.zennetra.picamera.copyaction.IntArrayValueItemCopyAction;
import com.zennetra.picamera.copyaction.IntValueItemCopyAction;
import com.zennetra.picamera.copyaction.LocalTimeZoneValueItemCopyAction;
import com.zennetra.picamera.copyaction.PTZCurrentLocationValueItemCopyAction;
import com.zennetra.picamera.copyaction.PTZLocationArrayValueItemCopyAction;
import com.zennetra.picamera.copyaction.StringValueItemCopyAction;
import com.zennetra.picamera.data.PtzLocation;
import com.zennetra.picamera.iotbean.property.DoubleValueItem;
import com.zennetra.picamera.iotbean.property.IntValueItem;
import com.zennetra.picamera.iotbean.property.ObjectValueItem;

/**
 * Every field below starts null. It gets a value only when Gson finds its exact key in the parsed
 * JSON, or when its setter is called. A missing key leaves the field null rather than giving it a
 * default, so callers must null-check a holder before reading the value inside it.
 */
@TargetJsonORM
public class SkyIPCPropertyValue extends BaseIPCPropertyValue {
    /**
     * Gson leaves static fields out of serialization and parsing by default, so this name string
     * never appears in the property JSON.
     */
    private static final String TAG = SkyIPCPropertyValue.class.getSimpleName();

    @SerializedName("VoiceDetectionSensitivity")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem voiceDetectionSensitivity;
    @SerializedName("FaceDetectSensitivity")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem faceDetectSensitivity;
    @SerializedName("PeopleDetectSensitivity")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem peopleDetectSensitivity;
    @SerializedName("InfantCryDetectSensitivity")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem infantCryDetectSensitivity;
    @SerializedName("MonitoringMode")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem monitoringMode;
    @SerializedName("SpeakerSwitch")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem speakerSwitch;
    @SerializedName("StorageStatus")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem storageStatus;
    /**
     * The two capacity fields are the only ones that use DoubleValueItem, and their field-info
     * entries name double.class. Changing either one to another holder means changing the field
     * type, the copy action and the entry together.
     */
    @SerializedName("StorageTotalCapacity")
    @AutoCopyAction(DoubleValueItemCopyAction.class)
    private DoubleValueItem storageTotalCapacity;
    @SerializedName("StorageRemainCapacity")
    @AutoCopyAction(DoubleValueItemCopyAction.class)
    private DoubleValueItem storageRemainCapacity;
    @SerializedName("StorageRecordMode")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem storageRecordMode;
    @SerializedName("VoiceIntercomType")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem voiceIntercomType;
    @SerializedName("LensCover")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem lensCover;
    @SerializedName("NetworkType")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem networkType;
    /**
     * Text properties use the generic ObjectValueItem<String> with StringValueItemCopyAction. A
     * class literal cannot carry a type argument, so this field's entry names
     * ObjectValueItem.class and String.class as two separate arguments.
     */
    @SerializedName("WifiSSID")
    @AutoCopyAction(StringValueItemCopyAction.class)
    private ObjectValueItem<String> wifiSSID;
    @SerializedName("WifiQuality")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem wifiQuality;
    @SerializedName("IpV4")
    @AutoCopyAction(StringValueItemCopyAction.class)
    private ObjectValueItem<String> ipV4;
    /**
     * This property holds a primitive int array wrapped in ObjectValueItem. It is the one
     * integer-valued property that goes through IntArrayValueItemCopyAction instead of
     * IntValueItemCopyAction, and its entry names int[].class.
     */
    @SerializedName("EncryptTypeList")
    @AutoCopyAction(IntArrayValueItemCopyAction.class)
    private ObjectValueItem<int[]> encryptTypeList;
    @SerializedName("EncryptSwitch")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem encryptSwitch;
    @SerializedName("AlarmPromptSwitch")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem alarmPromptSwitch;
    @SerializedName("PreRecordSupport")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem preRecordSupport;
    @SerializedName("DirectUploadSupport")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem directUploadSupport;
    @SerializedName("IpcVersion")
    @AutoCopyAction(StringValueItemCopyAction.class)
    private ObjectValueItem<String> ipcVersion;
    /**
     * All four schedule fields share one holder shape, an array of DayOfWeekTimeInfo, and one copy
     * action, DayOfWeekTimeInfoArrayValueItemCopyAction. Their entries all name
     * DayOfWeekTimeInfo[].class.
     */
    @SerializedName("AlarmNotifyPlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayValueItemCopyAction.class)
    private ObjectValueItem<DayOfWeekTimeInfo[]> alarmNotifyPlan;
    @SerializedName("ShutdownPlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayValueItemCopyAction.class)
    private ObjectValueItem<DayOfWeekTimeInfo[]> shutdownPlan;
    /**
     * The Java name infraredPlan differs from the JSON key NightModePlan. Gson matches on the
     * annotation, and the field-info entry also uses NightModePlan, so changing the key means
     * changing both places together.
     */
    @SerializedName("NightModePlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayValueItemCopyAction.class)
    private ObjectValueItem<DayOfWeekTimeInfo[]> infraredPlan;
    @SerializedName("CruisePlan")
    @AutoCopyAction(DayOfWeekTimeInfoArrayValueItemCopyAction.class)
    private ObjectValueItem<DayOfWeekTimeInfo[]> cruisePlan;
    @SerializedName("DayNightMode")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem dayNightMode;
    @SerializedName("CruiseMode")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem cruiseMode;
    @SerializedName("PtzStepInterval")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem ptzStepInterval;
    @SerializedName("AlarmSoundLevel")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem alarmSoundLevel;
    /**
     * CruisePath holds PtzLocation from the data package, while PTZCurrentLocation further down
     * uses a type from the bean package. The copy action and the field info entry for each field
     * must name the same class as the field.
     */
    @SerializedName("CruisePath")
    @AutoCopyAction(PTZLocationArrayValueItemCopyAction.class)
    private ObjectValueItem<PtzLocation[]> cruisePath;
    /**
     * The device identity strings below, DeviceId, SN, DeviceType and Model, all share
     * StringValueItemCopyAction and are carried as plain text without any parsing here.
     */
    @SerializedName("DeviceId")
    @AutoCopyAction(StringValueItemCopyAction.class)
    private ObjectValueItem<String> deviceId;
    /**
     * The key is the capitalised SN, while the field and its accessors use sn and getSn/setSn.
     * Both the annotation and the field-info entry must keep the upper-case key.
     */
    @SerializedName("SN")
    @AutoCopyAction(StringValueItemCopyAction.class)
    private ObjectValueItem<String> sn;
    @SerializedName("DeviceType")
    @AutoCopyAction(StringValueItemCopyAction.class)
    private ObjectValueItem<String> deviceType;
    @SerializedName("Model")
    @AutoCopyAction(StringValueItemCopyAction.class)
    private ObjectValueItem<String> model;
    @SerializedName("MovingObjectTracking")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem movingObjectTracking;
    @SerializedName("MicVolume")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem micVolume;
    @SerializedName("SpeakerVolume")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem speakerVolume;
    /**
     * The time zone has its own copy action for LocalTimeZone, and its entry names
     * LocalTimeZone.class as the value type.
     */
    @SerializedName("NewTimeZone")
    @AutoCopyAction(LocalTimeZoneValueItemCopyAction.class)
    private ObjectValueItem<LocalTimeZone> newTimeZone;
    /**
     * The key is WDRswitch, with a lower-case s in switch, and the Java name is wideDynamicSwitch.
     * Gson matches keys case-sensitively, so a payload key spelled WDRSwitch would leave this
     * field null.
     */
    @SerializedName("WDRswitch")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem wideDynamicSwitch;
    @SerializedName("CruiseInterval")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem cruiseInterval;
    @SerializedName("FaceFrameSwitch")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem faceFrameSwitch;
    /**
     * This field holds a single ScreenPosition, unlike the CruisePath array of PtzLocation. Its
     * accessors are spelled getPTZCurrentLocation and setPTZCurrentLocation, with an upper-case
     * PTZ.
     */
    @SerializedName("PTZCurrentLocation")
    @AutoCopyAction(PTZCurrentLocationValueItemCopyAction.class)
    private ObjectValueItem<ScreenPosition> ptzCurrentLocation;
    /**
     * OtaStatus, OtaStatusCode and OtaBurnProgress are three independent IntValueItem holders.
     * Nothing in this class ties them together, so each one is read, set and copied on its own.
     */
    @SerializedName("OtaStatus")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem otaStatus;
    @SerializedName("OtaStatusCode")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem otaStatusCode;
    @SerializedName("OtaBurnProgress")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem otaBurnProgress;
    /**
     * The key is CruisesSwitch, with an s after Cruise. It is a separate property from CruiseMode,
     * CruiseInterval and CruisePlan, so a payload using the singular form would not fill it.
     */
    @SerializedName("CruisesSwitch")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem cruisesSwitch;
    @SerializedName("PtzOperationMode")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem ptzOperationMode;
    @SerializedName("StatusLightSwitch")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem statusLightSwitch;
    @SerializedName("ShutdownSwitch")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem shutdownSwitch;
    @SerializedName("MicSwitch")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem micSwitch;
    @SerializedName("DeviceStatus")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem deviceStatus;
    /**
     * The ability data is kept as one raw String. This class does not parse any structure that may
     * be inside it.
     */
    @SerializedName("DeviceAbility")
    @AutoCopyAction(StringValueItemCopyAction.class)
    private ObjectValueItem<String> deviceAbility;

    /**
     * Every getter returns the stored holder itself, not a copy, so changing the value inside the
     * returned item changes this object. A null result means the key was absent from the parsed
     * JSON or was never set.
     */
    public IntValueItem getMicSwitch() {
        return micSwitch;
    }

    /**
     * Every setter stores the given reference as it is. Passing null clears the property, and no
     * setter checks the holder's contents against the value type registered in
     * ensureFieldInfoList.
     */
    public void setMicSwitch(IntValueItem micSwitch) {
        this.micSwitch = micSwitch;
    }

    public IntValueItem getSpeakerSwitch() {
        return speakerSwitch;
    }

    public void setSpeakerSwitch(IntValueItem speakerSwitch) {
        this.speakerSwitch = speakerSwitch;
    }

    public DoubleValueItem getStorageTotalCapacity() {
        return storageTotalCapacity;
    }

    public void setStorageTotalCapacity(DoubleValueItem storageTotalCapacity) {
        this.storageTotalCapacity = storageTotalCapacity;
    }

    public DoubleValueItem getStorageRemainCapacity() {
        return storageRemainCapacity;
    }

    public void setStorageRemainCapacity(DoubleValueItem storageRemainCapacity) {
        this.storageRemainCapacity = storageRemainCapacity;
    }

    public IntValueItem getVoiceIntercomType() {
        return voiceIntercomType;
    }

    public void setVoiceIntercomType(IntValueItem voiceIntercomType) {
        this.voiceIntercomType = voiceIntercomType;
    }

    public ObjectValueItem<String> getIpcVersion() {
        return ipcVersion;
    }

    public void setIpcVersion(ObjectValueItem<String> ipcVersion) {
        this.ipcVersion = ipcVersion;
    }

    /**
     * This getter returns the AlarmNotifyPlan array holder. The DayOfWeekTimeInfo array inside it
     * is shared with the caller, not copied.
     */
    public ObjectValueItem<DayOfWeekTimeInfo[]> getAlarmNotifyPlan() {
        return alarmNotifyPlan;
    }

    public void setAlarmNotifyPlan(ObjectValueItem<DayOfWeekTimeInfo[]> alarmNotifyPlan) {
        this.alarmNotifyPlan = alarmNotifyPlan;
    }

    public IntValueItem getVoiceDetectionSensitivity() {
        return voiceDetectionSensitivity;
    }

    public void setVoiceDetectionSensitivity(IntValueItem voiceDetectionSensitivity) {
        this.voiceDetectionSensitivity = voiceDetectionSensitivity;
    }

    public IntValueItem getStatusLightSwitch() {
        return statusLightSwitch;
    }

    public void setStatusLightSwitch(IntValueItem statusLightSwitch) {
        this.statusLightSwitch = statusLightSwitch;
    }

    public IntValueItem getStorageRecordMode() {
        return storageRecordMode;
    }

    public void setStorageRecordMode(IntValueItem storageRecordMode) {
        this.storageRecordMode = storageRecordMode;
    }

    public IntValueItem getStorageStatus() {
        return storageStatus;
    }

    public void setStorageStatus(IntValueItem storageStatus) {
        this.storageStatus = storageStatus;
    }

    public IntValueItem getDayNightMode() {
        return dayNightMode;
    }

    public void setDayNightMode(IntValueItem dayNightMode) {
        this.dayNightMode = dayNightMode;
    }

    /**
     * The int array inside the returned holder is the same array object this instance holds, so
     * writing into it changes this object's encryption type list.
     */
    public ObjectValueItem<int[]> getEncryptTypeList() {
        return encryptTypeList;
    }

    public void setEncryptTypeList(ObjectValueItem<int[]> encryptTypeList) {
        this.encryptTypeList = encryptTypeList;
    }

    public IntValueItem getEncryptSwitch() {
        return encryptSwitch;
    }

    public void setEncryptSwitch(IntValueItem encryptSwitch) {
        this.encryptSwitch = encryptSwitch;
    }

    public IntValueItem getAlarmPromptSwitch() {
        return alarmPromptSwitch;
    }

    public void setAlarmPromptSwitch(IntValueItem alarmPromptSwitch) {
        this.alarmPromptSwitch = alarmPromptSwitch;
    }

    public IntValueItem getPreRecordSupport() {
        return preRecordSupport;
    }

    public void setPreRecordSupport(IntValueItem preRecordSupport) {
        this.preRecordSupport = preRecordSupport;
    }

    public IntValueItem getDirectUploadSupport() {
        return directUploadSupport;
    }

    public void setDirectUploadSupport(IntValueItem directUploadSupport) {
        this.directUploadSupport = directUploadSupport;
    }

    public IntValueItem getMonitoringMode() {
        return monitoringMode;
    }

    public void setMonitoringMode(IntValueItem monitoringMode) {
        this.monitoringMode = monitoringMode;
    }

    public IntValueItem getLensCover() {
        return lensCover;
    }

    public void setLensCover(IntValueItem lensCover) {
        this.lensCover = lensCover;
    }

    public IntValueItem getWifiQuality() {
        return wifiQuality;
    }

    public void setWifiQuality(IntValueItem wifiQuality) {
        this.wifiQuality = wifiQuality;
    }

    /**
     * This getter returns the WifiSSID holder under the field's own casing. Both accessors keep
     * the upper-case SSID, matching the JSON key.
     */
    public ObjectValueItem<String> getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(ObjectValueItem<String> wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public IntValueItem getNetworkType() {
        return networkType;
    }

    public void setNetworkType(IntValueItem networkType) {
        this.networkType = networkType;
    }

    public ObjectValueItem<DayOfWeekTimeInfo[]> getCruisePlan() {
        return cruisePlan;
    }

    public void setCruisePlan(ObjectValueItem<DayOfWeekTimeInfo[]> cruisePlan) {
        this.cruisePlan = cruisePlan;
    }

    /**
     * This getter returns the value stored under the JSON key NightModePlan. No accessor in this
     * class is named after that key.
     */
    public ObjectValueItem<DayOfWeekTimeInfo[]> getInfraredPlan() {
        return infraredPlan;
    }

    public void setInfraredPlan(ObjectValueItem<DayOfWeekTimeInfo[]> infraredPlan) {
        this.infraredPlan = infraredPlan;
    }

    public ObjectValueItem<DayOfWeekTimeInfo[]> getShutdownPlan() {
        return shutdownPlan;
    }

    public void setShutdownPlan(ObjectValueItem<DayOfWeekTimeInfo[]> shutdownPlan) {
        this.shutdownPlan = shutdownPlan;
    }

    public ObjectValueItem<String> getIpV4() {
        return ipV4;
    }

    public void setIpV4(ObjectValueItem<String> ipV4) {
        this.ipV4 = ipV4;
    }

    public IntValueItem getPtzStepInterval() {
        return ptzStepInterval;
    }

    public void setPtzStepInterval(IntValueItem ptzStepInterval) {
        this.ptzStepInterval = ptzStepInterval;
    }

    public IntValueItem getInfantCryDetectSensitivity() {
        return infantCryDetectSensitivity;
    }

    public void setInfantCryDetectSensitivity(IntValueItem infantCryDetectSensitivity) {
        this.infantCryDetectSensitivity = infantCryDetectSensitivity;
    }

    public IntValueItem getPeopleDetectSensitivity() {
        return peopleDetectSensitivity;
    }

    public void setPeopleDetectSensitivity(IntValueItem peopleDetectSensitivity) {
        this.peopleDetectSensitivity = peopleDetectSensitivity;
    }

    public IntValueItem getFaceDetectSensitivity() {
        return faceDetectSensitivity;
    }

    public void setFaceDetectSensitivity(IntValueItem faceDetectSensitivity) {
        this.faceDetectSensitivity = faceDetectSensitivity;
    }

    public IntValueItem getAlarmSoundLevel() {
        return alarmSoundLevel;
    }

    public void setAlarmSoundLevel(IntValueItem alarmSoundLevel) {
        this.alarmSoundLevel = alarmSoundLevel;
    }

    public IntValueItem getCruiseMode() {
        return cruiseMode;
    }

    public void setCruiseMode(IntValueItem cruiseMode) {
        this.cruiseMode = cruiseMode;
    }

    /**
     * This getter returns PtzLocation entries from the data package, not ScreenPosition.
     * getPTZCurrentLocation returns the single current position as a ScreenPosition.
     */
    public ObjectValueItem<PtzLocation[]> getCruisePath() {
        return cruisePath;
    }

    public void setCruisePath(ObjectValueItem<PtzLocation[]> cruisePath) {
        this.cruisePath = cruisePath;
    }

    public ObjectValueItem<String> getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(ObjectValueItem<String> deviceId) {
        this.deviceId = deviceId;
    }

    public ObjectValueItem<String> getSn() {
        return sn;
    }

    public void setSn(ObjectValueItem<String> sn) {
        this.sn = sn;
    }

    public ObjectValueItem<String> getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(ObjectValueItem<String> deviceType) {
        this.deviceType = deviceType;
    }

    public ObjectValueItem<String> getModel() {
        return model;
    }

    public void setModel(ObjectValueItem<String> model) {
        this.model = model;
    }

    public IntValueItem getMovingObjectTracking() {
        return movingObjectTracking;
    }

    public void setMovingObjectTracking(IntValueItem movingObjectTracking) {
        this.movingObjectTracking = movingObjectTracking;
    }

    public IntValueItem getMicVolume() {
        return micVolume;
    }

    public void setMicVolume(IntValueItem micVolume) {
        this.micVolume = micVolume;
    }

    public IntValueItem getSpeakerVolume() {
        return speakerVolume;
    }

    public void setSpeakerVolume(IntValueItem speakerVolume) {
        this.speakerVolume = speakerVolume;
    }

    public ObjectValueItem<LocalTimeZone> getNewTimeZone() {
        return newTimeZone;
    }

    public void setNewTimeZone(ObjectValueItem<LocalTimeZone> newTimeZone) {
        this.newTimeZone = newTimeZone;
    }

    /**
     * This getter reads the property stored under the JSON key WDRswitch.
     */
    public IntValueItem getWideDynamicSwitch() {
        return wideDynamicSwitch;
    }

    public void setWideDynamicSwitch(IntValueItem wideDynamicSwitch) {
        this.wideDynamicSwitch = wideDynamicSwitch;
    }

    public IntValueItem getCruiseInterval() {
        return cruiseInterval;
    }

    public void setCruiseInterval(IntValueItem cruiseInterval) {
        this.cruiseInterval = cruiseInterval;
    }

    public IntValueItem getFaceFrameSwitch() {
        return faceFrameSwitch;
    }

    public void setFaceFrameSwitch(IntValueItem faceFrameSwitch) {
        this.faceFrameSwitch = faceFrameSwitch;
    }

    /**
     * These accessors use an upper-case PTZ, unlike getPtzStepInterval and getPtzOperationMode, so
     * a search for Ptz alone will miss them.
     */
    public ObjectValueItem<ScreenPosition> getPTZCurrentLocation() {
        return ptzCurrentLocation;
    }

    public void setPTZCurrentLocation(ObjectValueItem<ScreenPosition> ptzCurrentLocation) {
        this.ptzCurrentLocation = ptzCurrentLocation;
    }

    public IntValueItem getOtaStatus() {
        return otaStatus;
    }

    public void setOtaStatus(IntValueItem otaStatus) {
        this.otaStatus = otaStatus;
    }

    public IntValueItem getOtaStatusCode() {
        return otaStatusCode;
    }

    public void setOtaStatusCode(IntValueItem otaStatusCode) {
        this.otaStatusCode = otaStatusCode;
    }

    public IntValueItem getOtaBurnProgress() {
        return otaBurnProgress;
    }

    public void setOtaBurnProgress(IntValueItem otaBurnProgress) {
        this.otaBurnProgress = otaBurnProgress;
    }

    public IntValueItem getCruisesSwitch() {
        return cruisesSwitch;
    }

    public void setCruisesSwitch(IntValueItem cruisesSwitch) {
        this.cruisesSwitch = cruisesSwitch;
    }

    public IntValueItem getPtzOperationMode() {
        return ptzOperationMode;
    }

    public void setPtzOperationMode(IntValueItem ptzOperationMode) {
        this.ptzOperationMode = ptzOperationMode;
    }

    public IntValueItem getShutdownSwitch() {
        return shutdownSwitch;
    }

    public void setShutdownSwitch(IntValueItem shutdownSwitch) {
        this.shutdownSwitch = shutdownSwitch;
    }

    public IntValueItem getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(IntValueItem deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     * This getter returns the raw DeviceAbility string holder without interpreting its contents.
     */
    public ObjectValueItem<String> getDeviceAbility() {
        return deviceAbility;
    }

    public void setDeviceAbility(ObjectValueItem<String> deviceAbility) {
        this.deviceAbility = deviceAbility;
    }

    /**
     * Registers the JSON key, holder class and value class of every field in this class, then
     * calls the base version so it can add its own entries afterwards. The whole body runs under a
     * lock on mFieldInfoList, and the list must be non-null, because synchronizing on null throws
     * NullPointerException. When isInitFieldInfoList is already true on entry, the method returns
     * at once and neither these entries nor the base entries are appended again.
     */
    @Override
    protected void ensureFieldInfoList() {
        // The flag check and all the appends happen while holding the same lock. Without it, two
        // threads could both see the flag as false and each append all 53 entries, leaving
        // duplicate keys in the list.
        synchronized (mFieldInfoList) {
            // This method never assigns the flag itself. The early return only works once the flag
            // has been set to true, so a call made before that appends every entry again.
            if (isInitFieldInfoList) return;

            // Entries follow field declaration order, one per field, each giving the
            // @SerializedName key rather than the Java field name. For example, the infraredPlan
            // field is registered as NightModePlan. A new property needs a field, its two
            // annotations and a matching entry here.
            appendFieldInfoList("VoiceDetectionSensitivity", IntValueItem.class, int.class);
            appendFieldInfoList("FaceDetectSensitivity", IntValueItem.class, int.class);
            appendFieldInfoList("PeopleDetectSensitivity", IntValueItem.class, int.class);
            appendFieldInfoList("InfantCryDetectSensitivity", IntValueItem.class, int.class);
            appendFieldInfoList("MonitoringMode", IntValueItem.class, int.class);
            appendFieldInfoList("SpeakerSwitch", IntValueItem.class, int.class);
            appendFieldInfoList("StorageStatus", IntValueItem.class, int.class);
            // The capacity entries pair DoubleValueItem with double.class, matching their
            // DoubleValueItemCopyAction fields. The whole-number entries pair IntValueItem with
            // int.class.
            appendFieldInfoList("StorageTotalCapacity", DoubleValueItem.class, double.class);
            appendFieldInfoList("StorageRemainCapacity", DoubleValueItem.class, double.class);
            appendFieldInfoList("StorageRecordMode", IntValueItem.class, int.class);
            appendFieldInfoList("VoiceIntercomType", IntValueItem.class, int.class);
            appendFieldInfoList("LensCover", IntValueItem.class, int.class);
            appendFieldInfoList("NetworkType", IntValueItem.class, int.class);
            // For ObjectValueItem entries, the third argument is the only place in this list that
            // says what the generic holder carries. Here it is String, matching the field's type
            // argument and StringValueItemCopyAction.
            appendFieldInfoList("WifiSSID", ObjectValueItem.class, String.class);
            appendFieldInfoList("WifiQuality", IntValueItem.class, int.class);
            appendFieldInfoList("IpV4", ObjectValueItem.class, String.class);
            // The value class here is int[].class, not int.class. Mixing them up would register
            // this array property as a single whole number.
            appendFieldInfoList("EncryptTypeList", ObjectValueItem.class, int[].class);
            appendFieldInfoList("EncryptSwitch", IntValueItem.class, int.class);
            appendFieldInfoList("AlarmPromptSwitch", IntValueItem.class, int.class);
            appendFieldInfoList("PreRecordSupport", IntValueItem.class, int.class);
            appendFieldInfoList("DirectUploadSupport", IntValueItem.class, int.class);
            appendFieldInfoList("IpcVersion", ObjectValueItem.class, String.class);
            // All four plan entries name DayOfWeekTimeInfo[].class, the array type and not the
            // element type, matching ObjectValueItem<DayOfWeekTimeInfo[]> on their fields.
            appendFieldInfoList("AlarmNotifyPlan", ObjectValueItem.class, DayOfWeekTimeInfo[].class);
            appendFieldInfoList("ShutdownPlan", ObjectValueItem.class, DayOfWeekTimeInfo[].class);
            // This entry uses the key NightModePlan, which is the @SerializedName of the
            // infraredPlan field, not a name derived from the Java field.
            appendFieldInfoList("NightModePlan", ObjectValueItem.class, DayOfWeekTimeInfo[].class);
            appendFieldInfoList("CruisePlan", ObjectValueItem.class, DayOfWeekTimeInfo[].class);
            appendFieldInfoList("DayNightMode", IntValueItem.class, int.class);
            appendFieldInfoList("CruiseMode", IntValueItem.class, int.class);
            appendFieldInfoList("PtzStepInterval", IntValueItem.class, int.class);
            appendFieldInfoList("AlarmSoundLevel", IntValueItem.class, int.class);
            // CruisePath registers PtzLocation[].class, the data-package type that its field and
            // copy action also name.
            appendFieldInfoList("CruisePath", ObjectValueItem.class, PtzLocation[].class);
            appendFieldInfoList("DeviceId", ObjectValueItem.class, String.class);
            // The key is SN in capitals, matching the annotation on the sn field. A lower-case sn
            // here would not match that annotation.
            appendFieldInfoList("SN", ObjectValueItem.class, String.class);
            appendFieldInfoList("DeviceType", ObjectValueItem.class, String.class);
            appendFieldInfoList("Model", ObjectValueItem.class, String.class);
            appendFieldInfoList("MovingObjectTracking", IntValueItem.class, int.class);
            appendFieldInfoList("MicVolume", IntValueItem.class, int.class);
            appendFieldInfoList("SpeakerVolume", IntValueItem.class, int.class);
            // The value class is LocalTimeZone.class, a single object and not an array, matching
            // ObjectValueItem<LocalTimeZone>.
            appendFieldInfoList("NewTimeZone", ObjectValueItem.class, LocalTimeZone.class);
            // The key is WDRswitch, copied exactly from the annotation on wideDynamicSwitch,
            // including its lower-case s.
            appendFieldInfoList("WDRswitch", IntValueItem.class, int.class);
            appendFieldInfoList("CruiseInterval", IntValueItem.class, int.class);
            appendFieldInfoList("FaceFrameSwitch", IntValueItem.class, int.class);
            // PTZCurrentLocation registers ScreenPosition.class, a single bean-package object.
            // CruisePath above registers an array of PtzLocation.
            appendFieldInfoList("PTZCurrentLocation", ObjectValueItem.class, ScreenPosition.class);
            appendFieldInfoList("OtaStatus", IntValueItem.class, int.class);
            appendFieldInfoList("OtaStatusCode", IntValueItem.class, int.class);
            appendFieldInfoList("OtaBurnProgress", IntValueItem.class, int.class);
            // The key is CruisesSwitch, with the s after Cruise, exactly as in the field's
            // annotation.
            appendFieldInfoList("CruisesSwitch", IntValueItem.class, int.class);
            appendFieldInfoList("PtzOperationMode", IntValueItem.class, int.class);
            appendFieldInfoList("StatusLightSwitch", IntValueItem.class, int.class);
            appendFieldInfoList("ShutdownSwitch", IntValueItem.class, int.class);
            appendFieldInfoList("MicSwitch", IntValueItem.class, int.class);
            appendFieldInfoList("DeviceStatus", IntValueItem.class, int.class);
            // DeviceAbility is the 53rd and last subclass entry, matching the last declared field.
            // New entries should keep the list in step with the field order.
            appendFieldInfoList("DeviceAbility", ObjectValueItem.class, String.class);

            // The base entries are appended after all 53 of this class's entries, inside the same
            // lock. Moving this call before the appends would put the base entries first in the
            // list.
            super.ensureFieldInfoList();
        }
    }
}
