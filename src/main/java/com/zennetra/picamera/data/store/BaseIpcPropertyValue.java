/*
 * Extends BasePropertyValue with stream and sub-stream video quality, alarm switch, image flip
 * state, alarm frequency level, motion detection sensitivity and a device description. Each value
 * sits in a timed wrapper: six IntValue fields and one GenericValue<DeviceInfo2>. markParsed
 * registers the same seven keys under a lock, guarded by the initialized flag, and then calls the
 * base markParsed. The getters and setters read and replace the wrapper objects whole.
 */
package com.zennetra.picamera.data.store;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.copy.DeviceCloneCopier;
import com.zennetra.picamera.data.DeviceInfo2;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;

public class BaseIpcPropertyValue extends BasePropertyValue {
    private static final String TYPE_NAME = "BaseIPCPropertyValue";

    @SerializedName("StreamVideoQuality")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue streamVideoQuality;

    //子码流画质
    @SerializedName("SubStreamVideoQuality")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue subStreamVideoQuality;

    //报警开关
    @SerializedName("AlarmSwitch")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue alarmSwitch;

    //图像翻转状态
    @SerializedName("ImageFlipState")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue imageFlipState;

    @SerializedName("AlarmFrequencyLevel")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue alarmFrequencyLevel;

    @SerializedName("MotionDetectSensitivity")
    @AutoCopyAction(DeviceCloneCopier.class)
    private IntValue motionDetectSensitivity;

    /**
     * Wraps a DeviceInfo2 so that it gets the same time stamp and availability check as the other
     * values.
     */
    @SerializedName("DeviceInfo")
    private GenericValue<DeviceInfo2> deviceInfo;

    @Override
    protected void markParsed() {
        // The initialized flag, read under the lock on fieldInfoList, stops a second call from
        // registering the seven keys again.
        synchronized (fieldInfoList) {
            if (initialized) {
                return;
            }
            // Each key repeats a field's @SerializedName and is paired with its wrapper class and
            // the type of the value inside it.
            addFieldInfo("StreamVideoQuality", IntValue.class, int.class);
            addFieldInfo("SubStreamVideoQuality", IntValue.class, int.class);
            addFieldInfo("ImageFlipState", IntValue.class, int.class);
            addFieldInfo("AlarmFrequencyLevel", IntValue.class, int.class);
            addFieldInfo("AlarmSwitch", IntValue.class, int.class);
            addFieldInfo("MotionDetectSensitivity", IntValue.class, int.class);
            // DeviceInfo2.class is the only runtime trace of the GenericValue type argument, which
            // erasure removes.
            addFieldInfo("DeviceInfo", GenericValue.class, DeviceInfo2.class);
            super.markParsed();
        }
    }

    public void setAlarmFrequencyLevel(IntValue alarmFrequencyLevel) {
        this.alarmFrequencyLevel = alarmFrequencyLevel;
    }

    public void setDeviceInfo(GenericValue<DeviceInfo2> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setAlarmSwitch(IntValue alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    public IntValue getAlarmFrequencyLevel() {
        return alarmFrequencyLevel;
    }

    public void setImageFlipState(IntValue imageFlipState) {
        this.imageFlipState = imageFlipState;
    }

    public IntValue getAlarmSwitch() {
        return alarmSwitch;
    }

    public void setMotionDetectSensitivity(IntValue motionDetectSensitivity) {
        this.motionDetectSensitivity = motionDetectSensitivity;
    }

    public GenericValue<DeviceInfo2> getDeviceInfo() {
        return deviceInfo;
    }

    public void setStreamVideoQuality(IntValue streamVideoQuality) {
        this.streamVideoQuality = streamVideoQuality;
    }

    public IntValue getImageFlipState() {
        return imageFlipState;
    }

    public void setSubStreamVideoQuality(IntValue subStreamVideoQuality) {
        this.subStreamVideoQuality = subStreamVideoQuality;
    }

    public IntValue getMotionDetectSensitivity() {
        return motionDetectSensitivity;
    }

    public IntValue getStreamVideoQuality() {
        return streamVideoQuality;
    }

    public IntValue getSubStreamVideoQuality() {
        return subStreamVideoQuality;
    }

    /**
     * Returns the same wrapper object as getDeviceInfo.
     */
    public GenericValue<DeviceInfo2> getDeviceInfoProperty() {
        return getDeviceInfo();
    }
}
