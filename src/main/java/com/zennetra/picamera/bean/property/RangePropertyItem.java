/*
 * PropertyItem subtype adding int min and max bounds; both default to 0 and their order isn't
 * checked.
 */
package com.zennetra.picamera.bean.property;

public class RangePropertyItem extends PropertyItem {
    private int min;
    private int max;

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
