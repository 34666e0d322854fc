/*
 * Holds the flags that decide one control's look and pushes them to its view on each change: every
 * setter stores its flag and calls refresh at once. Visibility depends only on visible, and
 * enabled combines the other gating flags through isUsable, which subclasses may override, as
 * StartPlayPresenter leaves out interactive.
 */
package com.zennetra.picamera.camera.presenter;

import android.view.View;

import com.zennetra.picamera.callback.state.ViewStateDelegation;

/**
 * Landscape live control bound to one view. The view is shown while visible and enabled only
 * while the device is active, the player is interactive, the user is permitted and the device has
 * the capacity; activated marks the control's on state.
 */
public class ViewPresenter implements ViewStateDelegation {

    protected final View view;
    protected boolean visible = true;
    protected boolean active = true;
    protected boolean enabled = true;
    protected boolean interactive = true;
    protected boolean permitted = true;
    protected boolean capacity = true;
    protected boolean activated = false;

    /**
     * The constructor does not refresh, so the view keeps its layout state until the first setter
     * or refresh call.
     */
    public ViewPresenter(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        refresh();
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        refresh();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    @Override
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        refresh();
    }

    public void setPermitted(boolean permitted) {
        this.permitted = permitted;
        refresh();
    }

    public void setCapacity(boolean capacity) {
        this.capacity = capacity;
        refresh();
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
        refresh();
    }

    public boolean isActivated() {
        return activated;
    }

    /**
     * Any false flag disables the view; for example, interactive false leaves the view shown but
     * disabled.
     */
    protected boolean isUsable() {
        return active && enabled && interactive && permitted && capacity;
    }

    @Override
    public void refresh() {
        // With a null view, every setter only stores its flag.
        if (null == view) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setEnabled(isUsable());
        view.setActivated(activated);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " visible: " + visible + ", active: " + active
                + ", enabled: " + enabled + ", interactive: " + interactive + ", permitted: " + permitted
                + ", capacity: " + capacity + ", activated: " + activated;
    }
}
