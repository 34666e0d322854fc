package com.zennetra.picamera.iotdevice.utils;

import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.ipc.CommonDevice_JCO;
import com.zennetra.picamera.iotdevice.ipc.CommonDevice_SKY;
import com.zennetra.picamera.iotdevice.ipc.CommonIPCDevice;
import com.zennetra.picamera.iotdevice.ipc.Device_JCO_T31;
import com.zennetra.picamera.iotdevice.ipc.Device_MSR621_JCO_SUB;
import com.zennetra.picamera.iotdevice.ipc.Device_SKY_HI3518EV300;
import com.zennetra.picamera.iotdevice.ipc.Device_SKY_HI3518EV300_300W;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;
import com.zennetra.picamera.iotdevice.nvr.NVRIOTDevice_NVR_MSR621_JCO_GATEWAY;

/**
 * Every check uses instanceof, so a null device returns false and any subclass of the named type
 * also matches.
 */
public class DeviceInstance {

    //检查设备是否是普通IPC设备
    public static boolean isCommonIPC(BaseIOTDevice device) {
        return device instanceof CommonIPCDevice;
    }

    //检查是否是Sky IPC设备
    public static boolean isSkyIPC(BaseIOTDevice device){
        return device instanceof CommonDevice_SKY;
    }

    //检查是否是Jco IPC设备
    public static boolean isJcoIPC(BaseIOTDevice device){
        return device instanceof CommonDevice_JCO;
    }

    //检查是否是Sky IPC HI3518V300——200W 设备
    public static boolean isSkyIPCHI3518V300_200W(BaseIOTDevice device) {
        return device instanceof Device_SKY_HI3518EV300;
    }

    //检查是否是Sky IPC HI3518V300——300W 设备
    public static boolean isSkyIPCHI3518V300_300W(BaseIOTDevice device) {
        return device instanceof Device_SKY_HI3518EV300_300W;
    }

    //检查是否是Jco IPC T31设备
    public static boolean isJcoIPCT31(BaseIOTDevice device){
        return device instanceof Device_JCO_T31 ;
    }

    //检查是否是Jco NVR MSR621子设备
    public static boolean isJcoNVRSubMSR621(BaseIOTDevice device){
        return device instanceof Device_MSR621_JCO_SUB;
    }

    //检查是否是Jco NVR MSR621设备
    public static boolean isJcoNVRMSR621(BaseIOTDevice device){
        // Matches only the gateway type and its subclasses, unlike the broader NvrIotDevice check
        // below.
        return device instanceof NVRIOTDevice_NVR_MSR621_JCO_GATEWAY;
    }

    //检查是否是Jco NVR单品设备
    public static boolean isJcoNVR(BaseIOTDevice device){
        // Also true for any subclass of NvrIotDevice, so check narrower types first when the
        // difference matters.
        return device instanceof NvrIotDevice;
    }
    
}
