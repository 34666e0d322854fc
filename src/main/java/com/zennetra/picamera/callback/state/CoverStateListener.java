package com.zennetra.picamera.callback.state;

import com.zennetra.picamera.callback.delegation.StateDelegation;

/**
 * A control that covers the player while the PTZ is in an operation mode.
 */
public interface CoverStateListener extends StateDelegation {
}
