/*
 * Runs the live-view screen for one camera, found by the "extra_iot_id" intent extra. onCreate
 * resolves the CameraInfo, builds the player helper, intercom helper, PTZ holder and both layout
 * controllers, and picks one of them as currentController to match the current configuration.
 * onStart registers player listeners and per-device event listeners, starts playback, a one-second
 * ticker and a periodic status report. onStop undoes each of these, so the two methods must stay
 * paired. Player errors, device events and network changes all lead to startPlayback,
 * updatePlayState or startDeviceQuery, which report through currentController. Orientation follows
 * the accelerometer only while autoOrientation is on and no intercom session is active.
 */
package com.zennetra.picamera.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo2;
import com.zennetra.picamera.bean.EnabledSetting;
import com.zennetra.picamera.bean.SimCardInfo;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireResp;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireInfo;
import com.zennetra.picamera.callback.BasePlayerView;
import com.zennetra.picamera.callback.DataChangeListener;
import com.zennetra.picamera.callback.LifecycleListener;
import com.zennetra.picamera.callback.RecordCallback;
import com.zennetra.picamera.callback.ResultListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.devicesetting.jco.JSettingUpgradeActivity;
import com.zennetra.picamera.devicesetting.sky.SettingStorageActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.device.ChangeRecord;
import com.zennetra.picamera.event.DeviceEventManager;
import com.zennetra.picamera.device.DeviceStatus;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.friend.response.DeviceListResponse;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.support.DeviceCapabilities;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DevicePropertyUtil;
import com.zennetra.picamera.nvr.JcoPtzControlDelegate;
import com.zennetra.picamera.ota.model.ResponseData;
import com.zennetra.picamera.panorama.PanoramaExitDialog;
import com.zennetra.picamera.panorama.PanoramaProcessor;
import com.zennetra.picamera.iotrequest.ThingInfoRequestInfo;
import com.zennetra.picamera.service.BackgroundService;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.SimCardInfo2;
import com.zennetra.picamera.skyhttp.model.StorageCapacityResponse;
import com.zennetra.picamera.skyhttp.model.UpgradeResponse;
import com.zennetra.picamera.upgrade.model.UpgradeInfo;
import com.zennetra.picamera.utils.CacheManager;
import com.zennetra.picamera.utils.CameraCache;
import com.zennetra.picamera.utils.CameraUtil;
import com.zennetra.picamera.utils.CountDownTimer;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.utils.UpgradeChecker;
import com.zennetra.picamera.view.PlayerView;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class CameraActivity extends BaseActivity implements MessageHandler.HandlerCallback {

    /**
     * Codes read in handleMessage. MSG_RESTART_PLAYER is queued by onTimedError after the delay
     * the player asks for. MSG_PERIODIC_CHECK re-sends itself every five minutes until onStop
     * clears the queue.
     */
    private static final int MSG_RESTART_PLAYER = 0x01;
    private static final int MSG_PERIODIC_CHECK = 0x02;
    private static final String TAG = CameraActivity.class.getSimpleName();
    /**
     * startDeviceQuery creates this on first use and then reuses it, so its device name and type
     * string stay fixed from that first call for the life of the activity.
     */
    private DeviceQuery deviceQuery;
    private ViewGroup rootLayout = null;
    private PlayerView playerView = null;
    private PortraitLayout portraitController = null;
    private LandscapeCameraPresenter landscapeController = null;
    /**
     * After a normal onCreate this always refers to portraitController or landscapeController.
     * Almost every callback and lifecycle method calls it without a null check, so it must be set
     * before any of them run.
     */
    private BasePlayerView currentController = null;
    private AliLivePlayerHelper playerHelper = null;
    private IntercomHelper speakHelper = null;
    private IotDevice deviceType = null;
    private AudioManager audioManager;
    /**
     * Stored by setDisplayMode and returned by getDisplayMode. Nothing else in this class reads
     * it.
     */
    private int displayMode = 0;
    /**
     * When false, neither handleOrientationChange nor onConfigurationChanged changes the layout.
     * enterFullScreen clears it and exitFullScreen sets it again, unless a call is in progress.
     */
    private boolean autoOrientation = true;
    private volatile boolean busy = false;
    /**
     * lockOrientation saves the requested orientation in savedOrientation and sets this flag.
     * unlockOrientation restores it. The flag makes a second lock, or an unlock without a lock, do
     * nothing, so an earlier saved value is never overwritten.
     */
    private boolean orientationLocked = false;
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    private EnabledSetting appSettings = null;
    /**
     * Chosen by initPtzDelegate from the device type. It is started in onStart and stopped in
     * onStop.
     */
    private CameraInfoHolder ptzController = null;
    /**
     * Written from the executor thread in fetchStreamInfo and read on other threads, so it is only
     * accessed through the synchronized setStreamInfo and getStreamInfo.
     */
    private CloudVipExpireInfo streamInfo = null;
    private CameraCache cacheManager;
    /**
     * Messages sent through this handler are delivered to handleMessage, because the activity is
     * its HandlerCallback.
     */
    private MessageHandler messageHandler = new MessageHandler(this);
    private boolean fullScreen = true;
    /**
     * Last orientation code acted on, using the sensor listener's codes: 1 portrait, 2 landscape.
     * onCreate sets it to the starting layout, so a first sensor reading that agrees with that
     * layout is ignored.
     */
    private int lastOrientation = -1;
    /**
     * When the stream is prepared, applies the user's mute preference from appSettings. The stream
     * may have been muted by onPause or pausePlayback before it started again.
     */
    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            Logger.debug(TAG, "onPrepared()");
            playerHelper.setMute(appSettings.getEnabled());
        }
    };
    /**
     * Fires when the first video frame has been drawn. It is ignored unless the activity is
     * resumed, so a frame arriving during pause does not update a hidden controller.
     */
    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.debug(TAG, "onFirstPicShow");
            if(!isResumedState()) {
                return;
            }
            currentController.onPhoneCallStarted();
            playerHelper.getCameraInfo();
        }
    };


    /**
     * Both error paths first end any running stream recording and tell the controller's
     * RecordCallback, so the recording UI and the player agree.
     */
    private PlayerCallback playerErrorListener = new PlayerCallback() {
        @Override
        public void onError4(PlayerException e) {
            if (playerHelper.isStreamRecording()) {
                playerHelper.stopRecord();
                currentController.getRecordCallback().onStop();
            }

            // With no network the controller shows a stopped player. With a network,
            // updatePlayState picks offline, playing, abnormal or resumed from the cached device
            // status.
            if (!netConnectivityHelper.isConnected()) {
                currentController.onPlayerStopped();
            } else {
                updatePlayState();
            }
        }

        @Override
        public void onTimedError(PlayerException e, long delayTimeMillSec) {
            // Only logs the cached online flag and the delay. The restart itself comes from the
            // MSG_RESTART_PLAYER message queued below.
            Logger.debug(TAG, "CameraInfo isOnline: " + playerHelper.getCameraInfo().isDeviceOnline()
                    +", delayTimeMillSec: " + delayTimeMillSec);

            if (playerHelper.isStreamRecording()) {
                playerHelper.stopRecord();
                currentController.getRecordCallback().onStop();
            }
            // Replaces any queued restart with one that fires after the delay the player asked for.
            messageHandler.removeMessages(MSG_RESTART_PLAYER);
            messageHandler.sendEmptyMessageDelayed(MSG_RESTART_PLAYER, delayTimeMillSec);

            if (!netConnectivityHelper.isConnected()) {
                currentController.onPlayerStopped();
            } else {
                updatePlayState();
            }
        }

        // When the player reports that it has recovered, fetches fresh thing info for the device
        // so that playback follows the device's real status rather than the cached one.
        @Override
        public void onRecovered() {
            ThingInfoRequestInfo request = new ThingInfoRequestInfo();
            request.setIotId(playerHelper.getCameraInfo().getDeviceIotId());
            IoTRequestHelper<ThingInfoRequestInfo> requester = new IoTRequestHelper<>();

            requester.setRequestInfo(request)
                    .send(new ResponseCallback<ThingInfoRequestInfo, DeviceInfo2>() {
                        // Returning true puts onSuccess3 on the main thread, where the controller
                        // and player calls below must run.
                        @Override
                        public boolean isPostToMainThread() {
                            return true;
                        }

                        @Override
                        public void onFailure2(ApiRequest<ThingInfoRequestInfo> request, Exception e) {

                        }

                        @Override
                        public Class<DeviceInfo2> getDataType() {
                            return DeviceInfo2.class;
                        }

                        @Override
                        public void onSuccess3(ApiRequest<ThingInfoRequestInfo> request,
                                               IoTResponse2<DeviceInfo2> response) {
                            // Replies that arrive after onStop are dropped, because playback and
                            // the listeners have already been torn down.
                            if(!isStartedState()) {
                                return;
                            }

                            // Only a 200 reply updates the cached status. Any other code, a
                            // failure or a timeout leaves the state unchanged without notice.
                            if (response.getCode() == 200) {
                                DeviceInfo2 deviceInfo = response.getData();
                                playerHelper.getCameraInfo().getAliDeviceInfo()
                                        .setStatus(deviceInfo.getStatus());
                                Logger.debug(TAG, "updateThingInfo status: " + deviceInfo.getStatus());

                                // Offline: stop the stream and recording. Online and already
                                // playing: return without notifying the controller. Online and
                                // idle: restart the stream. Both stop and restart end in onRestart
                                // on the controller.
                                if (!playerHelper.getCameraInfo().isDeviceOnline()) {
                                    playerHelper.stop2();
                                    playerHelper.stopRecord();
                                } else {
                                    if (playerHelper.isPlaying()) {
                                        return;
                                    }

                                    playerHelper.restart();
                                }

                               currentController.onRestart();
                            }
                        }

                        @Override
                        public void onTimeout(ApiRequest<ThingInfoRequestInfo> request) {

                        }
                    });
        }
    };
    /**
     * Acts only while resumed. It notifies the controller when the player reports STATE_READY and
     * the helper also considers itself ready, so either check alone does not trigger it.
     */
    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            if(!isResumedState()) {
                return;
            }

            if (state == LVPlayerState.STATE_READY.getValue() && playerHelper.isPlayerReady()) {
                currentController.onPhoneCallStarted();
            }
        }
    };
    /**
     * Registered through setPlayTimeLimitListener in registerPlayerListeners. Each call is
     * forwarded to the current controller.
     */
    private ActionCallback playerActionListener = new ActionCallback() {

        @Override
        public void onAction() {
            currentController.onPhoneCallEnded();
        }
    };
    /**
     * Returned by getTouchListener and getPlayerTouchListener. It forwards every touch to the
     * player view and reports whether the view consumed it.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return playerView.onTouchEvent(event);
        }
    };
    /**
     * Ticks every 1000 ms. onStart starts it with Long.MAX_VALUE, so it never finishes by itself,
     * and onStop cancels it. Each tick pushes the bit rate and, while recording, the recording
     * duration to the controller.
     */
    private CountDownTimer recordingTimer = new CountDownTimer(1000L,
            TimeUnit.MILLISECONDS, new CountDownTimer.CountDownCallback() {
        @Override
        public void onTick(CountDownTimer tmr, long millisUntilFinished) {
            if(!isResumedState()) {
                return;
            }

            Logger.debug(TAG, "StreamConnectType: " + playerHelper.getStreamConnectType());
            // The player's bit rate is shown by the controller as the network speed once per
            // second.
            int speed = playerHelper.getBitRate();
            currentController.onNetworkSpeed(speed);

            // Recording progress is only updated while the stream is both recording and playing.
            // If playback has paused, the last shown duration stays.
            if(playerHelper.isStreamRecording() && playerHelper.isPlaying()) {
                playerHelper.deprecatedNoOp();
                RecordCallback callback = currentController.getRecordCallback();
                long duration = playerHelper.getStreamRecordingDuration();

                // A duration of -1 means the read failed. In that case recording is stopped and
                // the UI told to stop, rather than showing a bogus time.
                if(-1 != duration) {
                    callback.onProgress(duration, playerHelper.getStreamRecordingDurationText());
                } else {
                    Log.i(TAG, "updateRecordingDuration failed. player.getStreamRecordingDuration is invalid. stopRecord()");
                    callback.onStop();
                    playerHelper.stopRecord();
                }
            }
        }

        @Override
        public void onFinish(CountDownTimer timer) {

        }
    });

    /**
     * Online/offline events for this camera. onStart registers it under the device's iot id and
     * onStop removes it, so events only arrive between the two.
     */
    private ResultListener onlineStatusListener = new ResultListener() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onResult(@NonNull String iotId, @NonNull DeviceStatus statusChangeInfo) {
            Logger.debug(TAG, "iotId: " + iotId + ", statusChangeInfo: {"
                    + JsonUtil.toJson(statusChangeInfo) + "}");
            // Events during a stopped state are ignored. onStart sets up playback again from the
            // current state anyway.
            if(!isStartedState()) {
                return;
            }

            // playerHelper is null after onDestroy, and also when onCreate finished early because
            // the camera could not be found.
            if(playerHelper == null) {
                return;
            }

            // Branches on the cached online flag of CameraInfo, not on statusChangeInfo, so it
            // relies on that flag already being updated when the event arrives.
            if(playerHelper.getCameraInfo().isDeviceOnline()) {
                if(!playerHelper.isPlaying()) {
                    // Online but idle: refresh capacity and properties, then start playback. An
                    // online device that is already playing is left alone.
                    checkDeviceCapacity();
                    ensureDeviceProperties();
                    startPlayback();
                }
            } else  {
                playerHelper.stop2();
                playerHelper.stopRecord();
                currentController.onPlayerOffline();
                // Offline: stop the stream and recording, show the offline state, and start a
                // DeviceQuery. That query only runs for hosts whose cellular flag is "1".
                startDeviceQuery();
            }
        }
    };

    /**
     * Asks for confirmation before leaving while a panorama is being made. On confirm it opens the
     * home screen through HomeActivity.launchWithCamera with false. Dismissing the dialog keeps
     * the user here.
     */
    private void cancelPanorama() {
        Logger.info(TAG, "cancelMakingPanorama()");
        PanoramaExitDialog dialog = new PanoramaExitDialog(this);
        dialog.show(new PanoramaExitDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                HomeActivity.launchWithCamera(CameraActivity.this, false);
            }
        });
    }

    /**
     * Swaps in the landscape controller. The outgoing one gets onLowMemory and the incoming one
     * gets onPostCreate. The instanceof check makes a repeat call do nothing, so neither hook runs
     * twice in a row.
     */
    private void switchToLandscape() {
        if(!(currentController instanceof LandscapeCameraPresenter)) {
            currentController.onLowMemory();
            currentController = landscapeController;
            currentController.onPostCreate();
        }
    }

    /**
     * Swaps in the portrait controller, with the same hook order and the same no-op on a repeat
     * call as switchToLandscape.
     */
    private void switchToPortrait() {
        if(!(currentController instanceof PortraitLayout)) {
            currentController.onLowMemory();
            currentController = portraitController;
            currentController.onPostCreate();
        }
    }

    /**
     * Fires on changes to the "StreamVideoQuality" property. While started, it asks the controller
     * to redraw from the updated device properties.
     */
    private DataChangeListener<IntValue> streamQualityListener = new DataChangeListener<IntValue>() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String propertyName,
                                   @NonNull ChangeRecord changeInfo, @Nullable IntValue oldProperty,
                                   @NonNull IntValue newProperty) {
            Logger.debug(TAG, "iotId: " + iotId + ", changeInfo: {" + changeInfo.toString()
                    + "}, oldProperty: {" + JsonUtil.toJson(oldProperty)
                    + "}, newProperty: {" + JsonUtil.toJson(newProperty) + "}");

            if(!isStartedState()) {
                return;
            }

            currentController.onDevicePropertyUpdated();
        }
    };

    /**
     * Fires on changes to the "StorageStatus" property. While started, it runs remindFormatSdcard,
     * which may show the format or damaged-card dialog for the new value.
     */
    private DataChangeListener<IntValue> storageStatusListener = new DataChangeListener<IntValue>() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String propertyName,
                                   @NonNull ChangeRecord changeInfo,
                                   @Nullable IntValue oldProperty,
                                   @NonNull IntValue newProperty) {
            Logger.debug(TAG, "iotId: " + iotId + ", changeInfo: {" + changeInfo.toString()
                    + "}, oldProperty: {" + JsonUtil.toJson(oldProperty)
                    + "}, newProperty: {" + JsonUtil.toJson(newProperty) + "}");
            if(!isStartedState()) {
                return;
            }

            remindFormatSdcard();
        }
    };

    /**
     * Fires on changes to the "DeviceStatus" property. Value 1 may restart playback, 2 is shown as
     * playing, 3 as abnormal, and any other value is ignored.
     */
    private DataChangeListener<IntValue> deviceStatusListener = new DataChangeListener<IntValue>() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String propertyName,
                                   @NonNull ChangeRecord changeInfo, @Nullable IntValue oldProperty,
                                   @NonNull IntValue newProperty) {
            if(!isStartedState()) {
                return;
            }

            switch (newProperty.getValue()) {
                case 1:
                    // Only a change into 1 acts. For example, old 1 and new 1 breaks at once,
                    // while old null or old 2 with new 1 takes the restart path below.
                    if (oldProperty != null && 1 == oldProperty.getValue()) {
                        //if last state is online, no need to update
                        break;
                    }
                    currentController.onSoundMuteChanged();
                    if (!playerHelper.isPlaying()) {
                        checkDeviceCapacity();
                        ensureDeviceProperties();
                        startPlayback();
                    }
                    break;
                case 2:
                    currentController.onPlayerPlaying();
                    break;
                case 3:
                    currentController.onDeviceStatusAbnormal();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks for device firmware updates. Every path that does not show the upgrade dialog ends in
     * remindFormatSdcard, and so does the dialog's "later" button, so the SD-card reminder follows
     * the check unless the user chooses to upgrade.
     */
    private void checkOtaUpgrade() {
        Logger.info(TAG, "checkOtaUpgrade");
        // Devices that are not playable or are offline, and test mode, skip the network check
        // entirely and go straight to the SD-card reminder.
        if (!playerHelper.getCameraInfo().isPlayable() ||
                PicameraUtils.isTestMode() || !playerHelper.getCameraInfo().isDeviceOnline()) {
            Logger.info(TAG, "checkOtaUpgrade: not owner.");
            remindFormatSdcard();
            return;
        }

        UpgradeChecker.checkUpgrade(playerHelper.getCameraInfo(), new UpgradeChecker.UpgradeCallback() {
            @Override
            public void onStart(String iotId) {
            }

            @Override
            public void onSuccess(boolean hasNewVersion, UpgradeInfo upgradeInfo, UpgradeResponse upgradeResponse, ResponseData upgradeResponse1) {
                if (hasNewVersion) {
                    String upgradeDetail = "", version = "";
                    // Takes the description and version from the first non-null source, in this
                    // order: upgradeResponse data, then upgradeResponse1, then upgradeInfo. If
                    // none exists, no dialog is shown.
                    if (upgradeResponse != null && upgradeResponse.getData() != null) {
                        upgradeDetail = upgradeResponse.getData().getDetail().getDescription();
                        version = upgradeResponse.getData().getDetail().getVersion();
                    } else if (upgradeResponse1 != null) {
                        upgradeDetail = upgradeResponse1.getDescription();
                        version = upgradeResponse1.getVersion();
                    } else if (upgradeInfo != null) {
                        upgradeDetail = upgradeInfo.getDescription();
                        version = upgradeInfo.getVersion();
                    } else {

                        Logger.warn(TAG, "onSuccess: ota has new version,but have no any available detail info.");
                        remindFormatSdcard();
                        return;
                    }

                    // Message layout: the version line, then the description on its own line if it
                    // is not empty, then a blank line and the closing hint. With an empty
                    // description it is just the version line, a blank line and the hint.
                    StringBuilder hint = new StringBuilder();
                    hint.append(getString(R.string.hint_ota_device_version, version)).append("\n");

                    if(!TextUtils.isEmpty(upgradeDetail)) {
                        hint.append(upgradeDetail).append("\n");
                    }

                    hint.append("\n").append(getString(R.string.hint_ota_upgrade_without_flow));
                    VersionRemindManager versionRemindManager = VersionRemindManager.getInstance();

                    // VersionRemindManager decides per device iot id and version whether to
                    // prompt. A refused prompt falls through to the SD-card reminder instead.
                    if (versionRemindManager.shouldRemind(playerHelper.getCameraInfo().getDeviceIotId(), version)) {
                        showOtaUpgradeDialog(hint.toString());
                    } else {
                        remindFormatSdcard();
                    }
                } else {
                    Logger.info(TAG, "onSuccess: ota is latest.");
                    remindFormatSdcard();
                    return;
                }
            }

            @Override
            public void onFailure() {
                remindFormatSdcard();
            }
        });
    }

    /**
     * Requests capacity on the io scheduler and handles the result on the main thread. The
     * disposable goes into compositeDisposable, which onPause clears, so a result arriving after
     * pause is dropped.
     */
    private void checkDeviceCapacity() {
        Disposable disposable = CapacityRequester.requestCapacity(playerHelper.getCameraInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // A failure is only logged. The controller is notified only when the
                        // request succeeded and the activity is still started.
                        if(!success) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: "
                                    + playerHelper.getCameraInfo().toDebugString());
                        }

                        if(!isStartedState()) {
                            Logger.warn(TAG, "activity is not started");
                            return;
                        }

                        if (success && currentController != null) {
                            currentController.onDeviceInfoChanged();
                        }
                    }
                });

        compositeDisposable.add(disposable);
    }

    /**
     * Loads properties only when CameraInfo has none yet. Once they exist, later calls return at
     * once, so refreshDeviceStatus is the path that re-reads them.
     */
    private void ensureDeviceProperties() {
        if(playerHelper.getCameraInfo().getDeviceState() != null) {
            Logger.debug(TAG, "device property not null.");
            return;
        }

        DevicePropertyManager.getInstance().getPropertiesSync(playerHelper.getCameraInfo(),
                new DevicePropertyManager.PropertyCallback2() {
                    @Override
                    public void onSuccess(@NonNull BasePropertyValue properties) {
                        Logger.debug(TAG, "ensureDevicePropertyValue getPropertiesSync(): success");
                        // The callback acts only while resumed. A load that finishes during pause
                        // still fills the cache but neither reminds nor redraws.
                        if(!isResumedState()) {
                            return;
                        }
                        // The first property load is what makes the storage status known, so the
                        // SD-card reminder is checked again here.
                        remindFormatSdcard();
                        if(currentController != null) {
                            currentController.onDevicePropertyUpdated();
                        }
                    }

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "ensureDevicePropertyValue getPropertiesSync(): failed");
                    }
                });
    }

    /**
     * Re-reads properties on every call, unlike ensureDeviceProperties. It then applies the same
     * offline, status 2 and status 3 branches as updatePlayState. Any other status leaves the
     * controller as it is.
     */
    private void refreshDeviceStatus() {
        DevicePropertyManager.getInstance().getPropertiesSync(playerHelper.getCameraInfo(),
                new DevicePropertyManager.PropertyCallback2() {
                    @Override
                    public void onSuccess(@NonNull BasePropertyValue properties) {
                        Logger.debug(TAG, "ensureDevicePropertyValue getPropertiesSync(): success");
                        if(!isResumedState()) {
                            return;
                        }

                        if (playerHelper == null ||
                                playerHelper.getCameraInfo() == null ||
                                !playerHelper.getCameraInfo().isDeviceOnline()) {
                            currentController.onPlayerOffline();
                            startDeviceQuery();
                        } else {
                            int status = playerHelper.getCameraInfo().getDeviceStatus();
                            Logger.info("AliLivePlayerHelper", "deviceStatus:" + status);
                            if(2 == status) {
                                currentController.onPlayerPlaying();
                            } else if(3 == status) {
                                currentController.onDeviceStatusAbnormal();
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        Log.w(TAG, "ensureDevicePropertyValue getPropertiesSync(): failed");
                    }
                });
    }

    /**
     * Wraps a blocking Retrofit execute in an Observable run on the io scheduler. A null response
     * or body becomes onError. RxJava ignores the onComplete that follows an error.
     */
    private void fetchDevicePrivileges() {
        Observable.create(new ObservableOnSubscribe<DeviceListResponse>() {
            @Override
            public void subscribe(ObservableEmitter<DeviceListResponse> emitter) throws Exception {
                Response<DeviceListResponse> resp = RetrofitProvider.getAppGatewayApi().getDevicePrivileges().execute();
                if (resp != null && resp.body() != null) {
                    emitter.onNext(resp.body());
                } else {
                    emitter.onError(new Throwable("request failed:" + resp));
                }

                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<DeviceListResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(DeviceListResponse listResponse) {
                Logger.debug(TAG, "getDevicePrivileges, resp:" + listResponse);
                if(!isStartedState()) {
                    return;
                }

                // On code 200 the list is cached when it is not null. Both controllers then
                // refresh their privilege UI even when the list was null, so they redraw from
                // whatever the cache already holds.
                if (listResponse.getCode() == 200) {
                    List<DevicePrivileges> iotPrivilegeList = listResponse.getData();
                    if (iotPrivilegeList != null) {
                        CacheManager.getInstance().setDevicePrivileges(iotPrivilegeList);
                    } else {
                        Logger.error(TAG, "getDevicePrivileges, iotPrivilegeList is null");
                    }
                    portraitController.updatePrivilege();
                    landscapeController.updatePrivilege();
                } else {
                    Logger.error(TAG, "getDevicePrivileges, request privileges failed:" + listResponse);
                }

            }

            @Override
            public void onError(Throwable e) {
                Logger.error(TAG, "getDevicePrivileges:" + e.toString());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Picks the 1080 layout variant when ResourceNames reports a high-resolution display.
     */
    private void initContentView() {
        setContentView(ResourceNames.isHighResolution(this)
                ? R.layout.activity_camera_content1080 : R.layout.activity_camera_content);
    }

    /**
     * Does nothing without CameraInfo or when isRotationSupported is false, that is when the
     * host's cellular flag is not "1". isQuerying keeps a second request from starting while one
     * is still in flight.
     */
    private void startDeviceQuery() {
        CameraInfo cameraInfo = playerHelper.getCameraInfo();
        if(cameraInfo == null) {
            return;
        }

        if(!isRotationSupported(cameraInfo)) {
            return;
        }

        if(deviceQuery == null) {
            deviceQuery = new DeviceQuery(cameraInfo.getDeviceName(), getDeviceTypeName(cameraInfo));
        }

        if(!deviceQuery.isQuerying()) {
            deviceQuery.queryDevice();
        }
    }

    /**
     * Runs on the app executor, because the Retrofit call blocks. An IOException is printed and
     * streamInfo keeps its previous value. A body without a thing model also leaves it unchanged.
     */
    private void fetchStreamInfo() {
        App.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(playerHelper == null) {
                        return;
                    }

                    CameraInfo cameraInfo = playerHelper.getCameraInfo();
                    Response<CloudVipExpireResp> resp = RetrofitProvider.getAppApi()
                            .getCloudVipInfo(cameraInfo.getDeviceIotId()).execute();
                    if (resp.body() != null && resp.body().getThingModel() != null) {
                        setStreamInfo(resp.body().getThingModel());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes only the iot id. onCreate resolves it through the device store, so the camera must
     * already be known there.
     */
    public static void launch(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * Shared decision after errors. Without the helper, without CameraInfo, or with the device
     * offline, it shows offline and starts the device query. Otherwise status 2 maps to playing, 3
     * to abnormal, and anything else to resumed.
     */
    private void updatePlayState() {
        if (playerHelper == null || playerHelper.getCameraInfo() == null ||
                !playerHelper.getCameraInfo().isDeviceOnline()) {
            currentController.onPlayerOffline();
            startDeviceQuery();
        } else {
            int status = playerHelper.getCameraInfo().getDeviceStatus();
            // The log tag is the helper's class name, so these lines are grouped with the player
            // helper's output.
            Logger.info("AliLivePlayerHelper", "deviceStatus:" + status);
            if(2 == status) {
                currentController.onPlayerPlaying();
            } else if(3 == status) {
                currentController.onDeviceStatusAbnormal();
            } else {
                currentController.onPlayerResumed();
            }
        }
    }

    /**
     * Paired with clearPlayerListeners in onStop. The listeners are only attached between onStart
     * and onStop.
     */
    private void registerPlayerListeners() {
        playerHelper.setRenderedFirstFrameListener(firstFrameListener);
        playerHelper.setPreparedListener(preparedListener);
        playerHelper.setPlayerCallback(playerErrorListener);
        playerHelper.setPlayerStateListener(playerStateListener);
        playerHelper.setPlayTimeLimitListener(playerActionListener);
    }

    /**
     * IPC devices use CameraManager2 and NVR devices use JcoPtzControlDelegate. Any other type is
     * logged and also falls back to CameraManager2, so ptzController is never null after onCreate.
     */
    private void initPtzDelegate(CameraInfo cameraInfo) {
        if(DeviceCapabilities.isIpcDevice(deviceType)) {
            ptzController = new CameraManager2(this, cameraInfo);
        } else if(DeviceCapabilities.isNvrDevice(deviceType)) {
            ptzController = new JcoPtzControlDelegate(cameraInfo);
        } else {
            DeviceLogger.logDeviceType(TAG, deviceType, "initPtzControlDelegate");
            ptzController = new CameraManager2(this, cameraInfo);
        }
    }

    /**
     * Called from onResume and undone in unregisterOrientationSensor from onPause, so the sensor
     * only runs while the screen is in the foreground.
     */
    private void registerOrientationSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(orientationListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * True only when the host info exists and its cellular flag equals "1". A null camera or a
     * null host gives false.
     */
    private boolean isRotationSupported(CameraInfo cameraInfo) {
        if(cameraInfo == null ||
                cameraInfo.getHostInfo() == null) {
            return false;
        }

        return TextUtils.equals(cameraInfo.getHostInfo().getCellularFlag(), "1");
    }

    /**
     * Skipped without a helper or when the device is offline. A missing or non-camera property
     * set, or a null storage status, leaves storageStatus at 0.
     */
    private void remindFormatSdcard() {
        if(playerHelper == null) {
            return;
        }

        if(playerHelper.getCameraInfo() != null && !playerHelper.getCameraInfo().isDeviceOnline()) {
            Logger.info(TAG, "device is offline!");
            return;
        }

        int storageStatus = 0;
        BasePropertyValue properties = playerHelper.getCameraInfo().getDeviceState();
        if (properties != null && DevicePropertyUtil.isCameraProperties(properties)) {
            CameraProperties cameraProperties = (CameraProperties) properties;
            if (cameraProperties.getStorageStatus() != null) {
                storageStatus = cameraProperties.getStorageStatus().getStatus();
            }
        }
        Logger.debug(TAG, "remindFormatSdcard:" + storageStatus);
        // Statuses 2, 81, 82 and 83 show the format dialog, and 84 shows the damaged-card dialog.
        // Any other value, including the default 0, shows nothing.
        switch (storageStatus) {
            case 2:
            case 81:
            case 82:
            case 83:
                showFormatDialog();
                break;
            case 84:
                showSdcardDamageDialog();
                break;
        }
    }

    /**
     * Without network the controller shows a stopped player and play is not called. Otherwise the
     * mute preference is applied before playback starts.
     */
    private void startPlayback() {
        Logger.debug(TAG, "surface is available: " + playerView.isAvailable());
        if (!netConnectivityHelper.isConnected()) {
            currentController.onPlayerStopped();
            return;
        }

        playerHelper.setMute(appSettings.getEnabled());

        // While already buffering, play() is skipped so the stream is not started twice. The
        // controller is still told to restart its UI.
        if (playerHelper.isBuffering()) {
            currentController.onRestart();
            return;
        }

        playerHelper.play();
        currentController.onRestart();
    }

    /**
     * Saves the current frame as the device cover, only for cover type 2. It needs the view's
     * surface to be available and the player to be ready. A null bitmap is only logged.
     */
    private void saveCoverBitmap() {
        if (playerHelper.getCameraInfo().getCoverInfo() == null) {
            return;
        }

        Logger.debug(TAG, "name: " + playerHelper.getCameraInfo().getDisplayName()
                + ", coverType: " + playerHelper.getCameraInfo().getCoverInfo().getCoverType());
        if (2 != playerHelper.getCameraInfo().getCoverInfo().getCoverType()) {
            return;
        }

        if (playerView.isAvailable() && playerHelper.isPlayerReady()) {
            Bitmap bmp = playerView.getBitmap();
            if (bmp != null) {
                // The snapshot is stored on CameraInfo and handed to BackgroundService to save it
                // for later.
                playerHelper.getCameraInfo().setSnapshot(bmp);
                BackgroundService.saveCover(this, playerHelper.getCameraInfo(),
                        bmp);
            } else {
                Logger.debug(TAG, "bitmap: null");
            }
        }
    }

    /**
     * Mutes first if the stream is playing, then stops recording before stopping the stream.
     */
    private void pausePlayback() {
        if (playerHelper.isPlaying()) {
            playerHelper.setMute(true);
        }

        playerHelper.stopRecord();
        playerHelper.stop2();
    }

    /**
     * Detaches every listener that registerPlayerListeners set, so no player callback reaches this
     * activity after onStop.
     */
    private void clearPlayerListeners() {
        playerHelper.setRenderedFirstFrameListener(null);
        playerHelper.setPreparedListener(null);
        playerHelper.setPlayerCallback(null);
        playerHelper.setPlayerStateListener(null);
        playerHelper.setPlayTimeLimitListener(null);
    }
    /**
     * Turns raw accelerometer readings into a portrait or landscape request. Readings with the
     * device lying nearly flat, or tilted between the two orientations, produce nothing.
     */
    private SensorEventListener orientationListener = new SensorEventListener() {

        // 1: portrait, 2: landscape, -1: undecided
        private int toOrientation(int ori) {
            // Angles near ±90° mean portrait, and angles near 0° or beyond ±170° mean landscape.
            // For example, 90 or -95 gives 1, 5 or 175 gives 2, and 45 gives -1, so borderline
            // tilts keep the current layout.
            int orientation = -1;
            if (Math.abs(ori) > 80 && Math.abs(ori) < 100) {
                orientation = 1;
            } else if (Math.abs(ori) < 10) {
                orientation = 2;
            } else if (Math.abs(ori) > 170) {
                orientation = 2;
            }
            return orientation;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                return;
            }
            float[] values = event.values;
            // All three axes are negated before use. The angle below is computed from these
            // negated values.
            float ax = -1 * values[0];
            float ay = -1 * values[1];
            float az = -1 * values[2];

            // Skips readings where the horizontal part is less than half the vertical one. For
            // example, ax=1, ay=1, az=9.8 gives 4*2=8 < 96.04, which is skipped as lying flat.
            if (4 * (ax * ax + ay * ay) < az * az) {
                return;
            }

            // Converts the tilt to whole degrees. An upright phone reads values[1]=9.8, so
            // ay=-9.8, atan2(9.8, 0)=π/2, which is 90°, which is portrait. Lying on its side,
            // values[0]=9.8 gives atan2(0, -9.8)=π, which is 180°, which is landscape.
            double rad = Math.atan2(-ay, ax);
            int degree = (int) Math.round(rad * (180 / Math.PI));
            int orientation = toOrientation(degree);
            if (-1 != orientation) {
                handleOrientationChange(orientation);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private void unregisterOrientationSensor() {
        sensorManager.unregisterListener(orientationListener, accelerometer);
    }

    /**
     * Gated by the call state, autoOrientation and a repeat of the last code. lastOrientation is
     * updated before the system setting check, so a change refused there still counts as seen and
     * is not tried again until the code changes.
     */
    private void handleOrientationChange(int orientation) {
        if (isSpeaking()) {
            return;
        }

        if (!autoOrientation) {
            return;
        }

        if(lastOrientation == orientation) {
            return;
        }

        lastOrientation = orientation;

        try {
            // When system auto-rotate is off, the layout is left alone. A missing setting is
            // treated the same way.
            if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0) {
                Logger.info(TAG, "onSensorOrientationChange Settings.System.ACCELEROMETER_ROTATION: 0. Not need to change layout");
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Only a requested orientation is set here. The controller swap follows when the system
        // delivers the new configuration to onConfigurationChanged.
        switch(orientation) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                break;
        }
    }

    /**
     * Posts a handled exception with a fixed message to the crash reporter. It does not stop the
     * app.
     */
    private void reportCameraNotFound(String iotId) {
        Throwable throwable = new Throwable("CameraActivity camera not found");
        CrashReport.postCatchedException(throwable);
    }

    /**
     * Builds the upgrade prompt. "Later" dismisses it and moves on to the SD-card reminder.
     * "Upgrade now" opens JSettingUpgradeActivity for no-burn, IPC and NVR devices, and only logs
     * for other types.
     */
    private void showOtaUpgradeDialog(String message) {
        CenterDialog dialog = new CenterDialog()
                .setTitle(getString(R.string.hint_ota_upgrade_title))
                .setMessage(message)
                .setLeftButton(getString(R.string.later), false)
                .setRightButton(getString(R.string.upgrade_now), true);
        dialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftButtonClick(CenterDialog centerDialog) {
                centerDialog.dismiss();
                remindFormatSdcard();
            }

            @Override
            public void onRightButtonClick(CenterDialog centerDialog) {
                centerDialog.dismiss();
                IotDevice device = IotDeviceFactory.createDevice(playerHelper.getCameraInfo());
                if(DeviceCapabilities.isNoBurnDevice(device)) {
                    JSettingUpgradeActivity.start(CameraActivity.this,
                            playerHelper.getCameraInfo(), true);
                } else if(DeviceCapabilities.isIpcDevice(device)) {
                    JSettingUpgradeActivity.start(CameraActivity.this,
                            playerHelper.getCameraInfo(), true);
                } else if(DeviceCapabilities.isNvrDevice(device)) {
                    JSettingUpgradeActivity.start(CameraActivity.this,
                            playerHelper.getCameraInfo(), true);
                } else {
                    Logger.warn(TAG, "onRightButtonClick: unexpected device type, please check.");
                }
            }
        });

        FragmentUtils.showFragment2(getSupportFragmentManager(), dialog, "otaUpgradeDialog");
    }

    public final PlayerView getPlayerView() {
        return playerView;
    }

    public final View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public CameraInfoHolder getPtzController() {
        return ptzController;
    }

    /**
     * The PTZ holder when it drives the rocker of the live screen, else null.
     */
    public RockerController getRockerController() {
        return ptzController instanceof RockerController ? (RockerController) ptzController : null;
    }

    /*
     * The live controllers call these members by other names.
     */
    public PlayerView getVideoView() {
        return getPlayerView();
    }

    public View.OnTouchListener getPlayerTouchListener() {
        return getTouchListener();
    }

    public EnabledSetting getMuteSetting() {
        return getAppSettings();
    }

    public IntercomHelper getIntercomHelper() {
        return getSpeakHelper();
    }

    public boolean isOnSpeakingMode() {
        return isSpeaking();
    }

    public Bitmap getSnapshotBitmap() {
        return getCurrentFrame();
    }

    /**
     * A cellular (4G) camera carries a SIM card.
     */
    public boolean isCellularDevice() {
        // getDeviceTypeName returns "" whenever the SIM card value cannot be read, so an empty
        // result means not cellular.
        return !TextUtils.isEmpty(getDeviceTypeName(playerHelper.getCameraInfo()));
    }

    /**
     * The screen keeps its orientation while the user holds the speak button.
     */
    public void onSpeakingStart() {
        lockOrientation();
    }

    public void onSpeakingStop() {
        unlockOrientation();
    }

    public IntercomHelper getSpeakHelper() {
        return speakHelper;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Returns the shared flag that DeviceQuery sets from the remaining capacity. It is false when
     * there is no CameraInfo.
     */
    public boolean isPlaybackAllowed() {
        return playerHelper.getCameraInfo() == null ? false : playerHelper.getCameraInfo().isSharedFlag();
    }

    /**
     * The intercom helper's state 1 means a call is in progress. This gates orientation changes,
     * back handling and exiting full screen.
     */
    public boolean isSpeaking() {
        return 1 == speakHelper.getState();
    }

    /**
     * True only when the device state is CameraProperties with the voice call ringtone enabled,
     * and the device running the app is not a tablet.
     */
    public boolean shouldShowSupportHint() {
        boolean shouldShow = false;

        BasePropertyValue properties = playerHelper.getCameraInfo().getDeviceState();
        if (properties instanceof CameraProperties) {
            CameraProperties cameraProperties = (CameraProperties) properties;

            if (properties != null && cameraProperties.getVoiceCallRingtone().isEnabled()) {
                if (!DeviceUtils.isTablet(this)) {
                    shouldShow = true;
                }
            }
        }

        return shouldShow;
    }

    /**
     * Pins the sensor variant of the layout currently shown, so the phone can flip within portrait
     * or landscape but cannot switch between them.
     */
    public void lockOrientation() {
        if(!orientationLocked) {
            orientationLocked = true;
            savedOrientation = getRequestedOrientation();

            if(currentController instanceof PortraitLayout) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if(currentController instanceof LandscapeCameraPresenter) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    public void unlockOrientation() {
        if(orientationLocked) {
            orientationLocked = false;
            setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * Calls refreshFlipState on each controller that has been created. Either may still be null if
     * onCreate has not built it.
     */
    public void pauseControllers() {
        if(portraitController != null) {
            portraitController.refreshFlipState();
        }

        if(landscapeController != null) {
            landscapeController.refreshFlipState();
        }
    }

    public final void resetPlayerView() {
        playerView.reset();
    }

    /**
     * Shows a one-button notice that cannot be dismissed by cancelling, only by its button. It
     * uses the fragment tag "sdcard_damage_dialog".
     */
    public void showSdcardDamageDialog(){
        SingleButtonDialog dialog;
        dialog = new SingleButtonDialog()
                .setTitle(getString(R.string.sdcard_status_reminder))
                .setMessage(getString(R.string.sdcard_damage))
                .setButton(getString(R.string.know_it), true);
        dialog.setCancelable(false);
        dialog.setButtonClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });
        FragmentUtils.showFragment2(getSupportFragmentManager(), dialog, "sdcard_damage_dialog");
    }
    /**
     * "Later" only dismisses. The other button opens the storage settings screen for this camera,
     * where the card can be formatted.
     */
    public void showFormatDialog() {
        CenterDialog dialog = new CenterDialog();
        dialog.setMessage(getString(R.string.sdcard_no_format))
                .setLeftButton(getString(R.string.later), false)
                .setRightButton(getString(R.string.goto_format), true);
        dialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftButtonClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightButtonClick(CenterDialog dialog) {
                dialog.dismiss();
                SettingStorageActivity.launch(CameraActivity.this, playerHelper.getCameraInfo());
            }
        });
        FragmentUtils.showFragment2(getSupportFragmentManager(), dialog, "not_format_fragment");
    }

    /**
     * During a call, back closes the screen directly. Otherwise landscape goes back to portrait, a
     * panorama in progress asks for confirmation, and any other case finishes.
     */
    public void onBackClick() {
        if(isSpeaking()) {
            Logger.warn(TAG, "onBackClick current is speaking ignore back click.");
            finish();
            return;
        }

        if(currentController instanceof LandscapeCameraPresenter) {
            exitFullScreen();
        } else if(PanoramaProcessor.isInProgress()) {
            cancelPanorama();
        } else {
            finish();
        }
    }

    public synchronized void setStreamInfo(CloudVipExpireInfo streamInfo) {
        this.streamInfo = streamInfo;
    }

    /**
     * Returns the SIM card's getIccId value from camera properties. It returns "" when there is no
     * state, the state is not camera properties, or any exception is thrown while reading, for
     * example when no SIM card value is present.
     */
    public String getDeviceTypeName(CameraInfo cameraInfo) {
        if (cameraInfo == null || cameraInfo.getDeviceState() == null) {
            return "";
        }

        if(!(cameraInfo.getDeviceState() instanceof CameraProperties)) {
            return "";
        }

        CameraProperties properties = (CameraProperties) cameraInfo.getDeviceState();

        try {
            SimCardInfo simCardInfo = properties.getSimCard().getValue();
            return simCardInfo.getIccId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs on the thread of messageHandler's looper. A restart happens only while started and only
     * when the helper reports it is in its restart state.
     */
    @Override
    public void handleMessage(Message msg) {
        if(MSG_RESTART_PLAYER == msg.what) {
            Logger.debug(TAG, "MSG_RESTART_PLAYER");
            if(isStartedState()) {
                if(playerHelper.isOnRestartState()) {
                    playerHelper.restart();
                }
            }
        } else if(MSG_PERIODIC_CHECK == msg.what) {
            // Reports the camera status, then schedules the next report 5*60*1000 = 300000 ms
            // later. That keeps the chain going until onStop or onDestroy removes the message.
            CameraUtil.reportCameraStatus(playerHelper.getCameraInfo());
            messageHandler.sendEmptyMessageDelayed(MSG_PERIODIC_CHECK,
                    5 * 60 * 1000); //5 minutes
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Binds the player's texture view to the helper and lets both controllers find their views. It
     * uses playerHelper and both controllers, so it must run after onCreate has built them.
     */
    @Override
    protected void initUI() {
        rootLayout = (ViewGroup) findViewById(R.id.layout_activity_root);
        playerView = (PlayerView) findViewById(R.id.view_player);

        playerHelper.setTextureView(playerView.getTextureView());
        portraitController.initViews();
        landscapeController.initViews();
    }

    /**
     * Swaps the controller to match the new configuration. While a call is in progress or auto
     * orientation is off, the layout stays as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.debug(TAG, "newConfig.orientation: " + newConfig.orientation
                + ", isAutoOrientationEnable: " + autoOrientation
                + ", time: " + System.currentTimeMillis());

        if (isSpeaking()) {
            Logger.info(TAG, "onConfigurationChanged isOnSpeakingMode(): false. Not need to change layout");
            return;
        }

        if (!autoOrientation) {
            Logger.info(TAG, "onConfigurationChanged isAutoOrientationEnable: false. Not need to change layout");
            return;
        }

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                switchToPortrait();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                switchToLandscape();
                break;
            default:
                Logger.info(TAG, "onConfigurationChanged unhandle orientation: " + newConfig.orientation);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera is looked up only from the intent extra that launch sets.
        String iotId = getIntent().getStringExtra("extra_iot_id");
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().findCameraInfo(iotId);

        // When no camera matches the id, the screen reports the problem, opens the loading screen
        // and finishes. playerHelper stays null, which onDestroy checks.
        if(cameraInfo == null) {
            String error ="onCreate find cameraInfo of iotId"
                    + "[" + iotId + "] failed. may be CameraActivity is start from app crash."
                    + " try to report crash log and start LoadingActivity";
            Logger.info(TAG, error);
            reportCameraNotFound(iotId);
            PicameraUtils.openLoadingAndReportCrash(this);
            finish();
            return;
        }

        appSettings = App.getInstance().getDataManager();
        playerHelper = new AliLivePlayerHelper(cameraInfo);
        speakHelper = new IntercomHelper(cameraInfo);
        deviceType = IotDeviceFactory.createDevice(cameraInfo);
        initPtzDelegate(cameraInfo);
        portraitController = new PortraitLayout(this, playerHelper);
        portraitController.onResetView();
        landscapeController = new LandscapeCameraPresenter(this, playerHelper);
        landscapeController.onResetView();

        // The starting controller, the requested sensor orientation and lastOrientation all come
        // from the current configuration. Portrait pairs with 1 and any other orientation with
        // landscape and 2.
        int orientation = getResources().getConfiguration().orientation;
        int requestedOrientation;
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            currentController = portraitController;
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            lastOrientation = 1;
        } else {
            currentController = landscapeController;
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            lastOrientation = 2;
        }

        setRequestedOrientation(requestedOrientation);
        initContentView();

        currentController.onCreate(savedInstanceState);
        // When the owner flag is not 1, this account is not the owner, so the device privileges
        // are loaded for the controllers.
        boolean mine = cameraInfo.getAliDeviceInfo().getOwnerFlag() == 1;
        if (!mine) {
            fetchDevicePrivileges();
        }

        checkOtaUpgrade();
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // The first periodic status report goes out now. handleMessage reschedules each one, and
        // onStop removes every pending message. onStart starts the chain again.
        messageHandler.sendEmptyMessage(MSG_PERIODIC_CHECK);
        cacheManager = new CameraCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");

        // playerHelper is null when onCreate finished early. The guard then skips controller and
        // player teardown, since neither was set up.
        if(playerHelper != null) {
            currentController.onDestroy();
            playerHelper.release2();
            playerHelper = null;
        }

        if(cacheManager != null) {
            cacheManager.release();
        }
        messageHandler.removeMessages(MSG_PERIODIC_CHECK);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and routed to onBackClick, so the default finish never runs
        // directly.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            onBackClick();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNetworkStateChange(int networkType, boolean isConnected) {
        super.onNetworkStateChange(networkType, isConnected);
        Logger.debug(TAG, "isConnected: " + isConnected + ", player.isPlaying: " + playerHelper.isPlaying());

        // On reconnect an idle stream is played again and capacity and properties are refreshed. A
        // disconnect changes nothing here.
        if (isConnected) {
            if(!playerHelper.isPlaying()) {
                playerHelper.play();
                currentController.onRestart();
            }

            checkDeviceCapacity();
            ensureDeviceProperties();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Stops the sensor, drops pending Rx results and pauses the controller. It then mutes, and
     * saves a cover only if the stream is actually showing video.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");

        unregisterOrientationSensor();
        compositeDisposable.clear();
        currentController.onPause();

        playerHelper.setMute(true);

        if(playerHelper.isPlayerReady() && playerHelper.isPlaying()) {
            saveCoverBitmap();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        currentController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restores the mute preference, restarts the sensor and fetches stream info. It then resumes
     * the controller and re-reads the device status so the controller matches the device.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        playerHelper.setMute(appSettings.getEnabled());
        registerOrientationSensor();
        fetchStreamInfo();
        currentController.onResume();
        refreshDeviceStatus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Stores the iot id under the same key that launch uses for the intent extra.
        outState.putString("extra_iot_id", playerHelper.getCameraInfo().getDeviceIotId());
    }

    /**
     * Order: keep the screen on, start the intercom and PTZ, start the controller, reset the view,
     * refresh device data, attach listeners, then play. The player listeners are attached before
     * play so that the first prepare and first-frame callbacks are caught.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart()");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        speakHelper.init(playerHelper);
        ptzController.start();
        currentController.onStart();
        playerView.reset();
        checkDeviceCapacity();
        ensureDeviceProperties();
        registerPlayerListeners();
        startPlayback();
        recordingTimer.start(Long.MAX_VALUE);
        // Removing before sending keeps exactly one periodic chain running. onCreate has already
        // queued one before the first onStart.
        messageHandler.removeMessages(MSG_PERIODIC_CHECK);
        messageHandler.sendEmptyMessage(MSG_PERIODIC_CHECK);

        // Listeners are keyed by this device's iot id. onStop removes them with the same id and
        // the same listener objects.
        String deviceId = playerHelper.getCameraInfo().getDeviceIotId();
        DeviceEventManager.getInstance()
                .addStatusListener(deviceId, onlineStatusListener);
        DeviceEventManager.getInstance().addPropertyListener(deviceId,
                "StreamVideoQuality", streamQualityListener);
        DeviceEventManager.getInstance().addPropertyListener(deviceId,
                "StorageStatus", storageStatusListener);
        DeviceEventManager.getInstance().addPropertyListener(deviceId,
                "DeviceStatus", deviceStatusListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The ticker is cancelled and the player listeners cleared before the stream is stopped,
        // so no tick or player callback reaches the controller during teardown.
        recordingTimer.cancel();

        clearPlayerListeners();

        speakHelper.stop();

        pausePlayback();

        currentController.onStop();
        speakHelper.release();
        ptzController.stop();
        // Drops every pending message, both restart and periodic. onStart re-queues the periodic
        // report.
        messageHandler.removeCallbacksAndMessages(null);

        String deviceId = playerHelper.getCameraInfo().getDeviceIotId();
        DeviceEventManager.getInstance().removeStatusListener(deviceId, onlineStatusListener);
        DeviceEventManager.getInstance().removePropertyListener(deviceId,
                "StreamVideoQuality", streamQualityListener);
        DeviceEventManager.getInstance().removePropertyListener(deviceId,
                "StorageStatus", storageStatusListener);
        DeviceEventManager.getInstance().removePropertyListener(deviceId,
                "DeviceStatus", deviceStatusListener);
    }

    public void disableAutoOrientation() {
        autoOrientation = false;
    }

    public void enableAutoOrientation() {
        autoOrientation = true;
    }

    /**
     * Turns auto orientation off so that sensor and configuration changes cannot undo the
     * landscape request. It then swaps to the landscape controller at once.
     */
    public void enterFullScreen() {
        Logger.debug(TAG, "enterFullScreen");
        disableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        switchToLandscape();
    }

    /**
     * During a call nothing changes. Otherwise auto orientation is re-enabled and portrait
     * requested, and the resulting configuration change swaps back to the portrait controller
     * through onConfigurationChanged.
     */
    public void exitFullScreen() {
        Logger.debug(TAG, "exitFullScreen");
        if (isSpeaking()) {
            Log.w(TAG, "onBackClick current is speaking enter full screen.");
        } else {
            enableAutoOrientation();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public CameraCache getCacheManager() {
        return cacheManager;
    }

    public synchronized CloudVipExpireInfo getStreamInfo() {
        return streamInfo;
    }

    public IotDevice getDeviceType() {
        return deviceType;
    }

    public Bitmap getCurrentFrame() {
        return playerHelper.takeSnapshot();
    }

    /**
     * Returns the panorama processor only when the portrait controller has a panorama controller,
     * and null otherwise.
     */
    public PanoramaProcessor getPanoramaHelper() {
        if(portraitController.getPanoramaController() != null) {
            return portraitController.getPanoramaController().getPanoramaProcessor();
        }

        return null;
    }

    public EnabledSetting getAppSettings() {
        return appSettings;
    }

    /**
     * Queries the storage capacity of one device by name and sets the camera's shared flag from
     * the remaining capacity. isPlaybackAllowed then reads that flag.
     */
    private class DeviceQuery {
        private String deviceType;
        private String deviceId;
        private Disposable subscription;
        private boolean querying = false;

        public DeviceQuery(String deviceId, String deviceType) {
            this.deviceId = deviceId;
            this.deviceType = deviceType;
        }

        /**
         * Disposes the running request, if any. querying is left as it is.
         */
        public void cancel() {
            if(subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
        }

        public String getDeviceId() {
            return deviceId;
        }

        public boolean isQuerying() {
            return querying;
        }

        /**
         * querying is set before the request goes out and cleared in onError or onComplete. Until
         * then, startDeviceQuery will not issue another request.
         */
        public synchronized void queryDevice() {
            if(!isRotationSupported(playerHelper.getCameraInfo())) {
                return;
            }

            querying = true;
            RetrofitProvider.getAppGatewayApi()
                    .queryStorageCapacity(deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<StorageCapacityResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Keeps the Disposable so that cancel can stop this request.
                            subscription = d;
                        }

                        @Override
                        public void onNext(StorageCapacityResponse simCardInfoResponse) {
                            // Results that arrive after the activity is destroyed, or after
                            // playerHelper has been cleared, are dropped.
                            if(isDestroyed()) {
                                return;
                            }

                            if(playerHelper == null) {
                                Logger.info(TAG, "player is null, return");
                                return;
                            }

                            CameraInfo cameraInfo = playerHelper.getCameraInfo();
                            // Applies only when the reply's device name matches the current
                            // camera. A mismatch is only logged.
                            if(cameraInfo != null
                                    && TextUtils.equals(deviceId, cameraInfo.getDeviceName())) {
                                if(simCardInfoResponse.getCode() == 200 && simCardInfoResponse.isSuccess()) {
                                    SimCardInfo2 simCardInfo = simCardInfoResponse.getData();
                                    if (simCardInfo != null) {
                                        try {
                                            // Any capacity at or below zero sets the shared flag,
                                            // so 0.0 gives true and 1.5 gives false. If reading
                                            // the value throws, the flag is set to false.
                                            if (simCardInfo.getRemainCapacity() <= 0.0f) {
                                                playerHelper.getCameraInfo().setSharedFlag(true);
                                            } else {
                                                playerHelper.getCameraInfo().setSharedFlag(false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            playerHelper.getCameraInfo().setSharedFlag(false);
                                        }

                                        // The controller redraws its offline view so that it
                                        // reflects the updated shared flag.
                                        currentController.onPlayerOffline();
                                    }
                                }
                            } else {
                                Logger.debug(TAG, "device not match:" + deviceId
                                        + ", camera:" + (cameraInfo == null ? "" : cameraInfo.getDeviceName()));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            querying = false;
                            e.printStackTrace();
                            Logger.warn(TAG, "query:" + e.toString());
                        }

                        @Override
                        public void onComplete() {
                            querying = false;
                        }
                    });

        }
    }
}
