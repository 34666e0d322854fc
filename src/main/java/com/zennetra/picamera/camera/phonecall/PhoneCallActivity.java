/*
 * Shows a full-screen incoming video call from a camera device, then runs the live stream and
 * intercom once the user answers. The device id comes from launch extras, a push "extraMap"
 * payload or a later push message body. Camera info is read from the app's device store, or else
 * fetched page by page from the bound-device list on a background thread. Until the call is
 * answered, the screen rings and polls the device's voice call status every 2000 ms through the
 * message handler. Answering starts the call session: intercom set-up, player listeners, device
 * property fetch, stream play and a one-second tick for bitrate and recording progress. The
 * started and resumed flags follow the lifecycle and gate every asynchronous callback; onStart and
 * onStop pair up the session and the device event listeners.
 */
package com.zennetra.picamera.camera.phonecall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.sdk.android.push.PushInitStatus;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.EnabledSetting;
import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.bean.ThingInfo;
import com.zennetra.picamera.bean.VoiceCallStatus;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireInfo;
import com.zennetra.picamera.callback.DataChangeListener;
import com.zennetra.picamera.callback.NetworkStateListener;
import com.zennetra.picamera.callback.RecordCallback;
import com.zennetra.picamera.callback.ResultListener;
import com.zennetra.picamera.camera.AliLivePlayerHelper;
import com.zennetra.picamera.camera.CameraInfoHolder;
import com.zennetra.picamera.camera.CameraManager2;
import com.zennetra.picamera.camera.IntercomHelper;
import com.zennetra.picamera.camera.PlayerCallback;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.device.ChangeRecord;
import com.zennetra.picamera.event.DeviceEventManager;
import com.zennetra.picamera.device.DeviceStatus;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.network.device.AccountBindingDeviceList;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.network.NetworkMonitor;
import com.zennetra.picamera.iotrequest.ThingInfoRequestInfo;
import com.zennetra.picamera.request.params.DeviceListRequest;
import com.zennetra.picamera.response.device.DeviceListResponse;
import com.zennetra.picamera.utils.CountDownTimer;
import com.zennetra.picamera.view.PlayerView;
import com.zennetra.picamera.view.ToastUtils;
import com.taobao.agoo.BaseNotifyClickActivity;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Hosts the call screen and serves as the handler callback for its own MessageHandler, so every
 * delayed message is handled in handleMessage on the handler's thread. It also listens for network
 * changes through the app's connection monitor, which is registered only between onStart and
 * onStop.
 */
public class PhoneCallActivity extends BaseNotifyClickActivity implements MessageHandler.HandlerCallback, NetworkStateListener {
    private static final String TAG = PhoneCallActivity.class.getSimpleName();

    /**
     * Sent with the delay that onTimedError receives; handleMessage restarts the player only if
     * the screen is started and the player reports it is in its restart state.
     */
    private static final int MSG_RESTART_PLAYER = 1;
    /**
     * Public so other code can start hangup polling; each handling reschedules it 2000 ms later
     * until CallEndCallback removes it, and it is skipped entirely when ignoreHangup is set.
     */
    public static final int MSG_HANGUP_STATUS = 2;
    /**
     * Poll loop for the ringing screen: each handling reschedules itself 2000 ms later and reads
     * the voice call status into CallerHangupCallback, until a button click or stopCallSession
     * removes it.
     */
    private static final int MSG_REQUEST_CALL_STATE = 3;
    /**
     * Posted 10 s after the caller hangs up while the screen still rings; the answer button
     * removes it so an answered call is not closed.
     */
    private static final int MSG_FINISH = 4;

    private PlayerView playerView = null;
    private CallController deviceController = null;
    private CallController callController = null;
    private AliLivePlayerHelper cameraPlayer = null;
    private IntercomHelper voiceCall = null;
    private IotDevice iotDevice = null;
    /**
     * Held only for getStreamType and setStreamType; nothing in this class reads it.
     */
    private int streamType = 0;
    private boolean orientationLocked = false;
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Its getEnabled value is passed straight to setMute, so true means the live audio starts
     * muted on prepare, resume and each refreshCallState.
     */
    private EnabledSetting config = null;

    private ConstraintLayout layoutPhoneCall;
    private ImageView hangupView;
    private ImageView answerView;
    private TextView answerTextView;
    private TextView cameraNameView;
    private TextView inviteHint;

    private CameraManager2 cameraManager = null;
    private CloudVipExpireInfo thingModel = null;

    private MessageHandler handler = new MessageHandler(this);
    /**
     * Only stored and returned through setMainActive and isMainActive; starts as true.
     */
    private boolean mainActive = true;

    private String iotId;

    /**
     * True once camera info exists for iotId, either from the device store in onCreate or after
     * requestCameraInfo succeeds; applyCameraInfo and startCallSession do nothing while it is
     * false, which keeps voiceCall non-null whenever a session starts.
     */
    private boolean initialized = false;
    /**
     * Read from the "extra_data_key" launch extra; when true, MSG_HANGUP_STATUS is dropped and its
     * polling never starts.
     */
    private boolean ignoreHangup = false;
    /**
     * The field value is always overwritten in onCreate from "extra_data_key_2", which defaults to
     * false, so a launch without that extra shows the ringing screen and refreshCallState will not
     * play until the answer button sets this.
     */
    private boolean answered = true;

    private MediaPlayer ringtonePlayer;
    private Vibrator vibrator;

    /**
     * Mirrors onStart/onStop; asynchronous callbacks check it through isStarted so results
     * arriving after onStop do not touch a stopped player.
     */
    private boolean started = false;
    /**
     * Mirrors onResume/onPause; first-frame, state, tick and property callbacks use it to skip UI
     * updates while the screen is not in front.
     */
    private boolean resumed = false;

    protected NetworkMonitor connectionMonitor = null;
    /**
     * Collects the voice call status reads, the camera info request and any disposable passed to
     * addDisposable; onDestroy disposes them all so late results are not delivered to a destroyed
     * screen.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Mutes first only when the stream is playing, then stops any recording before stopping the
     * stream; called from stopCallSession after the player listeners are detached.
     */
    private void stopPlayback() {
        if (cameraPlayer.isPlaying()) {
            cameraPlayer.setMute(true);
        }
        cameraPlayer.stopRecord();
        cameraPlayer.stop2();
    }

