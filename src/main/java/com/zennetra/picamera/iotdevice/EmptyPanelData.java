package com.zennetra.picamera.iotdevice;

/**
 * 空的设备事件请求数据
 */
public class EmptyPanelData {

}
