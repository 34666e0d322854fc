/*
 * Builds a home-tab card for a video-call device: a player placeholder, a title and three action
 * icons. It sets its own background and margins when constructed. setData stores the camera, shows
 * the monitor icon only when a parent camera exists, and sets the title through onResume. Each
 * click opens a different screen: a video call, the parent camera, video recording, or call
 * settings, passing along ids taken from the stored camera.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.setting.TvVideoCallSettingActivity;
import com.zennetra.picamera.tvtelephonecall.VideoCallingActivity;
import com.zennetra.picamera.videorecord.VideoRecordActivity;
import com.zennetra.picamera.view.RedPointImageView;
import com.zennetra.picamera.view.ToastUtils;
import com.sky.clientcommon.Logger;

public class TvVideoCallItemView extends ConstraintLayout implements View.OnClickListener, TabCameraView {

    private static final String TAG = TvVideoCallItemView.class.getSimpleName();

    private ImageView leftIconView = null;
    private TextView titleView = null;
    private ImageView playerPlaceholderView = null;
    private RedPointImageView monitorIconView = null;
    private RedPointImageView sendVideoIconView = null;
    private RedPointImageView settingIconView = null;

    private CameraInfo cameraInfo = null;

    /**
     * When true, taps on the player placeholder are ignored; the other icons do not check it.
     */
    private Boolean clickLocked = false;

    public TvVideoCallItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.tv_video_call_item_view, this);

        playerPlaceholderView = findViewById(R.id.view_player_placeholder);
        playerPlaceholderView.setOnClickListener(this);
        leftIconView = findViewById(R.id.view_left_icon);
        titleView = findViewById(R.id.view_title_text);
        monitorIconView = findViewById(R.id.view_icon_monitor);
        monitorIconView.setOnClickListener(this);
        sendVideoIconView = findViewById(R.id.view_icon_send_video);
        sendVideoIconView.setOnClickListener(this);
        settingIconView = findViewById(R.id.view_icon_setting);
        settingIconView.setOnClickListener(this);

        Resources resources = context.getResources();
        setBackground(resources.getDrawable(R.drawable.home_camera_item_view_bg_default));

        // Full width, height sized to content, with a top margin and equal left and right margins
        // from dimension resources.
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.lazydimen_40);
        layoutParams.leftMargin = resources.getDimensionPixelOffset(R.dimen.lazydimen_30);
        layoutParams.rightMargin = resources.getDimensionPixelOffset(R.dimen.lazydimen_30);
        setLayoutParams(layoutParams);
    }

    private void startVideoCall(String cameraDeviceId) {
        VideoCallingActivity.start(getContext(), cameraDeviceId);
    }

    @Override
    public void setData(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;

        if (cameraInfo.getParentCamera() != null) {
            monitorIconView.setVisibility(VISIBLE);
        } else {
            monitorIconView.setVisibility(GONE);
        }

        onResume();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onResume() {
        titleView.setText(cameraInfo.getDisplayName());
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onClick(View view) {
        // Only the four views registered in the constructor use this listener, so any other id
        // means an unexpected view and throws.
        switch (view.getId()) {
            case R.id.view_player_placeholder:
                // The placeholder is the only branch that checks for a missing camera or device
                // id; the other branches assume setData has run.
                if (clickLocked) {
                    return;
                }
                if (cameraInfo == null) {
                    return;
                }
                String cameraDeviceId = cameraInfo.getDeviceId();
                if (cameraDeviceId == null) {
                    return;
                }
                startVideoCall(cameraDeviceId);
                break;

            case R.id.view_icon_monitor:
                // Launches the camera screen for the parent camera; without one it shows an
                // invalid-parameter toast.
                if (cameraInfo.getParentCamera() != null) {
                    CameraActivity.launch(getContext(), cameraInfo.getParentCamera());
                } else {
                    ToastUtils.show(getContext().getString(R.string.param_invalid));
                    Logger.error(TAG, "Monitor device is null");
                }
                break;

            case R.id.view_icon_send_video:
                // Falls back to an empty app key when the camera has no device info.
                String appKey = "";
                if (cameraInfo.getDeviceInfo() != null) {
                    appKey = cameraInfo.getDeviceInfo().getAppKey();
                }
                VideoRecordActivity.start(getContext(), cameraInfo.getDeviceIotId(), appKey);
                break;

            case R.id.view_icon_setting:
                // The tap is tracked before the settings screen opens. An empty associated id is
                // passed when there is no parent camera.
                AnalyticsEvents.trackHomeDeviceListItemSetting(getContext());
                String associatedCameraDeviceId = "";
                if (cameraInfo.getParentCamera() != null) {
                    associatedCameraDeviceId = cameraInfo.getParentCamera().getDeviceIotId();
                }
                TvVideoCallSettingActivity.start(getContext(), cameraInfo.getDeviceId(), cameraInfo.getDeviceTitle(), associatedCameraDeviceId);
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }
}
