/*
 * Draws one device card and routes its taps. setData stores the device and then runs each partial
 * refresher: onResume for the name, refresh for the offline cover, showLoading for the picture,
 * onPause for the message dot and onDestroy for the setting dot. Each can also be called alone
 * when only that part changed. Cover taps start a screen directly, while message, video and
 * setting taps go to the listener with the bound device; before a device is bound, taps do
 * nothing.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.nvr.NVRActivity;

/**
 * Card for one device in the home list: cover, name, online state, and the message and setting
 * entries with their red dots. A tap on the cover opens the live view (the recorder screen for an
 * NVR); the message, video and setting taps are handed to the fragment through
 * OnUnreadButtonListener.
 */
public class CameraItemView extends ConstraintLayout implements View.OnClickListener, TabCameraView {
    private static final String TAG = CameraItemView.class.getSimpleName();

    public interface OnUnreadButtonListener {
        void onNewsClick(CameraInfo cameraInfo);

        void onSettingClick(CameraInfo cameraInfo);

        void onVideoClick(CameraInfo cameraInfo);
    }

    private TextView titleText;
    private ImageView coverView;
    private CameraOfflineItemView offlineView;
    private TextView messageText;
    private TextView videoText;
    private ImageView messageRedDot;
    private TextView settingText;
    private ImageView settingRedDot;
    /**
     * Bound by setData; each refresher and onClick does nothing while it is null.
     */
    private CameraInfo cameraInfo;
    private OnUnreadButtonListener listener;

    public CameraItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_camera_item_view, this);
        titleText = findViewById(R.id.view_title_text);
        coverView = findViewById(R.id.view_cover);
        coverView.setOnClickListener(this);
        offlineView = findViewById(R.id.view_offline_view);
        // Reads cameraInfo at click time, since the view is built before any device is bound.
        offlineView.setOnWatchHelpButtonClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraInfo != null) {
                    offlineView.showOfflineHelp(cameraInfo);
                }
            }
        });
        messageText = findViewById(R.id.view_message);
        messageText.setOnClickListener(this);
        messageRedDot = findViewById(R.id.view_message_red_dot);
        // The red dot shares the message action, so a tap on either reaches onNewsClick.
        messageRedDot.setOnClickListener(this);
        videoText = findViewById(R.id.view_video);
        videoText.setOnClickListener(this);
        settingText = findViewById(R.id.view_setting);
        settingText.setOnClickListener(this);
        settingRedDot = findViewById(R.id.view_setting_red_dot);
        settingRedDot.setOnClickListener(this);

        // The card look is set in code: equal inner padding on all sides, and outer margins on
        // top, left and right only, so stacked cards have a gap above each.
        Resources res = context.getResources();
        int dimen = res.getDimensionPixelOffset(R.dimen.lazydimen_20);
        setPadding(dimen, dimen, dimen, dimen);
        setBackground(res.getDrawable(R.drawable.home_camera_item_view_bg_default));
        // Full width, with the height taken from the content.
        MarginLayoutParams layoutParams = new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        layoutParams.leftMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        layoutParams.rightMargin = res.getDimensionPixelOffset(R.dimen.lazydimen_30);
        setLayoutParams(layoutParams);
    }

    public void setOnUnreadButtonListener(OnUnreadButtonListener listener) {
        this.listener = listener;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Full bind of a device.
     */
    @Override
    public void setData(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
        // cameraInfo must not be null here, since its name is read before any check.
        Logger.debug(TAG, "setData:" + cameraInfo.getDisplayName());
        // The offline cover gets the device first, so its help button and status match the card
        // before the refreshers run.
        offlineView.bindCameraInfo(cameraInfo);
        onResume();
        refresh();
        showLoading();
        onPause();
        onDestroy();
    }

    /**
     * Shows the device name again.
     */
    @Override
    public void onResume() {
        if (cameraInfo != null) {
            titleText.setText(cameraInfo.getDisplayName());
        }
    }

    /**
     * Shows the message red dot again.
     */
    @Override
    public void onPause() {
        if (cameraInfo != null) {
            // Any unread count above zero shows the dot; INVISIBLE rather than GONE keeps its
            // space, so the layout does not shift.
            boolean hasNew = MessageUnreadCounter.getInstance().getCount(cameraInfo.getDeviceIotId()) > 0;
            messageRedDot.setVisibility(hasNew ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Shows the setting red dot again.
     */
    @Override
    public void onDestroy() {
        if (cameraInfo != null) {
            // The dot follows whether an upgrade is available for this iotId.
            boolean hasNew = UpdateManager.getInstance().isUpgradeAvailable(cameraInfo.getDeviceIotId());
            settingRedDot.setVisibility(hasNew ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Shows the online state again.
     */
    @Override
    public void refresh() {
        if (cameraInfo != null) {
            offlineView.updateStatus(cameraInfo);
        }
    }

    /**
     * Loads the cover again; the default picture stands until it is there.
     */
    @Override
    public void showLoading() {
        if (cameraInfo == null) {
            return;
        }
        // With a URI, Glide shows the default picture while loading and again if the load fails;
        // without one, the default is set straight away.
        if (cameraInfo.getSnapshotUri() != null) {
            Glide.with(this).load(cameraInfo.getSnapshotUri()).placeholder(R.drawable.home_camera)
                    .error(R.drawable.home_camera).into(coverView);
        } else {
            coverView.setImageResource(R.drawable.home_camera);
        }
    }

    @Override
    public void onClick(View v) {
        if (cameraInfo == null) {
            return;
        }
        int id = v.getId();
        // The cover is handled before the listener check, so it opens a screen even when no
        // listener is set: NVRs go to the recorder screen, other devices to the camera screen.
        if (id == R.id.view_cover) {
            if (cameraInfo.isNvr()) {
                NVRActivity.launch(getContext(), cameraInfo);
            } else {
                CameraActivity.launch(getContext(), cameraInfo);
            }
            return;
        }
        // The remaining taps need a listener and are dropped without one.
        if (listener == null) {
            return;
        }
        if (id == R.id.view_video) {
            listener.onVideoClick(cameraInfo);
        } else if (id == R.id.view_message || id == R.id.view_message_red_dot) {
            listener.onNewsClick(cameraInfo);
        } else if (id == R.id.view_setting || id == R.id.view_setting_red_dot) {
            listener.onSettingClick(cameraInfo);
        }
    }
}
