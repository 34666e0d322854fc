/*
 * Asks the user to confirm leaving while a panorama is being made. On confirm, the activity's
 * panorama maker is stopped and then the caller's callback runs; cancel just closes the dialog.
 */
package com.zennetra.picamera.panorama;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennetra.picamera.R;
import com.zennetra.picamera.camera.CameraActivity;

/**
 * Asks whether to leave while a panorama is being made; confirming stops the panorama first.
 */
public class PanoramaExitDialog {

    public interface ConfirmCallback {
        void onConfirm();
    }

    private final CameraActivity activity;

    public PanoramaExitDialog(CameraActivity activity) {
        this.activity = activity;
    }

    public void show(final ConfirmCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.panorama_exit_hint)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stopping first clears the shared making flag, so the callback already
                        // sees isInProgress() as false. A null helper is skipped.
                        PanoramaProcessor helper = activity.getPanoramaHelper();
                        if (helper != null) {
                            helper.stop();
                        }
                        // A null callback is allowed; the stop alone then ends the panorama.
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .show();
    }
}
