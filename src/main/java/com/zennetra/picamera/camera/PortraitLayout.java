/*
 * Drives the portrait live screen from CameraActivity's events. initViews finds the views under
 * the portrait root, picks the JCO or Sky control panel by the kind of device IotDeviceFactory
 * makes for the camera, and wires the five-button control row and the resolution picker. Player
 * and device callbacks switch the player layout's state view and call refreshControls, which
 * enables the row from the player's readiness and marks which controls are on. The lifecycle calls
 * go to the Sky panel only; the started and resumed flags let onHide and onRestart repeat them
 * when the screen turns. initViews must run first; before it, calls that need views find them null
 * and skip them.
 */
package com.zennetra.picamera.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.callback.BasePlayerView;
import com.zennetra.picamera.callback.RecordCallback;
import com.zennetra.picamera.callback.state.ViewStateDelegation;
import com.zennetra.picamera.camera.contract.PlaybackCallback;
import com.zennetra.picamera.camera.view.CameraDeviceStatusView;
import com.zennetra.picamera.camera.view.CameraPortraitPlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.JCOCameraControlLayout;
import com.zennetra.picamera.camera.view.SkyCameraControlLayoutV2;
import com.zennetra.picamera.data.store.BaseIpcPropertyValue;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.panorama.PanoramaHelper;
import com.zennetra.picamera.panorama.PanoramaProcessor;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.utils.BitmapFileSaver;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.ViewDelegationUtils;
import com.zennetra.picamera.view.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * Portrait controller of the live screen: the player with its state views on top, the row of live
 * controls (snapshot, record, mute, talk, resolution, SD-card playback) and the camera control
 * panel (settings, PTZ rocker, presets) below. It follows the player and device events of
 * CameraActivity while the screen is in portrait.
 */
public class PortraitLayout implements BasePlayerView, View.OnClickListener {

    private static final String TAG = "PortraitLayout";

    /**
     * The panorama of the portrait screen.
     */
    public static class PanoramaController {
        /**
         * Created with the layout and never replaced; onPlayerStopped stops it.
         */
        private final PanoramaProcessor panoramaProcessor = new PanoramaProcessor();

        public PanoramaProcessor getPanoramaProcessor() {
            return panoramaProcessor;
        }
    }

    private final CameraActivity activity;
    private final AliLivePlayerHelper player;
    private final PanoramaController panoramaController = new PanoramaController();

    private ViewGroup rootView = null;
    private CameraPortraitPlayerLayout playerLayout = null;
    private SkyCameraControlLayoutV2 controlLayout = null;
    /** The panel of a camera of the JCP standard, as the recorder's channels have it. */
    private JCOCameraControlLayout jcoControlLayout = null;
    /**
     * Made visible and updated on each speed report.
     */
    private TextView networkSpeedView = null;
    /**
     * Empty until initControls runs, which keeps refreshControls from touching the row before it
     * exists. The order is fixed: snapshot, record, mute, talk, playback.
     */
    private View[] controls = new View[0];
    private CameraResolutionView resolutionView = null;
    /**
     * These flags make onStop and onPause do their work only once after each onStart or onResume,
     * although onHide and onLowMemory may call them again.
     */
    private boolean started = false;
    private boolean resumed = false;
    /** 0 talkback (hold to speak), 1 phone call. */
    private int intercomMode = 0;

    public PortraitLayout(CameraActivity activity, AliLivePlayerHelper player) {
        this.activity = activity;
        this.player = player;
    }

    public PanoramaController getPanoramaController() {
        return panoramaController;
    }

