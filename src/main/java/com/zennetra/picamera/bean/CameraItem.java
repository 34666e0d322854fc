/*
 * Pairs a CameraFeature with an enabled flag, the View that shows it and a ButtonStateController;
 * the view and controller are set after construction. The model getters read straight from the
 * feature: getModelType returns its icon resource, getModelStatus its view id and getModelName its
 * label.
 */
package com.zennetra.picamera.bean;

import android.view.View;

import com.zennetra.picamera.camera.viewstate.ButtonStateController;

public class CameraItem {
    private CameraFeature model;
    private boolean enabled;
    private View itemView;
    private ButtonStateController overlayInfo;

    public CameraItem(CameraFeature model) {
        // Items start enabled unless the two-argument constructor is given false.
        this(model, true);
    }

    public CameraItem(CameraFeature model, boolean enabled) {
        super();
        this.model = model;
        this.enabled = enabled;
    }

    public CameraFeature getModel() {
        return model;
    }
    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public void setOverlayInfo(ButtonStateController overlayInfo) {
        this.overlayInfo = overlayInfo;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ButtonStateController getOverlayInfo() {
        return overlayInfo;
    }

    public int getModelType() {
        return model.getIconRes();
    }

    public int getModelStatus() {
        return model.getViewId();
    }

    public String getModelName() {
        return model.getLabel();
    }

    public View getItemView() {
        return itemView;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
