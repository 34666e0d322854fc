/*
 * JCO T31 camera device that inherits all behaviour from CommonDevice_JCO and adds only a public
 * product-key constant for this model.
 */
package com.zennetra.picamera.iotdevice.ipc;

/**
 * <p>
 * 【描述】：JCO T31 摄像头
 */

public class Device_JCO_T31 extends CommonDevice_JCO {

    public static final String PRODUCT_KEY = "a1rUks7obOM";

    @SuppressWarnings("unused")
    private static final String TAG = Device_JCO_T31.class.getSimpleName();

    public Device_JCO_T31(String productKey, String iotId) {
        super(productKey, iotId);
    }
}
