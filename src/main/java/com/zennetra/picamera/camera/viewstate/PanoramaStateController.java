/*
 * ButtonStateController variant for a PTZ operation mode toggle. It reuses the inherited flags and
 * view but applies a stricter rule that also needs a started player, and it shows selection for
 * the mode. Every inherited listener setter is overridden so that this class's own updateEnabled
 * runs, because the base one is private and cannot be overridden.
 */
package com.zennetra.picamera.camera.viewstate;

import android.view.View;

import com.zennetra.picamera.callback.state.CoverStateListener;
import com.zennetra.picamera.callback.state.PlayerStartedListener;
import com.zennetra.picamera.utils.ResourceNames;

public class PanoramaStateController extends ButtonStateController implements CoverStateListener, PlayerStartedListener {

    private boolean isPtzOperationMode = false;
    private boolean isPlayerStarted = false;

    public PanoramaStateController(View view) {
        super(view);
    }

    /**
     * Enabled needs owner or privilege, capacity, a started player and online; selected follows
     * PTZ operation mode only while enabled. Example: mode on but offline gives enabled false and
     * selected false.
     */
    private void updateEnabled() {
        boolean isEnabled = (isOwner || hasPrivilege) && hasCapacity && isPlayerStarted && isOnline;
        ResourceNames.setEnabled(view, isEnabled);
        // ResourceNames.setEnabled is handed the view before this check; only the direct selection
        // calls are guarded.
        if (view != null) {
            if (isEnabled) {
                view.setSelected(isPtzOperationMode);
            } else {
                view.setSelected(false);
            }
        }
    }

    @Override
    public void stop() {
        isPlayerStarted = false;
        updateEnabled();
    }

    @Override
    public void setPlayerStarted(boolean isPlayerStarted) {
        this.isPlayerStarted = isPlayerStarted;
        updateEnabled();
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
    public void setPtzOperationMode(boolean isPtzOperationMode) {
        this.isPtzOperationMode = isPtzOperationMode;
        updateEnabled();
    }

    /**
     * The inherited setStateFlagE alias calls setCapacity, so it also reaches this override and
     * its rule.
     */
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
        return "isOwner: " + isOwner
                + ", hasCapacity: " + hasCapacity
                + ", hasPrivilege: " + hasPrivilege
                + ", isOnline: " + isOnline
                + ", isOnMakingPanorama: " + isOnMakingPanorama
                + ", isOnPtzOperationMode: " + isPtzOperationMode;
    }
}
