/*
 * Holds one option's label, unit, range, step and description, each as a string.
 */
package com.zennetra.picamera.iotdevice;

public class PanelOptionInfo {
    private String label;
    private String unit;
    private String minValue; //最小影响步长
    private String maxValue; //最大影响步长
    private String step; //影响步长
    private String description;
}