    /**
     * Releases the ringtone player and cancels vibration; each is checked for null because both
     * are only created when the screen rings. It runs on answer, when the call was already
     * answered at launch, and again in onDestroy.
     */
    private void releaseRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Applies the mute setting once the player has prepared, so a stream that becomes ready after
     * onResume still follows the setting.
     */
    private OnPreparedListener onPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            Logger.i(TAG, "onPrepared()");
            cameraPlayer.setMute(config.getEnabled());
        }
    };

    /**
     * On the first rendered frame, tells the controller to switch from loading to video, but only
     * while resumed, so a frame that arrives in the background does not update hidden views.
     */
    private OnRenderedFirstFrameListener onFirstFrameListener = new OnRenderedFirstFrameListener() {
        @Override
        public void onRenderedFirstFrame() {
            Logger.i(TAG, "onFirstPicShow");
            if (!isResumedState()) return;
            callController.showFirstFrame();

            cameraPlayer.getCameraInfo();
        }
    };

    /**
     * Player error handling shared by both error kinds: any running recording is stopped and the
     * controller's record callback told, then the cause is chosen in a fixed order. Lost network
     * wins, then an offline device, then device status 2 (showDeviceNotReady) and 3
     * (showDeviceBusy).
     */
    private PlayerCallback cameraEventListener = new PlayerCallback() {
        @Override
        public void onError4(PlayerException aliLiveError) {
            if (cameraPlayer.isStreamRecording()) {
                cameraPlayer.stopRecord();
                callController.getRecordCallback().onStop();
            }
            // Checked before device state because the cached online flag cannot be refreshed
            // without a network connection.
            if (!connectionMonitor.isConnected()) {
                callController.showNetworkError();
                return;
            }

            if (cameraPlayer.getCameraInfo().isDeviceOnline()) {
                int deviceStatus = cameraPlayer.getCameraInfo().getDeviceStatus();
                if (2 == deviceStatus) {
                    callController.showDeviceNotReady();
                } else if (3 == deviceStatus) {
                    callController.showDeviceBusy();
                } else {
                    // An online device with any other status gets a manual retry view; only
                    // onTimedError schedules an automatic restart.
                    callController.showRetry();
                }
            } else {
                callController.showDeviceOffline();
            }
        }

        // Same decision order as onError4, except the last case schedules a restart after
        // delayTimeMillSec and shows the reconnecting view instead of a retry view.
        @Override
        public void onTimedError(PlayerException aliLiveError, long delayTimeMillSec) {
            Logger.i(TAG, "CameraInfo isOnline: " + cameraPlayer.getCameraInfo().isDeviceOnline() + ", delayTimeMillSec: " + delayTimeMillSec);
            if (cameraPlayer.isStreamRecording()) {
                cameraPlayer.stopRecord();
                callController.getRecordCallback().onStop();
            }

            // Drops any restart already queued, so repeated timed errors leave at most one
            // MSG_RESTART_PLAYER pending, timed from the latest error.
            handler.removeMessages(MSG_RESTART_PLAYER);
            if (!connectionMonitor.isConnected()) {
                callController.showNetworkError();
                return;
            }

            if (cameraPlayer.getCameraInfo().isDeviceOnline()) {
                int deviceStatus = cameraPlayer.getCameraInfo().getDeviceStatus();
                if (2 == deviceStatus) {
                    callController.showDeviceNotReady();
                } else if (3 == deviceStatus) {
                    callController.showDeviceBusy();
                } else {
                    handler.sendEmptyMessageDelayed(MSG_RESTART_PLAYER, delayTimeMillSec);
                    callController.showReconnecting();
                }
            } else {
                callController.showDeviceOffline();
            }
        }

        // After the player reports recovery, re-reads the device's online status from the cloud
        // and then stops or restarts the stream to match it. Timeouts and failures leave the
        // player untouched.
        @Override
        public void onRecovered() {
            IoTRequestHelper request = new IoTRequestHelper<>();
            ThingInfoRequestInfo requestInfo = new ThingInfoRequestInfo();
            requestInfo.setIotId(cameraPlayer.getCameraInfo().getDeviceIotId());
            request.setRequestInfo(requestInfo)
                    .send(new ResponseCallback<ThingInfoRequestInfo, ThingInfo>() {
                        @Override
                        public boolean isPostToMainThread() {
                            // Asks for onSuccess3 on the main thread, so the player and views
                            // below are used on the UI thread.
                            return true;
                        }

                        @Override
                        public Class<ThingInfo> getDataType() {
                            return ThingInfo.class;
                        }

                        @Override
                        public void onTimeout(ApiRequest<ThingInfoRequestInfo> apiRequest) {

                        }

                        @Override
                        public void onFailure2(ApiRequest<ThingInfoRequestInfo> apiRequest, Exception exception) {

                        }

                        @Override
                        public void onSuccess3(ApiRequest<ThingInfoRequestInfo> apiRequest, IoTResponse2<ThingInfo> response) {
                            // The reply can arrive after onStop has already stopped the session;
                            // it is then ignored instead of restarting the stream.
                            if (!isStarted()) {
                                return;
                            }

                            // Only code 200 updates the cached status; any other code leaves
                            // status and view unchanged.
                            if (response.getCode() == 200) {
                                ThingInfo resultClass = response.getData();
                                cameraPlayer.getCameraInfo().getAliDeviceInfo().setStatus(resultClass.getStatus());
                                Logger.i(TAG, "updateThingInfo status: " + resultClass.getStatus());

                                // 设备离线直接停止播放以及录像
                                if (!cameraPlayer.getCameraInfo().isDeviceOnline()) {
                                    cameraPlayer.stop2();
                                    cameraPlayer.stopRecord();
                                } else {
                                    // A stream that is already playing is left alone; restart is
                                    // reserved for a stopped player whose device came back online.
                                    if (cameraPlayer.isPlaying()) {
                                        return;
                                    }
                                    cameraPlayer.restart();
                                }
                                callController.refreshCallView();
                            }
                        }
                    });
        }
    };

    /**
     * When the player reaches the ready state and reports ready, shows the video view; a second
     * path to showFirstFrame besides the first-frame listener, also ignored while not resumed.
     */
    private OnPlayerStateChangedListener playerStateListener = new OnPlayerStateChangedListener() {
        @Override
        public void onPlayerStateChange(int aliLivePlayerState) {
            if (!isResumedState()) return;
            if (aliLivePlayerState == LVPlayerState.STATE_READY.getValue()) {
                boolean isDeviceOnline = cameraPlayer.isPlayerReady();
                if (isDeviceOnline) {
                    callController.showFirstFrame();
                }
            }
        }
    };

    /**
     * Forwards touches to the player view's own touch handling; the boolean returned tells Android
     * whether the event was consumed.
     */
    protected View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return playerView.onTouchEvent(event);
        }
    };

    /**
     * Ticks every 1000 ms for as long as startCallSession's Long.MAX_VALUE run allows, which in
     * practice means until stopCallSession stops it. Each tick while resumed pushes the current
     * bitrate to the controller and, if recording, the recording progress.
     */
    private CountDownTimer tickTimer = new CountDownTimer(1000, TimeUnit.MILLISECONDS, new CountDownTimer.CountDownCallback() {
        @Override
        public void onTick(CountDownTimer timer, long millisUntilFinished) {
            if (!isResumedState()) return;

            Logger.i(TAG, "StreamConnectType: " + cameraPlayer.getStreamConnectType());
            int bitrate = cameraPlayer.getBitRate();

            callController.updateBitRate(bitrate);

            // Progress is reported only while both recording and playing, so a paused stream does
            // not advance the displayed recording time.
            if (cameraPlayer.isStreamRecording() && cameraPlayer.isPlaying()) {
                cameraPlayer.deprecatedNoOp();

                RecordCallback recordCallback = callController.getRecordCallback();
                long stream = cameraPlayer.getStreamRecordingDuration();
                // A duration of -1 marks an unreadable recording; the controller is told the
                // recording stopped before the player stops recording, so the UI and player end up
                // in the same state.
                if (-1 != stream) {
                    recordCallback.onProgress(stream, cameraPlayer.getStreamRecordingDurationText());
                } else {
                    Log.i(TAG, "updateRecordingDuration failed. player.getStreamRecordingDuration is invalid. stopRecord()");
                    recordCallback.onStop();
                    cameraPlayer.stopRecord();
                }
            }
        }

        @Override
        public void onFinish(CountDownTimer timer) {

        }
    });

    /**
     * Receives device status change events for iotId, registered in onStart and moved to a new id
     * in onMessage. Offline stops playback and recording and shows the offline view; while playing
     * nothing changes; otherwise the stream is set up again and played.
     */
    private ResultListener deviceStatusListener = new ResultListener() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onResult(@NonNull String iotId, @NonNull DeviceStatus statusChangeInfo) {
            Logger.i(TAG, "iotId: " + iotId + ", statusChangeInfo: {"
                    + JsonUtil.toJson(statusChangeInfo) + "}");
            // cameraPlayer is set to null in onDestroy, so a late event must check it as well as
            // the started flag.
            if (!isStarted() || cameraPlayer == null) {
                return;
            }

            // 设备离线直接停止播放以及录像
            if (!cameraPlayer.getCameraInfo().isDeviceOnline()) {
                cameraPlayer.stop2();
                cameraPlayer.stopRecord();
                callController.showDeviceOffline();
                return;
            }

            // 当前正在播放
            if (cameraPlayer.isPlaying()) {
                return;
            }

            // Same set-up order as startCallSession: device properties are requested before
            // refreshCallState decides whether to play.
            resetStream();
            ensureDeviceProperty();
            refreshCallState();
        }
    };

    /// 影响实时画面清晰度
    private DataChangeListener<IntValue> streamQualityListener = new DataChangeListener<IntValue>() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String propertyKey,
                                   @NonNull ChangeRecord changeRecord,
                                   @Nullable IntValue oldValue, @NonNull IntValue newValue) {
            Logger.i(TAG, "iotId: " + iotId + ", changeInfo: {"
                    + changeRecord.toString() + "}, oldProperty: {"
                    + JsonUtil.toJson(oldValue) + "}, newProperty: {"
                    + JsonUtil.toJson(newValue) + "}");
            if (!isStarted()) {
                return;
            }

            // Any change of the "StreamVideoQuality" property just makes the controller re-read
            // device state; the values themselves are only logged.
            callController.refreshDeviceState();
        }
    };

    private DataChangeListener<IntValue> devicePropertyListener = new DataChangeListener<IntValue>() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String propertyKey,
                                   @NonNull ChangeRecord changeRecord,
                                   @Nullable IntValue oldValue, @NonNull IntValue newValue) {
            Logger.i(TAG, "iotId: " + iotId + ", changeInfo: {"
                    + changeRecord.toString() + "}, oldProperty: {"
                    + JsonUtil.toJson(oldValue) + "}, newProperty: {"
                    + JsonUtil.toJson(newValue) + "}");
            isStarted();
        }
    };

    /**
     * Reacts to the "DeviceStatus" property. Value 1 shows the changed-device view and, when not
     * already playing, sets up and plays the stream again; 2 shows not ready; 3 shows busy; any
     * other value is ignored.
     */
    private DataChangeListener<IntValue> deviceStatusPropertyListener = new DataChangeListener<IntValue>() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String propertyKey,
                                   @NonNull ChangeRecord changeRecord,
                                   @Nullable IntValue oldValue, @NonNull IntValue newValue) {
            if (!isStarted()) {
                return;
            }

            switch (newValue.getValue()) {
                case 1:
                    // A repeated 1 after 1 is ignored, so only a transition into status 1 restarts
                    // anything; a null old value, as on the first report, counts as a transition.
                    if (oldValue != null && 1 == oldValue.getValue()) {
                        return;
                    }

                    callController.showDeviceChanged();
                    if (!cameraPlayer.isPlaying()) {
                        resetStream();
                        ensureDeviceProperty();
                        refreshCallState();
                    }
                    break;

                case 2:
                    callController.showDeviceNotReady();
                    break;

                case 3:
                    callController.showDeviceBusy();
                    break;
            }
        }
    };


    private DataChangeListener<GenericValue<VoiceCallStatus>> voiceCallStatusListener = new DataChangeListener<GenericValue<VoiceCallStatus>>() {
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String propertyKey, @NonNull ChangeRecord changeRecord, @Nullable GenericValue<VoiceCallStatus> oldValue, @NonNull GenericValue<VoiceCallStatus> newValue) {
            if (!isStarted()) {
                return;
            }

            if (newValue.getValue() != null) {
                Logger.d(TAG, "VoiceCallStatus" + newValue.getValue());
                if (newValue.getValue().getStatus() == 2) {
                    if (voiceCall != null && voiceCall.isTalking()) {
                        voiceCall.startPhoneCall();
                    }
                }
            }
        }
    };

    /**
     * Receives the voice call status read by subscribeVoiceCallStatus on the main thread; the two
     * implementations decide whether the ringing screen or the ongoing call should end.
     */
    public interface CallStatusCallback {
        void onCallStatus(VoiceCallStatus voiceCallStatus);
    }

    private Disposable pendingSubscription = null;

    /**
     * Pulls the device id out of a push message body shaped like {"ext":{"iotId":"abc"}}, which
     * yields "abc". Null or empty input, a root that is not an object, a missing or non-object
     * "ext", a missing or non-primitive "iotId", and malformed JSON all return null after logging.
     */
    private String parseIotId(String json) {
        if (TextUtils.isEmpty(json)) {
            Logger.e(TAG, "parseIotId parse failed. json is empty or null");
            return null;
        }

        try {
            JsonElement element = new JsonParser().parse(json);
            if (!element.isJsonObject()) {
                Logger.e(TAG, "parseIotId parse failed. rootElement is not JsonObject. json --> " + json);
                return null;
            }

            JsonElement extElement = element.getAsJsonObject().get("ext");
            if (extElement == null || !extElement.isJsonObject()) {
                Logger.e(TAG, "parseIotId parse failed. rootElement is not JsonObject. json --> " + json);
                return null;
            }

            JsonElement iotIdElement = extElement.getAsJsonObject().get("iotId");
            if (iotIdElement == null || !iotIdElement.isJsonPrimitive()) {
                Logger.e(TAG, "parseIotId parse failed. rootElement is not isJsonPrimitive. json --> " + json);
                return null;
            }

            return iotIdElement.getAsString();
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, "parseIotId parse failed. JsonSyntaxException message: " + e.getMessage() + ", json --> " + json);
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Starts the call screen for a device; the two flags travel as "extra_data_key" and
     * "extra_data_key_2" and are read back in parseIotIdFromIntent. FLAG_ACTIVITY_NEW_TASK lets a
     * context that is not an Activity, such as a service or application context, start it.
     */
    public static void launch(Context context, String iotId, boolean ignoreHangup, boolean answer) {
        Intent intent = new Intent(context, PhoneCallActivity.class);
        intent.putExtra("extra_iot_id", iotId);
        intent.putExtra("extra_data_key", ignoreHangup);
        intent.putExtra("extra_data_key_2", answer);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds the per-device helpers once camera info is known: a fresh intercom, the device
     * properties object shared with cameraManager, and the controller's onCreate. It is called
     * from onCreate with the store result and again after each successful requestCameraInfo.
     */
    private void applyCameraInfo(CameraInfo cameraInfo) {
        Logger.d(TAG, "cameraInfo:" + cameraInfo);
        // Before initialized is set there is no camera info to build the intercom from;
        // requestCameraInfo sets the flag and calls this method again.
        if (!initialized) {
            return;
        }
        if (cameraInfo == null) {
            return;
        }

        // Only a started screen holds a live helper; onStop has already released it otherwise.
        if (this.voiceCall != null && isStarted()) {
            this.voiceCall.stop();
            this.voiceCall.release();
        }
        // The intercom is always replaced, so voiceCall and iotDevice always belong to the most
        // recently applied camera.
        this.voiceCall = new IntercomHelper(cameraInfo);
        DeviceProperties deviceProperties = new DeviceProperties("123456", cameraInfo.getDeviceIotId());
        this.iotDevice = deviceProperties;
        cameraManager.setDevice(deviceProperties);
        cameraManager.setCameraInfo(cameraInfo);
        callController.onCreate(null);

        // The name is taken from the player's camera info, not the argument; when the activity was
        // created from the device store the player was built with that same info.
        if (cameraPlayer.getCameraInfo() != null) {
            cameraNameView.setText(cameraPlayer.getCameraInfo().getDisplayName());
        }
    }

    /**
     * Reads the device's current voice call status on an io thread and hands it to the callback on
     * the main thread. The subscription is added to disposables, so onDestroy cancels a read still
     * in flight.
     */
    private void subscribeVoiceCallStatus(final CallStatusCallback callback) {
        Disposable disposable = pendingSubscription = Single.create(new SingleOnSubscribe<VoiceCallStatus>() {
            @Override
            public void subscribe(SingleEmitter<VoiceCallStatus> emitter) throws Exception {
                VoiceCallStatus voiceCallStatus = null;
                if (iotDevice != null) {
                    BasePropertyValue basePropertyValue = iotDevice.getPropertyValue();
                    if (basePropertyValue instanceof CameraProperties) {
                        CameraProperties cameraPropertyValue = (CameraProperties) basePropertyValue;
                        Logger.d(TAG, "VoiceCallStatus" + cameraPropertyValue.getVoiceCallStatus());
                        if (cameraPropertyValue.getVoiceCallStatus() != null) {
                            voiceCallStatus = cameraPropertyValue.getVoiceCallStatus().getValue();
                        }
                    }
                }
                // With no device, no camera properties or no status value, a status of -1 is
                // delivered; neither callback acts on -1, so the poll just waits for the next
                // round.
                if (voiceCallStatus == null) {
                    Logger.e(TAG, "use default voiceCallStatus");
                    voiceCallStatus = new VoiceCallStatus();
                    voiceCallStatus.setStatus(-1);
                }
                emitter.onSuccess(voiceCallStatus);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VoiceCallStatus>() {

                    @Override
                    public void accept(VoiceCallStatus voiceCallStatus) throws Exception {
                        callback.onCallStatus(voiceCallStatus);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Blocking search of the account's bound devices for iotId, 30 per page; it must run off the
     * main thread, as requestCameraInfo does. Returns the first device whose id matches, or null
     * when the list runs out or a page request fails.
     */
    public static DeviceInfo2 findAliDeviceInfo(String iotId) {
        int pageSize = 30;
        int pageNo = 1;
        // Starting at Integer.MAX_VALUE makes the loop fetch the first page before the real total
        // is known.
        int total = Integer.MAX_VALUE;

        // Continues while the offset of the next page is below the total; with a total of 45,
        // pages 1 and 2 are fetched (offsets 0 and 30) and page 3 is not, since 60 is not below
        // 45.
        while (pageSize * (pageNo - 1) < total) {
            DeviceListRequest request = new DeviceListRequest();
            request.setPageNo(pageNo);
            request.setPageSize(pageSize);

            DeviceListResponse responseBody = AccountBindingDeviceList.fetchAccountBindingDevice(request);
            if (responseBody == null) {
                Log.w(TAG, "List<Device> requestDeviceList(isSubDevice): request failed.");
                break;
            }

            if (responseBody.getDevices() != null) {
                for (DeviceInfo2 deviceInfo : responseBody.getDevices()) {
                    Log.w(TAG, "AliDeviceInfo:" + deviceInfo.getDeviceName() + " , iotId:" + deviceInfo.getIotId());
                    if (TextUtils.equals(iotId, deviceInfo.getIotId())) {
                        return deviceInfo;
                    }
                }
            }
            // The total is taken from every response, so the loop ends even when no device
            // matches; a total of 0 stops after the first page.
            total = responseBody.getTotal();
            pageNo += 1;
        }

        return null;
    }

    /**
     * Resolves the device id and the two call flags from the launch intent. The explicit
     * "extra_iot_id" extra wins; otherwise the push payload under "extraMap" is parsed with Gson
     * into PhoneCallInfo. With neither present the result is null or empty, and onCreate then
     * skips the camera info request.
     */
    private String parseIotIdFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger.d(TAG, "getIntent():" + bundle);
        String iotId = intent.getStringExtra("extra_iot_id");
        if (TextUtils.isEmpty(iotId) && bundle != null) {
            String json = (String) bundle.get("extraMap");
            for (String key : bundle.keySet()) {
                Log.i("Bundle Content", "Key=" + key + ", content=" + bundle.get(key));
            }
            Logger.d(TAG, "extraMap:" + json);
            PhoneCallInfo info = new Gson().fromJson(json, PhoneCallInfo.class);
            if (info != null) {
                iotId = info.getIotId();
            }
        }
        // These assignments also overwrite the field defaults, so a push-started screen without
        // these extras rings and does not ignore hangup.
        ignoreHangup = intent.getBooleanExtra("extra_data_key", false);
        answered = intent.getBooleanExtra("extra_data_key_2", false);

        Logger.d(TAG, "iotId:" + iotId + ", answer:" + answered);
        return iotId;
    }

    /**
     * Fetches camera info for the current iotId on an io thread, stores it in the player, then on
     * the main thread finishes the initialisation that onCreate could not do. Any failure, a
     * missing device or an error, shows a toast and closes the screen.
     */
    private void requestCameraInfo() {
        disposables.add(Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                CameraInfo cameraInfo = null;
                boolean result = false;
                // Reads the iotId field when the work runs, so a call from onMessage uses the id
                // it has just assigned.
                DeviceInfo2 aliDeviceInfo = findAliDeviceInfo(iotId);
                if (aliDeviceInfo != null) {
                    cameraInfo = new CameraInfo(aliDeviceInfo);
                    cameraPlayer.setCameraInfo(cameraInfo);
                    result = true;
                }
                emitter.onSuccess(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean results) throws Exception {
                // initialized must be set before applyCameraInfo, which returns at once while it
                // is false.
                if (results) {
                    deviceController.prepare();
                    initialized = true;
                    applyCameraInfo(cameraPlayer.getCameraInfo());
                    // onStart's startCallSession returned early while camera info was missing, so
                    // a screen that is already started starts the session here instead.
                    if (isStarted()) {
                        startCallSession();
                    }
                    // Mirrors onResume, which skipped the controller while camera info was
                    // missing; not called for a call that is still ringing.
                    if (initialized && answered) {
                        callController.onResume();
                    }
                    if (cameraPlayer.getCameraInfo() != null) {
                        cameraNameView.setText(cameraPlayer.getCameraInfo().getDisplayName());
                    }
                } else {
                    ToastUtils.show("request camera info failed!");
                    finish();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtils.show("request camera info failed!" + throwable.getMessage());
                finish();
            }
        }));
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    /**
     * Asks the device to switch resolution to the item's id; whatever the panel reply, the device
     * properties are fetched again so the controller can show the current setting. Does nothing
     * until applyCameraInfo has created iotDevice.
     */
    public void changeResolution(final NamedItem item) {
        Logger.i(TAG, "resolution id: " + item.getId());
        if (iotDevice == null) {
            Logger.d(TAG, "changeResolution, iot device is null");
            return;
        }
        iotDevice.setResolution(item.getId(), new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return false;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                ensureDeviceProperty();
            }
        });
    }

    /**
     * Loads the device's property values once and caches them in the camera info with the time
     * they were read. Whenever a cached state exists no request is made, so callers can run it on
     * every start or recovery.
     */
    private void ensureDeviceProperty() {
        if (cameraPlayer.getCameraInfo().getDeviceState() != null) {
            Logger.i(TAG, "device property not null.");
            return;
        }
        Single<Boolean> single = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                boolean result = false;
                if (iotDevice != null) {
                    BasePropertyValue basePropertyValue = iotDevice.getPropertyValue();
                    if (basePropertyValue != null) {
                        // The current wall-clock time in milliseconds marks when these property
                        // values were read.
                        basePropertyValue.setUpdateTime(Calendar.getInstance().getTimeInMillis());
                        if (cameraPlayer.getCameraInfo() != null) {
                            cameraPlayer.getCameraInfo().setDeviceState(basePropertyValue);
                        }
                        result = true;
                    } else {
                        Log.w(TAG, "request Device property failed.");
                    }
                } else {
                    Log.e(TAG, "create PanelDevice failed. productKey: , iotId: " + iotId);
                }
                emitter.onSuccess(result);
            }
        });
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean properties) throws Exception {
                Logger.d(TAG, "ensureDevicePropertyValue:" + properties);
                // The controller is only refreshed while resumed; the fetched state stays cached
                // in the camera info either way.
                if (!isResumedState()) {
                    return;
                }
                if (properties && callController != null) {
                    callController.refreshDeviceState();
                }
            }
        });
    }

    private void resetStream() {
    }

    /**
     * Starts the live call: the intercom is bound to the player, the camera manager and controller
     * start, then properties are requested and listeners attached before refreshCallState may
     * start playback. Called from onStart, after a late requestCameraInfo and from the answer
     * button, and returns at once until camera info exists.
     */
    private void startCallSession() {
        if (!initialized) return;

        // voiceCall is non-null here because initialized is only set together with a call to
        // applyCameraInfo, which creates it.
        voiceCall.init(cameraPlayer);

        cameraManager.start();
        callController.onStart();
        playerView.reset();
        resetStream();
        ensureDeviceProperty();
        // Listeners go on before refreshCallState calls play, so the prepared, first-frame and
        // error events of this session reach their handlers.
        registerPlayerListeners();
        refreshCallState();

        // Long.MAX_VALUE keeps the one-second tick running for the whole session; stopCallSession
        // stops it.
        tickTimer.start(Long.MAX_VALUE);
    }

    private void registerPlayerListeners() {
        cameraPlayer.setRenderedFirstFrameListener(onFirstFrameListener);
        cameraPlayer.setPreparedListener(onPreparedListener);
        cameraPlayer.setPlayerCallback(cameraEventListener);
        cameraPlayer.setPlayerStateListener(playerStateListener);
    }

    private void clearPlayerListeners() {
        cameraPlayer.setRenderedFirstFrameListener(null);
        cameraPlayer.setPreparedListener(null);
        cameraPlayer.setPlayerCallback(null);
        cameraPlayer.setPlayerStateListener(null);
    }

    /**
     * Ends the session started by startCallSession, roughly in reverse order; onStop calls it on
     * every stop, even when startCallSession returned early.
     */
    private void stopCallSession() {
        tickTimer.stop();
        clearPlayerListeners();
        stopPlayback();

        callController.onStop();
        if (voiceCall != null) {
            voiceCall.stop();
            voiceCall.release();
        }
        cameraManager.stop();
        // Clearing every message also stops the status polls and any pending restart or finish, so
        // nothing fires while the screen is stopped.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Decides what the call view shows and whether to play: no network shows the error view, a
     * buffering player only refreshes the view, and an unanswered call stops before play.
     */
    private void refreshCallState() {
        Logger.i(TAG, "surface is available: " + playerView.isAvailable());
        if (!connectionMonitor.isConnected()) {
            callController.showNetworkError();
            return;
        }
        // The mute setting is applied on every refresh, before play, so a stream started here
        // follows it from its first sound.
        cameraPlayer.setMute(config.getEnabled());
        if (cameraPlayer.isBuffering()) {
            callController.refreshCallView();
            return;
        }
        Logger.d(TAG, "is user answer:" + answered);
        // While ringing, the stream is not played; the answer button sets answered and runs
        // startCallSession, which returns here to play.
        if (!answered) {
            return;
        }
        cameraPlayer.play();
        callController.refreshCallView();
    }

    public synchronized void setThingModel(CloudVipExpireInfo model) {
        this.thingModel = model;
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            this.disposables.add(disposable);
        }
    }

    public void setMainActive(boolean active) {
        this.mainActive = active;
    }

    public synchronized CloudVipExpireInfo getThingModel() {
        return thingModel;
    }

    public MessageHandler getHandler() {
        return handler;
    }

    public IotDevice getIotDevice() {
        return iotDevice;
    }

    /**
     * Returns a snapshot of the current player frame.
     */
    public Bitmap captureFrame() {
        return cameraPlayer.takeSnapshot();
    }

    public EnabledSetting getConfig() {
        return config;
    }

    public final PlayerView getPlayerView() {
        return playerView;
    }

    public final View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public void onNetworkStateChange(int networkType, boolean isConnected) {
        Logger.i(TAG, "isConnected: " + isConnected + ", player.isPlaying: " + cameraPlayer.isPlaying());
    }

    @Override
    public void onNoConnectivity() {

    }

    /**
     * Runs the handler messages posted by this screen: restart the player, finish, or one round of
     * either status poll. Each poll round schedules the next one before reading the status, so
     * polling continues until it is removed.
     */
    @Override
    public void handleMessage(Message message) {
        Logger.d(TAG, "handleMessage:" + message);
        int what = message.what;
        if (MSG_RESTART_PLAYER == what) {
            Logger.i(TAG, "MSG_RESTART_PLAYER");
            if (!isStarted()) return;
            // A restart is only done if the player still reports the restart state at the time the
            // delay ends.
            if (!cameraPlayer.isOnRestartState()) return;
            cameraPlayer.restart();
        } else if (MSG_FINISH == what) {
            finish();
        } else if (MSG_REQUEST_CALL_STATE == what) {
            handler.removeMessages(MSG_REQUEST_CALL_STATE);
            handler.sendEmptyMessageDelayed(MSG_REQUEST_CALL_STATE, 2000);
            subscribeVoiceCallStatus(new CallerHangupCallback());
        } else if (MSG_HANGUP_STATUS == what) {
            // With ignoreHangup set the message is dropped, so no polling round is scheduled at
            // all.
            if (ignoreHangup) {
                Logger.d(TAG, "ignore hangup status");
                return;
            }
            handler.removeMessages(MSG_HANGUP_STATUS);
            handler.sendEmptyMessageDelayed(MSG_HANGUP_STATUS, 2000);
            subscribeVoiceCallStatus(new CallEndCallback());
        }
    }

    public CameraInfoHolder getCameraManager() {
        return cameraManager;
    }

    public IntercomHelper getVoiceCall() {
        return voiceCall;
    }

    /**
     * Binds the layout views and sets up either the ringing screen or the already-answered call.
     * It must run after cameraPlayer and the controllers exist, since it hands the player its
     * texture view and calls the controllers directly.
     */
    protected void initViews() {
        playerView = (PlayerView) findViewById(R.id.view_player);

        cameraPlayer.setTextureView(playerView.getTextureView());

        layoutPhoneCall = (ConstraintLayout) findViewById(R.id.layout_phone_call);
        hangupView = (ImageView) findViewById(R.id.view_hangup);
        answerView = (ImageView) findViewById(R.id.view_answer);
        answerTextView = (TextView) findViewById(R.id.view_text_answer);
        cameraNameView = (TextView) findViewById(R.id.view_camera_name);
        inviteHint = (TextView) findViewById(R.id.view_invite_hint);

        deviceController.prepare();
        callController.refreshCallView();
        // An unanswered call shows the ringing layout with ringtone and vibration, starts the
        // status poll 2000 ms later, and wires the hangup and answer buttons; otherwise the
        // ringing layout is hidden at once.
        if (!answered) {
            layoutPhoneCall.setVisibility(View.VISIBLE);
            startRinging();
            handler.sendEmptyMessageDelayed(MSG_REQUEST_CALL_STATE, 2000);
            Logger.d(TAG, "handler.sendEmptyMessageDelayed(MSG_REQUEST_CALL_STATE, 2000) 111;");
            hangupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hangup reads the cached voice call status; only a status of 0 also tells the
                    // device to stop talking before the screen closes.
                    if (cameraPlayer.getCameraInfo() != null && cameraPlayer.getCameraInfo().getDeviceState() != null) {
                        BasePropertyValue basePropertyValue = cameraPlayer.getCameraInfo().getDeviceState();
                        if (basePropertyValue instanceof CameraProperties) {
                            CameraProperties cameraPropertyValue = (CameraProperties) basePropertyValue;
                            Logger.d(TAG, "VoiceCallStatus" + cameraPropertyValue.getVoiceCallStatus());
                            if (cameraPropertyValue.getVoiceCallStatus() != null) {
                                if (cameraPropertyValue.getVoiceCallStatus().getValue().getStatus() == 0) {
                                    if (voiceCall != null) {
                                        voiceCall.stopDeviceTalk();
                                    }
                                }
                            }
                        }
                    }
                    handler.removeMessages(MSG_REQUEST_CALL_STATE);
                    finish();
                }
            });
            // Answer stops the poll and any pending close, then starts the session when a device
            // id is known; if camera info is still loading, startCallSession returns early and the
            // later requestCameraInfo result starts it.
            answerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeMessages(MSG_REQUEST_CALL_STATE);
                    handler.removeMessages(MSG_FINISH);
                    answered = true;
                    if (!TextUtils.isEmpty(iotId)) {
                        startCallSession();
                        if (initialized && answered) {
                            callController.onResume();
                        }
                    }
                    layoutPhoneCall.setVisibility(View.GONE);
                    releaseRingtone();
                }
            });
        } else {
            layoutPhoneCall.setVisibility(View.GONE);
            releaseRingtone();
        }
    }

    /**
     * Connected while the intercom is in its phone call. voiceCall must be non-null when this is called.
     */
    public boolean isCallConnected() {
        return voiceCall.getState() == IntercomHelper.STATE_PHONE_CALL;
    }

    public boolean isResumedState() {
        return resumed;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isMainActive() {
        return mainActive;
    }


    /**
     * Handles each poll round of the ringing screen: status 1 closes the screen; status 2 switches
     * the texts to the caller-hung-up state and closes the screen 10 s later unless the user
     * answers; other statuses wait for the next round.
     */
    public class CallerHangupCallback implements CallStatusCallback {

        @Override
        public void onCallStatus(VoiceCallStatus voiceCallStatus) {
            if (voiceCallStatus == null) return;
            if (voiceCallStatus.getStatus() == 1) {
                finish();
            } else if (voiceCallStatus.getStatus() == 2) {
                answerTextView.setText(R.string.replay);
                inviteHint.setText(R.string.caller_hangup);
                handler.sendEmptyMessageDelayed(MSG_FINISH, 10 * 1000);
            }
        }
    }

    /**
     * Handles each hangup poll round: on status 2, an intercom that is still talking stops its
     * phone call and further hangup polling is removed; other statuses let the poll continue.
     */
    public class CallEndCallback implements CallStatusCallback {
        @Override
        public void onCallStatus(VoiceCallStatus voiceCallStatus) {
            if (voiceCallStatus == null) return;
            if (voiceCallStatus.getStatus() == 2) {
                if (voiceCall != null) {
                    if (voiceCall.isTalking()) {
                        voiceCall.stopPhoneCall();
                        handler.removeMessages(MSG_HANGUP_STATUS);
                    }
                }
            }
        }
    }

    /**
     * Sets up the screen in a fixed order: connection monitor, device id and flags, camera info
     * lookup, player and controllers, layout, then the intercom. The player is created with the
     * store result, which is null when the info still has to be requested.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connectionMonitor = App.getInstance().getStorage();
        iotId = parseIotIdFromIntent(getIntent());
        // A store hit marks the screen initialized at once; a miss with a known id starts the
        // background request, and a missing id leaves the screen uninitialized.
        CameraInfo deviceInfo = App.getInstance().getDeviceStore().findCameraInfo(iotId);
        if (deviceInfo != null) {
            initialized = true;
        } else if (!TextUtils.isEmpty(iotId)) {
            requestCameraInfo();
        }

        Logger.i(TAG, "onCreate isPushInit = " + PushInitStatus.getInstance().isInitPush);

        config = App.getInstance().getDataManager();
        // The player has to exist before initViews, which attaches the player view's texture to
        // it, and before the controller, which takes it in its constructor.
        cameraPlayer = new AliLivePlayerHelper(deviceInfo);
        deviceController = new CallController(this, cameraPlayer);
        deviceController.init();
        this.callController = deviceController;
        cameraManager = new CameraManager2();

        setContentView(R.layout.activity_phone_call);
        initViews();

        // Runs after initViews so cameraNameView exists; with no cached info it returns early and
        // requestCameraInfo calls it later.
        applyCameraInfo(deviceInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        callController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores the current device id under the same key that launch uses for it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        outState.putString("extra_iot_id", cameraPlayer.getCameraInfo().getDeviceIotId());
    }

    /**
     * Records the requested orientation only on the first lock, so repeated locks keep the
     * earliest value for unlockOrientation.
     */
    public void lockOrientation() {
        if (!orientationLocked) {
            orientationLocked = true;
            savedOrientation = getRequestedOrientation();
        }
    }

    /**
     * Restores the orientation saved by lockOrientation and clears the lock; does nothing if not
     * locked.
     */
    public void unlockOrientation() {
        if (orientationLocked) {
            orientationLocked = false;
            setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * Mutes the stream while the screen is not in front; onResume restores the configured mute
     * state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        Logger.i(TAG, "onPause");
        callController.onPause();

        cameraPlayer.setMute(true);
    }

    /**
     * Releases ringtone, vibration and player, then disposes pending background work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");

        releaseRingtone();
        // Setting the player to null afterwards lets late callbacks such as deviceStatusListener
        // see that it is gone.
        if (cameraPlayer != null) {
            callController.onDestroy();
            cameraPlayer.release2();
            cameraPlayer = null;
        }
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Undoes onStart: the started flag is cleared first so callbacks arriving during teardown
     * return early, then the network listener, keep-screen-on flag, session and device event
     * listeners are removed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.i(TAG, "onStop");
        this.started = false;
        this.connectionMonitor.removeListener(this);
        this.connectionMonitor.unregister();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopCallSession();
        DeviceEventManager.getInstance().unregisterListener(iotId, deviceStatusListener);
        DeviceEventManager.getInstance().unregisterListener(iotId, "StreamVideoQuality", streamQualityListener);
        DeviceEventManager.getInstance().unregisterListener(iotId, "DeviceStatus", deviceStatusPropertyListener);
    }

    /**
     * Applies the configured mute state and resumes the controller, but only once camera info
     * exists and the call has been answered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        Logger.i(TAG, "onResume");
        cameraPlayer.setMute(config.getEnabled());
        if (initialized && answered) {
            callController.onResume();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i(TAG, "onNewIntent");
    }

    /**
     * Handles a push message delivered to this screen, on the UI thread. A body without a readable
     * device id closes the screen; otherwise the screen switches to that device and requests its
     * camera info again.
     */
    @Override
    public void onMessage(Intent intent) {
        Logger.i(TAG, "onMessage:" + intent);
        runOnUiThread(() -> {
            if (intent == null) return;
            String json = intent.getStringExtra("body");
            Logger.i(TAG, "onMessage: " + json);

            if (TextUtils.isEmpty(json)) {
                return;
            }

            String iotId = parseIotId(json);
            // An empty body is ignored, but a body that cannot be parsed into an id ends the call
            // screen.
            if (TextUtils.isEmpty(iotId)) {
                finish();
                return;
            }

            // Event listeners exist only between onStart and onStop, so they are moved from the
            // old id to the new one only when started; the old id is unregistered before the field
            // is overwritten.
            if (isStarted()) {
                DeviceEventManager.getInstance().unregisterListener(this.iotId, deviceStatusListener);
                DeviceEventManager.getInstance().unregisterListener(this.iotId, "StreamVideoQuality", streamQualityListener);
                DeviceEventManager.getInstance().unregisterListener(this.iotId, "DeviceStatus", deviceStatusPropertyListener);
                DeviceEventManager.getInstance().registerListener(iotId, deviceStatusListener);
                DeviceEventManager.getInstance().registerListener(iotId, "StreamVideoQuality", streamQualityListener);
                DeviceEventManager.getInstance().registerListener(iotId, "DeviceStatus", deviceStatusPropertyListener);
            }
            this.iotId = iotId;
            requestCameraInfo();
        });
    }

    /**
     * Registers the network listener, keeps the screen on, starts the session and subscribes to
     * device events for iotId; onStop undoes each step.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.i(TAG, "onStart()");
        this.started = true;
        connectionMonitor.register();
        connectionMonitor.addListener(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The session start does nothing until camera info exists; requestCameraInfo starts it
        // later when this screen is already started.
        startCallSession();
        // 注册设备事件
        DeviceEventManager.getInstance().registerListener(iotId, deviceStatusListener);
        DeviceEventManager.getInstance().registerListener(iotId, "StreamVideoQuality", streamQualityListener);
        DeviceEventManager.getInstance().registerListener(iotId, "DeviceStatus", deviceStatusPropertyListener);
    }

    /**
     * Loops the ringtone and starts a repeating vibration until releaseRingtone runs; the waveform
     * API is used from Android O on, the older pattern call below it.
     */
    private void startRinging() {
        ringtonePlayer = MediaPlayer.create(this, R.raw.video_call);
        ringtonePlayer.start();
        ringtonePlayer.setLooping(true);
        ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.d(TAG, "play ringing onCompletion:");
            }
        });
        ringtonePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.d(TAG, "play ringing error:" + what + ", extra:" + extra);
                return false;
            }
        });
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Timings alternate off and on: 0 ms delay, 1000 ms vibrate, 2000 ms pause. Repeat index 0
        // keeps the vibration going until releaseRingtone cancels it.
        long[] pattern = {0, 1000, 2000};
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
        } else {
            vibrator.vibrate(pattern, 0);
        }
    }
}
