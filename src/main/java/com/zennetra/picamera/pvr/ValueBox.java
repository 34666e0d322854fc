/*
 * Holds one value of any type alongside the start and end times it inherits from PvrTimeItem.
 */
package com.zennetra.picamera.pvr;

public class ValueBox<T> extends PvrTimeItem {
    private T value;

    public ValueBox() {
        super();
    }

    public ValueBox(T value) {
        this.value = value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return this.value;
    }
}
