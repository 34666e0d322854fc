package com.zennetra.picamera.callback;

import android.os.Bundle;

import com.zennetra.picamera.onvif.PortraitPlayerPage;

/**
 * A page or presenter of a player screen: the screen forwards its lifecycle and the player's
 * loading, error and retry states to it. Every member has a default, so an implementer overrides
 * only what it uses. A screen that turns hands the outgoing page onLowMemory and the incoming one
 * onPostCreate: by default they hide the page and show it again.
 */
public interface BasePlayerView {

    default void onCreate(Bundle savedInstanceState) {
    }

    default void onPostCreate() {
        onRestart();
    }

    default void onStart() {
    }

    default void onRestart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onLowMemory() {
        onHide();
    }

    default void onSaveState() {
    }

    default void onHide() {
    }

    default void initViews() {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    default void showLoading() {
    }

    default void hideLoading() {
    }

    default void showError() {
    }

    default void showRetrying() {
    }

    /** The recording state holder of the page; null when the page does not record. */
    default PortraitPlayerPage.RecordController getRecordController() {
        return null;
    }

    /** The callback the recorder reports to; null when the page does not record. */
    default RecordCallback getRecordCallback() {
        return null;
    }

    /*
     * Events of the live camera screen (CameraActivity hands them to its current controller).
     */
    default void onResetView() {
    }

    default void onDeviceOnline() {
    }

    default void onDeviceInfoChanged() {
    }

    default void onDeviceStatusAbnormal() {
    }

    default void onDevicePropertyUpdated() {
    }

    default void onPrivilegeChanged() {
    }

    default void onPlayerReady() {
    }

    default void onPlayerOffline() {
    }

    default void onPlayerPlaying() {
    }

    default void onPlayerStopped() {
    }

    default void onPlayerPaused() {
    }

    default void onPlayerResumed() {
    }

    default void onPlayerError() {
    }

    default void onSpeakReady() {
    }

    default void onPhoneCallStarted() {
    }

    default void onPhoneCallEnded() {
    }

    default void onTimeUpdate(long second) {
    }

    default void onNetworkSpeed(int speedBytes) {
    }

    default void onSoundMuteChanged() {
    }
}
