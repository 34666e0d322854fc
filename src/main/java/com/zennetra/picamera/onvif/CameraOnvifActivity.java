/*
 * Plays a live stream from one ONVIF camera through an IjkPlayerHelper, and swaps the on-screen
 * controls between a portrait page and a landscape page that share that helper. Lifecycle
 * callbacks drive the player: listeners are attached and playback started in onStart, mute and
 * sensor handling follow onResume and onPause, and playback stops and listeners are detached in
 * onStop. An accelerometer listener turns device tilt into requested orientations, and the
 * configuration changes that follow pick the current page unless full screen has turned auto
 * orientation off. Background RxJava work syncs the camera clock and reads its storage state,
 * while dialogs change the login mode or ask again for credentials.
 */
package com.zennetra.picamera.onvif;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.google.gson.JsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.EnabledSetting;
import com.zennetra.picamera.bean.system.StorageInfo;
import com.zennetra.picamera.callback.BasePlayerView;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.onvif.bean.LocalTimeResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.fragment.AccountFragment;
import com.zennetra.picamera.onvif.fragment.PasswordVerificationDialog;
import com.zennetra.picamera.onvif.setting.OnvifBaseActivity;
import com.zennetra.picamera.onvif.setting.OnvifStorageSettingActivity;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.pvr.onvif.OnvifPVRActivity;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.PasswordUtil;
import com.zennetra.picamera.view.IjkPlayerView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts as the callback of messageHandler, so delayed player restarts arrive in handleMessage.
 */
public class CameraOnvifActivity extends OnvifBaseActivity implements MessageHandler.HandlerCallback {

    private final static String TAG = CameraOnvifActivity.class.getSimpleName();

    private ViewGroup rootLayout;

    private PortraitPlayerPage portraitPlayer;
    private LandscapePlayerPage landscapePlayer;
    private BasePlayerView currentPage;

    /**
     * Forwards every touch on the views it is attached to straight to playerView. playerView is
     * only set once initUI has run, so the listener must not fire before the layout exists.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return playerView.onTouchEvent(event);
        }
    };

    /**
     * Cleared while in full screen so that neither sensor rotations nor configuration changes swap
     * pages; exitFullScreen sets it again.
     */
    private boolean autoOrientationEnabled = true;

    /**
     * The what value for the delayed restart that onTimedError posts and handleMessage handles.
     */
    private static final int RESTART_PLAYER_MSG = 1;

    private SensorManager sensorManager;
    private Sensor accelerometer;

    private OnvifPtzControlDelegate deviceMonitor;
    /**
     * Clock difference, in either direction, at or above which syncDeviceTime pushes the phone's
     * time to the camera: 20 * 1000 = 20000 ms.
     */
    private static final long TIME_OFFSET_THRESHOLD_MS = 20 * 1000L;

    /**
     * Setting taken from the app's data manager; its enabled flag is used as the player's mute
     * state everywhere below.
     */
    private com.zennetra.picamera.bean.EnabledSetting session = null;
    private IjkPlayerHelper playerManager = null;
    private IjkPlayerView playerView = null;
    private MessageHandler messageHandler  = new MessageHandler(this);


    @Override
    protected void getData() {
        super.getData();
        // Reads storage with openPlayback false, so the only possible outcome is the format
        // reminder. The password prompt is offered only when the device does not already require
        // authentication.
        loadStorageInfo(false);
        if(!onvifDevice.isNeedAuth()) showPasswordPrompt();
    }

