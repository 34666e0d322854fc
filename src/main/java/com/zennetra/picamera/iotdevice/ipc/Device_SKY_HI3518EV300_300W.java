/*
 * hi3518EV300 300W camera device that inherits all behaviour from CommonDevice_SKY and adds a
 * product-key constant.
 */
package com.zennetra.picamera.iotdevice.ipc;

/**
 * <p>
 * 【描述】：  摄像头300万
 */

public class Device_SKY_HI3518EV300_300W extends CommonDevice_SKY {
    public static final String PRODUCT_KEY = "a1gPGmIxDQk";

    public Device_SKY_HI3518EV300_300W(String productKey, String iotId) {
        super(productKey, iotId);
    }
}
