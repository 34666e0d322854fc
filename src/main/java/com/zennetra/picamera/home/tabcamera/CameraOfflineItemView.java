package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * Cover over a device card while the device is offline or shut down, with a button that leads to
 * the offline help (or, for a shut-down device, lets the card start it).
 */
public class CameraOfflineItemView extends ConstraintLayout {

    private TextView statusText;
    private TextView helpButton;
    private CameraInfo cameraInfo;

    public CameraOfflineItemView(Context context) {
        this(context, null);
    }

    public CameraOfflineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_camera_offline_item, this);
        statusText = findViewById(R.id.view_status);
        helpButton = findViewById(R.id.view_button);
        setVisibility(GONE);
    }

    public void bindCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        updateStatus(cameraInfo);
    }

    public void setOnWatchHelpButtonClick(View.OnClickListener listener) {
        helpButton.setOnClickListener(listener);
    }

    public void showOfflineHelp(CameraInfo cameraInfo) {
        CameraOfflineHelpActivity.launch(getContext(), cameraInfo);
    }

    /**
     * Hidden while the device is online and running; status 2 is an online device that is shut
     * down.
     */
    public void updateStatus(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        if (cameraInfo == null) {
            setVisibility(GONE);
            return;
        }
        if (!cameraInfo.isDeviceOnline()) {
            statusText.setText(R.string.offline);
            helpButton.setText(R.string.offline_help);
            setVisibility(VISIBLE);
        } else if (cameraInfo.getDeviceStatus() == 2) {
            statusText.setText(R.string.device_shut_down);
            helpButton.setText(R.string.startup_device);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
