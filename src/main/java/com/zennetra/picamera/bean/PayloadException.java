/*
 * A checked exception that carries an arbitrary value alongside its message; the value can be read
 * and replaced after it is thrown.
 */
package com.zennetra.picamera.bean;

public class PayloadException extends Exception {
    private Object value;
    public PayloadException(String message, Object valueObj) {
        super(message);
        this.value = valueObj;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
