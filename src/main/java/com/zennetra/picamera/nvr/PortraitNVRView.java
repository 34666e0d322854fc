/*
 * Joins player control and lifecycle callbacks into the portrait NVR view contract.
 */
package com.zennetra.picamera.nvr;

import com.zennetra.picamera.callback.LifecycleListener;
import com.zennetra.picamera.nvr.listener.PlayerControl;

public interface PortraitNVRView extends PlayerControl, LifecycleListener
{
}
