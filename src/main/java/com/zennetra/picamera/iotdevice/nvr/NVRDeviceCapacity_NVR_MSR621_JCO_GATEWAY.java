/*
 * Capability settings for one NVR gateway model that keep the parent's behaviour but report PTZ
 * control as supported.
 */
package com.zennetra.picamera.iotdevice.nvr;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.callback.CapacityPatchCallback;
import com.zennetra.picamera.tsl.AliTSLModel;

/**
 * 产品规格
 */
public class NVRDeviceCapacity_NVR_MSR621_JCO_GATEWAY extends CommonNVRDeviceCapacity implements CapacityPatchCallback {

    private static final String TAG ="Capacity_NVR_MSR621_JCO_GATEWAY";
    public NVRDeviceCapacity_NVR_MSR621_JCO_GATEWAY(AliTSLModel aliTSLModel) {
        super(aliTSLModel);
    }

    /**
     * Accepts every patch by logging and returning true, without reading content, so even null or
     * malformed input is never rejected.
     */
    @Override
    public boolean apply(String content) {
        MLog.d("1232","apply");
        MLog.d(TAG,"apply");
        return true;
    }

    @Override
    public boolean isSupportPTZControl() {
        return true;
    }

}
