/*
 * Enables one view from the ownership, privilege and capacity flags, and keeps it disabled while
 * PicameraUtils reports test mode. Each setter stores its flag and recomputes. The online and
 * panorama flags are stored, and online is reported, but neither changes the result.
 */
package com.zennetra.picamera.camera.viewstate;

import android.view.View;

import com.zennetra.picamera.callback.state.EnableStateListener;
import com.zennetra.picamera.callback.state.OwnerStateListener;
import com.zennetra.picamera.callback.state.PanelStateListener;
import com.zennetra.picamera.callback.state.PlayStateListener;
import com.zennetra.picamera.utils.PicameraUtils;

public class OnlineEnableStateController implements EnableStateListener, OwnerStateListener, PanelStateListener, PlayStateListener {

    private boolean isOnline = false;
    private boolean isOwner = false;
    private boolean hasPrivilege = false;
    private boolean isOnMakingPanorama = false;
    private boolean hasCapacity = false;

    private View view = null;

    public OnlineEnableStateController(View view) {
        this.view = view;
    }

    private void updateEnabled() {
        // Test mode is read on each recompute, so a change to it shows only after the next setter
        // call. Example: owner true, capacity true and test mode off enables the view whatever the
        // online flag is.
        boolean isEnabled = (isOwner || hasPrivilege) && hasCapacity && !PicameraUtils.isTestMode();
        // Requires the non-null view given to the constructor.
        view.setEnabled(isEnabled);
    }

    @Override
    public boolean isOnMakingPanorama() {
        return isOnMakingPanorama;
    }

    @Override
    public void setPrivilege(boolean hasPrivilege) {
        this.hasPrivilege = hasPrivilege;
        updateEnabled();
    }

    @Override
    public void setMakingPanorama(boolean isOnMakingPanorama) {
        this.isOnMakingPanorama = isOnMakingPanorama;
        updateEnabled();
    }

    @Override
    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
        updateEnabled();
    }

    @Override
    public void setCapacity(boolean hasCapacity) {
        this.hasCapacity = hasCapacity;
        updateEnabled();
    }

    @Override
    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
        updateEnabled();
    }

    @Override
    public String toString() {
        return "isOnline: " + isOnline
                + ", isOwner: " + isOwner
                + ", hasPrivilege: " + hasPrivilege
                + ", isOnMakingPanorama: " + isOnMakingPanorama;
    }
}
