/*
 * Lets the user pick one of three detection scenarios (indoor human, outdoor human, outdoor human
 * and car) and writes the choice to the camera. start places the shared JCPPeopleDetectInfo in
 * DataHolder and passes only its key and the iot id. getData then reads both back and requests the
 * device capacity. Only a successful capacity result creates the presenter, which paints the
 * stored scenario and handles later clicks. Each click sends the mapped mode to the device. On
 * code 200 the presenter writes the mode into config and selects the matching view. The activity
 * has no click effect until the capacity request succeeds.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sky.clientcommon.LogUtil;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.ui.SettingPresenter;
import com.zennetra.picamera.ui.SettingView;
import com.zennetra.picamera.utils.DataHolder;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 场景模式
 */
public class JHumanScenarioModeActivity extends BaseActivity implements SettingView, View.OnClickListener {
    private static final String TAG = "JHumanScenarioModeActivity";
    private CheckSettingItemView2 outdoorHumanView = null;
    private CheckSettingItemView2 indoorHumanView = null;
    private CheckSettingItemView2 outdoorHumanAndCarView = null;
    private LoadingView loadingView = null;
    /**
     * The object handed over through DataHolder. It may be null, so every read and the write after
     * a successful set are guarded.
     */
    private JCPPeopleDetectInfo config = null;
    private CameraInfo cameraInfo = null;
    private ScenarioModePresenter presenter = null;
    /**
     * True when onStop cancelled a capacity request that was still pending. onStart then reissues
     * it.
     */
    private boolean capacityPending = false;

    private ScenarioModePresenter createPresenter(IotDevice device) {
        return new ScenarioModePresenter(device);
    }

