package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.zennetra.picamera.R;

/**
 * Upgrade state of one NVR channel camera in the upgrade list: its version, or downloading,
 * downloaded, failed, or an update waiting (tap to install).
 */
public class SubDeviceUpgradeLayout extends AppCompatTextView {

    public SubDeviceUpgradeLayout(Context context) {
        this(context, null);
    }

    public SubDeviceUpgradeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
    }

    public void setVersion(String version) {
        setEnabled(false);
        setText(version != null ? version : "");
    }

    public void showDownloading() {
        setEnabled(false);
        setText(R.string.upgrading);
    }

    public void showDownloaded() {
        setEnabled(false);
        setText(R.string.upgrade_success);
    }

    public void showDownloadFailed() {
        setEnabled(true);
        setText(R.string.upgrade_failed);
    }

    public void showPending() {
        setEnabled(true);
        setText(R.string.confirm_upgrade);
    }
}
