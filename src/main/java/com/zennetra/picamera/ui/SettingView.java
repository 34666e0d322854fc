package com.zennetra.picamera.ui;

/**
 * The steps a settings screen goes through: find its views, set their listeners, prepare and
 * request its data, then show it.
 */
public interface SettingView {
    void findViews();

    void setListeners();

    void initData();

    void requestData();

    void updateViews();
}
