package com.zennetra.picamera.callback.state;

/**
 * A control a shared user may use when the owner granted the privilege.
 */
public interface PrivilegeState {
    void setPrivilege(boolean hasPrivilege);
}
