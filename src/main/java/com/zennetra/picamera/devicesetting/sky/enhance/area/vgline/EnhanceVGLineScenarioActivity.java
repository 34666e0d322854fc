/*
 * Lets the user choose the indoor or outdoor scenario for VGLine detection and sends that choice
 * to the device. getData parses the scenario config from JSON in the intent, finds the camera and
 * requests the device capacity. The presenter is created only when that request succeeds while the
 * screen is started. It then marks the stored choice and handles clicks on the two items. A click
 * writes the new indoor value into the shared scenarioConfig and sends it, and the old value is
 * put back if a resumed screen gets a failed response.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgline;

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
import com.zennetra.picamera.bean.DetectInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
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

public class EnhanceVGLineScenarioActivity extends BaseActivity implements
        PlayerEventListener, View.OnClickListener {
    private static final String TAG = EnhanceVGLineScenarioActivity.class.getSimpleName();

    private CheckSettingItemView2 outdoorItem = null;
    private CheckSettingItemView2 indoorItem = null;
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo = null;
    private VGLinePresenter presenter = null;

    /**
     * The indoor value is changed in place by setIndoorMode and read back to decide which item is
     * marked.
     */
    private DetectInfo scenarioConfig = null;

    /**
     * setIndoorMode sends through this object, not through the presenter's device or service.
     */
    private DeviceProperties deviceService = null;

    private VGLinePresenter newPresenter(IotDevice iotDevice) {
        return new VGLinePresenter(iotDevice);
    }

    /**
     * The config travels as JSON under extra_data_key and is parsed back in getData.
     */
    public static void start(Context context, CameraInfo info, DetectInfo scenarioConfig) {

        Intent intent = new Intent(context, EnhanceVGLineScenarioActivity.class);
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(scenarioConfig));
        context.startActivity(intent);
    }

    /**
     * Marks the item for the stored indoor value as soon as the capacity request succeeds, before
     * onStart runs again.
     */
    private void initPresenter(IotDevice iotDevice) {
        presenter = newPresenter(iotDevice);
        presenter.onInit();
        presenter.onConfirm();
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        outdoorItem.setOnClickListener(this);
        indoorItem.setOnClickListener(this);
    }

    /**
     * cameraInfo must be set before onSeekStart, because requestCapacity passes it on.
     * requestCapacity also shows loadingView, so onSeekEnd must already have run, or the call
     * throws NullPointerException.
     */
    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String content = getIntent().getStringExtra("extra_data_key");
            scenarioConfig = (DetectInfo) JsonUtils.getInstance().fromJson(content);
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.info(TAG, "iotId: " + iotId);
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            deviceService = (DeviceProperties) IotDeviceFactory.createDevice(cameraInfo);
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    /**
     * onSeekEnd looks up the items before onStopPlay attaches click listeners to them.
     */
    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
        requestCapacity();
    }

    @Override
    public void onSeekEnd() {
        outdoorItem = (CheckSettingItemView2) findViewById(R.id.view_scenario_outdoor_vgline);
        indoorItem = (CheckSettingItemView2) findViewById(R.id.view_scenario_indoor_vgline);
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
        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_scenario_mode);
        getData();
    }

    // 1 selects the indoor item, 0 the outdoor item.
    private void selectIndoorMode(int id) {
        CheckSettingItemView2 selectView = null;
        if (id == 1) {
            selectView = indoorItem;
        } else if (id == 0) {
            selectView = outdoorItem;
        } else {
            // Any other value leaves both items unchanged.
            Logger.warn(TAG, "updateIndoorViews not match indoor: " + id);
            ToastUtils.show(getString(R.string.unknow_vgline_indoor));
            return;
        }
        // Only the chosen item is set selected, and the other item's state is not touched here.
        selectView.setSelected(true);
    }

    /**
     * Runs the request on the io scheduler and handles the result on the main thread. A failure is
     * logged even when the screen is no longer started.
     */
    private void requestCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (!isSuccess) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // When the activity is no longer started, loadingView stays visible and no
                        // presenter is created until onRestart requests again.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);

                        if (isSuccess) {
                            initPresenter((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
        if (disposable != null) {
            // onStop clears this and drops a pending result. onRestart makes the request again
            // while no presenter exists.
            compositeDisposable.add(disposable);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start();
        }
    }

    /**
     * A failed request also leaves presenter null, so a failure is retried here as well.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (presenter == null) {
            requestCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        compositeDisposable.clear();
    }

    /**
     * Its constructor builds its own DeviceProperties from cameraInfo, while sends go through the
     * activity's deviceService.
     */
    private class VGLinePresenter implements ActionCallback, View.OnClickListener {
        private DeviceProperties service = null;

        protected EnhanceVGLineScenarioActivity activity = EnhanceVGLineScenarioActivity.this;

        private IotDevice device;

        public VGLinePresenter(IotDevice device) {
            this.device = device;
            service = (DeviceProperties) IotDeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void onConfirm() {
            if (scenarioConfig != null) {
                selectIndoorMode(scenarioConfig.getIndoor());
            }
        }

        @Override
        public void onInit() {

        }

        public void start() {
            if (scenarioConfig != null) {
                selectIndoorMode(scenarioConfig.getIndoor());
            }
        }

        /**
         * Maps the indoor item to 1 and the outdoor item to 0, the same codes selectIndoorMode
         * uses. Clicks on other views are logged by resource name and ignored.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int indoor = 0;
            if (id == R.id.view_scenario_indoor_vgline) {
                indoor = 1;

            } else if (id == R.id.view_scenario_outdoor_vgline) {

            } else {
                Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id:" + ResourceNames.getName(R.id.class, v.getId()));
                return;
            }
            setIndoorMode(indoor);
        }

        /**
         * previousIndoor keeps the old value while the new one is written into scenarioConfig
         * before sending. With a resumed activity, a response with isSuccess true and code 200
         * marks the new item. Any other response puts previousIndoor back and shows a failure
         * toast.
         */
        private void setIndoorMode(final int indoor) {
            activity.loadingView.setVisibility(View.VISIBLE);

            final int previousIndoor = activity.scenarioConfig.getIndoor();
            activity.scenarioConfig.setIndoor(indoor);

            ((DetectConfigSender) activity.deviceService).setVGLineDetect(activity.scenarioConfig,
                    new BasePanelCallback() {
                        @Override
                        public void deliverResult(@NonNull PanelResponse response) {
                            Logger.info(TAG, "setCrossBorderIndoor:" + response);
                            activity.loadingView.setVisibility(View.INVISIBLE);

                            // A response that arrives while the activity is not resumed returns
                            // before the success check, so scenarioConfig keeps the new value and
                            // no item is marked.
                            if (!activity.isResumedState()) {
                                Logger.warn(TAG, "setCrossBorderIndoor onResponse ignore, activity is not resume");
                                return;
                            }

                            if (response.isSuccess() && response.getCode() == 200) {
                                activity.selectIndoorMode(indoor);
                            } else {
                                activity.scenarioConfig.setIndoor(previousIndoor);
                                ToastUtils.show(activity.getString(R.string.setting_failed));
                            }
                        }

                        @Override
                        public boolean isSuccessOnly() {
                            return true;
                        }
                    });
        }
    }
}
