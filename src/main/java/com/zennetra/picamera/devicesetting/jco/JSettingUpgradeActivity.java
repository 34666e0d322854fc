/*
 * Drives a camera's firmware upgrade screen: it loads the device's capacity, reads the current
 * firmware version, asks for available upgrade info and, after the user confirms, polls the
 * upgrade state until it ends. The activity's state field (check, checking, confirm, upgrading,
 * done) decides what the single confirm button says, whether it is enabled and what a tap does.
 * The upgrade callbacks set that field and then refresh the button. The inner UpgradeChecker sends
 * the device requests and chains them: firmware info leads to upgrade info, which leads to a state
 * query when a different version is offered. While upgrading, MSG_POLL on the MessageHandler
 * repeats the state query every 1.5 s, and a one-second Rx interval moves the progress ring toward
 * 99 percent; onDestroy removes pending polls and clears the timer.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo2;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotrequest.ThingInfoRequestInfo;
import com.zennetra.picamera.request.upgrade.ConfirmUpgradeRequest;
import com.zennetra.picamera.iotrequest.ota.QueryInfoByUserRequestInfo;
import com.zennetra.picamera.request.upgrade.UpgradeStateRequest;
import com.zennetra.picamera.response.upgrade.UpgradeInfo;
import com.zennetra.picamera.response.upgrade.UpgradeStateInfo;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.UpgradeStatusView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.analytics.AnalyticsEvents;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Setup order: onCreate sets the layout and calls getData, which finds cameraInfo in the device
 * store by the iot id extra and starts the capacity load through onStartPlay. initUI binds views
 * through onSeekEnd and prepares the button and handler through onStopPlay. Here the
 * PlayerEventListener methods serve only as these setup steps.
 */
public class JSettingUpgradeActivity extends BaseActivity implements MessageHandler.HandlerCallback, View.OnClickListener, PlayerEventListener {
    private static final String TAG = JSettingUpgradeActivity.class.getSimpleName();

    /**
     * Values held in state. updateConfirmButton and onConfirmClick switch on them, and any value
     * outside this set leaves the button unchanged.
     */
    public static final int STATE_CHECK = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_CONFIRM = 2;
    public static final int STATE_UPGRADING = 3;
    public static final int STATE_DONE = 5;
    /**
     * In handleMessage, MSG_POLL sends one upgrade state query and MSG_ICON sets the status image
     * to the rotating clock.
     */
    public static final int MSG_POLL = 1001;
    public static final int MSG_ICON = 1002;

    private CommonSettingItemView3 currentVersionView;
    private CommonSettingItemWithHintView newVersionView;
    private ProgressBar progressBar;
    private DonutProgress progressView;
    private TextView confirmButton;
    private TextView progressText;
    private TextView upgradeStateHint;
    private UpgradeStatusView upgradeStatusView;
    private RelativeLayout newestHintLayout;
    private int state = STATE_CHECK;
    private MessageHandler messageHandler;
    private CameraInfo cameraInfo;
    private String iotId;
    private IotDevice iotDevice;
    /**
     * Number of polls allowed after an accepted confirm while the device still replies with status
     * 0. At 1.5 s per poll, 20 gives about 30 s after the first poll before the screen falls back
     * to the confirm state.
     */
    public static final int MAX_WAIT_COUNT = 20;
    // remaining state polls after confirming, while the device still reports "wait for confirm"
    private int waitCount = 0;
    private LoadingView loadingView = null;
    private UpgradeChecker upgradeChecker = null;

    /**
     * Holds the progress timer subscriptions, so clearing it stops the ring. It is cleared on
     * confirm failure, when polling reaches a final status and in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * currentVersion is set by the firmware info reply and set again by each upgrade info reply.
     * newVersion stays null until the first upgrade info reply, each later reply is compared with
     * it, and requestUpgradeState sends it as the version to query.
     */
    private String currentVersion;
    private String newVersion;

