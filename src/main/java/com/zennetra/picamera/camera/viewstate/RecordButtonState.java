/*
 * Keeps the record button enabled only while the player has started, and selected while the record
 * flag is on. Each setter recomputes both. The panorama flag is stored but does not change the
 * view.
 */
package com.zennetra.picamera.camera.viewstate;

import android.view.View;

import com.zennetra.picamera.callback.state.PanelStateListener;
import com.zennetra.picamera.callback.state.PlayerStartedListener;

public class RecordButtonState implements PlayerStartedListener, PanelStateListener {

    private boolean isPlayerStarted = false;
    private boolean isRecordState = false;
    private boolean isOnMakingPanorama = false;

    private View view = null;

    public RecordButtonState(View view) {
        this.view = view;
    }

    private void updateState() {
        view.setEnabled(isPlayerStarted);
        // Selection is set independently of enabled, so a record flag left on shows as selected on
        // a disabled button.
        view.setSelected(isRecordState);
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
    public void setMakingPanorama(boolean isOnMakingPanorama) {
        this.isOnMakingPanorama = isOnMakingPanorama;
        updateState();
    }

    public void setRecordState(boolean isRecordState) {
        this.isRecordState = isRecordState;
        updateState();
    }

    @Override
    public String toString() {
        return "isPlayerStarted: " + isPlayerStarted
                + ", isRecordState: " + isRecordState
                + ", isOnMakingPanorama: " + isOnMakingPanorama;
    }
}
