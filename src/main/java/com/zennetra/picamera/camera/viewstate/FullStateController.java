/*
 * Drives one view's enabled and selected state from the ownership, privilege, capacity, online,
 * player-started and PTZ operation mode flags. Every setter stores its flag and recomputes both
 * states together, and stop clears the player-started flag the same way. The panorama flag is only
 * stored and reported.
 */
package com.zennetra.picamera.camera.viewstate;

import android.view.View;

import com.zennetra.picamera.callback.state.CoverStateListener;
import com.zennetra.picamera.callback.state.EnableStateListener;
import com.zennetra.picamera.callback.state.OwnerStateListener;
import com.zennetra.picamera.callback.state.PanelStateListener;
import com.zennetra.picamera.callback.state.PlayStateListener;
import com.zennetra.picamera.callback.state.PlayerStartedListener;
import com.zennetra.picamera.utils.ResourceNames;

public class FullStateController implements OwnerStateListener, PlayStateListener, EnableStateListener, PanelStateListener, CoverStateListener, PlayerStartedListener {

    private boolean isOwner = false;
    private boolean hasCapacity = false;
    private boolean hasPrivilege = false;
    private boolean isOnline = false;
    private boolean isOnMakingPanorama = false;
    private boolean isPlayerStarted = false;
    private boolean isOnPtzOperationMode = false;

    private View view = null;

    public FullStateController(View view) {
        this.view = view;
    }

    /**
     * Enabled needs owner or privilege, plus capacity, online and a started player. The view is
     * selected only while enabled and in PTZ operation mode. Example: all true but the player
     * stopped gives enabled false and selected false, even with the mode on.
     */
    private void updateState() {
        boolean isEnabled = (isOwner || hasPrivilege) && hasCapacity && isOnline && isPlayerStarted;
        // The enabled state goes through ResourceNames, while selection is set on the view
        // directly, which needs a non-null view.
        ResourceNames.setEnabled(view, isEnabled);
        view.setSelected(isEnabled && isOnPtzOperationMode);
    }

    @Override
    public void stop() {
        setPlayerStarted(false);
    }

    @Override
    public void setPlayerStarted(boolean isPlayerStarted) {
        this.isPlayerStarted = isPlayerStarted;
        updateState();
    }

    @Override
    public boolean isOnMakingPanorama() {
        return isOnMakingPanorama;
    }

    @Override
    public void setPrivilege(boolean hasPrivilege) {
        this.hasPrivilege = hasPrivilege;
        updateState();
    }

    @Override
    public void setMakingPanorama(boolean isOnMakingPanorama) {
        this.isOnMakingPanorama = isOnMakingPanorama;
        updateState();
    }

    @Override
    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
        updateState();
    }

    @Override
    public void setPtzOperationMode(boolean isOnPtzOperationMode) {
        this.isOnPtzOperationMode = isOnPtzOperationMode;
        updateState();
    }

    @Override
    public void setCapacity(boolean hasCapacity) {
        this.hasCapacity = hasCapacity;
        updateState();
    }

    @Override
    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
        updateState();
    }

    @Override
    public String toString() {
        return "isOwner: " + isOwner
                + ", hasCapacity: " + hasCapacity
                + ", hasPrivilege: " + hasPrivilege
                + ", isOnline: " + isOnline
                + ", isOnMakingPanorama: " + isOnMakingPanorama
                + ", isPlayerStarted: " + isPlayerStarted
                + ", isOnPtzOperationMode: " + isOnPtzOperationMode;
    }
}
