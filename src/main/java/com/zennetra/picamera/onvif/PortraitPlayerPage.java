/*
 * Looks up the portrait views in the activity, wires the title bar, the control buttons, the
 * player touch and the rocker, and shows the device name. Taps go to the activity (back, storage
 * load, full screen, screenshot) or to the settings screen, or they flip the mute flag kept in the
 * activity's session and apply it to the player. The activity switches pages with onPostCreate and
 * onLowMemory, which show or hide both the page and the title bar. The loading, error and retrying
 * calls drive a spinner and a status line. initView must come before initData and every other
 * call, because they use the views it stores.
 */
package com.zennetra.picamera.onvif;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.callback.BasePlayerView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.setting.CameraOnvifSettingsActivity;
import com.zennetra.picamera.view.CameraPortraitTitleLayout;
import com.zennetra.picamera.view.ToastUtils;

/**
 * Portrait page of the LAN camera live screen: title bar with back and settings, the player, and
 * below it the controls (snapshot, playback, full screen, mute) and the rocker that turns the
 * camera.
 */
public class PortraitPlayerPage implements BasePlayerView, View.OnClickListener {
    private static final String TAG = "OnvifPortraitPage";

    protected final CameraOnvifActivity activity;
    protected final IjkPlayerHelper player;
    /**
     * Only stored and passed on when settings open; the page itself never branches on it.
     */
    private final int settingsType;

    private View pageRoot;
    private CameraPortraitTitleLayout titleLayout;
    private ProgressBar loadingView;
    private TextView statusView;
    private ImageView muteView;

    private final RecordController recordController = new RecordController();

    /**
     * settingsType is handed to the settings screen (1 shows the AP name and password items).
     */
    public PortraitPlayerPage(CameraOnvifActivity activity, IjkPlayerHelper player, int settingsType) {
        this.activity = activity;
        this.player = player;
        this.settingsType = settingsType;
    }

    public void initView() {
        pageRoot = activity.findViewById(R.id.layout_portrait_presenter_root);
        titleLayout = activity.findViewById(R.id.layout_title);
        loadingView = activity.findViewById(R.id.view_onvif_player_loading);
        statusView = activity.findViewById(R.id.view_onvif_player_status);
        muteView = activity.findViewById(R.id.view_sound_mute);
        // Uses INVISIBLE rather than GONE, so the icon keeps its space and the other title items
        // stay where the layout places them.
        titleLayout.findViewById(R.id.view_title_layout_share_icon).setVisibility(View.INVISIBLE);
        titleLayout.setOnClickListener(new CameraPortraitTitleLayout.OnTitleClickListener() {
            @Override
            public void onBackClick() {
                activity.handleBack();
            }

            @Override
            public void onSettingClick() {
                CameraOnvifSettingsActivity.start(activity, activity.getDevice(), settingsType);
            }

            // Left empty because the share icon is hidden above.
            @Override
            public void onShareClick() {
            }
        });
        activity.findViewById(R.id.view_control_snap_picture).setOnClickListener(this);
        activity.findViewById(R.id.view_control_open_pvr).setOnClickListener(this);
        activity.findViewById(R.id.view_open_fullscreen).setOnClickListener(this);
        muteView.setOnClickListener(this);
        // Touch handling on the picture belongs to the activity; the page only attaches it.
        activity.getPlayerView().setOnTouchListener(activity.getTouchListener());
        // Binding happens on each initView call; the monitor, not this page, reacts to the rocker.
        activity.getDeviceMonitor().bindRocker((RockerView) activity.findViewById(R.id.view_rocker));
    }

    public void initData() {
        OnvifDevice device = activity.getDevice();
        if (device != null) {
            String name = device.getOsdName();
            // Prefers the OSD name and falls back to the device name when it is null or empty;
            // with no device, the title stays as laid out.
            titleLayout.setTitle(name != null && !name.isEmpty() ? name : device.getName());
        }
        refreshMute();
    }

    private void refreshMute() {
        muteView.setSelected(activity.getSession().getEnabled());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_control_snap_picture) {
            Bitmap bitmap = activity.getScreenshot();
            // As on the landscape page, only a failed snapshot shows a message.
            if (bitmap == null) {
                ToastUtils.show(activity.getString(R.string.record_failed));
            }
        } else if (id == R.id.view_control_open_pvr) {
            // Playback is opened through the activity's storage load, called with true.
            activity.loadStorageInfo(true);
        } else if (id == R.id.view_open_fullscreen) {
            activity.enterFullScreen();
        } else if (id == R.id.view_sound_mute) {
            // Flips the stored flag, saves it, applies it to the player and re-reads it;
            // refreshMute then shows the saved value, so selected means muted.
            boolean mute = !activity.getSession().getEnabled();
            activity.getSession().save(activity, mute);
            player.setMute(mute);
            refreshMute();
        }
    }

    public RecordController getRecordController() {
        return recordController;
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
    }

    @Override
    public void showError() {
        loadingView.setVisibility(View.GONE);
        statusView.setText(R.string.connect_failed);
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRetrying() {
        loadingView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.connecting);
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creation shows the page the same way as becoming the current page.
        onPostCreate();
    }

    /**
     * Shows this page; the activity calls it when the page becomes the current one.
     */
    @Override
    public void onPostCreate() {
        pageRoot.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        refreshMute();
    }

    /**
     * Hides this page; the activity calls it when it leaves the page.
     */
    @Override
    public void onLowMemory() {
        pageRoot.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Re-reads the mute flag, which the landscape page may have changed through the same
        // session.
        refreshMute();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveState() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug(TAG, "onRequestPermissionsResult:" + requestCode);
    }

    /**
     * Told when a phone recording of the stream ended on its own (stream error or stop).
     */
    public static class RecordController {
        /**
         * Only logs. Both pages hold an instance, and the landscape page creates its own.
         */
        public void onRecordStopped() {
            Logger.debug(TAG, "onRecordStopped");
        }
    }
}
