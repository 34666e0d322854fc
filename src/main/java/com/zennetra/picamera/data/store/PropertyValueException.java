/*
 * Checked exception carrying only a message, declared by checkPrediction.
 */
package com.zennetra.picamera.data.store;

public class PropertyValueException extends Exception {

    public PropertyValueException(String message) {
        super(message);
    }
}
