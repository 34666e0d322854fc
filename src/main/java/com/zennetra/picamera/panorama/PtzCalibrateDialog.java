/*
 * Shows a cancel/confirm dialog before PTZ calibration. The dialog sends nothing to the camera
 * itself; what confirming does is left to the listener.
 */
package com.zennetra.picamera.panorama;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.CameraActivity;

/**
 * Asks before calibrating the PTZ, which turns the camera through its whole range.
 */
public class PtzCalibrateDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    private final CameraActivity activity;

    public PtzCalibrateDialog(CameraActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds and shows a new dialog, so two calls show two dialogs.
     */
    public void show(final ConfirmListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.ptz_calibrate_hint)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed, and confirming then just closes the dialog,
                        // as cancel does.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .show();
    }
}