    /**
     * The parameter type is fully qualified because the imported name IotDevice refers to a
     * different class.
     */
    private UpgradeChecker createChecker(com.zennetra.picamera.iotdevice.control.IotDevice iotDevice) {
        return new UpgradeChecker(iotDevice);
    }

    /**
     * The intent carries only the iot id and the auto flag, and getData looks up the CameraInfo
     * again. With isUpgradeAuto true, a state reply of status 0 with no wait polls left starts the
     * confirm without a tap.
     */
    public static void start(Context context, CameraInfo cameraInfo, boolean isUpgradeAuto) {
        Intent intent = new Intent(context, JSettingUpgradeActivity.class);
        Logger.info(TAG, "start: " + cameraInfo.getDeviceIotId());
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_upgrade_auto", isUpgradeAuto);
        context.startActivity(intent);
    }

    /**
     * Called only after a successful capacity load. From then on upgradeChecker is non-null, and
     * onConfirmClick and onResume test for that to know setup has finished.
     */
    private void startUpgradeCheck(com.zennetra.picamera.iotdevice.control.IotDevice iotDevice) {
        upgradeChecker = createChecker(iotDevice);
        // onInit starts the firmware version request, which chains into the upgrade info
        // request. Property loading runs alongside it rather than after it.
        upgradeChecker.onInit();
        loadDeviceProperties();
    }

    /**
     * Shows the ring and writes the value as text, so 42 becomes "42%". The timer keeps the value
     * between 0 and 99.
     */
    private void updateProgress(int progress) {
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(progress);
        progressView.setText(progress + "%");
    }

    /**
     * Shared by all three failure paths of the confirm request. Clearing disposables stops the
     * timer that confirmAndWatch started. Returning to STATE_CONFIRM re-enables the button so the
     * user can try again.
     */
    private void onConfirmFailed() {
        disposables.clear();
        state = STATE_CONFIRM;
        resetProgress();
        updateConfirmButton();
    }

    /**
     * Runs when a state query times out or fails. While upgrading, polling continues every 1.5 s,
     * so one lost reply does not end the watch. During a check started by a tap, the check ends as
     * done. In any other state, or after destroy, nothing more happens.
     */
    private void schedulePollRetry() {
        if (!isDestroyed() && state == STATE_UPGRADING) {
            messageHandler.sendEmptyMessageDelayed(MSG_POLL, 1500);
        } else if (!isDestroyed() && state == STATE_CHECKING) {
            state = STATE_DONE;
            updateConfirmButton();
        }
    }