    public static void start(Context context, CameraInfo cameraInfo, JCPPeopleDetectInfo config) {
        Intent intent = new Intent(context, JHumanScenarioModeActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        // The config object does not travel in the intent. DataHolder stores it and returns a key,
        // and getData uses that key to fetch it back.
        intent.putExtra("extra_data_key", DataHolder.getInstance().put(config));
        context.startActivity(intent);
    }

    /**
     * init must come before showData. showData paints the current scenario from config.
     */
    private void initPresenter(IotDevice device) {
        this.presenter = this.createPresenter(device);
        this.presenter.init();
        this.presenter.showData();
    }

    /**
     * The request runs on the io scheduler and the result arrives on the main thread. The loading
     * view stays visible until the result is handled.
     */
    private void requestDeviceCapacity() {
        this.loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityRequester.requestCapacity(this.cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isSuccess) throws Exception {
                if (!isSuccess) {
                    LogUtil.warn(JHumanScenarioModeActivity.TAG, "request device capacity failed. cameraInfo: " + JHumanScenarioModeActivity.this.cameraInfo.getDescription());
                }

                // A result that arrives while the activity is not started is ignored, which leaves
                // the loading view visible. onStop relies on that visibility to set
                // capacityPending.
                if (JHumanScenarioModeActivity.this.isStartedState()) {
                    JHumanScenarioModeActivity.this.loadingView.setVisibility(View.INVISIBLE);
                    if (isSuccess) {
                        // The device control is passed to the presenter. The presenter still
                        // builds its own CommonDevice from cameraInfo for its calls.
                        JHumanScenarioModeActivity.this.initPresenter((IotDevice) JHumanScenarioModeActivity.this.cameraInfo.getDeviceControl());
                    } else {
                        ToastUtils.show(JHumanScenarioModeActivity.this.getString(R.string.error_request_device_info));
                    }
                }
            }
        });
        // Tracking the disposable lets onStop's clear cancel a request that is still pending.
        if (disposable != null) {
            this.compositeDisposable.add(disposable);
        }

    }

    @Override
    public void updateViews() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListeners() {
        this.outdoorHumanView.setOnClickListener(this);
        this.indoorHumanView.setOnClickListener(this);
        this.outdoorHumanAndCarView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();
        // config and cameraInfo must both be set before requestData, because requestDeviceCapacity
        // reads cameraInfo and its loadingView must already be found.
        String str = this.getIntent().getStringExtra("extra_data_key");
        this.config = (JCPPeopleDetectInfo) DataHolder.getInstance().get(str);
        str = this.getIntent().getStringExtra("extra_iot_id");
        LogUtil.verbose(TAG, "iotId: " + str);
        this.cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(str);
        this.initData();
        this.requestData();
        this.updateViews();
    }

    @Override
    protected void initUI() {
        // Views must be found before listeners are attached to them.
        this.findViews();
        this.setListeners();
    }

    @Override
    public void requestData() {
        this.requestDeviceCapacity();
    }

    @Override
    public void findViews() {
        this.outdoorHumanView = (CheckSettingItemView2) this.findViewById(R.id.view_scenario_outdoor_human);
        this.indoorHumanView = (CheckSettingItemView2) this.findViewById(R.id.view_scenario_indoor_human);
        this.outdoorHumanAndCarView = (CheckSettingItemView2) this.findViewById(R.id.view_scenario_outdoor_human_and_car);
        this.loadingView = (LoadingView) this.findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View view) {
        if (this.presenter != null) {
            this.presenter.onClick(view);
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_jco_camera_setting_human_detect_scenario_mode);
        this.getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repaints the selection from config on every start once the presenter exists.
        if (this.presenter != null) {
            this.presenter.refreshSelection();
        }
        // The pending request is retried once per start and the flag is reset first. After a
        // failed capacity result the flag stays false, so no retry happens.
        if (this.capacityPending) {
            this.capacityPending = false;
            this.requestDeviceCapacity();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Example: the activity stops with the capacity request still pending, so presenter is
        // null and the loading view is visible. The flag becomes true, clear cancels the request,
        // and the next onStart requests again. Once a presenter exists, the flag is always false.
        this.capacityPending = this.presenter == null && this.loadingView.getVisibility() == View.VISIBLE;
        this.compositeDisposable.clear();
    }

    /**
     * outerActivity and activity both point at the enclosing instance. Calls go through
     * deviceClient.
     */
    private class ScenarioModePresenter implements SettingPresenter, View.OnClickListener {
        final JHumanScenarioModeActivity outerActivity = JHumanScenarioModeActivity.this;
        protected final JHumanScenarioModeActivity activity = JHumanScenarioModeActivity.this;
        private IotDevice device;
        protected final CommonDevice deviceClient;

        public ScenarioModePresenter(IotDevice device) {
            this.device = device;
            // The device client is built once per presenter and reused for every scenario change.
            this.deviceClient = (CommonDevice) IotDeviceFactory.createDevice(JHumanScenarioModeActivity.this.cameraInfo);
        }

        /**
         * Only code 200 counts as success. The config and the selection change only on success;
         * the failure toast is shown only while the activity is started.
         */
        private void setScenarioMode(int mode) {
            outerActivity.loadingView.setVisibility(View.VISIBLE);
            // The request carries the mode value 0, 1 or 2 that onClick chose.
            this.deviceClient.setHumanDetectOutdoor(mode, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<?> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (200 != response.getCode()) {
                        Log.w(JHumanScenarioModeActivity.TAG, "setScenarioMode onResponse failed. ");
                    }

                    // The loading view is hidden whether or not the activity is started. Only the
                    // failure toast is limited to the started state.
                    ScenarioModePresenter.this.outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (200 != response.getCode()) {
                        if (ScenarioModePresenter.this.outerActivity.isStartedState()) {
                            ToastUtils.show(ScenarioModePresenter.this.outerActivity.getString(R.string.setting_failed));
                        }
                    } else {
                        // When config is null, the view selection still updates but nothing is
                        // recorded. A later refreshSelection then has nothing to repaint from.
                        if (ScenarioModePresenter.this.outerActivity.config != null) {
                            ScenarioModePresenter.this.outerActivity.config.setScenario(mode);
                        }
                        ScenarioModePresenter.this.updateScenarioViews(mode);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Mode 0 selects indoor human, 1 outdoor human and 2 outdoor human and car. This matches
         * onClick's mapping. Any other value is logged and nothing is selected.
         */
        private void updateScenarioViews(int mode) {
            CheckSettingItemView2 targetView;
            switch (mode) {
                case 0:
                    targetView = outerActivity.indoorHumanView;
                    break;
                case 1:
                    targetView = outerActivity.outdoorHumanView;
                    break;
                case 2:
                    targetView = outerActivity.outdoorHumanAndCarView;
                    break;
                default:
                    LogUtil.warn(JHumanScenarioModeActivity.TAG, "updateScenarioViews not match outdoor: " + mode);
                    return;
            }

            targetView.setSelected(true);
        }

        @Override
        public void showData() {
            if (this.outerActivity.config != null) {
                this.updateScenarioViews(this.outerActivity.config.getScenario());
            }

        }

        @Override
        public void init() {
        }

        public void refreshSelection() {
            if (this.outerActivity.config != null) {
                this.updateScenarioViews(this.outerActivity.config.getScenario());
            }

        }

        @Override
        public void onClick(View view) {
            // The -1 is never sent, because an unmatched id returns before setScenarioMode.
            int mode = -1;
            switch (view.getId()) {
                case R.id.view_scenario_indoor_human:
                    mode = 0;
                    break;
                case R.id.view_scenario_outdoor_human:
                    mode = 1;
                    break;
                case R.id.view_scenario_outdoor_human_and_car:
                    mode = 2;
                    break;
                default:
                    LogUtil.warn(JHumanScenarioModeActivity.TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getFieldName(R.id.class, view.getId()));
                    return;
            }

            this.setScenarioMode(mode);
        }
    }
}
