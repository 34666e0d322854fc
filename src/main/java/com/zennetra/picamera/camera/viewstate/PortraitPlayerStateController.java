/*
 * Attaches or detaches the rocker control on the landscape player layout, depending on ownership,
 * privilege, capacity and orientation. The constructor looks both views up in the given parent,
 * and each setter stores its flag and re-applies the rule. The online and panorama flags are
 * stored and reported but do not change the outcome.
 */
package com.zennetra.picamera.camera.viewstate;

import android.view.View;
import android.view.ViewGroup;

import com.zennetra.picamera.R;
import com.zennetra.picamera.callback.state.EnableStateListener;
import com.zennetra.picamera.callback.state.OwnerStateListener;
import com.zennetra.picamera.callback.state.PanelStateListener;
import com.zennetra.picamera.callback.state.PlayStateListener;
import com.zennetra.picamera.callback.state.PortraitStateListener;
import com.zennetra.picamera.view.BasePlayerLayout;

public class PortraitPlayerStateController implements EnableStateListener, PlayStateListener, OwnerStateListener, PanelStateListener, PortraitStateListener {

    private boolean isOwner = false;
    private boolean hasCapacity = false;
    private boolean hasPrivilege = false;
    private boolean isOnline = false;
    private boolean isOnMakingPanorama = false;
    private boolean isPortrait = false;

    private View rockerView = null;
    private BasePlayerLayout playerLayout;

    /**
     * parent must contain both IDs: the player layout lookup is cast to BasePlayerLayout, and both
     * views are later used without null checks.
     */
    public PortraitPlayerStateController(ViewGroup parent) {
        super();
        playerLayout = (BasePlayerLayout) parent.findViewById(R.id.layout_landscape_player);
        rockerView = parent.findViewById(R.id.view_rocker);
    }

    private void updateState() {
        // Example: owner true, capacity true and portrait false registers the rocker; switching to
        // portrait unregisters it and hides it.
        boolean isEnabled = (isOwner || hasPrivilege) && hasCapacity && !isPortrait;
        if (isEnabled) {
            // Runs on every setter call while enabled, so the same rocker may be registered
            // repeatedly; its visibility is not changed here.
            playerLayout.registerControllerView(rockerView);
        } else {
            playerLayout.unregisterControllerView(rockerView);
            // Hidden here as well as unregistered, so it is gone regardless of its previous
            // visibility.
            rockerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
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
                + ", isPortrait: " + isPortrait;
    }
}
