/*
 * Callbacks SplashPresenter uses to read the screen's context and lifecycle and to report login
 * and device-list outcomes.
 */
package com.zennetra.picamera;

import android.content.Context;

public interface SplashView {
    Context getContext();
    boolean isDestroyed();
    void setLoadingFinished(boolean loaded);
    void gotoLoginPage();
    void setDeviceListLoaded(boolean loaded);
    void onLoginSuccess();
}
