/*
 * Enables one view only when the user owns the device or holds privilege, and the device is online
 * and reports capacity. Each listener setter stores its flag and recomputes at once. The panorama
 * flag is stored and reported but never changes the result.
 */
package com.zennetra.picamera.camera.viewstate;

import android.view.View;

import com.zennetra.picamera.callback.state.EnableStateListener;
import com.zennetra.picamera.callback.state.OwnerStateListener;
import com.zennetra.picamera.callback.state.PanelStateListener;
import com.zennetra.picamera.callback.state.PlayStateListener;

public class CapacityEnableStateController implements EnableStateListener, OwnerStateListener, PlayStateListener, PanelStateListener {

    private boolean isOnline = false;
    private boolean isOwner = false;
    private boolean hasCapacity = false;
    private boolean hasPrivilege = false;
    private boolean isOnMakingPanorama = false;

    private View view = null;

    /**
     * Until the first setter call, the view keeps whatever enabled state it already had.
     */
    public CapacityEnableStateController(View view) {
        this.view = view;
    }

    /**
     * Dereferences view without a check, so the constructor must be given a non-null view.
     * Example: owner false, privilege true, online true and capacity true enables it; clearing any
     * of the last three disables it.
     */
    private void updateEnabled() {
        boolean isEnabled = (isOwner || hasPrivilege) && isOnline && hasCapacity;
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
                + ", hasCapacity: " + hasCapacity
                + ", hasPrivilege: " + hasPrivilege
                + ", isOnMakingPanorama: " + isOnMakingPanorama;
    }
}
