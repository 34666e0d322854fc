/*
 * Drives the landscape, full-screen camera screen: it binds the layout's views, wraps groups of
 * them in small presenters held in one shared list, and turns player, device, recording and
 * intercom events into view changes. The hosting activity calls initViews first, then the
 * lifecycle methods. onStart fetches the IntercomHelper that onResume, the touch handlers and the
 * phone-call listeners rely on, and onStop drops it again. User input comes in through onClick and
 * onTouch and goes to the player helper (play, stop, record, mute, resolution) or to the intercom
 * (hold-to-speak or a two-way call). The started and resumed flags let async callbacks tell
 * whether the screen is still live before they touch views.
 */
package com.zennetra.picamera.camera;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.sky.clientcommon.LogUtil;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UsageTracker;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.EnabledSetting;
import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.callback.BasePlayerView;
import com.zennetra.picamera.callback.RecordCallback;
import com.zennetra.picamera.callback.state.ViewStateDelegation;
import com.zennetra.picamera.camera.presenter.LensCoverPresenter;
import com.zennetra.picamera.camera.presenter.LensPresenter;
import com.zennetra.picamera.camera.presenter.MutePresenter;
import com.zennetra.picamera.camera.presenter.RecordPresenter;
import com.zennetra.picamera.camera.presenter.ResolutionPresenter;
import com.zennetra.picamera.camera.viewstate.SnapDelegate;
import com.zennetra.picamera.camera.presenter.SpeakPanelPresenter;
import com.zennetra.picamera.camera.presenter.StartPlayPresenter;
import com.zennetra.picamera.camera.view.CameraDeviceStatusView;
import com.zennetra.picamera.camera.view.CameraLandscapePlayerLayout;
import com.zennetra.picamera.camera.view.CameraResolutionView;
import com.zennetra.picamera.camera.view.EdgeEffectView;
import com.zennetra.picamera.camera.view.RockerView;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DevicePropertyUtil;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.panorama.PanoramaHelper;
import com.zennetra.picamera.data.store.BaseIpcPropertyValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.utils.CloudStorageHelper;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.SoundManager;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.CountDownTimer;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.utils.ViewBatchUtils;
import com.zennetra.picamera.view.DialingStateImageView;
import com.zennetra.picamera.view.ImageExView;
import com.zennetra.picamera.view.LandscapeTitleView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves at once as the player-event sink (BasePlayerView), the click and touch listener for its
 * own controls, and the rocker listener set through the activity's rocker controller.
 */