    /**
     * Finds the views of the portrait root and hands the control panel its player and PTZ.
     */
    public void initViews() {
        rootView = activity.findViewById(R.id.layout_portrait_presenter_root);
        if (rootView == null) {
            Logger.warn(TAG, "initViews, no portrait root");
            return;
        }
        playerLayout = rootView.findViewById(R.id.layout_portrait_player);
        networkSpeedView = rootView.findViewById(R.id.view_network_speed);
        View control = rootView.findViewById(R.id.view_sky_control_panel);
        // The device the factory makes for the camera chooses the panel. A CommonDevice gets the
        // JCO panel; otherwise the found view is used only if it is a SkyCameraControlLayoutV2.
        if (IotDeviceFactory.createDevice(player.getCameraInfo()) instanceof CommonDevice) {
            initJcoControl(control);
        } else if (control instanceof SkyCameraControlLayoutV2) {
            controlLayout = (SkyCameraControlLayoutV2) control;
        }
        if (playerLayout != null) {
            playerLayout.setCameraInfo(player.getCameraInfo());
            playerLayout.getFailedView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFailedViewClick();
                }
            });
            // as in landscape: the 4G market page for a cellular camera (also one offline that asks
            // for data, whose card is known though its properties are not), else the offline help
            playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
                @Override
                public void onClick(CameraDeviceStatusView view) {
                    CameraInfo camera = player.getCameraInfo();
                    if (activity.isCellularDevice() || activity.isPlaybackAllowed()) {
                        CloudMarketActivity.startPackagesList4G(activity, camera.getDeviceIotId(), camera.getDeviceName());
                    } else {
                        CameraOfflineHelpActivity.launch(activity, camera);
                    }
                }
            });
        }
        if (controlLayout != null) {
            controlLayout.setPlayer(player);
            // Only a DeviceProperties device is handed to the panel; any other kind leaves the
            // panel without one.
            Object device = IotDeviceFactory.createDevice(player.getCameraInfo());
            if (device instanceof DeviceProperties) {
                controlLayout.setDevice((DeviceProperties) device);
            }
            // The PTZ controller may be absent, and then the panel gets no PTZ delegate.
            CameraInfoHolder ptz = activity.getPtzController();
            if (ptz != null) {
                controlLayout.setPtzControlDelegate(ptz);
            }
            controlLayout.setPlayOperationCallBack(new PlaybackCallback() {
                @Override
                public Bitmap captureFrame() {
                    return activity.getCurrentFrame();
                }

                @Override
                public int switchIntercomMode() {
                    // Flips between 0 and 1 on each call and returns the new mode; the JCO panel
                    // reads the current mode through getIntercomMode.
                    intercomMode = 0 == intercomMode ? 1 : 0;
                    return intercomMode;
                }
            });
        }
        // The row is wired only after the panel is chosen, and the state view is set at once from
        // the player's current state.
        initControls();
        refreshPlayerState();
    }

    /** Shows the JCO panel instead of the Sky one and hands it the camera, its PTZ and the frame. */
    private void initJcoControl(View skyControl) {
        // Both panel views are expected in the layout: the Sky view is hidden and the JCO view is
        // shown.
        skyControl.setVisibility(View.GONE);
        jcoControlLayout = rootView.findViewById(R.id.view_jco_control_panel);
        jcoControlLayout.setVisibility(View.VISIBLE);
        // Casts another device the factory makes for the camera; initViews comes here only after
        // such a device was a CommonDevice.
        jcoControlLayout.setDevice((CommonDevice) IotDeviceFactory.createDevice(player.getCameraInfo()));
        if (activity.getPtzController() != null) {
            jcoControlLayout.setPtzControlDelegate(activity.getPtzController());
        }
        jcoControlLayout.setPlayOperationCallBack(new PlaybackCallback() {
            @Override
            public Bitmap captureFrame() {
                return activity.getCurrentFrame();
            }

            @Override
            public int getIntercomMode() {
                return intercomMode;
            }
        });
    }

    private void initControls() {
        // Order matters: refreshControls reads index 1 as record, 2 as mute and 3 as talk. Every
        // id must be found, because the loop sets a listener on each view.
        controls = new View[]{rootView.findViewById(R.id.view_control_snap_picture),
                rootView.findViewById(R.id.view_control_phone_video_record),
                rootView.findViewById(R.id.view_sound_mute),
                rootView.findViewById(R.id.view_speaking_panel_opener),
                rootView.findViewById(R.id.view_control_open_pvr)};
        for (View control : controls) {
            control.setOnClickListener(this);
        }
        resolutionView = rootView.findViewById(R.id.view_resolution);
        resolutionView.setResolutions(player.getResolutions());
        resolutionView.setOnResolutionClickListener(new CameraResolutionView.ResolutionClickListener() {
            @Override
            public void onResolutionClick(NamedItem item) {
                // as in landscape: no change while a recording runs
                if (player.isStreamRecording()) {
                    ToastUtils.show(activity.getString(R.string.deny_change_resolution_when_stream_recording));
                } else {
                    player.changeResolution(item);
                }
                // Runs in both cases, so a refused or failed pick gives way to the resolution the
                // player actually uses.
                resolutionView.setSelectedPosition(player.getResolutionIndex());
            }
        });
        refreshControls();
    }

    /**
     * The controls work while the stream shows; each shows selected while it is on.
     */
    private void refreshControls() {
        boolean ready = player.isPlayerReady();
        for (View control : controls) {
            // The playback button stays enabled without a stream, because it opens PVRActivity
            // rather than acting on the live picture.
            control.setEnabled(ready || control.getId() == R.id.view_control_open_pvr);
        }
        // Protects the fixed indices and the picker, which only initControls sets.
        if (controls.length > 0) {
            controls[1].setSelected(player.isStreamRecording());
            controls[2].setSelected(activity.getMuteSetting().getEnabled());
            IntercomHelper intercom = activity.getIntercomHelper();
            controls[3].setSelected(intercom != null && intercom.isTalking());
            resolutionView.setEnabled(ready);
            refreshResolution();
        }
        // The JCO panel is used when it exists; with neither panel, no panel state is changed.
        List<ViewStateDelegation> panel = jcoControlLayout != null ? jcoControlLayout.getDelegationList()
                : controlLayout != null ? controlLayout.getDelegationList() : null;
        if (panel != null) {
            // as the recorder's live view drives the panel's controls
            CameraInfo camera = player.getCameraInfo();
            // Ownership follows isPlayable, online state follows the camera, and the playing state
            // follows the player's readiness.
            ViewDelegationUtils.setDeviceOwner(panel, camera.isPlayable());
            ViewDelegationUtils.setOnline(panel, camera.isDeviceOnline());
            ViewDelegationUtils.setPlaying(panel, ready);
        }
    }

    /**
     * As landscape's refreshResolutionUi: the player's list is filled from the camera's capability
     * once it is read, and the stream quality the camera reports is the one selected.
     */
    private void refreshResolution() {
        CameraInfo cameraInfo = player.getCameraInfo();
        // Fills the player's list only while it is empty, so repeated refreshes add no duplicates.
        // A camera whose device is not an IotDevice leaves the list empty.
        if (player.getResolutions().isEmpty() && cameraInfo.getIotDevice() instanceof IotDevice) {
            player.getResolutions().addAll(((IotDevice) cameraInfo.getIotDevice()).getResolutionList());
        }
        if (cameraInfo.getDeviceState() instanceof BaseIpcPropertyValue) {
            // On every refresh, the stream quality the camera reports overrides the player's
            // current index.
            IntValue quality = ((BaseIpcPropertyValue) cameraInfo.getDeviceState()).getStreamVideoQuality();
            if (quality != null) {
                player.setResolutionById(quality.getQualityIndex());
            }
        }
        resolutionView.setSelectedPosition(player.getResolutionIndex());
    }

    @Override
    public void onClick(View v) {
        // Clicks on controls that refreshControls disabled are ignored.
        if (!v.isEnabled()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.view_control_snap_picture) {
            Bitmap bitmap = activity.getSnapshotBitmap();
            // No frame, or a failed save, gives a null path and the failure toast.
            String path = bitmap == null ? null : BitmapFileSaver.getInstance(activity).save(bitmap);
            ToastUtils.show(activity.getString(path == null ? R.string.record_failed : R.string.snapshot));
        } else if (id == R.id.view_control_phone_video_record) {
            if (player.isStreamRecording()) {
                // Stopping hands the finished file to recordCallback, which shows the stopped
                // state with that file.
                recordCallback.onFinish(player.stopRecord());
            } else if (PermissionUtils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && !player.startRecord2(activity)) {
                // Recording starts only when storage permission is granted; without it nothing
                // happens, and the failure toast shows only when a start is refused.
                ToastUtils.show(activity.getString(R.string.record_failed));
            }
        } else if (id == R.id.view_sound_mute) {
            // Mute can't change while talking, since talking forces the camera's sound on.
            if (activity.isOnSpeakingMode()) {
                ToastUtils.show(activity.getString(R.string.not_allow_set_mute_on_speaking));
            } else {
                boolean mute = !activity.getMuteSetting().getEnabled();
                // The setting is saved first and then applied to the player.
                activity.getMuteSetting().setEnabled(activity, mute);
                player.setMute(mute);
            }
        } else if (id == R.id.view_speaking_panel_opener) {
            IntercomHelper intercom = activity.getIntercomHelper();
            if (intercom == null) {
                // no intercom yet: nothing to talk through
            } else if (intercom.isTalking()) {
                intercom.stopPhoneCall();
                // Hanging up restores the saved mute setting that talking had overridden.
                player.setMute(activity.getMuteSetting().getEnabled());
            } else if (PermissionUtils.checkPermission(activity, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                // as the landscape speaking panel: the camera is heard while talking
                player.setMute(false);
                // Reached only when audio permission is granted; otherwise the press does nothing.
                intercom.startPhoneCall();
            }
        } else if (id == R.id.view_control_open_pvr) {
            PVRActivity.launch(activity, player.getCameraInfo());
        }
        // Every click refreshes the row, so the marks follow the new record, mute and talk state.
        refreshControls();
    }

    /**
     * The retry of the failed view, as in landscape: an online camera that is not playing plays
     * again and shows the connecting state.
     */
    private void onFailedViewClick() {
        CameraInfo cameraInfo = player.getCameraInfo();
        // A missing or offline camera gets the offline view instead of a retry.
        if (cameraInfo == null || !cameraInfo.isDeviceOnline()) {
            playerLayout.showOffline();
        } else if (!player.isPlaying()) {
            // A camera that is already playing is left as it is.
            player.play();
            playerLayout.showEmptyView();
        }
    }

    /**
     * Chooses one state view in this order: offline, playing, buffering, then the empty view.
     */
    private void refreshPlayerState() {
        if (playerLayout == null) {
            return;
        }
        CameraInfo cameraInfo = player.getCameraInfo();
        if (cameraInfo == null || !cameraInfo.isDeviceOnline()) {
            playerLayout.showOffline();
        } else if (player.isPlaying()) {
            playerLayout.showPlaybackReady();
        } else if (player.isBuffering()) {
            playerLayout.showBuffering();
        } else {
            playerLayout.showEmptyView();
        }
    }

    public void onResetView() {
        if (playerLayout != null) {
            playerLayout.reset();
        }
    }

    public void updatePrivilege() {
        // Privileges go to the Sky panel only; the JCO panel gets none here.
        if (controlLayout != null && player.getCameraInfo() != null) {
            controlLayout.applyDevicePrivileges(player.getCameraInfo().getDeviceIotId());
        }
    }

    /**
     * The rocker moves the PTZ only in panorama mode, as in landscape.
     */
    public void refreshFlipState() {
        boolean enabled = PanoramaHelper.isPanoramaMode();
        RockerController holder = activity.getRockerController();
        // Only a CameraManager2 rocker has a panorama mode; turning the mode off also sends it a
        // PTZ stop.
        if (holder instanceof CameraManager2) {
            ((CameraManager2) holder).setPanoramaMode(enabled);
        }
    }

    /**
     * Every end, pause, stop or error shows the stopped record state; only onFinish passes a file.
     */
    private final RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onPrepared() {
            showRecordStopped(null);
        }

        @Override
        public void onFinish(File file) {
            showRecordStopped(file);
        }

        @Override
        public void onProgress(long time, String path) {
        }

        @Override
        public void onPause() {
            showRecordStopped(null);
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onStop() {
            showRecordStopped(null);
        }

        @Override
        public void onError() {
            showRecordStopped(null);
        }
    };

    private void showRecordStopped(File file) {
        if (playerLayout != null) {
            // The flag is true exactly when the event came with a file.
            playerLayout.showRecordState(player.getCameraInfo(), file, file != null);
        }
    }

    public RecordCallback getRecordCallback() {
        return recordCallback;
    }

    public void onDeviceOnline() {
        refreshPlayerState();
    }

    /** Also told once the camera's capability is read: the panel's controls follow it. */
    public void onDeviceInfoChanged() {
        // Only the panel in use rebuilds from the capability, and the JCO panel is checked first.
        if (jcoControlLayout != null) {
            jcoControlLayout.initCapacityUI();
        } else if (controlLayout != null) {
            controlLayout.initCapacityUi();
        }
        if (playerLayout != null) {
            // Controls refresh only when the player layout exists, which needs initViews to have
            // found the root.
            playerLayout.setCameraInfo(player.getCameraInfo());
            refreshControls();
        }
    }

    public void onDeviceStatusAbnormal() {
        if (playerLayout != null) {
            playerLayout.showDisabled();
        }
    }

    public void onPlayerReady() {
        if (playerLayout != null) {
            playerLayout.showIdle();
        }
    }

    /**
     * Also told once the card of a cellular camera is read: with no data left (the activity's
     * isPlaybackAllowed) the camera asks for data to be bought.
     */
    public void onPlayerOffline() {
        // With a player layout, the buy-data notice replaces the offline view while
        // isPlaybackAllowed holds.
        if (playerLayout != null && activity.isPlaybackAllowed()) {
            playerLayout.notifyBuy4GData();
        } else if (playerLayout != null) {
            playerLayout.showOffline();
        }
    }

    public void onPlayerPlaying() {
        if (playerLayout != null) {
            playerLayout.showPlaybackReady();
        }
    }

    public void onPlayerStopped() {
        if (playerLayout != null) {
            playerLayout.showStopped();
            refreshControls();
        }
        PanoramaProcessor processor = panoramaController.getPanoramaProcessor();
        // Every stop halts the panorama and reads the rocker's panorama mode again, even when
        // there is no player layout.
        processor.stop();
        refreshFlipState();
    }

    public void onPlayerPaused() {
        if (playerLayout != null) {
            playerLayout.showIdle();
        }
    }

    public void onPlayerResumed() {
        if (playerLayout != null) {
            playerLayout.showIdle();
            refreshControls();
        }
    }

    public void onPlayerError() {
        if (playerLayout != null) {
            playerLayout.showError();
            refreshControls();
        }
    }

    public void onSpeakReady() {
    }

    /**
     * The first frame is shown (CameraActivity's name for it, as in landscape): the state views
     * give way to the picture and the controls work.
     */
    public void onPhoneCallStarted() {
        if (playerLayout != null) {
            playerLayout.showPlaybackReady();
            refreshControls();
        }
    }

    /**
     * The play time limit is reached: as in landscape, the stream stops.
     */
    public void onPhoneCallEnded() {
        // Stops the stream, then runs the same steps as a stop reported by the player.
        player.stop2();
        onPlayerStopped();
    }

    public void onDevicePropertyUpdated() {
        refreshControls();
        if (controlLayout != null) {
            controlLayout.refreshCommonSettingUi();
        }
    }

    public void onPrivilegeChanged() {
        updatePrivilege();
    }

    public void onTimeUpdate(long second) {
    }

    public void onNetworkSpeed(int speedBytes) {
        if (networkSpeedView != null) {
            networkSpeedView.setVisibility(View.VISIBLE);
            // formatSpeed turns the byte count into the shown text; nothing in this class hides
            // the view again.
            networkSpeedView.setText(PicameraUtils.formatSpeed(speedBytes));
        }
    }

    public void onSoundMuteChanged() {
    }

    public void onCreate(Bundle savedInstanceState) {
        if (rootView != null) {
            // Shows the root again in case onHide made it invisible.
            rootView.setVisibility(View.VISIBLE);
        }
        if (controlLayout != null) {
            controlLayout.onCreate(savedInstanceState);
        }
    }

    public void onPostCreate() {
        // Reuses onRestart, so the root shows and onStart and onResume both run.
        onRestart();
    }

    public void onStart() {
        // The flag is set without being checked, so a repeated onStart forwards to the panel
        // again.
        started = true;
        if (controlLayout != null) {
            controlLayout.onStart();
        }
    }

    /** The talk button follows the call; told of its talk, the intercom can hang up once ready. */
    private final IntercomHelper.IntercomStateListener talkListener = new IntercomHelper.IntercomStateListener() {
        @Override
        public void onTalkReady(int state) {
            refreshControls();
        }

        @Override
        public void onSpeakingStopped(int state) {
            refreshControls();
        }

        @Override
        public void onSpeakingError(int state, int error, int message) {
            // The message is a string resource id supplied by the intercom.
            ToastUtils.show(activity.getString(message));
            refreshControls();
        }

        @Override
        public void onStart(int state) {
            refreshControls();
        }
    };

    public void onResume() {
        resumed = true;
        // The talk listener is attached here and detached in onPause, so the talk button tracks
        // the call only while the layout is resumed.
        if (activity.getIntercomHelper() != null) {
            activity.getIntercomHelper().setStateListener(talkListener);
        }
        // Resuming rebuilds every view from current state, since events may have arrived while the
        // layout was hidden.
        refreshPlayerState();
        refreshControls();
        updatePrivilege();
        refreshFlipState();
        if (controlLayout != null) {
            controlLayout.onResume();
        }
    }

    public void onPause() {
        // A repeated pause, such as onHide after the activity's onPause, does nothing.
        if (!resumed) {
            return;
        }
        resumed = false;
        if (activity.getIntercomHelper() != null) {
            activity.getIntercomHelper().setStateListener(null);
        }
        if (controlLayout != null) {
            controlLayout.onPause();
        }
    }

    public void onStop() {
        // A repeated stop does nothing until onStart runs again.
        if (!started) {
            return;
        }
        started = false;
        if (controlLayout != null) {
            controlLayout.onStop();
        }
    }

    public void onDestroy() {
        if (controlLayout != null) {
            controlLayout.onDestroy();
        }
    }

    public void onSaveState() {
        if (controlLayout != null) {
            controlLayout.onSaveState();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (controlLayout != null) {
            controlLayout.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shown again after landscape: the root comes back and the start steps run again.
     */
    public void onRestart() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        // The root is shown before the start and resume steps run.
        onStart();
        onResume();
    }

    public void onLowMemory() {
        // Low memory hides the portrait views in the same way as turning to landscape does.
        onHide();
    }

    /**
     * Left for landscape: paused, stopped and hidden.
     */
    public void onHide() {
        // Pauses first, then stops, the reverse of onRestart's start then resume. The root becomes
        // invisible, not gone, so it keeps its layout space.
        onPause();
        onStop();
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
        }
    }
}
