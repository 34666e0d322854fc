/*
 * Keeps one view's enabled flag in step with the ownership, privilege, online and capacity flags
 * pushed in through the listener interfaces. Each listener setter stores its flag and recomputes.
 * The fields are protected so that subclasses can apply their own rule.
 */
package com.zennetra.picamera.camera.viewstate;

import android.view.View;

import com.zennetra.picamera.callback.state.EnableStateListener;
import com.zennetra.picamera.callback.state.OwnerStateListener;
import com.zennetra.picamera.callback.state.PanelStateListener;
import com.zennetra.picamera.callback.state.PlayStateListener;

public class ButtonStateController implements OwnerStateListener, PanelStateListener, EnableStateListener, PlayStateListener {

    protected boolean isOwner = false;
    protected boolean hasPrivilege = false;
    protected boolean isOnline = false;
    protected boolean isOnMakingPanorama = false;
    protected boolean hasCapacity = false;

    protected View view = null;

    public ButtonStateController() {
    }

    public ButtonStateController(View view) {
        this.view = view;
    }

    /**
     * The view is enabled only when the user owns the device or has privilege, the device is
     * online, and it has capacity; for example, privilege true, online true and capacity false
     * gives disabled. The panorama flag is not part of the rule. This method is private, so a
     * subclass must override the setters to run its own rule.
     */
    private void updateEnabled() {
        boolean isEnabled = (isOwner || hasPrivilege) && isOnline && hasCapacity;
        if (view != null) {
            view.setEnabled(isEnabled);
        }
    }

    /**
     * Does not recompute, so a newly set view keeps its state until the next setter call.
     */
    public void setView(View view) {
        this.view = view;
    }

    /*
     * The control panels call these members by other names.
     */
    public void bindView(View view) {
        setView(view);
    }

    public void setStateFlagE(boolean hasCapacity) {
        setCapacity(hasCapacity);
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
        return "isOwner: " + isOwner
                + ", hasPrivilege: " + hasPrivilege
                + ", isOnline: " + isOnline
                + ", isOnMakingPanorama: " + isOnMakingPanorama;
    }
}
