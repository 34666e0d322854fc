/*
 * Lets the user choose one of four vehicle-detection sensitivity levels, 0 to 3, and writes the
 * choice to the camera together with a matching threshold. The config is a DetectPetConfig that
 * arrives as JSON in the launching Intent. Creation restores the config and CameraInfo, shows the
 * stored level and starts a capacity query. Only after that query succeeds is a
 * SensitivityPresenter bound to handle the clicks the activity forwards. Each click writes level
 * and threshold into the shared settingData and sends it, and a failed reply restores both old
 * values.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class EnhanceCarSensitiveActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    
    private static final String TAG = "EnhancePetSensitiveActivity";
    /**
     * Shared with the presenter, which changes level and threshold in place before each send.
     */
    private DetectPetConfig settingData = null;
    private CameraInfo cameraInfo = null;
    private CheckSettingItemView2 highLevelView = null;
    private CheckSettingItemView2 mediumLevelView = null;
    private CheckSettingItemView2 lowLevelView = null;
    private CheckSettingItemView2 closeLevelView = null;
    private LoadingView loadingView = null;
    /**
     * Null until the capacity query succeeds; forwarded clicks are dropped while it is null, and
     * onRestart retries the query.
     */
    private SensitivityPresenter presenter = null;


    private SensitivityPresenter createPresenter(IotDevice iotDevice) {
        return new SensitivityPresenter(iotDevice);
    }

    /**
     * The config is serialized to JSON under the same extra key that getData deserializes.
     */
    public static void start(Context context, CameraInfo cameraInfo,@NonNull DetectPetConfig settingData) {
        Intent intent = new Intent(context, EnhanceCarSensitiveActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_data_key", JsonUtils.getInstance().serialize(settingData));
        context.startActivity(intent);
    }

    /**
     * Calling onConfirm right after binding reselects the view for the stored level.
     */
    private void bindPresenter(IotDevice iotDevice) {
        presenter = createPresenter(iotDevice);
        presenter.onInit();
        presenter.onConfirm();
    }

    private class SensitivityPresenter implements ActionCallback, View.OnClickListener {
        final EnhanceCarSensitiveActivity owner = EnhanceCarSensitiveActivity.this;
        protected EnhanceCarSensitiveActivity activity = EnhanceCarSensitiveActivity.this;
        private IotDevice deviceHandle = null;

        public SensitivityPresenter(IotDevice iotDevice) {
            deviceHandle = iotDevice;
        }

        private void applySensitivityLevel(final int level) {
            // A fresh sender is built from cameraInfo on each click. When the factory returns
            // null, nothing is sent and settingData stays unchanged.
            DetectConfigSender device = (DetectConfigSender)IotDeviceFactory.createDevice(cameraInfo);
            if (device == null) {
                Logger.d(TAG, "setSensitivityLevel: device is null");
                return;
            }
            owner.loadingView.setVisibility(View.VISIBLE);
            // Both old values are kept so that a failed reply restores level and threshold as a
            // pair.
            final int oldLevel = owner.settingData.getLevel();
            final int oldThresholdF = owner.settingData.getThreshold();
            // 阈值按修改后的等级取值
            int threshold =0;
            // Level 0 or 1 gives threshold 0, level 2 gives 50 and level 3 gives 100; a level
            // outside 0 to 3 keeps the initial 0. Example: clicking medium gives level 2 with
            // threshold 50.
            switch (level){
                case 0:
                    threshold = 0;
                    break;
                case 1:
                    threshold = 0;
                    break;
                case 2:
                    threshold = 50;
                    break;
                case 3:
                    threshold = 100;
                    break;
            }
            // Level and threshold are written into settingData before sending. Both are rolled
            // back on failure.
            owner.settingData.setLevel(level);
            owner.settingData.setThreshold(threshold);
            device.setVehicleDetect( owner.settingData, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.info(TAG, "setSensitivityLevel:" + panelResponse);
                    owner.loadingView.setVisibility(View.INVISIBLE);
                    // When the reply arrives while not resumed, views and settingData are still
                    // updated or rolled back, but no failure toast is shown.
                    if (!owner.isResumedState()) {
                        Logger.d(TAG, "setSensitivityLevel onResponse ignore, activity is not resume");
                        // Success needs isSuccess() and code 200. The level shown is read back
                        // from settingData, which already holds the new level.
                        if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                            owner.showSensitivityLevel(owner.settingData.getLevel());
                        } else {
                            owner.settingData.setLevel(oldLevel);
                            owner.settingData.setThreshold(oldThresholdF);
                        }
                        return;
                    }
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        owner.showSensitivityLevel(owner.settingData.getLevel());
                    } else {
                        // Example: level 3 with threshold 100 is stored and the user clicks low,
                        // so settingData becomes 1 and 0. A failed reply restores 3 and 100.
                        owner.settingData.setLevel(oldLevel);
                        owner.settingData.setThreshold(oldThresholdF);
                        ToastUtils.show(owner.getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void onConfirm() {
            // Selects the view for the level in settingData once the presenter is bound.
            owner.showSensitivityLevel(owner.settingData.getLevel());
        }

        @Override
        public void onInit() {

        }



        @Override
        public void onClick(View view) {
            // High, medium, low and close map to levels 3, 2, 1 and 0, the reverse of
            // showSensitivityLevel; unknown ids return before anything is sent.
            int level;
            switch (view.getId()) {
                case R.id.view_sensitivity_level_high:
                    level = 3;
                    break;
                case R.id.view_sensitivity_level_medium:
                    level = 2;
                    break;
                case R.id.view_sensitivity_level_low:
                    level = 1;
                    break;
                case R.id.view_sensitivity_level_close:
                    level = 0;
                    break;
                default:
                    Log.w(TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getFieldName(R.id.class, view.getId()));
                    return;
            }
            applySensitivityLevel(level);
        }
    }


    /**
     * Only marks the view for the given level as selected and does not deselect the others; values
     * outside 0 to 3 are only logged.
     */
    private void showSensitivityLevel(int level) {
        switch (level) {
            case 3:
                highLevelView.setSelected(true);
                break;
            case 2:
                mediumLevelView.setSelected(true);
                break;
            case 1:
                lowLevelView.setSelected(true);
                break;
            case 0:
                closeLevelView.setSelected(true);
                break;
            default:
                Log.e(TAG, "initAliConfigUI() invalid level: " + settingData.getLevel());
                break;
        }
    }


    @Override
    public void onStartPlay() {
        // Called from getData, so the four level views must already be bound when getData runs.
        showSensitivityLevel(settingData.getLevel());
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // Each view forwards through the activity, so clicks reach the presenter only once it
        // exists.
        highLevelView.setOnClickListener(this);
        mediumLevelView.setOnClickListener(this);
        lowLevelView.setOnClickListener(this);
        closeLevelView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();
        // Restores the config written by start() and looks up the camera by IoT id in the app's
        // device store. cameraInfo must be set before onSeekStart starts the capacity query.
        String settingDataString = getIntent().getStringExtra("extra_data_key");
        settingData = (DetectPetConfig) JsonUtils.getInstance().deserialize(settingDataString);
        String iotId = getIntent().getStringExtra("extra_iot_id");
        Logger.info(TAG, "iotId: " + iotId);
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);

        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // onSeekEnd binds the views that onStopPlay then attaches listeners to, so this order is
        // required.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
        requestDeviceCapacity();
    }

    @Override
    public void onSeekEnd() {
        highLevelView = findViewById(R.id.view_sensitivity_level_high);
        mediumLevelView = findViewById(R.id.view_sensitivity_level_medium);
        lowLevelView = findViewById(R.id.view_sensitivity_level_low);
        closeLevelView = findViewById(R.id.view_sensitivity_level_close);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View view) {
        if (presenter != null) {
            presenter.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_pet_detect_sensitive);
        getData();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Clearing discards a capacity result still in flight; with presenter still null,
        // onRestart queries again.
        compositeDisposable.clear();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (presenter == null) {
            requestDeviceCapacity();
        }
    }

    /**
     * Runs the capacity query off the main thread and handles its Boolean on the main thread: true
     * binds the presenter with cameraInfo's IoT device and false shows an error toast.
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
                // A result that arrives after the activity stopped does nothing further, and the
                // loading view stays visible.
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
        if (result != null) {
            compositeDisposable.add(result);
        }
    }
}
