package com.zennetra.picamera.callback.delegation;

/**
 * A control selected while the PTZ is in an operation mode (cruise, calibration).
 */
public interface StateDelegation {

    void setPtzOperationMode(boolean isPtzOperationMode);
}