    @Override
    public void handleMessage(Message msg) {
        // Fires after the delay chosen in onTimedError and restarts through the same call that
        // startPlaybackOnSurface uses.
        if (RESTART_PLAYER_MSG == msg.what) {
            Logger.debug(TAG, "MSG_RESTART_PLAYER");
            playerManager.startPlayback();
        }
    }

    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            Logger.debug(TAG, "onPrepared()");
            // Applies the saved mute flag again on every preparation, including the ones after a
            // restart.
            playerManager.setMute(session.getEnabled());
        }
    };

    private OnRenderedFirstFrameListener firstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.debug(TAG, "onFirstPicShow");
            // Frames that arrive after the activity has left the resumed state leave the loading
            // indicator as it is.
            if (!isResumedState()) {
                return;
            }
            currentPage.hideLoading();
        }
    };

    private PlayerCallback errorListener = new PlayerCallback() {
        @Override
        public void onError(PlayerException error) {
            // Stops any recording first, so the record controls do not stay in the recording state
            // after the stream fails.
            if (playerManager.isStreamRecording()) {
                playerManager.stopRecording();
                currentPage.getRecordController().onRecordStopped();
            }
            // This one sub-code is handled as rejected credentials: the user is told the account
            // or password is wrong and is asked for new ones. Confirming restarts the player with
            // them; cancelling clears both fields and closes the screen. Every other error shows
            // the page's error view.
            if (error.getSubCode() == -825242872) {
                Log.d(TAG, "onFatalError: ");
                ToastUtils.show(getString(com.zennetra.picamera.R.string.account_or_password_incorrect));
                promptAccount(onvifDevice, new AuthCallback() {
                    @Override
                    public void onResult(boolean confirmed) {
                        if (confirmed) {
                            playerManager.restart();
                        } else {
                            onvifDevice.setAccount("");
                            onvifDevice.setPassword("");
                            finish();
                        }
                    }
                });
            } else {
                currentPage.showError();
            }
        }

        @Override
        public void onTimedError(PlayerException error, long delayTimeMillSec) {
            Logger.debug(TAG, "tryRestartPlayer delayTimeMillSec: " + delayTimeMillSec);
            if (playerManager.isStreamRecording()) {
                playerManager.stopRecording();
                currentPage.getRecordController().onRecordStopped();
            }
            // Drops any restart still pending, so repeated timed errors leave only one scheduled
            // restart and the latest delay wins. For example, errors with 3000 ms and then 5000 ms
            // leave a single restart 5000 ms after the second error.
            messageHandler.removeMessages(RESTART_PLAYER_MSG);
            messageHandler.sendEmptyMessageDelayed(RESTART_PLAYER_MSG, delayTimeMillSec);
            currentPage.showRetrying();
        }

        @Override
        public void onRecovered() {
        }
    };

    private OnPlayerStateChangedListener stateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int state) {
            if (!isResumedState()) {
                return;
            }

            // Hides loading only when the READY state arrives and the helper also reports
            // prepared; either one alone keeps the indicator.
            if (state == LVPlayerState.STATE_READY.getValue() && playerManager.isPrepared()) {
                currentPage.hideLoading();
            }
        }
    };

    /**
     * extra_type is read in onCreate, defaults to OnvifActivity.TYPE_SOFT_AP and is passed on to
     * PortraitPlayerPage.
     */
    public static void launch(Context context, String uuid, int type) {
        Intent intent = new Intent(context, CameraOnvifActivity.class);
        intent.putExtra("extra_data_key", uuid);
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }

    private void createDeviceMonitor() {
        deviceMonitor = new OnvifPtzControlDelegate(onvifDevice);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mute flag must be available before any lifecycle step or player callback reads it.
        session = App.getInstance().getDataManager();

        getData();

        setContentView(com.zennetra.picamera.R.layout.activity_camera_content_onvif);

        // Needs playerView, which initUI looks up from this layout, so it comes after
        // setContentView.
        playerManager = new IjkPlayerHelper(this, playerView, onvifDevice);

        createDeviceMonitor();

        int type = getIntent().getIntExtra("extra_type", OnvifActivity.TYPE_SOFT_AP);
        // Both pages are built and initialized up front around the same helper. Only currentPage
        // receives lifecycle calls, and switching pages just changes which page that is.
        portraitPlayer = new PortraitPlayerPage(this, playerManager, type);
        portraitPlayer.initView();

        landscapePlayer = new LandscapePlayerPage(this, playerManager);
        landscapePlayer.initView();

        portraitPlayer.initData();
        landscapePlayer.initData();

        // The starting page follows the current configuration, and the requested orientation locks
        // that axis while still following the sensor within it. currentOrientation uses the same
        // codes as the sensor listener (1 = portrait, 2 = landscape), so a matching first reading
        // is ignored.
        int orientation = getResources().getConfiguration().orientation;

        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            currentPage = portraitPlayer;
            currentOrientation = 1;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            currentPage = landscapePlayer;
            currentOrientation = 2;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        currentPage.onCreate(savedInstanceState);

        // Started here and cancelled by compositeDisposable.clear in onPause if it is still
        // running.
        syncDeviceTime();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart()");
        // The screen stays on while the activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        currentPage.onStart();

        // Listeners are attached before playback starts so that the first prepared, frame and
        // state callbacks are not missed; onStop detaches them again.
        deviceMonitor.start();
        registerPlayerListeners();
        startPlaybackOnSurface();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
        // Restores the saved mute flag that onPause overrode with setMute(true).
        playerManager.setMute(session.getEnabled());
        registerSensor();

        currentPage.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
        unregisterSensor();

        // Cancels clock-sync and storage requests still in flight, so their callbacks do not run
        // on a paused screen.
        compositeDisposable.clear();

        currentPage.onPause();

        // Audio is muted whenever the screen is not in front, although playback continues until
        // onStop.
        playerManager.setMute(true);
        if (playerManager.isPrepared() && playerManager.isPlaying()) {
            onPlaybackPaused();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Listeners are detached before the stream stops, so callbacks raised while stopping do
        // not reach the pages.
        deviceMonitor.stop();
        clearPlayerListeners();
        stopPlayback();

        currentPage.onStop();

        // Removes any pending RESTART_PLAYER_MSG so that a scheduled restart cannot start playback
        // after stopping; onStart starts playback again.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        // Guards against a second call after the helper has been released and set to null.
        if(playerManager != null){
            currentPage.onDestroy();
            playerManager.release();
            playerManager = null;
        }
    }

    @Override
    protected void initUI() {
        rootLayout = findViewById(com.zennetra.picamera.R.id.layout_activity_root);
        playerView = (IjkPlayerView)findViewById(com.zennetra.picamera.R.id.view_player);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "newConfig.orientation: " + newConfig.orientation + ", isAutoOrientationEnable: " + autoOrientationEnabled + ", time: " + System.currentTimeMillis());

        // In full screen the layout stays landscape, because enterFullScreen has already switched
        // pages itself.
        if (!autoOrientationEnabled) {
            Logger.info(TAG, "onConfigurationChanged isAutoOrientationEnable: false. Not need to change layout");
            return;
        }

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                switchToLandscape();
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                switchToPortrait();
                break;

            default:
                Logger.info(TAG, "onConfigurationChanged unhandle orientation: " + newConfig.orientation);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are routed only to the page that is current at that moment.
        currentPage.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNetworkStateChange(int networkType, boolean isConnected) {
        super.onNetworkStateChange(networkType, isConnected);
        Logger.debug(TAG, "isConnected: " + isConnected + ", player.isPlaying: " + playerManager.isPlaying());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves full screen first when the landscape page is showing; otherwise it closes
        // the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing unless the portrait page is current, so repeated landscape events do not
     * reinitialize the page. The outgoing page gets onLowMemory as its leave hook and the incoming
     * page gets onPostCreate.
     */
    private void switchToLandscape() {
        if (currentPage instanceof PortraitPlayerPage) {
            currentPage.onLowMemory();
        } else {
            return;
        }

        currentPage = landscapePlayer;
        currentPage.onPostCreate();
    }

    private void switchToPortrait() {
        if (currentPage instanceof LandscapePlayerPage) {
            currentPage.onLowMemory();
        } else {
            return;
        }
        currentPage = portraitPlayer;
        currentPage.onPostCreate();
    }

    private void registerSensor() {
        // The sensor is looked up and registered on each resume and unregistered in onPause.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(orientationListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterSensor() {
        sensorManager.unregisterListener(orientationListener, accelerometer);
    }

    private void registerPlayerListeners() {
        playerManager.setRenderedFirstFrameListener(firstFrameListener);
        playerManager.setPreparedListener(preparedListener);
        playerManager.setDeviceListener(errorListener);
        playerManager.setPlayerStateListener(stateListener);
    }

    private void startPlaybackOnSurface() {
        // The mute flag is set before starting so the stream does not play audibly while muted.
        // Loading stays visible until the first frame or the READY state hides it.
        Logger.debug(TAG, "surface is available: " + playerView.isActivated());
        playerManager.setMute(session.getEnabled());
        playerManager.startPlayback();
        currentPage.showLoading();
    }

    private void onPlaybackPaused() {
    }

    private void stopPlayback() {
        if (playerManager.isPlaying()) {
            playerManager.setMute(true);
        }
        // Recording is stopped before the stream itself, whether or not audio was playing.
        playerManager.stopRecording();
        playerManager.stopPlayback();
    }

    private void clearPlayerListeners() {
        playerManager.setRenderedFirstFrameListener(null);
        playerManager.setPreparedListener(null);
        playerManager.setDeviceListener(null);
        playerManager.setPlayerStateListener(null);
    }

    private SensorEventListener orientationListener = new SensorEventListener() {
        private int orientationFromAngle(int angle) {
            // Angles come from atan2 in degrees, from -180 to 180. Readings within 10 degrees of
            // ±90 mean portrait, and readings near 0 or ±180 mean landscape on either side.
            // Everything in between returns -1 and is ignored, which leaves a dead zone around 45
            // degrees.
            if (Math.abs(angle) > 80 && Math.abs(angle) < 100) {
                // portrait
                return 1;
            }
            if (Math.abs(angle) < 10) {
                // landscape
                return 2;
            }

            if (Math.abs(angle) > 170) {
                // landscape
                return 2;
            }

            return -1;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
                return;
            }
            float[] values = event.values;
            // The gravity components are negated before the angle is computed.
            float xValue = -values[0];
            float yValue = -values[1];
            float zValue = -values[2];
            // Acts only when the screen plane is tilted enough: the in-plane gravity must be at
            // least half of the z component, so a phone lying within about 26.6 degrees of flat is
            // ignored. For example, upright portrait gives values (0, 9.8, 0), so x = 0 and y =
            // -9.8; the test passes, atan2(9.8, 0) gives 90 degrees, and the result is 1. Values
            // of (9.8, 0, 0) give 180 degrees and the result 2.
            if ((xValue * xValue + yValue * yValue) * 4 >= zValue * zValue) {
                int atan = (int) Math.round(Math.atan2(-yValue, xValue) * (180 / Math.PI));
                int orientation = orientationFromAngle(atan);
                if (-1 != orientation) {
                    onDeviceRotation(orientation);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    };

    private int currentOrientation = -1;

    /**
     * 响应方向传感器变化事件，横屏与竖屏都需要判断横竖屏转向。
     *
     * @param orientation 横竖屏转向。
     */
    private void onDeviceRotation(int orientation) {
        // Returns early in full screen, and for a reading equal to the last one, so the same
        // orientation is not requested twice.
        if (!autoOrientationEnabled) {
            return;
        }

        if (currentOrientation == orientation) {
            return;
        }
        currentOrientation = orientation;

        try {
            // Follows the system auto-rotate switch: when it is off or cannot be read, no
            // orientation is requested.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0) {
                // 不需要反转屏幕
                Logger.info(TAG, "onSensorOrientationChange Settings.System.ACCELEROMETER_ROTATION: 0. Not need to change layout");
                return;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // Requests the sensor-following variant of the matching axis; the configuration change
        // that follows swaps the page in onConfigurationChanged.
        switch (orientation) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;

            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }

    private void syncDeviceTime() {
        Disposable disposable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                boolean success = false;
                // Runs on the io scheduler because it queries the camera over the network; the
                // result is only logged, so nothing switches back to the main thread.
                LocalTimeResponse timeResponse = OnvifUtils.getSystemDateAndTime(onvifDevice);
                Logger.debug(TAG, "response:" + timeResponse);
                if (timeResponse.isSuccess()) {
                    long now = System.currentTimeMillis();
                    long deviceTime = timeResponse.getTimeStamp();
                    Logger.debug(TAG, "deviceTime:" + deviceTime + ", current:" + now + "offset:" + (now - deviceTime));
                    // Syncs when the clocks differ by 20000 ms or more in either direction. For
                    // example, with the device 25 s behind, now - deviceTime = 25000 ≥ 20000, so
                    // the time is pushed; with 10 s between them nothing is sent and false is
                    // emitted. false therefore covers no sync needed, a failed sync and an
                    // unreadable device time.
                    if (now - deviceTime >= TIME_OFFSET_THRESHOLD_MS || deviceTime - now >= TIME_OFFSET_THRESHOLD_MS) {
                        success = OnvifUtils.syncSystemDateAndTime(onvifDevice);
                        Logger.debug(TAG, "syncSystemDateAndTime:" + success);
                    }

                } else {
                    Logger.debug(TAG, "get device local time failed:" + timeResponse);
                }
                emitter.onSuccess(success);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean updated) throws Exception {
                        Logger.debug(TAG, "syncDeviceTime:" + updated);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, "syncDeviceTime error:" + throwable.toString());
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }
    private void updateLoginMode(final String password){
        // Toggles the camera's login mode. A device that currently needs auth is sent login_mode
        // "0" and switched to no auth; otherwise it is sent "1" and the local record takes account
        // "admin" with the entered password. The local record changes only after the camera
        // reports success, and then the player restarts.
        JsonObject jsonObject = JsonParser.parseString(CommandBuilder.build("SK_SETTING_SET_LOGINMODE")).getAsJsonObject();
        final boolean needAuth = onvifDevice.isNeedAuth();
        jsonObject.addProperty("login_mode", needAuth ? "0" : "1");
        // The password is passed through PasswordUtil.encryptBy3des before it is put into the
        // command.
        jsonObject.addProperty("password", PasswordUtil.encryptBy3des(password));
        requestSuccess(onvifDevice, jsonObject.toString(), new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if(success){
                    if(!needAuth){
                        onvifDevice.enableAuth("admin", password);
                    }else{
                        onvifDevice.disableAuth();
                    }
                    playerManager.restart();
                }else{
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.error(TAG, "updateLoginMode error:" + throwable);
                ToastUtils.show(getString(R.string.setting_failed));
            }
        });
    }

    private void showPasswordVerification() {
        PasswordVerificationDialog dialog = new PasswordVerificationDialog();
        dialog.setListener(new PasswordVerificationDialog.VerificationListener() {
            @Override
            public void onCancelled(PasswordVerificationDialog dialog) {
                    dialog.dismiss();
            }

            @Override
            public void onConfirmed(PasswordVerificationDialog dialog, String account, String password) {
                dialog.dismiss();
                // The entered account is not used; updateLoginMode receives only the password.
                updateLoginMode(password);
            }
        });
        FragmentUtils.showDialog(getSupportFragmentManager(), dialog, "PasswordVerificationDialog");
    }

    private boolean checkStorageNeedsFormat(StorageInfo.StorageItem storage) {
        if(storage == null){
            Logger.debug(TAG, "remindFormatSdcard, storage is null");
            return false;
        }
        int status = storage.getStatus();
        Logger.debug(TAG, "remindFormatSdcard:" + status);
        // These status codes show the format reminder and return true. Every other status,
        // including 0, returns false with no dialog.
        switch (status) {
            case 2:
            case 81:
            case 82:
            case 83:
                showFormatSdcardDialog();
                return true;
        }
        return false;
    }

    /**
     * "Later" only dismisses the dialog; the other button opens the storage settings screen for
     * this device.
     */
    public void showFormatSdcardDialog() {
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.sdcard_no_format)).setLeftText(getString(R.string.later), false)
                .setRightText(getString(R.string.goto_format), true)
                .setButtonListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        OnvifStorageSettingActivity.launch(CameraOnvifActivity.this, onvifDevice);
                    }
                });
        FragmentUtils.showDialog(getSupportFragmentManager(), dialog, "not_format_fragment");
    }

    /**
     * With openPlayback false, this only checks the first storage entry for the format reminder.
     * With openPlayback true it also gates the playback screen: status 0 shows the no-card toast
     * and stops, and a shown format dialog stops it too. Every other outcome, including an
     * unsuccessful or empty reply or a request error, opens the playback screen.
     */
    public void loadStorageInfo(final boolean openPlayback) {
        Logger.debug(TAG, "getStorageInfo:");
        Disposable disposable = Single.create(new SingleOnSubscribe<StorageInfo>() {
            @Override
            public void subscribe(SingleEmitter<StorageInfo> emitter) throws Exception {
                JsonObject json = JsonParser.parseString(CommandBuilder.build("SK_SETTING_GET_STORAGE")).getAsJsonObject();
                String response = OnvifUtils.callSkySystemData(onvifDevice, json.toString());
                Gson gson = new Gson();
                StorageInfo result = gson.fromJson(response, StorageInfo.class);
                // A null parse result, such as the one Gson gives for an empty reply, becomes an
                // empty StorageInfo so the emitter always delivers a value.
                if(result == null) result = new StorageInfo();
                emitter.onSuccess(result);
            }})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StorageInfo>() {
                    @Override
                    public void accept(StorageInfo info) throws Exception {
                        Logger.debug(TAG, "loadDeviceProperty:" + info);
                        if (info != null && info.isSuccess() && info.getStorageList() != null
                                && !info.getStorageList().isEmpty()) {
                            // Only the first storage entry is checked.
                            StorageInfo.StorageItem storage = info.getStorageList().get(0);
                            if(openPlayback && (storage.getStatus() == 0)){
                                ToastUtils.show(getString(R.string.tfcard_no_plugin_2));
                                return;
                            }
                            boolean triggered = checkStorageNeedsFormat(storage);
                            if (!triggered && openPlayback) {
                                openPvrActivity();
                            }
                        } else {
                            Logger.error(TAG, "get storage info error:" + info);
                            if(openPlayback){
                                openPvrActivity();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error(TAG, "get storage info error:" + throwable);
                        if(openPlayback){
                            openPvrActivity();
                        }
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    private void openPvrActivity() {
        OnvifPVRActivity.startForDevice(this, onvifDevice);
    }

    public void handleBack() {
        if(currentPage instanceof LandscapePlayerPage){
            exitFullScreen();
            return;
        }
        finish();
    }

    /**
     * On confirm, stores the entered account and password on the given device and marks it as
     * needing auth before reporting true. Cancel reports false and leaves the device unchanged;
     * the callback decides what happens next.
     */
    public void promptAccount(final OnvifDevice device, final AuthCallback callback){
        AccountFragment dialog = new AccountFragment();
        dialog.setListener(new AccountFragment.AccountListener() {
            @Override
            public void onCancel(AccountFragment dialog) {
                callback.onResult(false);
            }

            @Override
            public void onConfirm(AccountFragment dialog, String account, String password) {
                device.setAccount(account);
                device.setPassword(password);
                device.setNeedAuth(true);
                callback.onResult(true);
            }
        });
        FragmentUtils.showDialog(getSupportFragmentManager(), dialog, "AccountFragment");
    }

    public void disableAutoOrientation() {
        autoOrientationEnabled = false;
    }

    public void enableAutoOrientation() {
        autoOrientationEnabled = true;
    }

    public void enterFullScreen() {
        // Auto orientation is disabled before landscape is requested, so the configuration change
        // this causes is ignored and the page is switched here directly.
        Logger.debug(TAG, "enterFullScreen");
        disableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        switchToLandscape();
    }

    public void exitFullScreen() {
        // Auto orientation is enabled before portrait is requested, so the configuration change
        // that follows switches back to the portrait page.
        enableAutoOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public Bitmap getScreenshot() {
        return playerManager.getSnapshot();
    }

    public OnvifDevice getDevice() {
        return onvifDevice;
    }

    public com.zennetra.picamera.bean.EnabledSetting getSession(){
        return session;
    }

    public final IjkPlayerView getPlayerView() {
        return playerView;
    }

    public final View.OnTouchListener getTouchListener(){
        return touchListener;
    }

    public OnvifPtzControlDelegate getDeviceMonitor() {
        return deviceMonitor;
    }

    public void showPasswordPrompt() {
        // Returns without a dialog unless the device passes its own type check. Confirming opens
        // password verification, which then leads to updateLoginMode.
        if(!onvifDevice.isSkyworthDevice()) return;
        CenterDialog dialog = new CenterDialog();
        dialog.setHintText(getString(R.string.hint_enable_device_password_verify)).setLeftText(getString(R.string.cancel), false)
                .setRightText(getString(R.string.confirm), true)
                .setButtonListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        showPasswordVerification();
                    }
                });
        FragmentUtils.showDialog(getSupportFragmentManager(), dialog, "not_format_fragment");
    }
}
