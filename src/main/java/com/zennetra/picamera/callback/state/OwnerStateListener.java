package com.zennetra.picamera.callback.state;

/**
 * Told whether the user owns the device or was granted the privilege for the control.
 */
public interface OwnerStateListener {

    void setOwner(boolean isOwner);

    void setPrivilege(boolean hasPrivilege);

    /** The PTZ is in an operation mode (cruise, calibration). */
    default void setPtzOperationMode(boolean isPtzOperationMode) {
    }
}
