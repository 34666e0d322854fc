/*
 * Lets the user pick between two detection scenario modes and writes the choice to the camera. The
 * mode is stored as the indoorMode of a DetectPetConfig that arrives as JSON in the launching
 * Intent. On creation the config and CameraInfo are restored from the extras and a capacity query
 * starts; only when the query reports success is a ScenarioModePresenter bound. The presenter
 * selects the current mode's view and handles the clicks the activity forwards to it. A click
 * writes the new mode into the shared settingData and sends it, then either selects the matching
 * view or rolls the field back.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DetectPetConfig;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.ResourceNames;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EnhanceCarScenarioModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = "EnhancePetScenarioModeActivity";
    /**
     * Deserialized from the Intent in getData; the presenter reads and changes its indoorMode in
     * place, so the activity and presenter always see the same object.
     */
    private DetectPetConfig settingData = null;
    private CameraInfo cameraInfo = null;
    private CheckSettingItemView2 outdoorHumanView = null;
    private CheckSettingItemView2 indoorHumanView = null;
    private LoadingView loadingView = null;
    /**
     * Null until a capacity query succeeds. While it is null, forwarded clicks and the onStart
     * refresh are skipped, and onRestart takes null as the signal to run the query again.
     */
    private ScenarioModePresenter presenter = null;

    private ScenarioModePresenter createPresenter(IotDevice iotDevice) {
        return new ScenarioModePresenter(iotDevice);
    }

    /**
     * The IoT id and the config JSON go under the same two extra keys that getData reads back, so
     * the keys must match on both sides.
     */
    public static void start(Context context, CameraInfo cameraInfo, DetectPetConfig settingData) {
        Intent intent = new Intent(context, EnhanceCarScenarioModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_data_key", JsonUtils.getInstance().serialize(settingData));
        context.startActivity(intent);
    }

    /**
     * Runs on the main thread after a successful capacity query; calling onConfirm right after
     * creation makes the screen show the mode already stored in settingData.
     */
    private void bindPresenter(IotDevice iotDevice) {
        presenter = createPresenter(iotDevice);
        presenter.onInit();
        presenter.onConfirm();
    }

    /**
     * Handles clicks and device writes for this screen; owner and activity both refer to the
     * enclosing activity instance.
     */
    private class ScenarioModePresenter implements ActionCallback, View.OnClickListener {
        final EnhanceCarScenarioModeActivity owner = EnhanceCarScenarioModeActivity.this;
        protected final EnhanceCarScenarioModeActivity activity = EnhanceCarScenarioModeActivity.this;
        private IotDevice deviceHandle = null;
        protected final DetectConfigSender device;

        public ScenarioModePresenter(IotDevice iotDevice) {
            deviceHandle = iotDevice;
            // Writes go through a DetectConfigSender built from cameraInfo by IotDeviceFactory,
            // not through the passed handle; the cast throws ClassCastException if the factory
            // returns another non-null type.
            device = (DetectConfigSender) IotDeviceFactory.createDevice(cameraInfo);
        }

        /**
         * The new mode is written into settingData before sending. It is restored to the old value
         * when the reply fails, also while the activity is not resumed, so settingData never keeps
         * an unconfirmed mode.
         */
        private void applyScenarioMode(int scenarioMode){
            owner.loadingView.setVisibility(View.VISIBLE);
            // Example: mode 0 is stored and the user clicks outdoor, so oldIndoorMode is 0 and
            // settingData becomes 1. A reply that is not a success with code 200 puts 0 back.
            final int oldIndoorMode = owner.settingData.getIndoorMode();
            owner.settingData.setIndoorMode(scenarioMode);
            device.setVehicleDetect(owner.settingData , new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.info(TAG, "setScenarioMode:" + panelResponse);
                    owner.loadingView.setVisibility(View.INVISIBLE);
                    // When the reply arrives while not resumed, the state is still updated or
                    // rolled back, but no failure toast is shown.
                    if (!owner.isResumedState()) {
                        Logger.d(TAG, "setScenarioMode onResponse ignore, activity is not resume");
                        // Success needs both isSuccess() and code 200; any other combination
                        // counts as failure.
                        if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                            updateScenarioViews(scenarioMode);
                        } else {
                            owner.settingData.setIndoorMode(oldIndoorMode);
                        }
                        return;
                    }
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        updateScenarioViews(scenarioMode);
                    } else {
                        owner.settingData.setIndoorMode(oldIndoorMode);
                        ToastUtils.show(owner.getString(R.string.setting_failed));
                    }
                }
            });
        }

        /**
         * Mode 0 selects the indoor view and mode 1 the outdoor view. Only the matching view is
         * set selected and the other is not deselected here; any other value is only logged.
         */
        private void updateScenarioViews(int scenarioMode) {
            switch (scenarioMode) {
                case 0:
                    owner.indoorHumanView.setSelected(true);
                    break;
                case 1:
                    owner.outdoorHumanView.setSelected(true);
                    break;
                default:
                    Logger.d(TAG, "updateScenarioViews not match outdoor: " + scenarioMode);
            }
        }


        @Override
        public void onConfirm() {
            // If settingData is null, no view is selected.
            if (owner.settingData != null) {
                int outdoorMode = owner.settingData.getIndoorMode();
                updateScenarioViews(outdoorMode);
            }
        }

        @Override
        public void onInit() {

        }

        /**
         * Does the same as onConfirm; it is called from onStart so a returning activity reselects
         * the view for the stored mode.
         */
        public void refresh() {
            if (owner.settingData != null) {
                int outdoorMode = owner.settingData.getIndoorMode();
                updateScenarioViews(outdoorMode);
            }
        }

        @Override
        public void onClick(View view) {
            // Indoor maps to mode 0 and outdoor to mode 1, the same mapping updateScenarioViews
            // uses; unknown ids are logged by their R.id field name.
            switch (view.getId()) {
                case R.id.view_scenario_indoor_human:
                    applyScenarioMode(0);
                    break;
                case R.id.view_scenario_outdoor_human:
                    applyScenarioMode(1);
                    break;
                default:
                    Logger.d(TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getFieldName(R.id.class, view.getId()));
            }
        }
    }


    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    /**
     * Registers the activity itself, which forwards clicks to the presenter. This needs the views
     * that onSeekEnd looks up.
     */
    @Override
    public void onStopPlay() {
        outdoorHumanView.setOnClickListener(this);
        indoorHumanView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();
        // Reads the extras written by start(). cameraInfo comes from the app's device store by IoT
        // id and must be set before the capacity query below uses it.
        String settingDataString = getIntent().getStringExtra("extra_data_key");
        settingData = (DetectPetConfig) JsonUtils.getInstance().deserialize(settingDataString);
        String iotId = getIntent().getStringExtra("extra_iot_id");
        Logger.info(TAG, "iotId: " + iotId);
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);

        // Of these three calls only onSeekStart does any work here: it starts the capacity query.
        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // onSeekEnd must run first, because onStopPlay sets listeners on the views it looks up.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
        requestDeviceCapacity();
    }

    @Override
    public void onSeekEnd() {
        outdoorHumanView = findViewById(R.id.view_scenario_outdoor_human);
        indoorHumanView = findViewById(R.id.view_scenario_indoor_human);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View view) {
        // Clicks made before the capacity query succeeds are dropped, because no presenter exists
        // yet.
        if (presenter != null) {
            presenter.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_pet_detect_scenario_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (presenter == null) {
            requestDeviceCapacity();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Clearing drops a capacity result still in flight; presenter then stays null and
        // onRestart queries again.
        compositeDisposable.clear();
    }

    /**
     * Runs the capacity query on an io thread and handles its Boolean on the main thread. True
     * binds the presenter with cameraInfo's IoT device and false shows an error toast. It relies
     * on loadingView having been looked up.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // 查询设备能力项
        Disposable result = CapacityRequester.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean resultCode) throws Exception {
                if (!resultCode) {
                    Logger.d(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }
                // A result that arrives while the activity is not started is only logged. The
                // loading view stays shown and presenter stays null.
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                if (resultCode) {
                    bindPresenter((IotDevice) cameraInfo.getIotDevice());
                } else {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        });
        // Tracking the subscription lets onStop cancel it.
        if (result != null) {
            compositeDisposable.add(result);
        }
    }

}
