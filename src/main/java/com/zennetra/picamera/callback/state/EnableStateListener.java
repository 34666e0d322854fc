package com.zennetra.picamera.callback.state;

/**
 * Told whether the device is online and supports the control, and whether the user may use it.
 */
public interface EnableStateListener {

    void setCapacity(boolean hasCapacity);

    default void setOnline(boolean isOnline) {
    }

    default void setOwner(boolean isOwner) {
    }

    default void setPrivilege(boolean hasPrivilege) {
    }
}
