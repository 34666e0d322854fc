/*
 * Drives a panel toggle view's enabled and selected state from the ownership, privilege, capacity,
 * online, player-started and PTZ operation mode flags. Every setter, and stop, stores its flag and
 * recomputes both states together.
 */
package com.zennetra.picamera.camera.viewstate;

import android.view.View;

import com.zennetra.picamera.callback.state.CoverStateListener;
import com.zennetra.picamera.callback.state.EnableStateListener;
import com.zennetra.picamera.callback.state.OwnerStateListener;
import com.zennetra.picamera.callback.state.PlayStateListener;
import com.zennetra.picamera.callback.state.PlayerStartedListener;
import com.zennetra.picamera.utils.ResourceNames;

public class ShowPanelStateController implements OwnerStateListener, PlayStateListener, EnableStateListener, CoverStateListener, PlayerStartedListener {

    private boolean isOwner = false;
    private boolean hasCapacity = false;
    private boolean hasPrivilege = false;
    private boolean isOnline = false;
    private boolean isOnPtzOperationMode = false;
    private boolean isPlayerStarted = false;

    private View view = null;

    public ShowPanelStateController(View view) {
        this.view = view;
    }

    /**
     * Enabled needs owner or privilege, capacity, a started player and online; selected only while
     * enabled and in PTZ operation mode. Example: all conditions true with the mode off gives
     * enabled true and selected false.
     */
    private void updateState() {
        boolean isEnabled = (isOwner || hasPrivilege) && hasCapacity && isPlayerStarted && isOnline;
        ResourceNames.setEnabled(view, isEnabled);
        // Uses view without a null check, so the constructor needs a non-null view.
        view.setSelected(isEnabled && isOnPtzOperationMode);
    }

    @Override
    public void stop() {
        isPlayerStarted = false;
        updateState();
    }

    @Override
    public void setPlayerStarted(boolean isPlayerStarted) {
        this.isPlayerStarted = isPlayerStarted;
        updateState();
    }

    @Override
    public void setPrivilege(boolean hasPrivilege) {
        this.hasPrivilege = hasPrivilege;
        updateState();
    }

    @Override
    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
        updateState();
    }

    @Override
    public void setPtzOperationMode(boolean isPtzOperationMode) {
        this.isOnPtzOperationMode = isPtzOperationMode;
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
                + ", isOnPtzOperationMode: " + isOnPtzOperationMode;
    }
}
