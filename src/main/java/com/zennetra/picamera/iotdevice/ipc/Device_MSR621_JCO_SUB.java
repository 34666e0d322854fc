/*
 * MSR621 JCO sub-device that inherits all behaviour from CommonDevice_JCO and adds only a public
 * product-key field for this model.
 */
package com.zennetra.picamera.iotdevice.ipc;

/**
 * <p>
 * 【描述】：MSR621 JCO 子设备
 */

public class Device_MSR621_JCO_SUB extends CommonDevice_JCO {

    @SuppressWarnings("unused")
    private static final String TAG = Device_MSR621_JCO_SUB.class.getSimpleName();

    public static String PRODUCT_KEY = "a1AinIOGr6k";

    public Device_MSR621_JCO_SUB(String productKey, String iotId) {
        super(productKey, iotId);
    }
}
