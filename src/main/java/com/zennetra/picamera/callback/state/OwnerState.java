package com.zennetra.picamera.callback.state;

/**
 * A control only the device's owner may use, and only when the device has the capacity for it.
 */
public interface OwnerState {
    void setOwner(boolean isOwner);

    void setCapacity(boolean hasCapacity);
}
