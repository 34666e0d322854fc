/*
 * Checks an NVR device for firmware updates, drives the upgrade and reports its progress. On
 * creation it looks up the device; if it is an NVR, it reads the device's current OTA info, shows
 * that version and sends those fields to the server's upgrade check. Each response sets the
 * confirm button's tag to CONFIRM or RECHECK, and a click starts the upgrade or checks again.
 * Starting fetches a session token, hands the device the upgrade URL with that token, then polls
 * the device until it reports the server's version or the poll times out. Every subscription joins
 * compositeDisposable, which the success path clears to stop polling.
 */
package com.zennetra.picamera.nvrsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.UpgradeStatusView;
import com.zennetra.picamera.jco.bean.nvr.JCPOtaInfoConfig;
import com.zennetra.picamera.api.ApiClient;
import com.zennetra.picamera.api.ApiService;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.api.entity.ResponseData;
import com.zennetra.picamera.api.entity.SessionInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NvrSettingUpgradeActivity extends BaseActivity implements MessageHandler.HandlerCallback, View.OnClickListener {

    private static final String TAG = NvrSettingUpgradeActivity.class.getSimpleName();
    private static final int REQUEST_UPGRADE = 1001 ;

    private CameraInfo device;
    private MessageHandler clientHelper;
    /**
     * OTA info last read from the device by fetchNewVersion; its fields are what showUpgradeInfo
     * sends to the server.
     */
    private JCPOtaInfoConfig upgradeInfo;
    /**
     * Server answer from the last code-200 check. startUpgrade uses its upgrade URL and the poll
     * compares its version with the device's, so both depend on an earlier successful check.
     */
    private ResponseData versionInfo;
    private CommonSettingItemView3 currentVersionView;
    private CommonSettingItemWithHintView newVersionView;
    private TextView confirmButton;
    private RelativeLayout newestHintLayout;
    private UpgradeStatusView statusView;
    private DonutProgress progressView;

    private Gson gson;

    /**
     * Stored as the confirm button's tag; onClick reads it back to choose between starting the
     * upgrade and checking again.
     */
    private enum UpgradeButtonAction {
        CONFIRM,
        RECHECK,
    }

    /**
     * Set from the launch extra; when true, the first server response that offers an upgrade URL
     * starts the upgrade without a click.
     */
    private boolean autoUpgrade = false;

    private TextView progressText;

    /**
     * Launches for a result without the auto extra, so the upgrade waits for a click.
     */
    public static void start(Activity context, CameraInfo info, int requestCode) {
        Intent intent = new Intent(context, NvrSettingUpgradeActivity.class);
        Logger.info(TAG, "start: " + info.getDeviceIotId());
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        context.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, CameraInfo info, boolean auto) {
        Intent intent = new Intent(context, NvrSettingUpgradeActivity.class);
        Logger.info(TAG, "start: " + info.getDeviceIotId());
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        intent.putExtra("extra_upgrade_auto", auto);
        context.startActivity(intent);
    }

    private void checkDeviceType() {
        // Only NVR devices go on to the version check; any other type shows a toast and closes the
        // screen.
        if (device.isNvrDevice()) {
            fetchNewVersion();
        } else {
            ToastUtils.show(getString(R.string.device_type_not_match));
            finish();
        }
    }

    private void initDefaults() {

    }

    private void initData() {

    }

    private void findViews() {
        currentVersionView = findViewById(R.id.view_current_version);
        newVersionView = findViewById(R.id.view_new_version);
        confirmButton = findViewById(R.id.view_confirm);
        newestHintLayout = findViewById(R.id.layout_hint_newest);
        statusView = findViewById(R.id.view_upgrade_status);
        progressView = findViewById(R.id.view_circle_progress);
        progressText = findViewById(R.id.view_progress_text);

        confirmButton.setOnClickListener(this);
    }

    private void initListeners() {

    }

    // Ticks every 1.5 s: shows the tick as progress, queries the device on every third tick
    // and gives up after 200 ticks.
    private void pollUpgradeProgress() {
        // The progress shown is the tick count, not progress reported by the device: tick 50 shows
        // 50, and from tick 99 on the value stays at 99. Queries run at ticks 3, 6, 9 and so on,
        // 4.5 s apart. Tick 200 arrives after about 300 s.
        Observable.interval(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Long, ObservableSource<JCPOtaInfoConfig>>() {
                    @Override
                    public ObservableSource<JCPOtaInfoConfig> apply(Long tick)
                            throws Exception {
                        // Runs on the main thread because the observeOn sits before flatMap, so
                        // the progress view can be updated here.
                        if (tick <= 99) {
                            progressView.setDonut_progress(tick.toString());
                        }
                        if (tick >= 200) {
                            // Ends the poll through onError below, which shows the failed status
                            // and turns the button into a recheck.
                            return Observable.error(new TimeoutException(""));
                        } else if (tick > 0 && tick % 3 == 0) {
                            return queryUpgradeStatus();
                        } else {
                            // Ticks that neither time out nor query emit nothing, so onNext fires
                            // only for device answers.
                            return Observable.empty();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JCPOtaInfoConfig>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onNext(JCPOtaInfoConfig info) {
                        // Success means the version the device now reports equals the one the
                        // server offered. For example, if "2.1" was offered and the device still
                        // reports "2.0", this only logs and waits for the next query.
                        if (TextUtils.equals(versionInfo.getVersion(), info.getVersion())) {
                            Log.d(TAG, "onNext: success");
                            progressView.setVisibility(View.GONE);
                            newestHintLayout.setVisibility(View.VISIBLE);
                            newVersionView.setVisibility(View.GONE);
                            confirmButton.setVisibility(View.VISIBLE);
                            confirmButton.setTag(UpgradeButtonAction.RECHECK);
                            confirmButton.setText(getString(R.string.recheck_upgrade));
                            // Disposes every subscription in the composite, including this
                            // interval, which stops further ticks and queries.
                            compositeDisposable.clear();
                        } else {
                            Log.d(TAG, "onNext: failed");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: ");
                        e.printStackTrace();
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.setTag(UpgradeButtonAction.RECHECK);
                        confirmButton.setText(getString(R.string.recheck_upgrade));
                        progressView.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setStatusImageView(R.drawable.upgrade_failed);
                        statusView.setStatusHintView(getString(R.string.upgrade_failed));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void showUpgradeInfo(JCPOtaInfoConfig upgradeInfo) {
        ApiService apiService = ApiClient.getService();
        Map<String, String> map;
        if (gson == null) {
            gson = new Gson();
        }
        // Round-trips the config through JSON so that its fields become a string map for the check
        // request, keyed by their JSON names.
        String info = gson.toJson(upgradeInfo);
        map = gson.fromJson(info, new TypeToken<Map<String, String>>() {
        }.getType());
        apiService.checkUpgrade(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<ResponseData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onNext(ApiResponse<ResponseData> apiResponse) {
                        // Only code 200 updates the screen; other codes leave the button and views
                        // as they were.
                        if (apiResponse.getCode() == 200) {
                            ResponseData data = apiResponse.getData();
                            versionInfo = data;
                            // A non-empty upgrade URL means a newer version is offered; an empty
                            // one is shown as already up to date.
                            if (!TextUtils.isEmpty(data.getUpgradeUrl())) {
                                newVersionView.setVisibility(View.VISIBLE);
                                newVersionView.setValueText(versionInfo.getVersion());
                                newVersionView.setHintText(versionInfo.getDescription());
                                confirmButton.setTag(UpgradeButtonAction.CONFIRM);
                                confirmButton.setText(R.string.confirm_upgrade);
                                newestHintLayout.setVisibility(View.GONE);
                                if (autoUpgrade) {
                                    startUpgrade();
                                    // Cleared after the first automatic start, so a later recheck
                                    // that offers an update waits for a click.
                                    autoUpgrade = false;
                                }
                            } else {
                                newVersionView.setVisibility(View.GONE);
                                confirmButton.setTag(UpgradeButtonAction.RECHECK);
                                confirmButton.setText(R.string.recheck_upgrade);
                                newestHintLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: ", e);
                        // After a failed request the button offers a recheck instead of an
                        // upgrade.
                        confirmButton.setTag(UpgradeButtonAction.RECHECK);
                        confirmButton.setText(R.string.recheck_upgrade);
                        ToastUtils.show(getString(R.string.get_new_version_failed));
                    }

                    @Override
                    public void onComplete() {
                        Log.d(TAG, "onComplete: ");
                    }
                });
    }

    @Override
    protected void getData() {
        // Without an intent no device is looked up and no version check starts.
        if (getIntent() == null) {
            return;
        }

        Intent intent = getIntent();
        String deviceId = intent.getStringExtra("extra_iot_id");
        Logger.debug(TAG, "deviceId: " + deviceId);
        device = App.getInstance().getDeviceStore().getDevice(deviceId);
        initDefaults();
        initData();
        checkDeviceType();
        // Read after the check has started, yet still in time: the server response reaches onNext
        // through observeOn on the main thread, after this method returns, so showUpgradeInfo
        // already sees the flag.
        autoUpgrade = intent.getBooleanExtra("extra_upgrade_auto", false);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void initUI() {
        findViews();
        initListeners();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            // A null tag returns without acting. The tag is set only by the server-check and poll
            // handlers.
            UpgradeButtonAction action = (UpgradeButtonAction) v.getTag();
            Log.d(TAG, "onClick: " + action);
            if (action == null) {
                return;
            }
            switch (action) {
                case CONFIRM:
                    startUpgrade();
                    break;
                case RECHECK:
                    fetchNewVersion();
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + action);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clientHelper = new MessageHandler(this);
        setContentView(R.layout.activity_nvr_setting_upgrade);
        getData();
    }

    public void startUpgrade() {
        // The session is requested first; the device command in the flatMap then runs on an io
        // thread once the session answers.
        ApiClient.getService()
                .getSession("android")
                .observeOn(Schedulers.io())
                .flatMap(new Function<SessionInfo, ObservableSource<JcpResult>>() {
                    @Override
                    public ObservableSource<JcpResult> apply(SessionInfo sessionInfo)
                            throws Exception {
                        return Observable.create(new ObservableOnSubscribe<JcpResult>() {
                            @Override
                            public void subscribe(ObservableEmitter<JcpResult> emitter)
                                    throws Exception {
                                // A missing device or an invalid session returns without emitting,
                                // so onNext below never runs and the screen stays as it was.
                                NvrIotDevice nvrIotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);
                                if (nvrIotDevice == null) {
                                    return;
                                }
                                if (!sessionInfo.isValid()) {
                                    return;
                                }
                                // The token is appended with "&", so the server's upgrade URL must
                                // already carry a query string.
                                nvrIotDevice.setOtaUpgradeUrl(
                                        versionInfo.getUpgradeUrl() + "&token=" + sessionInfo.getToken(),
                                        new ResultCommand() {
                                            @Override
                                            public boolean isParsed() {
                                                return false;
                                            }

                                            @Override
                                            public void onResponse(
                                                    PanelObjectResponse<JcpResult> jcpResultPanelObjectResponse) {
                                                // A failed device response completes without
                                                // emitting and shows nothing. Only a delivered
                                                // result whose own success flag is false reaches the
                                                // toast in onNext.
                                                if (jcpResultPanelObjectResponse.isSuccess()) {
                                                    emitter.onNext(jcpResultPanelObjectResponse.getData());
                                                }
                                                emitter.onComplete();
                                            }
                                        });
                            }
                        });
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JcpResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (compositeDisposable != null) {
                            compositeDisposable.add(d);
                        }
                    }

                    @Override
                    public void onNext(JcpResult jcpResult) {
                        if (jcpResult.isSuccess()) {
                            Log.d(TAG, "onNext: upgrade success");
                            confirmButton.setVisibility(View.GONE);
                            progressView.setDonut_progress("0");
                            progressView.setVisibility(View.VISIBLE);
                            statusView.setVisibility(View.GONE);
                            // Polling starts only after the device has accepted the upgrade URL,
                            // with the progress reset to 0.
                            pollUpgradeProgress();
                        } else {
                            Log.d(TAG, "onNext: upgrade failed");
                            ToastUtils.show(getString(R.string.upgrade_failed));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Session or request errors are only logged; the button keeps its current
                        // action.
                        Log.e(TAG, "onError: failed");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Wraps one OTA-info query as an Observable for the poll. A successful, parsed reply emits the
     * config without completing. A failed reply completes empty, so that query is skipped and
     * polling goes on until the next third tick or the timeout.
     */
    public Observable<JCPOtaInfoConfig> queryUpgradeStatus() {
        return Observable.create(new ObservableOnSubscribe<JCPOtaInfoConfig>() {
            @Override
            public void subscribe(ObservableEmitter<JCPOtaInfoConfig> emitter) throws Exception {
                NvrIotDevice nvrIotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);
                if (nvrIotDevice == null) {
                    // With no device nothing is emitted, so the poll keeps ticking until it times
                    // out.
                    return;
                }
                nvrIotDevice.listOtaInfo(new ObjectPanelCallback<JCPOtaInfoConfig>() {
                    @Override
                    public boolean isParsed() {
                        return false;
                    }

                    @Override
                    public Class<?> getDataClass() {
                        return JCPOtaInfoConfig.class;
                    }

                    @Override
                    public void onResponse(
                            PanelObjectResponse<JCPOtaInfoConfig> deviceSettingsParamsPanelObjectResponse) {
                        if (deviceSettingsParamsPanelObjectResponse.isSuccess() && deviceSettingsParamsPanelObjectResponse.isParseSuccess()) {
                            JCPOtaInfoConfig data = deviceSettingsParamsPanelObjectResponse.getData();
                            emitter.onNext(data);
                        } else {
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the device's current OTA info; when the reply parses, it shows the current version and
     * passes the info to the server check. Each RECHECK click runs this again.
     */
    public void fetchNewVersion() {
        NvrIotDevice nvrIotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);
        if (nvrIotDevice == null) {
            return;
        }
        nvrIotDevice.listOtaInfo(new ObjectPanelCallback<JCPOtaInfoConfig>() {
            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public Class<?> getDataClass() {
                return JCPOtaInfoConfig.class;
            }

            @Override
            public void onResponse(
                    PanelObjectResponse<JCPOtaInfoConfig> deviceSettingsParamsPanelObjectResponse) {
                if (deviceSettingsParamsPanelObjectResponse.isSuccess() && deviceSettingsParamsPanelObjectResponse.isParseSuccess()) {
                    upgradeInfo = deviceSettingsParamsPanelObjectResponse.getData();
                    currentVersionView.setRightTitle(upgradeInfo.getVersion());
                    showUpgradeInfo(upgradeInfo);
                } else {
                    // A failed or unparsable reply leaves upgradeInfo unchanged and shows a toast.
                    ToastUtils.show(getString(R.string.get_new_version_failed));
                }
            }
        });
    }
}
