/*
 * Lets the user pick a human-detection sensitivity level (high, medium, low or off) for a camera
 * and sends it to the device. getData parses the config and the camera from the intent, starts a
 * device capacity request and marks the level from the intent right away. The SensitivityPresenter
 * is created only when that request succeeds, and clicks are dropped until then. Each click builds
 * a DetectConfigSender, writes the new level into the shared config, sends it, and restores the
 * old level unless the device answers with success and code 200. onStop cancels pending requests,
 * and onRestart requests capacity again whenever no presenter exists yet.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectHumanConfig;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EnhanceHumanSensitiveActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "EnhanceHumanSensitiveActivity";

    private CheckSettingItemView2 highView = null;
    private CheckSettingItemView2 mediumView = null;
    private CheckSettingItemView2 lowView = null;
    private CheckSettingItemView2 closeView = null;
    private LoadingView loadingView = null;

    private DetectHumanConfig config = null;
    private CameraInfo device = null;

    private SensitivityPresenter presenter = null;

    /**
     * Created only after a successful capacity request; it changes the activity's config in place
     * and uses the activity's updateLevelViews for the selection.
     */
    private class SensitivityPresenter implements ActionCallback, View.OnClickListener {
        final EnhanceHumanSensitiveActivity activity = EnhanceHumanSensitiveActivity.this;
        protected  EnhanceHumanSensitiveActivity host = EnhanceHumanSensitiveActivity.this;
        private IotDevice iotDevice;

        public SensitivityPresenter(IotDevice v) {
            this.iotDevice = v;
        }

        /**
         * Called by initPresenter to reselect the stored level; config must already have been set
         * by getData.
         */
        @Override
        public void onConfirm() {
            updateLevelViews(host.config.getLevel());
        }

        @Override
        public void onInit() {

        }

        /**
         * A new sender is made from the camera info on every call; when the factory returns null
         * the method returns before the spinner or the config is touched, so nothing needs
         * reverting.
         */
        private void applySensitivityLevel(final int sensitivityLevel) {
            final DetectConfigSender sender = (DetectConfigSender) IotDeviceFactory.createDevice(activity.device);
            if (sender == null) {
                Logger.warn(TAG, "setSensitivityLevel: device is null");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
            // previous value, restored when the change is not applied
            final int rollback = host.config.getLevel();
            // Set before sending because the whole config object is sent. Example: level 2 stored,
            // a click on low sends 1, and a failed reply puts 2 back.
            host.config.setLevel(sensitivityLevel);

            sender.setDetectHumanConfig(host.config, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "setSensitivityLevel:" + response);
                    // Hidden before the resumed check, so a reply in either state takes the
                    // spinner down.
                    loadingView.setVisibility(View.INVISIBLE);
                    // A response that arrives while the screen is not resumed keeps the level the
                    // device accepted and reverts it otherwise, without showing a toast.
                    if (!host.isResumedState()) {
                        Logger.warn(TAG, "setSensitivityLevel onResponse ignore, activity is not resume");
                        if (response.isSuccess() && response.getCode() == 200) {
                            // The config already holds the new level here, so this marks the
                            // clicked view.
                            updateLevelViews(host.config.getLevel());
                        } else {
                            host.config.setLevel(rollback);
                        }
                        return;
                    }

                    // Success needs both isSuccess and code 200; anything else reverts the level
                    // and, on a resumed screen, shows a toast.
                    if (response.isSuccess() && response.getCode() == 200) {
                        updateLevelViews(host.config.getLevel());
                    } else {
                        host.config.setLevel(rollback);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Maps each view id to the level applySensitivityLevel sends: high 3, medium 2, low 1,
         * close 0; an unknown id is logged by its resource name and nothing is sent.
         */
        @Override
        public void onClick(View v) {
            int sensitivityLevel;
            switch (v.getId()) {
                case R.id.view_sensitivity_level_high:
                    sensitivityLevel = 3;
                    break;
                case R.id.view_sensitivity_level_medium:
                    sensitivityLevel = 2;
                    break;
                case R.id.view_sensitivity_level_low:
                    sensitivityLevel = 1;
                    break;
                case R.id.view_sensitivity_level_close:
                    sensitivityLevel = 0;
                    break;
                default:
                    Log.w(TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getName(R.id.class, v.getId()));
                    return;
            }

            applySensitivityLevel(sensitivityLevel);
        }
    }

    private SensitivityPresenter createPresenter(IotDevice device) {
        return new SensitivityPresenter(device);
    }

    /**
     * Puts the camera's IoT id and the JSON form of config under the keys getData reads; the
     * parsed config is dereferenced by onStartPlay and onConfirm.
     */
    public static void start(Context context, CameraInfo cameraInfo, @NonNull DetectHumanConfig config) {
        final Intent intent = new Intent(context, EnhanceHumanSensitiveActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(config));
        context.startActivity(intent);
    }

    /**
     * onInit is empty, so the effect is onConfirm marking the stored level.
     */
    private void initPresenter(IotDevice iotDevice) {
        presenter = createPresenter(iotDevice);
        presenter.onInit();
        presenter.onConfirm();
    }

    /**
     * Reverse of the click mapping: 3 high, 2 medium, 1 low, 0 close; for any other value the
     * config's level is logged and nothing is selected.
     */
    private void updateLevelViews(int level) {
        CheckSettingItemView2 checkedView;
        switch (level) {
            case 3:
                checkedView = highView;
                break;
            case 2:
                checkedView = mediumView;
                break;
            case 1:
                checkedView = lowView;
                break;
            case 0:
                checkedView = closeView;
                break;
            default:
                Log.e(TAG, "initAliConfigUI() invalid level: " + config.getLevel());
                return;
        }

        checkedView.setSelected(true);
    }

    /**
     * Keeps no pending flag: onRestart sends the request again whenever no presenter exists, which
     * covers both a request cancelled by onStop and one that returned false. loadingView must
     * already have been found by onSeekEnd.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityRequester.requestCapacity(device).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + device.toDebugString());
                        }

                        // A result that arrives after the screen has stopped is dropped; onRestart
                        // sends the request again while no presenter exists.
                        if (!isStartedState()) {
                            return;
                        }

                        // Reached only while started; success creates the presenter, and failure
                        // shows a toast and leaves presenter null for onRestart to retry.
                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            initPresenter((IotDevice) device.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
        // Kept in compositeDisposable so that clearing it in onStop cancels the request.
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Called from getData right after the capacity request starts, so the level from the intent is
     * marked before any presenter exists; the level views must already have been found.
     */
    @Override
    public void onStartPlay() {
        updateLevelViews(config.getLevel());
    }

    @Override
    public void onPausePlay() {

    }

    /**
     * Registers this activity as click listener on all four level views; onClick forwards clicks
     * only once a presenter exists.
     */
    @Override
    public void onStopPlay() {
        highView.setOnClickListener(this);
        mediumView.setOnClickListener(this);
        lowView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * Parses the config and looks up the camera before onSeekStart and onStartPlay, because the
     * capacity request and the level marking read them.
     */
    @Override
    protected void getData() {
        super.getData();
        String configKey = getIntent().getStringExtra("extra_data_key");
        config = (DetectHumanConfig) JsonUtils.getInstance().fromJson(configKey);
        final String cameraInfoKey = getIntent().getStringExtra("extra_iot_id");
        Logger.info(TAG, "iotId: " + cameraInfoKey);
        device = App.getInstance().getDeviceStore().getCameraInfo(cameraInfoKey);
        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    /**
     * Views are found first because onStopPlay dereferences the view fields to attach listeners.
     */
    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
        requestDeviceCapacity();
    }

    @Override
    public void onSeekEnd() {
        highView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_high);
        mediumView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_medium);
        lowView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_low);
        closeView = (CheckSettingItemView2) findViewById(R.id.view_sensitivity_level_close);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_human_detect_sensitive);
        getData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing cancels a capacity request still in flight, whose result would otherwise arrive
        // with the screen stopped.
        compositeDisposable.clear();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A restart without a presenter means the earlier request was cancelled or failed, so it
        // is sent again.
        if (presenter == null) {
            requestDeviceCapacity();
        }
    }
}
