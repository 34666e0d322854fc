/*
 * Describes the property set of an NVR-type device as typed value items that Gson fills from JSON
 * keys such as "DiskUsage". Each field also names a copy action class, picked by its wrapper type,
 * for carrying its value across. ensureFieldInfoList registers one entry per property, pairing the
 * JSON key with its wrapper class and primitive value type, then hands on to the base class.
 */
package com.zennetra.picamera.iotbean;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.AutoCopyAction;
import com.zennetra.picamera.copyaction.FloatValueItemCopyAction;
import com.zennetra.picamera.copyaction.IntValueItemCopyAction;
import com.zennetra.picamera.copyaction.StringValueItemCopyAction;
import com.zennetra.picamera.iotbean.property.FloatValueItem;
import com.zennetra.picamera.iotbean.property.IntValueItem;
import com.zennetra.picamera.iotbean.property.ObjectValueItem;
import com.zennetra.picamera.iotbean.propertyvalue.BasePropertyValue;

public class NVRDevicePropertyValue extends BasePropertyValue {
    private static final String TAG = NVRDevicePropertyValue.class.getSimpleName();

    @SerializedName("ChannelNumber")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem channelNumber;         // 接入设备总数
    @SerializedName("DeviceTimeZone")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem deviceTimeZone;    // 时区
    @SerializedName("DeviceType")
    @AutoCopyAction(StringValueItemCopyAction.class)
    private ObjectValueItem<String> deviceType; // 设备类型
    /**
     * Disk capacity and usage are float items while the other numeric properties are int items;
     * each registration below must name the same wrapper and value type as its field.
     */
    @SerializedName("DiskCapacity")
    @AutoCopyAction(FloatValueItemCopyAction.class)
    private FloatValueItem diskCapacity;        // 磁盘容量
    @SerializedName("DiskRemain")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem diskRemain;            // 磁盘剩余空间
    @SerializedName("DiskStatus")
    @AutoCopyAction(IntValueItemCopyAction.class)
    private IntValueItem diskStatus;     // 磁盘状态
    @SerializedName("DiskUsage")
    @AutoCopyAction(FloatValueItemCopyAction.class)
    private FloatValueItem diskUsage;            // 磁盘使用占比

    /**
     * Runs under the mFieldInfoList lock so two threads never append at the same time, and returns
     * at once when isInitFieldInfoList is already true.
     */
    protected void ensureFieldInfoList() {
        synchronized (mFieldInfoList) {
            if (isInitFieldInfoList) return;
            // Each key must equal the SerializedName string on its field above.
            appendFieldInfoList("ChannelNumber", IntValueItem.class, int.class);
            appendFieldInfoList("DeviceTimeZone", IntValueItem.class, int.class);
            // DeviceType is the one non-numeric entry: it registers the raw ObjectValueItem class
            // with String as the value type, matching the field's ObjectValueItem<String>.
            appendFieldInfoList("DeviceType", ObjectValueItem.class, String.class);
            appendFieldInfoList("DiskCapacity", FloatValueItem.class, float.class);
            appendFieldInfoList("DiskRemain", IntValueItem.class, int.class);
            appendFieldInfoList("DiskStatus", IntValueItem.class, int.class);
            appendFieldInfoList("DiskUsage", FloatValueItem.class, float.class);
            // Called last and still inside the lock, so the base class's own handling follows
            // these seven entries.
            super.ensureFieldInfoList();
        }

    }

}
