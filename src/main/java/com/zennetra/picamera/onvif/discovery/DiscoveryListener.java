package com.zennetra.picamera.onvif.discovery;

import com.zennetra.picamera.onvif.bean.BaseDevice;

/**
 * 设备搜索过程回调接口
 *
 */
public interface DiscoveryListener {

    /**
     * 搜索到设备
     */
    void onDeviceFound(BaseDevice device);

    /**
     * 搜索完毕
     */
    void onDiscoveryFinished();

    /**
     * 搜索出错
     */
    void onDiscoveryError(String error);
}
