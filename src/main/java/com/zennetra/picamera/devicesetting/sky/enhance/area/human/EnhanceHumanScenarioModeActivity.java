/*
 * Lets the user pick one of three human-detection scenario modes for a camera and sends the choice
 * to the device. onCreate calls getData, which reads the config and the camera from the intent and
 * sends a device capacity request. The ScenarioModePresenter is created only when that request
 * succeeds, and onClick drops every click until then. The presenter writes the chosen mode into
 * the shared config's indoor value, sends the whole config through a DetectConfigSender, and
 * restores the old value unless the device answers with success and code 200. onStop cancels a
 * capacity request still in flight and records it, and onStart sends it again.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class EnhanceHumanScenarioModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "EnhanceHumanScenarioModeActivity";
    private CheckSettingItemView2 outdoorHumanView = null;
    private CheckSettingItemView2 indoorHumanView = null;
    private CheckSettingItemView2 outdoorHumanAndCarView = null;
    private LoadingView loadingView = null;
    private DetectHumanConfig config = null;
    private CameraInfo device = null;
    private ScenarioModePresenter presenter = null;
    /**
     * True from the moment a capacity request is sent until its result is handled while the screen
     * is started; a result dropped because the screen had stopped leaves it true.
     */
    private boolean capacityRequestPending = false;
    /**
     * Copied from capacityRequestPending in onStop, so a request cancelled there is sent again
     * once by onStart; a request that failed while started leaves both flags false and is not
     * retried.
     */
    private boolean capacityRetryNeeded = false;

    /**
     * Created only after the capacity request succeeds; it changes the activity's config directly,
     * so a mode accepted by the device stays in that config for later refreshSelection calls.
     */
    private class ScenarioModePresenter implements ActionCallback, View.OnClickListener {
        private IotDevice iotDevice;
        final EnhanceHumanScenarioModeActivity activity = EnhanceHumanScenarioModeActivity.this;
        protected final EnhanceHumanScenarioModeActivity host = EnhanceHumanScenarioModeActivity.this;
        protected final DetectConfigSender sender;

        public ScenarioModePresenter(IotDevice v) {
            this.iotDevice = v;
            // The sender is built from the camera info held by the activity, not from the
            // IotDevice argument, and is cast to DetectConfigSender, so the factory must return
            // that type for this camera.
            sender = (DetectConfigSender) IotDeviceFactory.createDevice(activity.device);
        }

        /**
         * Called once by initPresenter to mark the view for the stored mode; does nothing while
         * config is null.
         */
        @Override
        public void onConfirm() {
            if (host.config != null) {
                updateScenarioViews(host.config.getIndoor());
            }
        }

        @Override
        public void onInit() {

        }

        /**
         * Called by onStart each time the screen starts again after the presenter exists, to
         * reselect the view for the stored mode.
         */
        public void refreshSelection() {
            if (host.config != null) {
                updateScenarioViews(host.config.getIndoor());
            }
        }

        /**
         * The config is changed before the send because the whole object goes to the device;
         * rollback keeps the old mode for the failure path. Example: stored mode 0, a click on
         * outdoor human sends 1, and a failed reply sets it back to 0.
         */
        private void applyScenarioMode(final int scenarioMode) {
            loadingView.setVisibility(View.VISIBLE);
            // previous value, restored when the change is not applied
            final int rollback = host.config.getIndoor();
            host.config.setIndoor(scenarioMode);
            sender.setDetectHumanConfig(host.config, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG, "setScenarioMode:" + response);
                    // Hidden before the resumed check, so a reply in either state takes the
                    // spinner down.
                    loadingView.setVisibility(View.INVISIBLE);
                    // A response that arrives while the screen is not resumed keeps the mode the
                    // device accepted and reverts it otherwise, without showing a toast.
                    if (!host.isResumedState()) {
                        Logger.warn(TAG, "setScenarioMode onResponse ignore, activity is not resume");
                        if (response.isSuccess() && response.getCode() == 200) {
                            updateScenarioViews(scenarioMode);
                        } else {
                            host.config.setIndoor(rollback);
                        }
                        return;
                    }

                    // Success needs both the flag and code 200; any other combination counts as
                    // failure, reverts the mode and shows a toast.
                    if (response.isSuccess() && response.getCode() == 200) {
                        updateScenarioViews(scenarioMode);
                    } else {
                        host.config.setIndoor(rollback);
                        ToastUtils.show(host.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Maps a mode to its view: 0 indoor human, 1 outdoor human, 2 outdoor human and car; any
         * other value is logged and nothing is selected.
         */
        private void updateScenarioViews(int scenarioMode) {
            CheckSettingItemView2 checkedView;
            switch (scenarioMode) {
                case 0:
                    checkedView = activity.indoorHumanView;
                    break;
                case 1:
                    checkedView = activity.outdoorHumanView;
                    break;
                case 2:
                    checkedView = activity.outdoorHumanAndCarView;
                    break;
                default:
                    Logger.warn(TAG, "updateScenarioViews not match outdoor: " + scenarioMode);
                    return;
            }

            checkedView.setSelected(true);
        }

        /**
         * Reverse of updateScenarioViews: each view id gives the mode number that
         * applyScenarioMode sends; an unknown id is logged by its resource name and nothing is
         * sent.
         */
        @Override
        public void onClick(View v) {
            int scenarioMode;
            switch (v.getId()) {
                case R.id.view_scenario_indoor_human:
                    scenarioMode = 0;
                    break;
                case R.id.view_scenario_outdoor_human:
                    scenarioMode = 1;
                    break;
                case R.id.view_scenario_outdoor_human_and_car:
                    scenarioMode = 2;
                    break;
                default:
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getName(R.id.class, v.getId()));
                    return;
            }

            applyScenarioMode(scenarioMode);
        }
    }

    private ScenarioModePresenter createPresenter(IotDevice device) {
        return new ScenarioModePresenter(device);
    }

    /**
     * Puts the camera's IoT id and the config serialized to JSON under the two extra keys that
     * getData reads back.
     */
    public static void start(Context context, CameraInfo cameraInfo, DetectHumanConfig config) {
        final Intent intent = new Intent(context, EnhanceHumanScenarioModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(config));
        context.startActivity(intent);
    }

    /**
     * onInit is empty here, so the visible effect is onConfirm marking the stored mode.
     */
    private void initPresenter(IotDevice iotDevice) {
        presenter = createPresenter(iotDevice);
        presenter.onInit();
        presenter.onConfirm();
    }

    /**
     * Runs the request on the io scheduler and handles the result on the main thread; loadingView
     * must already have been found by onSeekEnd.
     */
    private void requestDeviceCapacity() {
        capacityRequestPending = true;
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityRequester.requestCapacity(device).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + device.toDebugString());
                        }

                        // A result that arrives after the screen has stopped is dropped; onStart
                        // sends the request again.
                        if (!isStartedState()) {
                            return;
                        }

                        // Cleared only after the started check, so a dropped result leaves the
                        // request counted as pending.
                        capacityRequestPending = false;
                        loadingView.setVisibility(View.INVISIBLE);
                        // On success the presenter is built with the camera's IoT device; on
                        // failure only a toast is shown, and no retry follows while the screen
                        // stays started.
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

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    /**
     * Used here to register this activity as click listener on the three mode views; onClick
     * forwards clicks only once a presenter exists.
     */
    @Override
    public void onStopPlay() {
        outdoorHumanView.setOnClickListener(this);
        indoorHumanView.setOnClickListener(this);
        outdoorHumanAndCarView.setOnClickListener(this);
    }

    /**
     * Reads the config JSON and the IoT id from the intent and looks the camera up in the app's
     * device store before onSeekStart starts the capacity request, which reads that camera;
     * onPausePlay and onStartPlay are empty here.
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

    /**
     * Finds the three mode views and the loading view used by the presenter and
     * requestDeviceCapacity.
     */
    @Override
    public void onSeekEnd() {
        outdoorHumanView = (CheckSettingItemView2) findViewById(R.id.view_scenario_outdoor_human);
        indoorHumanView = (CheckSettingItemView2) findViewById(R.id.view_scenario_indoor_human);
        outdoorHumanAndCarView = (CheckSettingItemView2) findViewById(R.id.view_scenario_outdoor_human_and_car);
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
        setContentView(R.layout.activity_jco_camera_setting_human_detect_scenario_mode);
        getData();
    }

    /**
     * With a presenter the screen only reselects the stored mode; without one, the capacity
     * request is sent again only if onStop cancelled one in flight, and the flag is cleared first
     * so that happens once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.refreshSelection();
        } else if (capacityRetryNeeded) {
            capacityRetryNeeded = false;
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records whether a request was still in flight before clearing the disposables cancels
        // it.
        capacityRetryNeeded = capacityRequestPending;
        compositeDisposable.clear();
    }
}
