/*
 * Controls the portrait talk button: whether it shows at all, whether it and its speaking and call
 * child views are enabled, and whether it is selected for an open panel. Visibility is fixed at
 * construction from CloudStorageHelper, and when hidden, every update just sets the view GONE.
 * Otherwise each setter recomputes from the ownership, privilege, capacity and player-started
 * flags.
 */
package com.zennetra.picamera.camera.viewstate;

import android.view.View;

import com.zennetra.picamera.callback.state.EnableStateListener;
import com.zennetra.picamera.callback.state.PanelStateListener;
import com.zennetra.picamera.callback.state.PlayStateListener;
import com.zennetra.picamera.callback.state.PlayerStartedListener;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.utils.CloudStorageHelper;
import com.zennetra.picamera.utils.ResourceNames;

public class PortraitPhoneTalkStateController implements EnableStateListener, PlayerStartedListener, PlayStateListener, PanelStateListener {

    private boolean hasCapacity = false;
    private boolean hasPrivilege = false;
    private boolean isPlayerStarted = false;
    private boolean isOwner = false;
    private boolean isShowPanel = false;
    private boolean isOnMakingPanorama = false;

    /**
     * Read once when the controller is created, so a later change in CloudStorageHelper needs a
     * new controller.
     */
    private boolean hidden = !CloudStorageHelper.isEnabled();

    private View view = null;

    public PortraitPhoneTalkStateController(View view) {
        this.view = view;
    }

    private void updateState() {
        // Returns before touching the enabled or selected state, so a hidden view keeps whatever
        // it had before.
        if (hidden) {
            view.setVisibility(View.GONE);
            return;
        }
        // Online state plays no part here. Example: privilege true, capacity true and a started
        // player enable the button and both children.
        boolean isEnabled = (isOwner || hasPrivilege) && hasCapacity && isPlayerStarted;
        view.setEnabled(isEnabled);
        // The children are updated only when the view is a PortraitPhoneTalkLayout; any other view
        // gets only its own flag.
        if (view instanceof PortraitPhoneTalkLayout) {
            ResourceNames.setEnabled(((PortraitPhoneTalkLayout) view).getSpeakingView(), isEnabled);
            ResourceNames.setEnabled(((PortraitPhoneTalkLayout) view).getPhoneCallView(), isEnabled);
        }
        // Selection follows the panel flag even while the button is disabled.
        view.setSelected(isShowPanel);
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
    public void setCapacity(boolean hasCapacity) {
        this.hasCapacity = hasCapacity;
        updateState();
    }

    public void setShowPanel(boolean isShowPanel) {
        this.isShowPanel = isShowPanel;
        updateState();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + isPlayerStarted
                + ", hasCapacity: " + hasCapacity
                + ", hasPrivilege: " + hasPrivilege
                + ", isOwner: " + isOwner
                + ", isShowPanel: " + isShowPanel
                + ", isOnMakingPanorama: " + isOnMakingPanorama;
    }
}