    /**
     * The button is disabled first so a second tap cannot send a second confirm while this one is
     * pending. The success path leaves it alone because STATE_UPGRADING already hides it.
     */
    private void sendUpgradeConfirm() {
        Logger.info(TAG, "confirmUpgrade: ");
        confirmButton.setEnabled(false);
        IoTRequestHelper<ConfirmUpgradeRequest> ioTRequest = new IoTRequestHelper<>();
        ConfirmUpgradeRequest request = new ConfirmUpgradeRequest();
        request.setIotId(cameraInfo.getDeviceIotId());
        ioTRequest.setRequestInfo(request).send(new ResponseCallback<ConfirmUpgradeRequest, Object>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }

            @Override
            public void onTimeout(ApiRequest<ConfirmUpgradeRequest> request) {
                Logger.warn(TAG, "onResponse: Timeout ");
                onConfirmFailed();
            }

            @Override
            public void onSuccess3(ApiRequest<ConfirmUpgradeRequest> request, IoTResponse2<Object> response) {
                // Only an accepted confirm starts polling. Any other code, a timeout or a failure
                // returns to the confirm state.
                if (response.getCode() == 200) {
                    progressView.setVisibility(View.VISIBLE);
                    upgradeStateHint.setVisibility(View.VISIBLE);
                    upgradeStateHint.setText(getString(R.string.upgrading_not_disconnect_power));
                    // Sets the wait budget so that status 0 replies now keep polling instead of
                    // dropping back to confirm. The first poll goes out after 1 s and later ones
                    // every 1.5 s.
                    waitCount = MAX_WAIT_COUNT;
                    messageHandler.sendEmptyMessageDelayed(MSG_POLL, 1000);
                } else {
                    Logger.warn(TAG, "onResponse: code = " + response.getCode() + ", msg = " + response.getMessage());
                    onConfirmFailed();
                }
            }

            @Override
            public void onFailure2(ApiRequest<ConfirmUpgradeRequest> request, Exception e) {
                Log.e(TAG, "onFailed: ", e);
                onConfirmFailed();
            }
        });
    }

    /**
     * From check or done, a tap starts a new upgrade info query; if setup never created a checker,
     * it retries the capacity load instead. From confirm, it starts the upgrade only while the
     * device is online. Checking and upgrading do nothing here, and the button is disabled in
     * those states.
     */
    private void onConfirmClick() {
        Logger.debug(TAG, "state:" + state);
        switch (state) {
            case STATE_CHECK:
                // intentional fall through
            case STATE_DONE:
                if (upgradeChecker == null) {
                    loadDeviceCapacity();
                    break;
                }
                AnalyticsEvents.trackSkyIpcSettingUpgradeCheck(this);
                // In STATE_CHECKING, a failed state query in the chain ends the check as done
                // through schedulePollRetry.
                state = STATE_CHECKING;
                resetProgress();
                updateConfirmButton();
                upgradeChecker.requestUpgradeInfo();
                break;
            case STATE_CONFIRM:
                // An offline device gets a toast and the state stays at confirm, so the button
                // still offers the upgrade.
                if (cameraInfo.isDeviceOnline()) {
                    state = STATE_UPGRADING;
                    resetProgress();
                    updateConfirmButton();
                    upgradeChecker.confirmAndWatch();
                } else {
                    state = STATE_CONFIRM;
                    ToastUtils.show(getString(R.string.device_offline));
                }
                break;
            default:
                Logger.debug(TAG, "not response state:" + state);
                break;
        }
    }

    /**
     * Hides only the progress widgets and the hint. The callers decide about the status view and
     * the newest-version hint.
     */
    private void hideProgressViews() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        upgradeStateHint.setVisibility(View.GONE);
    }

    /**
     * Used both at setup and as the retry in onConfirmClick. The subscription is not added to
     * disposables, so the callback checks isDestroyed before it touches views. On false, no
     * checker is created and an error toast appears, so the next tap retries.
     */
    private void loadDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityRequester.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean flag) throws Exception {
                if (!flag) {
                    Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                if (flag) {
                    startUpgradeCheck((com.zennetra.picamera.iotdevice.control.IotDevice) cameraInfo.getIotDevice());
                } else {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        });
    }

    /**
     * Returns the screen to a clean start before a check or a confirm: the ring goes back to 0%,
     * the failure status view is removed and the progress widgets are hidden.
     */
    private void resetProgress() {
        progressView.setProgress(0);
        progressView.setText("0%");
        upgradeStatusView.setVisibility(View.GONE);
        hideProgressViews();
    }

    /**
     * Both outcomes hide the shared loading view. The isDestroyed checks stop the reply from
     * touching views after the activity is gone. On success, control passes to the checker's
     * onConfirm.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                upgradeChecker.onConfirm();
            }

            @Override
            public void onFailed() {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Simulated progress: each second, on the main thread, the ring goes up by one from its
     * current value. The subscription disposes itself at 99, so the ring never reaches 100 by
     * itself; starting from 0 that takes 99 ticks, about 99 s. onSubscribe registers it in
     * disposables, so clearing the composite stops it.
     */
    private void startProgressTimer() {
        Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            private Disposable disposable;

            @Override
            public void onNext(Long aLong) {
                // At 98 the next tick shows 99. At 99 the check fails and the timer stops.
                if (progressView.getProgress() + 1 <= 99) {
                    updateProgress((int) (progressView.getProgress() + 1));
                } else {
                    disposable.dispose();
                }
            }

            // An interval never completes by itself, so this removal runs only if the stream ends
            // in some other way.
            @Override
            public void onComplete() {
                disposables.remove(disposable);
            }

            @Override
            public void onError(Throwable e) {
                disposables.remove(disposable);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                disposables.add(disposable);
            }
        });
    }

    /**
     * Serves as the setup step that starts the capacity load.
     */
    @Override
    public void onStartPlay() {
        loadDeviceCapacity();
    }

    @Override
    public void onPausePlay() {

    }

    /**
     * The handler must exist before any poll is scheduled and before onDestroy, which calls it.
     * With the initial STATE_CHECK, updateConfirmButton enables the button again right after it is
     * disabled here.
     */
    @Override
    public void onStopPlay() {
        progressView.setText("0%");
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        messageHandler = new MessageHandler(this);
        updateConfirmButton();
    }

    /**
     * Looks up the device by the iot id extra, then runs the setup callbacks in a fixed order.
     * Only onStartPlay does work, by starting the capacity load.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            iotId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG, "getData: " + iotId);
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            iotDevice = IotDeviceFactory.createDevice(cameraInfo);
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    /**
     * Each MSG_POLL sends exactly one state query, and the reply decides whether another poll is
     * scheduled.
     */
    @Override
    public void handleMessage(Message message) {
        Logger.debug(TAG, "handle message:" + message.what);
        switch (message.what) {
            case MSG_POLL:
                upgradeChecker.requestUpgradeState();
                break;
            case MSG_ICON:
                upgradeStatusView.setStatusImageView(R.drawable.item_clock_rotate);
                break;
        }
    }

    /**
     * Views are bound first because onStopPlay uses confirmButton and progressView.
     */
    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Binds every view field. The rest of the class reads these fields without null checks, so
     * this must run before any of it.
     */
    @Override
    public void onSeekEnd() {
        currentVersionView = findViewById(R.id.view_current_version);
        newVersionView = findViewById(R.id.view_new_version);
        progressBar = findViewById(R.id.view_progressbar);
        progressView = findViewById(R.id.view_circle_progress);
        progressText = findViewById(R.id.view_progress_text);
        confirmButton = findViewById(R.id.view_confirm);
        upgradeStateHint = findViewById(R.id.view_upgrade_state_hint);
        upgradeStatusView = findViewById(R.id.view_upgrade_status);
        newestHintLayout = findViewById(R.id.layout_hint_newest);
        loadingView = findViewById(R.id.view_loading);
    }

    /**
     * Only taps on the confirm view count, and only while it is enabled.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm && v.isEnabled()) {
            onConfirmClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_upgrade);
        getData();
    }

    /**
     * Removing all handler messages stops pending MSG_POLL, so no state query starts after
     * destroy. A state reply already on its way is dropped by its isDestroyed check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Acts only once the capacity load has created a checker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (upgradeChecker != null) {
            upgradeChecker.onConfirm();
        }
    }

    /**
     * Maps state to button text, enabled flag and visibility. UPGRADING hides the button and
     * returns before the last line, so the button stays invisible until another state shows it
     * again.
     */
    public void updateConfirmButton() {
        switch (state) {
            case STATE_CHECK:
                confirmButton.setText(R.string.check_upgrade);
                confirmButton.setEnabled(true);
                break;
            case STATE_CHECKING:
                confirmButton.setText(R.string.upgrade_checking);
                confirmButton.setEnabled(false);
                break;
            case STATE_CONFIRM:
                confirmButton.setText(R.string.confirm_upgrade);
                confirmButton.setEnabled(true);
                break;
            case STATE_UPGRADING:
                confirmButton.setText(R.string.device_upgrading);
                confirmButton.setEnabled(false);
                confirmButton.setVisibility(View.INVISIBLE);
                return;
            case STATE_DONE:
                confirmButton.setText(R.string.recheck_upgrade);
                confirmButton.setEnabled(true);
                break;
            default:
                return;
        }
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the device requests and their chaining. Each callback returns true from
     * isPostToMainThread, and the callbacks change views and activity state directly.
     */
    private class UpgradeChecker implements ActionCallback {
        final JSettingUpgradeActivity activity = JSettingUpgradeActivity.this;
        protected JSettingUpgradeActivity hostActivity = JSettingUpgradeActivity.this;
        private com.zennetra.picamera.iotdevice.control.IotDevice iotDevice;

        public UpgradeChecker(com.zennetra.picamera.iotdevice.control.IotDevice iotDevice) {
            this.iotDevice = iotDevice;
        }


        @Override
        public void onConfirm() {
            // empty implementation
        }

        @Override
        public void onInit() {
            requestFirmwareInfo();
        }

        /**
         * Reads the current firmware version and chains into requestUpgradeInfo only on a 200
         * reply. A timeout or a non-200 reply does nothing, and a failure shows a toast; in each
         * case the button stays at check, so a tap queries upgrade info directly.
         */
        protected void requestFirmwareInfo() {
            IoTRequestHelper<ThingInfoRequestInfo> ioTRequest = new IoTRequestHelper<>();
            ThingInfoRequestInfo request = new ThingInfoRequestInfo();
            request.setIotId(cameraInfo.getDeviceIotId());
            ioTRequest.setRequestInfo(request).send(new ResponseCallback<ThingInfoRequestInfo, DeviceInfo2>() {
                @Override
                public boolean isPostToMainThread() {
                    return true;
                }

                @Override
                public Class<DeviceInfo2> getDataType() {
                    return DeviceInfo2.class;
                }

                @Override
                public void onTimeout(ApiRequest<ThingInfoRequestInfo> request) {
                }

                @Override
                public void onSuccess3(ApiRequest<ThingInfoRequestInfo> request, IoTResponse2<DeviceInfo2> response) {
                    if (response.getCode() == 200) {
                        DeviceInfo2 info = response.getData();
                        activity.currentVersion = info.getFirmwareVersion();
                        activity.currentVersionView.setRightTitle(activity.currentVersion);
                        requestUpgradeInfo();
                    }
                }

                @Override
                public void onFailure2(ApiRequest<ThingInfoRequestInfo> request, Exception e) {
                    ToastUtils.show(activity.getString(R.string.retrieve_firmware_failed));
                }
            });
        }

        /**
         * Reached from the firmware chain, from a check tap and after a successful upgrade. A
         * timeout, a failure or a non-200 reply ends at STATE_DONE, so the button offers a
         * recheck.
         */
        protected void requestUpgradeInfo() {
            Logger.info(TAG, "requestUpgradeSoftwareInfo: ");
            IoTRequestHelper<QueryInfoByUserRequestInfo> ioTRequest = new IoTRequestHelper<>();
            QueryInfoByUserRequestInfo request = new QueryInfoByUserRequestInfo();
            request.setIotId(cameraInfo.getDeviceIotId());
            ioTRequest.setRequestInfo(request).send(new ResponseCallback<QueryInfoByUserRequestInfo, UpgradeInfo>() {
                @Override
                public boolean isPostToMainThread() {
                    return true;
                }

                @Override
                public Class<UpgradeInfo> getDataType() {
                    return UpgradeInfo.class;
                }

                @Override
                public void onTimeout(ApiRequest<QueryInfoByUserRequestInfo> request) {
                    activity.state = STATE_DONE;
                    updateConfirmButton();
                }

                @Override
                public void onSuccess3(ApiRequest<QueryInfoByUserRequestInfo> request, IoTResponse2<UpgradeInfo> response) {
                    Logger.debug(TAG, "response:" + (response != null ? new String(response.getRawData()) : "null"));
                    if (response.getCode() != 200) {
                        activity.state = STATE_DONE;
                    } else {
                        UpgradeInfo upgradeInfo = response.getData();
                        // This reply's version replaces the one from the firmware info request.
                        activity.currentVersion = upgradeInfo.getCurrentVersion();
                        activity.currentVersionView.setRightTitle(activity.currentVersion);

                        // Compares with the version stored from the previous reply, and
                        // TextUtils.equals treats two nulls as equal. Example: the first reply
                        // offers B while the current version is A, so B is stored and shown. A
                        // later reply that offers B again comes here and shows the newest hint.
                        if (TextUtils.equals(activity.newVersion, upgradeInfo.getNewVersion())) {
                            activity.newVersionView.setVisibility(View.GONE);
                            activity.state = STATE_DONE;
                            activity.newestHintLayout.setVisibility(View.VISIBLE);
                            activity.upgradeStatusView.setVisibility(View.GONE);
                            hideProgressViews();
                            updateConfirmButton();
                            return;
                        } else {
                            activity.newVersion = upgradeInfo.getNewVersion();
                        }
                        Logger.debug(TAG, "currentVersion:" + activity.currentVersion + ", newVersion:" + activity.newVersion);
                        // A different version is offered, so it is shown with its description and
                        // the upgrade state is queried. The return skips updateConfirmButton and
                        // leaves the state unchanged until the state reply sets it.
                        if (!TextUtils.equals(activity.currentVersion, activity.newVersion)) {
                            activity.newestHintLayout.setVisibility(View.GONE);
                            activity.newVersionView.setValueText(activity.newVersion);
                            activity.newVersionView.setHintText(upgradeInfo.getDescription());
                            activity.newVersionView.setVisibility(View.VISIBLE);
                            requestUpgradeState();
                            return;
                        } else {
                            // The current version already equals the offered one, so the screen
                            // shows the device as up to date.
                            activity.newVersionView.setVisibility(View.GONE);
                            activity.state = STATE_DONE;
                            activity.newestHintLayout.setVisibility(View.VISIBLE);
                            activity.upgradeStatusView.setVisibility(View.GONE);
                            hideProgressViews();
                        }
                    }
                    updateConfirmButton();
                }

                @Override
                public void onFailure2(ApiRequest<QueryInfoByUserRequestInfo> request, Exception e) {
                    activity.state = STATE_DONE;
                    updateConfirmButton();
                }
            });
        }

        /**
         * Asks for the progress of the stored newVersion. A non-200 reply changes nothing and
         * schedules no further poll. Status values other than those handled below also schedule no
         * poll but still refresh the button.
         */
        protected void requestUpgradeState() {
            Logger.info(TAG, "requestUpgradeState: ");
            UpgradeStateRequest stateRequest = new UpgradeStateRequest();
            stateRequest.setIotId(cameraInfo.getDeviceIotId());
            stateRequest.setVersion(newVersion);
            IoTRequestHelper<UpgradeStateRequest> ioTRequest = new IoTRequestHelper<>();
            ioTRequest.setRequestInfo(stateRequest).send(new ResponseCallback<UpgradeStateRequest, UpgradeStateInfo>() {

                @Override
                public boolean isPostToMainThread() {
                    return true;
                }

                @Override
                public Class<UpgradeStateInfo> getDataType() {
                    return UpgradeStateInfo.class;
                }

                @Override
                public void onTimeout(ApiRequest<UpgradeStateRequest> request) {
                    schedulePollRetry();
                }

                @Override
                public void onSuccess3(ApiRequest<UpgradeStateRequest> request, IoTResponse2<UpgradeStateInfo> response) {
                    if (isDestroyed()) {
                        return;
                    }
                    if (response.getCode() == 200) {
                        UpgradeStateInfo upgradeState = response.getData();
                        // This local state hides the activity field of the same name, which is why
                        // the branches write activity.state.
                        int state = upgradeState.getStatus();
                        Logger.debug(TAG, "upgradeStatus:" + state);
                        switch (state) {
                            case 0:
                                Logger.info(TAG, "onResponse: STATUS_WAIT_FOR_CONFIRM");
                                // Before any confirm, waitCount is 0, so a check that finds status
                                // 0 goes straight to STATE_CONFIRM. After a confirm, the budget
                                // keeps polling. The confirm path has already set UPGRADING and
                                // started the timer, so no second timer starts here.
                                if (waitCount > 0) {
                                    if (activity.state != STATE_UPGRADING) {
                                        startProgressTimer();
                                    }
                                    activity.state = STATE_UPGRADING;
                                    waitCount--;
                                    messageHandler.sendEmptyMessageDelayed(MSG_POLL, 1500);
                                } else {
                                    // The budget is used up or was never set, so the timer stops
                                    // and the screen waits for a confirm. With the auto extra,
                                    // onConfirmClick confirms at once, and that still requires the
                                    // device to be online.
                                    disposables.clear();
                                    activity.state = STATE_CONFIRM;
                                    boolean isUpgradeAuto = getIntent().getBooleanExtra("extra_upgrade_auto", false);
                                    if (isUpgradeAuto) {
                                        onConfirmClick();
                                    }
                                }
                                break;
                            case 1:
                                Logger.info(TAG, "checkUpgradeState, state:" + activity.state + ", new step:" + upgradeState.getStep());
                                // The timer starts only on the first such reply. Setting waitCount
                                // to 0 means a later status 0 goes straight back to confirm
                                // instead of waiting.
                                if (activity.state != STATE_UPGRADING) {
                                    activity.state = STATE_UPGRADING;
                                    startProgressTimer();
                                }
                                messageHandler.sendEmptyMessageDelayed(MSG_POLL, 1500);
                                upgradeStateHint.setVisibility(View.VISIBLE);
                                upgradeStatusView.setVisibility(View.INVISIBLE);
                                upgradeStateHint.setText(getString(R.string.upgrading_not_disconnect_power));
                                waitCount = 0;
                                break;
                            case 4:
                                // Success path: stops the timer, shows the newest hint and queries
                                // upgrade info again to refresh the versions shown.
                                Logger.info(TAG, "onResponse: STATUS_SUCCESS");
                                disposables.clear();
                                activity.state = STATE_DONE;
                                hideProgressViews();
                                upgradeStatusView.setVisibility(View.GONE);
                                newVersionView.setVisibility(View.GONE);
                                newestHintLayout.setVisibility(View.VISIBLE);
                                upgradeChecker.requestUpgradeInfo();
                                break;
                            case 2:
                            case 3:
                                // Shows the failure with the device's error message and returns to
                                // confirm so the user can retry. No further poll is scheduled.
                                Logger.info(TAG, "onResponse: STATUS_FAILED");
                                waitCount = 0;
                                disposables.clear();
                                hideProgressViews();
                                upgradeStatusView.setVisibility(View.VISIBLE);
                                upgradeStatusView.setStatusImageView(R.drawable.upgrade_failed);
                                upgradeStatusView.setStatusHintView(getString(R.string.upgrade_failed) + upgradeState.getErrorMessage());
                                activity.state = STATE_CONFIRM;
                                break;
                            default:
                                break;
                        }
                        // Runs for every 200 reply, including the default case, after the state
                        // change above.
                        updateConfirmButton();
                    }
                }

                @Override
                public void onFailure2(ApiRequest<UpgradeStateRequest> request, Exception e) {
                    schedulePollRetry();
                }
            });
        }

        /**
         * Sends the confirm and starts the ring at once, before the reply comes. A failed confirm
         * stops the ring again through onConfirmFailed.
         */
        protected void confirmAndWatch() {
            activity.sendUpgradeConfirm();
            activity.startProgressTimer();
        }

    }
}