public class LandscapeCameraPresenter implements BasePlayerView,
        View.OnClickListener, View.OnTouchListener, RockerView.RockerListener {
    private static final String TAG = LandscapeCameraPresenter.class.getSimpleName();

    private CameraActivity activity = null;
    private ViewGroup rootView = null;
    private LandscapeTitleView titleView = null;
    private CameraLandscapePlayerLayout playerLayout = null;
    private RockerView rockerView = null;
    private View recordClockView = null;
    private TextView recordTimeText = null;
    /**
     * Player helper passed in by the activity; every playback, recording, mute and resolution
     * action on this screen goes through it, as does the CameraInfo read almost everywhere.
     */
    private AliLivePlayerHelper cameraController = null;
    private ImageExView speakPanelOpener = null;
    private ImageView recordControlView = null;
    private ImageView soundMuteView = null;
    private ImageView lensCoverView = null;
    private ImageView snapPictureView = null;
    private View speakingPanelView = null;
    private DialingStateImageView speakModeView = null;
    private DialingStateImageView phoneCallModeView = null;
    private TextView speakHintView;
    private TextView durationHintView = null;
    private TextView phoneCallTimerView = null;
    private TextView phoneCallHintView;
    private TextView networkSpeedView = null;
    private CameraResolutionView resolutionView = null;
    private ImageView startPlayView = null;
    private TextureView snapAnimationView = null;
    /**
     * Shared list of all control presenters, filled once by initPresenters; every ViewBatchUtils
     * call applies visibility, activity, interactivity, enabled state or refresh to the whole list
     * at once, so a presenter not added here misses all of those batch updates.
     */
    private List<ViewStateDelegation> components = new ArrayList<>();

    private SpeakPanelPresenter speakPanelPresenter = null;
    private SnapDelegate snapPresenter = null;
    private RecordPresenter recordPresenter = null;
    private MutePresenter mutePresenter = null;
    private ResolutionPresenter resolutionPresenter = null;
    private LensPresenter lensPresenter = null;
    private StartPlayPresenter startPlayPresenter = null;
    private LensCoverPresenter lensCoverPresenter = null;

    /**
     * Scale the selected intercom mode button grows to; the four animator sets run between 1.0 and
     * this value, and initSpeakingPanel applies it directly to the speak button before any
     * animation has run.
     */
    private final float SCALE_FACTOR = 1.8548387f;
    private EdgeEffectView edgeEffectView;

    /**
     * started is set between onStart and onStop and resumed between onResume and onPause; both are
     * checked by async callbacks (power-on, capacity request, visibility listener) so they ignore
     * results that arrive after the screen went away.
     */
    private boolean started = false;
    private boolean resumed = false;

    /**
     * Most recent snapshot animation task; takeSnapshot replaces it, onPause cancels it, and
     * handleSnapTouch uses it to open the saved photo.
     */
    private PictureCaptureTask snapTask = null;

    /**
     * Set only from onStart to onStop; methods that call it outside that window, such as touch
     * handlers or the visibility listener, assume it is non-null.
     */
    private IntercomHelper phoneCallManager = null;

    /**
     * Which intercom mode button is selected: phone call or hold-to-speak. startPhoneCall and
     * startSpeaking each clear the other's flag first, so at most one is true after either runs.
     */
    private boolean speakingPhoneCall = false;
    private boolean speakingMode = false;

    /**
     * Built once in createScaleAnimators during initSpeakingPanel; each set animates scaleX and
     * scaleY together over 200 ms.
     */
    private AnimatorSet phoneScaleUpSet, phoneScaleDownSet, speakScaleUpSet, speakScaleDownSet;

    public LandscapeCameraPresenter(CameraActivity activity, AliLivePlayerHelper cameraController) {
        this.activity = activity;
        this.cameraController = cameraController;
    }

    /**
     * Switches the call UI to "on the line": shows the duration label and timer, marks the call
     * button, and hides the dial hint. The whole method is skipped while the duration views are
     * not bound yet.
     */
    private void showCallDuration() {
        if (durationHintView != null && phoneCallTimerView != null) {
            durationHintView.setVisibility(View.VISIBLE);
            phoneCallTimerView.setVisibility(View.VISIBLE);
            phoneCallModeView.setOnTheLineState(true);

            // Stopping first means a running timer is never started twice; the tick count itself
            // lives in the IntercomHelper, which is not reset here.
            recordTimer.stop();
            recordTimer.start(Integer.MAX_VALUE);

            phoneCallHintView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opening the speaking panel forces sound on in the player and deactivates the mute control,
     * so the intercom audio can be heard whatever the saved mute setting is.
     */
    private void showSpeakingPanel() {
        speakingPanelView.setVisibility(View.VISIBLE);
        speakPanelPresenter.setActivated(true);

        mutePresenter.setActivated(false);
        cameraController.setMute(false);
    }

    /**
     * Reverses showCallDuration and stops the timer, and also clears the dialing state; also
     * called from the intercom listener when a call stops.
     */
    private void hideCallDuration() {
        if (durationHintView != null && phoneCallTimerView != null) {
            durationHintView.setVisibility(View.INVISIBLE);
            phoneCallTimerView.setVisibility(View.INVISIBLE);

            phoneCallModeView.setDiaLingState(false);
            phoneCallModeView.setOnTheLineState(false);
            recordTimer.stop();
        }
    }

    /**
     * Recording needs storage write permission; when it is not granted the check result is handed
     * to the player helper via setPendingValue and recording is not started. A successful start
     * reuses recordCallback.onResume to activate the control and show the clock.
     */
    private void startVideoRecord() {
        int result = PermissionUtils.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            cameraController.setPendingValue(result);
            return;
        }
        if (cameraController.startRecord2(activity)) {
            recordCallback.onResume();
        } else {
            ToastUtils.show(activity.getString(R.string.record_failed));
        }
    }

    private void hideRecordClock() {
        recordClockView.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing unless a call is in progress; otherwise hangs up, hides the duration UI and
     * shows the "click to call" hint again.
     */
    private void stopPhoneCall() {
        if (phoneCallManager.isTalking()) {
            phoneCallManager.stopPhoneCall();
            hideCallDuration();
            phoneCallHintView.setVisibility(View.VISIBLE);
            phoneCallHintView.setText(R.string.click_call);
        }
    }

    /**
     * Restores the player's mute from the saved mute setting, undoing the forced sound-on of
     * showSpeakingPanel.
     */
    private void hideSpeakingPanel() {
        speakingPanelView.setVisibility(View.INVISIBLE);
        speakPanelPresenter.setActivated(false);
        mutePresenter.setActivated(true);
        cameraController.setMute(activity.getMuteSetting().getEnabled());
    }

    /**
     * Always stops recording and reports the resulting file through onFinish; onVideoRecordClick
     * calls it only while a stream recording is running, while a click on the record clock calls
     * it directly.
     */
    private void toggleVideoRecord() {
        File file = cameraController.stopRecord();
        recordCallback.onFinish(file);
    }

    /**
     * Must run before startPhoneCall, startSpeaking or their stop counterparts, since those start
     * these sets; initSpeakingPanel calls it before its own startPhoneCall.
     */
    private void createScaleAnimators() {
        ObjectAnimator phoneScaleUpOX = ObjectAnimator.ofFloat(phoneCallModeView, "scaleX", 1.0f, SCALE_FACTOR);
        ObjectAnimator phoneScaleUpOY = ObjectAnimator.ofFloat(phoneCallModeView, "scaleY", 1.0f, SCALE_FACTOR);
        phoneScaleUpSet = new AnimatorSet();
        phoneScaleUpSet.playTogether(phoneScaleUpOX, phoneScaleUpOY);
        phoneScaleUpSet.setDuration(200);

        ObjectAnimator phoneScaleDownOX = ObjectAnimator.ofFloat(phoneCallModeView, "scaleX", SCALE_FACTOR, 1f);
        ObjectAnimator phoneScaleDownOY = ObjectAnimator.ofFloat(phoneCallModeView, "scaleY", SCALE_FACTOR, 1f);
        phoneScaleDownSet = new AnimatorSet();
        phoneScaleDownSet.playTogether(phoneScaleDownOX, phoneScaleDownOY);
        phoneScaleDownSet.setDuration(200);

        ObjectAnimator speakScaleUpOX = ObjectAnimator.ofFloat(speakModeView, "scaleX", 1.0f, SCALE_FACTOR);
        ObjectAnimator speakScaleUpOY = ObjectAnimator.ofFloat(speakModeView, "scaleY", 1.0f, SCALE_FACTOR);
        speakScaleUpSet = new AnimatorSet();
        speakScaleUpSet.playTogether(speakScaleUpOX, speakScaleUpOY);
        speakScaleUpSet.setDuration(200);

        ObjectAnimator speakScaleDownOX = ObjectAnimator.ofFloat(speakModeView, "scaleX", SCALE_FACTOR, 1f);
        ObjectAnimator speakScaleDownOY = ObjectAnimator.ofFloat(speakModeView, "scaleY", SCALE_FACTOR, 1f);
        speakScaleDownSet = new AnimatorSet();
        speakScaleDownSet.playTogether(speakScaleDownOX, speakScaleDownOY);
        speakScaleDownSet.setDuration(200);
    }

    /**
     * Visibility of the panel view is the only state used here; there is no separate flag to keep
     * in sync.
     */
    private void toggleSpeakingPanel() {
        if (speakingPanelView.getVisibility() == View.VISIBLE) {
            hideSpeakingPanel();
        } else {
            showSpeakingPanel();
        }
    }

    /**
     * Fills the resolution picker from the player helper's list and current index, and registers
     * start-play touch handling on the same pass.
     */
    private void initResolutionView() {
        networkSpeedView = rootView.findViewById(R.id.view_network_speed);
        startPlayView = rootView.findViewById(R.id.view_start_play);
        startPlayView.setOnTouchListener(this);

        resolutionView = rootView.findViewById(R.id.view_resolution);
        resolutionView.setResolutions(cameraController.getResolutions());
        resolutionView.setSelectedPosition(cameraController.getResolutionIndex());
        resolutionView.setOnResolutionClickListener(new CameraResolutionView.ResolutionClickListener() {
            @Override
            public void onResolutionClick(NamedItem item) {
                LogUtil.debug(TAG, "resolutionName: " + item.toString());

                // Switching resolution during a stream recording is refused, and the picker is put
                // back on the helper's current index so it does not show the rejected choice.
                if (cameraController.isStreamRecording()) {
                    ToastUtils.show(activity.getString(R.string.deny_change_resolution_when_stream_recording));
                    resolutionView.setSelectedPosition(cameraController.getResolutionIndex());
                } else {
                    cameraController.changeResolution(item);
                    UsageTracker.trackResolutionChange(activity);
                }
            }
        });
    }

    /**
     * Undoes showBottomViews on pause; every child of the guide group is unregistered, including
     * any that showBottomViews skipped.
     */
    private void restoreBottomViews() {
        playerLayout.unregisterControllerView(startPlayView);
        playerLayout.unregisterControllerView(rootView.findViewById(R.id.layout_player_bottom_sub_content));
        ViewGroup guideGroup = rootView.findViewById(R.id.view_right_layout_guide);
        int count = guideGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            playerLayout.unregisterControllerView(guideGroup.getChildAt(i));
        }

        playerLayout.unregisterTouchEventNormalView(phoneCallModeView);
        playerLayout.unregisterTouchEventNormalView(speakModeView);
    }

    /**
     * Sets each presenter's capacity from the IoT device's capability flags; returns early if
     * CameraInfo has no IoT device yet, leaving the previous capacity values.
     */
    private void refreshDeviceState() {
        IotDevice iotDevice = (IotDevice) cameraController.getCameraInfo().getIotDevice();
        if (iotDevice == null) return;

        // For a target device the speak panel is never offered, whatever the device reports about
        // its speaker.
        speakPanelPresenter.setCapacity(PicameraUtils.isTargetDevice(cameraController.getCameraInfo()) ? false : iotDevice.isSpeakerSupported());
        lensCoverPresenter.setCapacity(iotDevice.isTalkSupported());
        lensPresenter.setCapacity(iotDevice.isPtzSupported());
    }

    /**
     * Paired with bindPhoneCallListeners; clearing both listeners on pause stops intercom
     * callbacks from updating views while the screen is not resumed.
     */
    private void unbindPhoneCallListeners() {
        phoneCallManager.setVolumeListener(null);
        phoneCallManager.setStateListener(null);
    }

    private void initSnapAnimationView() {
        snapAnimationView = rootView.findViewById(R.id.view_snap_picture_animation);
        snapAnimationView.setOnTouchListener(this);
    }

    /**
     * Sets FLAG_FULLSCREEN on the window attributes, lets the layout extend past the system bars,
     * hides the navigation and status bars in sticky immersive mode, hides the action bar if there
     * is one, and tells the video view it is full screen.
     */
    private void enterFullScreen() {
        Window window = activity.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(lp);

        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        activity.getVideoView().markFullScreen();
    }

    /**
     * Shows the presenters only while the device reports online, hiding them all otherwise.
     */
    private void updateMuteState() {
        boolean visible = cameraController.getCameraInfo().isDeviceOnline();
        ViewBatchUtils.setVisibleAll(components, visible);
    }

    /**
     * Marks the presenters active only when CameraInfo reports the device as playable.
     */
    private void updateLockState() {
        boolean deviceActive = cameraController.getCameraInfo().isPlayable();
        ViewBatchUtils.setActiveAll(components, deviceActive);
    }

    /**
     * Also makes the record clock clickable, which stops recording through onClick.
     */
    private void initRecordClock() {
        initRecordClockSize();
        recordClockView = rootView.findViewById(R.id.layout_record_clock);
        recordTimeText = rootView.findViewById(R.id.view_phone_record_time_text);
        recordClockView.setOnClickListener(this);
    }

    /**
     * Wires the player layout to the title, the activity's touch listener, the camera info and the
     * failed-view click, and sets up the two device status buttons: offline help and power-on.
     */
    private void initPlayerLayout() {
        playerLayout = rootView.findViewById(R.id.layout_landscape_player);
        playerLayout.setTitleView(rootView.findViewById(R.id.layout_title));
        playerLayout.setPlayerLayerOnTouchListener(activity.getPlayerTouchListener());
        playerLayout.setCameraInfo(cameraController.getCameraInfo());
        playerLayout.getFailedView().setOnClickListener(this);
        playerLayout.getDeviceStatusView().setOfflineLookHelpClickListener(new CameraDeviceStatusView.OfflineLookHelpClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView view) {
                // Cellular devices get the data package list for their device instead of the
                // general offline help screen.
                if (activity.isCellularDevice()) {
                    CloudMarketActivity.startPackagesList4G(activity, cameraController.getCameraInfo().getDeviceIotId(), cameraController.getCameraInfo().getDeviceName());
                } else {
                    CameraOfflineHelpActivity.launch(activity, cameraController.getCameraInfo());
                }
            }
        });
        playerLayout.getDeviceStatusView().setStartUpDeviceClickListener(new CameraDeviceStatusView.StartUpDeviceClickListener() {
            @Override
            public void onClick(CameraDeviceStatusView view) {
                DeviceProperties iotDevice = (DeviceProperties) IotDeviceFactory.createDevice(cameraController.getCameraInfo());
                if (iotDevice != null) {
                    DevicePrivileges privileges = CacheManager.getInstance().getDevicePrivileges(cameraController.getCameraInfo().getDeviceIotId());
                    // Power-on is refused only when the device is not playable and the user also
                    // lacks device-control privilege.
                    if (!cameraController.getCameraInfo().isPlayable() && !privileges.isDeviceControl()) {
                        ToastUtils.show(activity.getString(R.string.no_operation_permission));
                        return;
                    }

                    // On success the layout switches to the paused state and the action is logged
                    // with the device's display name; any non-success response only shows a
                    // failure toast.
                    iotDevice.setPowerControl(1, 0, new BasePanelCallback() {
                        @Override
                        public void deliverResult(@NonNull PanelResponse model) {
                            if (model.isSuccess()) {
                                ToastUtils.show(activity.getString(R.string.startup_success));
                                playerLayout.showPaused();
                                ActionLogger.log(String.format(activity.getString(R.string.log_device_on), cameraController.getCameraInfo().getDisplayName()));
                            } else {
                                ToastUtils.show(activity.getString(R.string.startup_failed));
                            }
                        }

                        @Override
                        public boolean isSuccessOnly() {
                            return true;
                        }
                    });
                } else {
                    ToastUtils.show(activity.getString(R.string.startup_failed));
                }
            }
        });

        edgeEffectView = rootView.findViewById(R.id.view_edge_effect);
    }

    /**
     * Fetches device capacity on an IO thread and handles the result on the main thread. On
     * success the IoT device's resolution list is stored in CameraInfo and the resolution UI is
     * redrawn; a failure is only logged.
     */
    private void loadDeviceCapacity(final CameraInfo cameraInfo) {
        Disposable subscribe = CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            LogUtil.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // Results arriving after onPause are dropped, including the resolution
                        // list, so the request is made again on the next refresh that still finds
                        // no list.
                        if (!resumed) return;

                        if (success) {
                            List<NamedItem> itemList = ((IotDevice) cameraInfo.getIotDevice()).getResolutionList();
                            cameraInfo.setItemList(itemList);

                            if (resumed) {
                                refreshResolutionUi();
                            }
                        } else {
                            LogUtil.warn(TAG, "request capacity error");
                        }
                    }
                });
        // The subscription is handed to the activity so the activity can dispose of it together
        // with its other subscriptions.
        activity.addDisposable(subscribe);
    }

    @Deprecated
    private void setDeprecatedFlag(boolean visible) {
    }

    /**
     * Returns false when there is no snapshot task, letting the touch fall through. Otherwise the
     * touch is claimed on DOWN inside the task's area so that the UP arrives here, and the UP
     * opens the gallery on the saved photo when one has been written.
     */
    private boolean handleSnapTouch(MotionEvent event) {
        LogUtil.debug(TAG, "action: " + event.getAction() + ", x: " + event.getX() + ", y: " + event.getY());
        if (snapTask == null) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN
                && snapTask.containsPoint(event.getX(), event.getY())) {
            return true;
        }
        // Any UP is consumed once a task exists, even when no path has been saved yet; then
        // nothing is opened.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            String savedPath = snapTask.getSavedPath();
            if (!TextUtils.isEmpty(savedPath)) {
                GalleryActivity.start(activity, "photo.detail.directly", JsonUtils.getInstance().toJson(new File(savedPath)));
            }
            return true;
        }
        return false;
    }

    /**
     * Always returns true so that, after DOWN, the UP or CANCEL of the same gesture also comes
     * here. In hold-to-speak mode a press starts talking, given RECORD_AUDIO is granted; when the
     * mode is not selected, the press only switches to it.
     */
    private boolean handleSpeakTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (speakingMode) {
                    speakModeView.setCanScaleBackground(true);
                    speakModeView.setPressed(true);
                    speakHintView.setText(R.string.please_speak);
                    // Without the audio permission the press still shows the pressed state and the
                    // "please speak" hint, but no speaking is started.
                    if (PermissionUtils.checkPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        phoneCallManager.startSpeaking();
                    } else {
                        PermissionUtils.checkPermission(activity, Manifest.permission.RECORD_AUDIO);
                    }
                } else {
                    startSpeaking();
                }
                break;
            }
            // Release and cancel both reset the button's pressed state and background scale and
            // stop speaking, so a gesture that ends outside the button still ends the talk.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                speakModeView.setPressed(false);
                speakModeView.setBackgroundScale(1);
                speakModeView.setCanScaleBackground(false);
                phoneCallManager.stopSpeaking();
                speakHintView.setText(R.string.press_speak);
                break;
            }
        }
        return true;
    }

    /**
     * Bound to the start-play view. On release it toggles the stream: while playing it stops any
     * stream recording first, then stops playback, disables the controls and hangs up any call;
     * otherwise it starts playback. Each direction is reported to UsageTracker.
     */
    private boolean handlePhoneCallTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (cameraController.isPlaying()) {
                    // Recording is stopped before stop2 so the recording ends while the stream is
                    // still up; onPrepared then resets the record control and clock.
                    if (cameraController.isStreamRecording()) {
                        cameraController.stopRecord();
                        recordCallback.onPrepared();
                    }
                    cameraController.stop2();
                    startPlayPresenter.setPlayerStarted(false);
                    ViewBatchUtils.setInteractiveAll(components, false);
                    stopPhoneCall();
                    UsageTracker.trackPhoneCall(activity, false);
                } else {
                    cameraController.play();
                    startPlayPresenter.setPlayerStarted(true);
                    UsageTracker.trackPhoneCall(activity, true);
                }
                break;
        }
        return true;
    }

    /**
     * Maps cached privileges for this device onto the presenters: PTZ control for the lens, device
     * control for mute and the speak panel, video preview for resolution. The resolution control
     * is activated only for target devices.
     */
    private void refreshPrivilegeState() {
        String deviceIotId = cameraController.getCameraInfo().getDeviceIotId();
        DevicePrivileges devicePrivileges = CacheManager.getInstance().getDevicePrivileges(deviceIotId);
        lensPresenter.setPermitted(devicePrivileges.isPtzControl());
        boolean deviceControl = devicePrivileges.isDeviceControl();
        mutePresenter.setPermitted(deviceControl);
        speakPanelPresenter.setPermitted(deviceControl);
        boolean videoPreview = devicePrivileges.isVideoPreview();
        resolutionPresenter.setPermitted(videoPreview);
        resolutionPresenter.setPermitted(videoPreview);
        resolutionPresenter.setActivated(PicameraUtils.isTargetDevice(cameraController.getCameraInfo()));
    }

    /**
     * On release, flips mute unless hold-to-speak is active, writes the new value to the saved
     * mute setting, applies it to the player and reports it; a refused change only shows a toast.
     */
    private boolean handleSoundMuteTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (activity.isOnSpeakingMode()) {
                    LogUtil.warn(TAG, "soundMuteViewOnTouch activity isOnSpeakingMode: true");
                    ToastUtils.show(activity.getString(R.string.not_allow_set_mute_on_speaking));
                } else {
                    boolean mute = !mutePresenter.isMuted();
                    mutePresenter.setMuted(mute);
                    activity.getMuteSetting().setEnabled(activity, mute);
                    cameraController.setMute(mute);
                    UsageTracker.trackSoundMute(activity, mute);
                }
                break;
        }

        return true;
    }

    /**
     * Binds the bottom control views. Mute uses touch, the others click; the lens cover view
     * starts disabled.
     */
    private void initControlViews() {
        lensCoverView = rootView.findViewById(R.id.view_lens_cover);
        soundMuteView = rootView.findViewById(R.id.view_sound_mute);
        recordControlView = rootView.findViewById(R.id.view_control_phone_video_record);
        speakPanelOpener = rootView.findViewById(R.id.view_speaking_panel_opener);
        snapPictureView = rootView.findViewById(R.id.view_control_snap_picture);

        speakPanelOpener.setOnVisibilityChangedListener(new ImageExView.VisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(@NonNull View changedView, int visibility) {
                // The listener can fire before onResume or after onPause; it is ignored then,
                // which also keeps it from touching phoneCallManager outside the onStart to onStop
                // window.
                if (!resumed) {
                    Log.w(TAG, "speakingPanelOpenerView.setOnVisibilityChangedListener hasResumed false");
                    return;
                }

                // When the opener is hidden the open panel is closed too, except during a call, so
                // an ongoing call keeps its panel.
                if (visibility != View.VISIBLE && !phoneCallManager.isTalking()) {
                    hideSpeakingPanel();
                }
            }
        });

        soundMuteView.setOnTouchListener(this);
        speakPanelOpener.setOnClickListener(this);
        recordControlView.setOnClickListener(this);
        snapPictureView.setOnClickListener(this);

        lensCoverView.setEnabled(false);
    }

    /**
     * The rocker controller may be absent, in which case the rocker view is bound but gets no
     * listener.
     */
    private void initRocker() {
        rockerView = rootView.findViewById(R.id.view_rocker);
        RockerController rockerHost = activity.getRockerController();
        if (rockerHost != null) {
            rockerHost.setRockerView(rockerView);
            rockerHost.setRockerListener(this);
        }
    }

    /**
     * Binds the intercom panel views and builds the animators. The speak button is first set to
     * the enlarged, selected state, but the startPhoneCall that follows clears it again with a
     * scale-down, so the panel starts with phone-call mode selected and the speak hint hidden.
     */
    private void initSpeakingPanel() {
        speakingPanelView = rootView.findViewById(R.id.layout_speaking_panel);
        speakModeView = rootView.findViewById(R.id.view_speak_mode);
        speakHintView = rootView.findViewById(R.id.view_hint_speak);
        phoneCallModeView = rootView.findViewById(R.id.view_phonecall_mode);
        phoneCallHintView = rootView.findViewById(R.id.view_hint_phonecall);
        durationHintView = rootView.findViewById(R.id.view_hint_duration);
        phoneCallTimerView = rootView.findViewById(R.id.view_phonecall_timer);
        createScaleAnimators();
        speakModeView.setScaleX(SCALE_FACTOR);
        speakModeView.setScaleY(SCALE_FACTOR);
        speakingMode = true;
        speakHintView.setText(R.string.press_speak);
        speakHintView.setVisibility(View.VISIBLE);

        startPhoneCall();

        speakModeView.setOnTouchListener(this);
        phoneCallModeView.setOnClickListener(this);
    }

    /**
     * A target device shows its live parent's device name in place of its own display name.
     */
    private void initTitleView() {
        titleView = rootView.findViewById(R.id.layout_title);
        titleView.setOnClickListener(this);
        CameraInfo cameraInfo = cameraController.getCameraInfo();
        titleView.setText(cameraInfo.getDisplayName());
        if (PicameraUtils.isTargetDevice(cameraInfo)) {
            titleView.setText(cameraInfo.getLiveParent().getDeviceName());
        }
    }

    /**
     * Needs the views bound by initControlViews, initResolutionView and initPlayerLayout, so
     * initViews runs it after those. Every presenter is added to the shared list, and all start
     * non-interactive until the player reports it is ready.
     */
    private void initPresenters() {
        speakPanelPresenter = new SpeakPanelPresenter(speakPanelOpener);
        snapPresenter = new SnapDelegate(snapPictureView);
        recordPresenter = new RecordPresenter(recordControlView);

        components.add(speakPanelPresenter);
        components.add(snapPresenter);
        components.add(recordPresenter);

        resolutionPresenter = new ResolutionPresenter(playerLayout, resolutionView);
        mutePresenter = new MutePresenter(playerLayout, soundMuteView);
        lensCoverPresenter = new LensCoverPresenter(lensCoverView, cameraController);

        components.add(resolutionPresenter);
        components.add(mutePresenter);
        components.add(lensCoverPresenter);

        lensPresenter = new LensPresenter(rootView);
        components.add(lensPresenter);

        startPlayPresenter = new StartPlayPresenter(startPlayView);
        components.add(startPlayPresenter);

        ViewBatchUtils.setInteractiveAll(components, false);
    }

    private boolean isSpeakingPanelShown() {
        return speakingPanelView.getVisibility() == View.VISIBLE;
    }

    /**
     * The first click on the call button only selects phone-call mode. Further clicks hang up when
     * a call is talking and its audio is prepared; otherwise, with the audio permission granted
     * and no call already talking, they start dialing.
     */
    private void onPhoneCallClick() {
        if (!speakingPhoneCall) {
            startPhoneCall();
            return;
        }

        LogUtil.debug(TAG, "speaking:" + phoneCallManager.isTalking() + ", prepared:" + phoneCallManager.isSpeakPrepared());
        if (phoneCallManager.isTalking() && phoneCallManager.isSpeakPrepared()) {
            phoneCallManager.stopPhoneCall();
            hideCallDuration();

            phoneCallHintView.setVisibility(View.VISIBLE);
            phoneCallHintView.setText(R.string.click_call);
        } else {
            final int result = PermissionUtils.checkPermission(activity, Manifest.permission.RECORD_AUDIO);
            if (result != PackageManager.PERMISSION_GRANTED) {
                phoneCallManager.setVolume(result);
                return;
            }
            // A call that is talking but not yet prepared is left alone, so repeated taps while
            // connecting do not start a second call.
            if (phoneCallManager.isTalking()) {
                LogUtil.debug(TAG, "onPhoneCallClick, do nothing");
                return;
            }
            phoneCallManager.startPhoneCall();
            phoneCallHintView.setText(R.string.dialing);
        }
    }

    private void onVideoRecordClick() {
        if (cameraController.isStreamRecording()) {
            toggleVideoRecord();
        } else {
            startVideoRecord();
        }
    }

    /**
     * Cancels any snapshot animation still running, then builds a new task that shrinks the
     * capture from the full player size to a third of it; for a 1920x1080 player the end rect is
     * 640x360. The shutter sound plays and the task runs on its own named thread, drawing on
     * snapAnimationView with the bitmap supplied by the activity through snapCallback.
     */
    private void takeSnapshot() {
        if (snapTask != null && snapTask.isRunning()) {
            snapTask.cancel();
        }
        snapTask = new PictureCaptureTask(snapAnimationView);
        snapTask.setBitmapProvider(snapCallback);
        snapTask.setStartRect(0, 0, playerLayout.getWidth(), playerLayout.getHeight());
        snapTask.setFinishRect(0, 0, playerLayout.getWidth() / 3, playerLayout.getHeight() / 3);
        snapAnimationView.setVisibility(View.VISIBLE);

        SoundManager.getInstance().play(R.raw.screenshot);
        Thread captureThread = new Thread(snapTask);
        captureThread.setName("CapturePictureTask");
        captureThread.start();
    }

    /**
     * Leaves phone-call mode, then selects hold-to-speak and enlarges its button if it was not
     * selected; a repeated call only redoes the phone-call side.
     */
    private void startSpeaking() {
        stopPhoneCallUi();
        if (!speakingMode) {
            speakingMode = true;
            speakModeView.setSelected(true);
            speakScaleUpSet.start();
            speakHintView.setVisibility(View.VISIBLE);
            speakHintView.setText(R.string.press_speak);
        }
    }

    private void onResumeHook() {
    }

    private void restoreSpeakingState() {
        refreshSpeakingUi();
    }

    /**
     * Rebuilds the player overlay from current state when resuming. Controls are interactive only
     * if the player is ready. For an online device the layout follows the device status and the
     * playback state; an offline device goes through onPlayerOffline.
     */
    private void refreshPlayerUi() {
        CameraInfo cameraInfo = cameraController.getCameraInfo();
        playerLayout.showOnlyControllers();

        ViewBatchUtils.setInteractiveAll(components, cameraController.isPlayerReady());

        if (cameraInfo.isDeviceOnline()) {
            int deviceStatus = cameraController.getCameraInfo().getDeviceStatus();
            // Status 1 leaves the layout as is, 2 shows the playing layout, 3 the paused one, and
            // any other value is only logged.
            if (1 != deviceStatus) {
                if (2 == deviceStatus) {
                    playerLayout.showPlaying();
                } else if (3 == deviceStatus) {
                    playerLayout.showPaused();
                } else {
                    LogUtil.error(TAG, "refreshPlayerLayoutUIState unhandle deviceStatus: " + deviceStatus);
                }
            }

            // Playing shows the call layout via onPhoneCallStarted; buffering only shows the
            // online state. Both count as started for the start-play control.
            if (cameraController.isPlaying() || cameraController.isBuffering()) {
                if (cameraController.isPlaying()) {
                    onPhoneCallStarted();
                } else {
                    onDeviceOnline();
                }
                startPlayPresenter.setPlayerStarted(true);
            } else {
                startPlayPresenter.setPlayerStarted(false);
            }
        } else {
            onPlayerOffline();
        }
    }

    private void bindRockerListener() {
        RockerView.RockerListenerHost rockerHost = activity.getRockerController();
        if (rockerHost != null) {
            rockerHost.setRockerListener(this);
        }
    }

    /**
     * Mirror of startSpeaking: clears hold-to-speak, then selects phone-call mode, enlarging the
     * call button and showing the "click to call" hint only on the first switch.
     */
    private void startPhoneCall() {
        stopSpeakingUi();
        if (!speakingPhoneCall) {
            speakingPhoneCall = true;
            phoneScaleUpSet.start();
            phoneCallHintView.setText(R.string.click_call);
            phoneCallHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Despite the mute name, this only makes every presenter interactive or not depending on
     * whether the player is ready.
     */
    private void refreshSoundMute() {
        ViewBatchUtils.setInteractiveAll(components, cameraController.isPlayerReady() ? true : false);
    }

    /**
     * Needs the capacity-derived resolution list in CameraInfo; while it is null a capacity
     * request is made and nothing else is done, and that request calls back here once the list is
     * stored.
     */
    private void refreshResolutionUi() {
        CameraInfo cameraInfo = cameraController.getCameraInfo();
        if (cameraInfo.getItemList() == null) {
            this.loadDeviceCapacity(cameraInfo);
            return;
        }

        // The picker is filled from CameraInfo only when it has no resolutions yet, replacing the
        // helper's list in place and selecting position 0 until the device's reported quality
        // moves it.
        if (resolutionView.getResolutions() == null || resolutionView.getResolutions().isEmpty()) {
            List<NamedItem> itemList = cameraInfo.getItemList();
            cameraController.getResolutions().clear();
            cameraController.getResolutions().addAll(itemList);
            resolutionView.setResolutions(cameraController.getResolutions());
            resolutionView.setSelectedPosition(0);
        }

        BasePropertyValue propertyValue = cameraInfo.getDeviceState();
        if (propertyValue == null) {
            LogUtil.warn(TAG, "refreshResolutionUIState propertyValue: null");
        } else if (!DevicePropertyUtil.isValidProperty(propertyValue)) {
            DeviceLogger.logWarning(TAG, propertyValue, "refreshResolutionUIState");
        } else {
            BaseIpcPropertyValue value = (BaseIpcPropertyValue) propertyValue;
            // The quality index from the device state sets the helper's resolution, and the picker
            // then shows the helper's index rather than the raw value.
            if (value.getStreamVideoQuality() != null) {
                final int index = value.getStreamVideoQuality().getQualityIndex();
                cameraController.setResolutionById(index);
                resolutionView.setSelectedPosition(cameraController.getResolutionIndex());
            }
        }
    }

    /**
     * Syncs the record control and clock with the helper's recording state, filling the clock with
     * the current duration text while a recording runs.
     */
    private void refreshSpeakingUi() {
        if (cameraController.isStreamRecording()) {
            showRecordClock();
            recordPresenter.setActivated(true);
            recordTimeText.setText(cameraController.getStreamRecordingDurationText());
        } else {
            hideRecordClock();
            recordPresenter.setActivated(false);
        }
    }

    /**
     * After a resume during a call, reselects phone-call mode and reopens the duration UI and
     * speaking panel; in any other intercom state nothing is restored.
     */
    private void restorePhoneCallState() {
        if (phoneCallManager.getState() == IntercomHelper.STATE_PHONE_CALL) {
            startPhoneCall();
            showCallDuration();
            showSpeakingPanel();
        }
    }

    /**
     * The hint is hidden on every call, even when phone-call mode was not selected.
     */
    private void stopPhoneCallUi() {
        if (speakingPhoneCall) {
            speakingPhoneCall = false;
            phoneScaleDownSet.start();
            hideCallDuration();
        }
        phoneCallHintView.setVisibility(View.INVISIBLE);
    }

    /**
     * Registers the start-play view, the bottom bar and the guide children as controller views of
     * the player layout. The speak panel opener is skipped while cloud storage is not available;
     * restoreBottomViews undoes all of this on pause.
     */
    private void showBottomViews() {
        playerLayout.registerControllerView(startPlayView);
        playerLayout.registerControllerView(rootView.findViewById(R.id.layout_player_bottom_sub_content));

        ViewGroup guideGroup = rootView.findViewById(R.id.view_right_layout_guide);
        int count = guideGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            if (CloudStorageHelper.isCloudAvailable() || (guideGroup.getChildAt(i).getId() != speakPanelOpener.getId())) {
                playerLayout.registerControllerView(guideGroup.getChildAt(i));
            }
        }

        playerLayout.registerTouchEventNormalView(phoneCallModeView);
        playerLayout.registerTouchEventNormalView(speakModeView);
    }

    // Intercom types: 1 = hold-to-speak, 2 = phone call
    private IntercomHelper.IntercomStateListener phoneCallListener = new IntercomHelper.IntercomStateListener() {
        // Hold-to-speak stopping is reported to the activity; a phone call stopping hides its
        // duration UI.
        @Override
        public void onSpeakingStopped(int type) {
            if (IntercomHelper.STATE_SPEAKING == type) {
                activity.onSpeakingStop();
            }
            if (IntercomHelper.STATE_PHONE_CALL == type) {
                hideCallDuration();
            }
        }

        @Override
        public void onSpeakingError(int type, int errorCode, int errorMsg) {
            // errorMsg is used as a string resource id for the toast; for a phone call the call
            // button and hint are also reset to idle.
            ToastUtils.show(activity.getResources().getString(errorMsg));
            if (IntercomHelper.STATE_PHONE_CALL == type) {
                phoneCallModeView.setDiaLingState(false);
                phoneCallModeView.setOnTheLineState(false);
                phoneCallHintView.setText(R.string.click_call);
                phoneCallHintView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTalkReady2(int type) {
            if (IntercomHelper.STATE_PHONE_CALL == type) {
                showCallDuration();
                speakHintView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onStart(int type) {
            if (IntercomHelper.STATE_SPEAKING == type) {
                activity.onSpeakingStart();
            }
        }
    };

    /**
     * Needs phoneCallManager from onStart, which runs before onResume.
     */
    private void bindPhoneCallListeners() {
        phoneCallManager.setVolumeListener(soundLevelListener);
        phoneCallManager.setStateListener(phoneCallListener);
    }

    /**
     * Makes the video TextureView fill its parent with no top margin; the cast assumes its layout
     * params are margin params.
     */
    private void adjustActivityLayout() {
        activity.getResources().getDisplayMetrics();
        TextureView textureView = activity.getVideoView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textureView.getLayoutParams();
        params.topMargin = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        textureView.setLayoutParams(params);
    }

    /**
     * A click on the failed view powers the device on when it is offline. When it is online and
     * playing it only re-enables the controls; when not playing it starts playback and shows the
     * online state.
     */
    private void onCameraFailedClick() {
        if (!cameraController.getCameraInfo().isDeviceOnline()) {
            connectDevice();
        } else {
            if (cameraController.isPlaying()) {
                onSpeakReady();
            } else {
                cameraController.play();
                onDeviceOnline();
            }
        }
    }

    /**
     * Clears hold-to-speak if it was selected, and hides the speak hint every time.
     */
    private void stopSpeakingUi() {
        if (speakingMode) {
            speakingMode = false;
            speakModeView.setSelected(false);
            speakScaleDownSet.start();
        }
        speakHintView.setVisibility(View.INVISIBLE);
    }

    /**
     * Asks the device to power on. Both callbacks are ignored once onStop ran. On success the new
     * status is stored in CameraInfo, and then playback starts if the device is online and not
     * already playing, or the layout shows disconnected.
     */
    private void connectDevice() {
        final CameraInfo cameraInfo = cameraController.getCameraInfo();
        DeviceProperties iotDevice = (DeviceProperties) IotDeviceFactory.createDevice(cameraInfo);
        iotDevice.powerOn(new DeviceProperties.ExtendedCallback() {
            @Override
            public void onFailed() {
                if (!started) return;
                playerLayout.showIdle();
            }

            @Override
            public void onSuccess(int status) {
                if (!started) return;

                cameraInfo.getAliDeviceInfo().setDeviceStatus(status);
                if (cameraInfo.isDeviceOnline()) {
                    if (!cameraController.isPlaying()) {
                        cameraController.play();
                    }
                } else {
                    playerLayout.showDisconnected();
                }
            }
        });
    }

    // Sizes the record clock and call timer so that "00:00:00" fits
    private void initRecordClockSize() {
        Paint paint = new Paint();
        TextView recordTimeView = rootView.findViewById(R.id.view_phone_record_time_text);
        paint.setTextSize(recordTimeView.getTextSize());
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        ViewGroup.LayoutParams layoutParams = recordTimeView.getLayoutParams();
        Rect bounds = new Rect();
        paint.getTextBounds("00:00:00", 0, 8, bounds);
        // Width is the measured width of the eight-character text plus a fixed margin dimension,
        // and height is the full font height from top to bottom, so the clock keeps one size as
        // digits change.
        layoutParams.width = bounds.width() + activity.getResources().getDimensionPixelSize(R.dimen.lazydimen_20);
        layoutParams.height = (int) Math.abs(fontMetrics.bottom - fontMetrics.top);
        recordTimeView.setLayoutParams(layoutParams);

        paint.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.txsize_50));
        Paint.FontMetrics timerFontMetrics = paint.getFontMetrics();
        View timerView = rootView.findViewById(R.id.view_phonecall_timer);
        ViewGroup.LayoutParams timerLayoutParams = timerView.getLayoutParams();
        paint.getTextBounds("00:00:00", 0, 8, bounds);
        // The call timer uses the larger timer text size and only a 4-pixel width margin.
        timerLayoutParams.width = bounds.width() + 4;
        timerLayoutParams.height = (int) Math.abs(timerFontMetrics.bottom - timerFontMetrics.top);
        timerView.setLayoutParams(timerLayoutParams);
    }

    /**
     * Every method called here expects rootView, so it is looked up first. The init steps depend
     * on each other's views: the presenters are built after all control views are bound, and the
     * state refreshes at the end need the filled presenter list. initSpeakingPanel also selects
     * phone-call mode as a side effect.
     */
    @Override
    public void initViews() {
        rootView = activity.findViewById(R.id.layout_landscape_presenter_root);

        initTitleView();
        initRecordClock();
        initPlayerLayout();
        initControlViews();
        initRocker();
        initResolutionView();
        initSpeakingPanel();
        initSnapAnimationView();
        initPresenters();
        updateLockState();
        refreshPrivilegeState();
        refreshDeviceState();
        updateMuteState();
    }

    @Override
    public void onDeviceOnline() {
        playerLayout.showOnlineState();
    }

    @Override
    public void onDeviceInfoChanged() {
        refreshDeviceState();
    }

    /**
     * Controls are shown only if the device is online, then every presenter refreshes itself.
     */
    @Override
    public void onPlayerReady() {
        playerLayout.showIdle();
        ViewBatchUtils.setVisibleAll(components, cameraController.getCameraInfo().isDeviceOnline());
        ViewBatchUtils.refreshAll(components);
    }

    /**
     * Hides all controls; cellular devices show the offline state, others show disconnected.
     */
    @Override
    public void onPlayerOffline() {
        ViewBatchUtils.setVisibleAll(components, false);
        if (activity.isCellularDevice()) {
            playerLayout.showOffline();
        } else {
            playerLayout.showDisconnected();
        }
    }

    @Override
    public void onPlayerPlaying() {
        playerLayout.showPlaying();
    }

    /**
     * Besides showing the stopped layout, stops any panorama session and reapplies the
     * panorama-dependent enabled state through refreshFlipState.
     */
    @Override
    public void onPlayerStopped() {
        playerLayout.showStopped();
        ViewBatchUtils.refreshAll(components);

        PanoramaHelper panoramaHelper = activity.getPanoramaHelper();
        if (panoramaHelper != null) {
            panoramaHelper.stop();
        }
        refreshFlipState();
    }

    @Override
    public void onPlayerPaused() {
        this.playerLayout.showPaused();
    }

    @Override
    public void onPlayerResumed() {
        playerLayout.showIdle();
        ViewBatchUtils.setVisibleAll(components, cameraController.getCameraInfo().isDeviceOnline());
        ViewBatchUtils.refreshAll(components);
    }

    /**
     * Makes all controls visible and interactive and marks the player started.
     */
    @Override
    public void onSpeakReady() {
        ViewBatchUtils.setVisibleAll(components, true);
        ViewBatchUtils.setInteractiveAll(components, true);
        startPlayPresenter.setPlayerStarted(true);
    }

    /**
     * Stops playback, disables the controls, hangs up any active call and hides the call layout.
     */
    @Override
    public void onPhoneCallEnded() {
        cameraController.stop2();
        ViewBatchUtils.setInteractiveAll(components, false);
        stopPhoneCall();
        playerLayout.hidePhoneCall();
    }

    /**
     * Shows the call layout with every control visible and interactive, syncs the mute control to
     * the saved setting, and leaves activity full screen if it was on.
     */
    @Override
    public void onPhoneCallStarted() {
        playerLayout.showPhoneCall();
        ViewBatchUtils.setVisibleAll(components, true);
        ViewBatchUtils.setInteractiveAll(components, true);

        EnabledSetting enabledSetting = activity.getMuteSetting();
        mutePresenter.refreshMuted(enabledSetting.getEnabled());
        if (activity.isFullScreen()) {
            playerLayout.exitFullScreen();
            activity.setFullScreen(false);
        }
    }

    @Override
    public void onDevicePropertyUpdated() {
        LogUtil.debug(TAG, "notifyDevicePropertyValueUpdate");
        this.refreshResolutionUi();
    }

    @Override
    public void onPlayerError() {
        playerLayout.showError();
        ViewBatchUtils.setInteractiveAll(components, false);
        startPlayPresenter.setPlayerStarted(true);
    }

    /**
     * Edge codes 0 to 3 map to top, bottom, left and right; other values and an unbound edge view
     * are ignored.
     */
    @Override
    public void onEdgeEffect(int edge) {
        if (edgeEffectView == null) return;

        switch (edge) {
            case 0:
                edgeEffectView.showTopEdge();
                break;
            case 1:
                edgeEffectView.showBottomEdge();
                break;
            case 2:
                edgeEffectView.showLeftEdge();
                break;
            case 3:
                edgeEffectView.showRightEdge();
                break;
        }
    }

    /**
     * Reapplies the saved mute setting to both the player and the mute control.
     */
    @Override
    public void onPrivilegeChanged() {
        EnabledSetting enabledSetting = activity.getMuteSetting();
        cameraController.setMute(enabledSetting.getEnabled());
        mutePresenter.refreshMuted(enabledSetting.getEnabled());
    }

    @Override
    public void onTimeUpdate(long second) {

    }

    /**
     * Recording callbacks, also returned by getRecordCallback. Every ending (prepared, pause,
     * stop, error, finish) deactivates the record control and hides the clock; only onFinish
     * passes the file and true to the layout.
     */
    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onPrepared() {
            recordPresenter.setActivated(false);
            hideRecordClock();
            playerLayout.showRecordState(cameraController.getCameraInfo(), null, false);
        }

        @Override
        public void onProgress(long duration, String text) {
            recordTimeText.setText(text);
        }

        @Override
        public void onFinish(File file) {
            recordPresenter.setActivated(false);
            hideRecordClock();
            playerLayout.showRecordState(cameraController.getCameraInfo(), file, true);
        }


        @Override
        public void onPause() {
            recordPresenter.setActivated(false);
            hideRecordClock();
            playerLayout.showRecordState(cameraController.getCameraInfo(), null, false);
        }

        // Used both when recording starts here and when it resumes; the clock is filled from the
        // helper's duration text before it is shown.
        @Override
        public void onResume() {
            recordPresenter.setActivated(true);
            recordTimeText.setText(cameraController.getStreamRecordingDurationText());
            showRecordClock();
        }

        @Override
        public void onStop() {
            recordPresenter.setActivated(false);
            hideRecordClock();
            playerLayout.showRecordState(cameraController.getCameraInfo(), null, false);
        }

        @Override
        public void onError() {
            recordPresenter.setActivated(false);
            hideRecordClock();
            playerLayout.showRecordState(cameraController.getCameraInfo(), null, false);
        }
    };

    @Override
    public RecordCallback getRecordCallback() {
        return recordCallback;
    }

    /**
     * The speed view stays visible once the first value arrives.
     */
    @Override
    public void onNetworkSpeed(int speedBytes) {
        networkSpeedView.setVisibility(View.VISIBLE);
        networkSpeedView.setText(PicameraUtils.formatSpeed(speedBytes));
    }

    @Override
    public void onSoundMuteChanged() {
        ViewBatchUtils.setVisibleAll(components, true);
    }

    @Override
    public void onResetView() {

    }

    /**
     * Clicks on views that are not visible are ignored. The failed view is handled before the
     * auto-hide restart; every other click restarts it, passing the ids of the resolution,
     * phone-call and speak-mode views, and is then dispatched by view id, with unknown ids only
     * logged.
     */
    @Override
    public void onClick(View v) {
        if (v.getVisibility() != View.VISIBLE) return;

        if (v == playerLayout.getFailedView()) {
            onCameraFailedClick();
            return;
        }

        playerLayout.restartAutoHide(v, new int[]{R.id.view_resolution, R.id.view_phonecall_mode, R.id.view_speak_mode});

        int id = v.getId();
        switch (id) {
            case R.id.layout_title:
                activity.onBackClick();
                break;
            case R.id.view_control_open_pvr:
                PVRActivity.launch(activity, cameraController.getCameraInfo());
                break;
            case R.id.view_speaking_panel_opener:
                toggleSpeakingPanel();
                break;
            case R.id.view_phonecall_mode:
                onPhoneCallClick();
                break;
            case R.id.view_control_phone_video_record:
                onVideoRecordClick();
                break;
            case R.id.view_control_snap_picture:
                takeSnapshot();
                break;
            case R.id.layout_record_clock:
                toggleVideoRecord();
                break;
            default:
                Log.w(TAG, "onClick unhandle view id: " + ResourceNames.getResourceName(R.id.class, id));
                break;
        }
    }

    /**
     * Expects initViews to have run, since rootView is used here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        enterFullScreen();
        rootView.setVisibility(View.VISIBLE);
        adjustActivityLayout();
        activity.getVideoView().attachRootView(rootView);
    }

    @Override
    public void onDestroy() {
        activity.getVideoView().detachRootView(rootView);
    }

    /**
     * Does nothing unless resumed, so a second call from onHide after a normal pause is harmless.
     * Unregisters the bottom views, cancels any snapshot animation, stops the call timer and
     * unbinds the intercom listeners.
     */
    @Override
    public void onPause() {
        if (!resumed) return;

        resumed = false;
        restoreBottomViews();

        if (snapTask != null) {
            snapTask.cancel();
            snapAnimationView.setVisibility(View.INVISIBLE);
        }
        if (recordTimer.isRunning()) {
            recordTimer.stop();
        }
        unbindPhoneCallListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Order matters: the bottom views and intercom listeners are bound first, then the recording,
     * player and resolution UI are redrawn, then the call state is restored and the presenters'
     * activity, privilege, capability and visibility are refreshed last, over the earlier steps.
     */
    @Override
    public void onResume() {
        resumed = true;

        showBottomViews();
        bindPhoneCallListeners();
        refreshSpeakingUi();
        refreshPlayerUi();
        bindRockerListener();
        refreshResolutionUi();
        refreshSoundMute();
        onResumeHook();
        restoreSpeakingState();
        restorePhoneCallState();
        updateLockState();
        refreshPrivilegeState();
        refreshDeviceState();
        updateMuteState();
    }

    /**
     * Takes the activity's IntercomHelper, so any code using phoneCallManager must run between
     * this and onStop.
     */
    @Override
    public void onStart() {
        started = true;
        phoneCallManager = activity.getIntercomHelper();
    }

    /**
     * Guarded by started, so a repeated stop from onHide does nothing.
     */
    @Override
    public void onStop() {
        if (!started) return;

        started = false;
        phoneCallManager = null;
    }

    /**
     * Touches on views that are not visible are not consumed. Others restart the auto-hide like
     * clicks and are routed to the handler for their view; touches on any other view return false
     * so normal handling continues.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getVisibility() != View.VISIBLE) return false;

        playerLayout.restartAutoHide(v, new int[]{R.id.view_resolution, R.id.view_phonecall_mode, R.id.view_speak_mode});

        if (v == snapAnimationView) {
            return handleSnapTouch(event);
        } else if (v == speakModeView) {
            return handleSpeakTouch(event);
        } else if (v == startPlayView) {
            return handlePhoneCallTouch(event);
        } else if (v == soundMuteView) {
            return handleSoundMuteTouch(event);
        }
        return false;
    }

    /**
     * Repeats the onCreate steps and then runs onStart and onResume, so the intercom helper is
     * back before the listeners are rebound. The panorama-dependent state is reapplied only in
     * panorama mode.
     */
    @Override
    public void onRestart() {
        enterFullScreen();
        rootView.setVisibility(View.VISIBLE);
        adjustActivityLayout();
        onStart();
        onResume();
        activity.getVideoView().attachRootView(rootView);
        if (PanoramaHelper.isPanoramaMode()) {
            refreshFlipState();
        }
    }

    /**
     * Pauses and stops before hiding and detaching the root view; onRestart is its counterpart.
     */
    @Override
    public void onHide() {
        onPause();
        onStop();
        rootView.setVisibility(View.INVISIBLE);
        activity.getVideoView().detachRootView(rootView);
    }

    private void showRecordClock() {
        recordClockView.setVisibility(View.VISIBLE);
    }

    /**
     * Fires with a 1000 ms interval while a call is on the line. Each tick increments the talk
     * tick count kept in the IntercomHelper and shows it as minutes and seconds, so the count is
     * owned there, not here.
     */
    private CountDownTimer recordTimer = new CountDownTimer(1000, TimeUnit.MILLISECONDS, new CountDownTimer.CountDownCallback() {
        @Override
        public void onFinish(CountDownTimer countDownTimer) {

        }

        @Override
        public void onTick(CountDownTimer countDownTimer, long millisUntilFinished) {
            IntercomHelper intercomHelper = activity.getIntercomHelper();
            intercomHelper.incrementTalkTicks();
            phoneCallTimerView.setText(PicameraUtils.formatMinutesSeconds(intercomHelper.getTalkTicks()));
        }
    });

    /**
     * Supplies the snapshot task with the activity's current snapshot bitmap, fetched when the
     * task asks for it.
     */
    private PictureCaptureTask.BitmapProvider snapCallback = new PictureCaptureTask.BitmapProvider() {
        @Override
        public Bitmap getBitmap() {
            return activity.getSnapshotBitmap();
        }
    };

    /**
     * Turns the microphone level into a pulsing background scale of 1.0 to 2.0 on the speak
     * button: scale = sin((dB − 30)·π/20)/2 + 1.5. For example, 30 dB gives sin(0) so 1.5, and 40
     * dB gives sin(π/2) so 2.0.
     */
    private IntercomHelper.IntercomVolumeListener soundLevelListener = new IntercomHelper.IntercomVolumeListener() {
        @Override
        public void onVolumeChanged(double levelDb) {
            // Infinite or NaN levels are replaced by 1.0 so the sine, and with it the scale, stays
            // a finite number.
            if (Double.isInfinite(levelDb) || Double.isNaN(levelDb)) {
                levelDb = 1.0;
            }

            double drawLevel = ((levelDb - 30) * Math.PI / 20);
            double extraScale = Math.sin(drawLevel) / 2 + 1.5;
            speakModeView.setBackgroundScale((float) extraScale);
        }
    };

    /**
     * Public entry for the activity to reapply cached privileges to the presenters.
     */
    public void updatePrivilege() {
        LogUtil.debug(TAG, "updatePrivilege");
        refreshPrivilegeState();
    }

    /**
     * Enables every presenter only in panorama mode and, when the rocker controller is a
     * CameraManager2, passes the same mode on to it.
     */
    public void refreshFlipState() {
        boolean enabled = PanoramaHelper.isPanoramaMode();
        ViewBatchUtils.setEnabledAll(components, enabled);

        RockerController holder = activity.getRockerController();
        if (holder instanceof CameraManager2) {
            ((CameraManager2) holder).setPanoramaMode(enabled);
        }
    }
}
