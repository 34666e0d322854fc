/*
 * Base property set for IPC-class devices: six int items for main and sub stream quality, alarm
 * switch and frequency level, motion detection sensitivity and image flip state, each mapped to a
 * JSON key and tagged with the int copy action. ensureFieldInfoList registers the same six keys
 * and then defers to BasePropertyValue. Plain getters and setters expose the items, which stay
 * null until set or filled from JSON.
 */
package com.zennetra.picamera.iotbean.propertyvalue;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.copyaction.IntValueItemCopyAction;
import com.zennetra.picamera.iotbean.property.IntValueItem;

/**
 * 针对 IPC 以上的设备可把属性当成值来使用
 */
public class BaseIPCPropertyValue extends BasePropertyValue {
    private static final String TAG = BaseIPCPropertyValue.class.getSimpleName();

    @SerializedName("StreamVideoQuality")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem streamVideoQuality; // 主码率
    @SerializedName("SubStreamVideoQuality")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem subStreamVideoQuality; // 子码率
    @SerializedName("AlarmSwitch")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem alarmSwitch;       // 报警开关
    @SerializedName("AlarmFrequencyLevel")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem alarmFrequencyLevel;
    @SerializedName("MotionDetectSensitivity")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem motionDetectSensitivity;
    @SerializedName("ImageFlipState")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem imageFlipState;

    /**
     * Takes the mFieldInfoList lock and returns at once once isInitFieldInfoList is set. Each key
     * mirrors a SerializedName above, so a new property needs both a field and an entry here with
     * matching wrapper and value type.
     */
    protected void ensureFieldInfoList() {
        synchronized (mFieldInfoList) {
            if (isInitFieldInfoList) return;
            appendFieldInfoList("StreamVideoQuality", IntValueItem.class, int.class);  // 主码率
            appendFieldInfoList("SubStreamVideoQuality", IntValueItem.class, int.class); // 子码率
            appendFieldInfoList("ImageFlipState", IntValueItem.class, int.class);
            appendFieldInfoList("AlarmFrequencyLevel", IntValueItem.class, int.class);
            appendFieldInfoList("AlarmSwitch", IntValueItem.class, int.class);       // 报警开关
            appendFieldInfoList("MotionDetectSensitivity", IntValueItem.class, int.class);
            // Called last and still inside the lock, so the base class's own handling follows
            // these six entries.
            super.ensureFieldInfoList();
        }
    }

    /**
     * Returns the stored item itself, not a copy, so changing its value changes this property set;
     * the result is null if the property was never set or deserialized.
     */
    public IntValueItem getStreamVideoQuality() {
        return streamVideoQuality;
    }

    /**
     * Keeps the given item by reference; pass new IntValueItem(other) to hold an independent copy
     * whose later changes do not reach the caller's item.
     */
    public void setStreamVideoQuality(IntValueItem streamVideoQuality) {
        this.streamVideoQuality = streamVideoQuality;
    }

    public IntValueItem getSubStreamVideoQuality() {
        return subStreamVideoQuality;
    }

    public void setSubStreamVideoQuality(IntValueItem subStreamVideoQuality) {
        this.subStreamVideoQuality = subStreamVideoQuality;
    }

    public IntValueItem getAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(IntValueItem alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    public IntValueItem getAlarmFrequencyLevel() {
        return alarmFrequencyLevel;
    }

    public void setAlarmFrequencyLevel(IntValueItem alarmFrequencyLevel) {
        this.alarmFrequencyLevel = alarmFrequencyLevel;
    }

    public IntValueItem getMotionDetectSensitivity() {
        return motionDetectSensitivity;
    }

    public void setMotionDetectSensitivity(IntValueItem motionDetectSensitivity) {
        this.motionDetectSensitivity = motionDetectSensitivity;
    }

    public IntValueItem getImageFlipState() {
        return imageFlipState;
    }

    public void setImageFlipState(IntValueItem imageFlipState) {
        this.imageFlipState = imageFlipState;
    }
}
