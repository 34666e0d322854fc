package com.zennetra.picamera.ui;

/**
 * Drives a settings screen: init prepares it, showData puts the current values on its views.
 */
public interface SettingPresenter {
    void init();

    void showData();
}
