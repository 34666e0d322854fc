/*
 * Callbacks an activity passes on for its lifecycle events and for switching layouts.
 */
package com.zennetra.picamera.listener;

public interface OnActivityStateListener {
    void onDestroy();

    public void onResume();

    public void onPause();

    public void hideLayout();

    public void showPlayLayout();

    public void showImageLayout();
}
