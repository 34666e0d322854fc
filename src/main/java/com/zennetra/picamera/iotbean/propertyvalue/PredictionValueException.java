/*
 * Checked exception carrying a message, declared by checkingPrediction.
 */
package com.zennetra.picamera.iotbean.propertyvalue;

public class PredictionValueException extends Exception {
    public PredictionValueException(String message) {
        super(message);
    }
}
