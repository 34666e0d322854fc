/*
 * Holds a property's type limits, with every value, including min, max and step, kept as text.
 */
package com.zennetra.picamera.iotdevice;

public class TSLDataTypeSpec {
    private String max;
    private String min;
    private String unitName;
    private String step;
    private String unit;
    private String size;
}
