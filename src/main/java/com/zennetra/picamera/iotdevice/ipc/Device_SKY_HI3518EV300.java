/*
 * hi3518EV300 camera device that inherits all behaviour from CommonDevice_SKY and adds a
 * product-key constant.
 */
package com.zennetra.picamera.iotdevice.ipc;

/**
 * <p>
 * 【描述】： hi_3518ev300
 */

public class Device_SKY_HI3518EV300 extends CommonDevice_SKY {

    public static final String PRODUCT_KEY = "a1zgZCfquML";

    public Device_SKY_HI3518EV300(String productKey, String iotId) {
        super(productKey, iotId);
    }

}
