/*
 * Lets the user choose the indoor or outdoor scenario for a camera's vgline detection. getData
 * restores the JCPCrossBorderDetectInfo and the CameraInfo from the intent, then asks for the
 * device's capacity. Only after a successful reply does bindPresenter create the
 * ScenarioPresenter, which marks the current mode. Taps on the two option views go through the
 * presenter, which writes the mode to the device and, on success, updates the stored setting and
 * the selection. A pending capacity request is dropped in onStop and sent again in onStart while
 * no presenter exists.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.vgline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.utils.JsonUtils;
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
public class JVGLineScenarioActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String LOG_TAG = JVGLineScenarioActivity.class.getSimpleName();

    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;
    private LoadingView loadingView = null;

    /**
     * Looked up by iot id from the app's device store in getData. The capacity request and both
     * CommonDevice instances are built from it.
     */
    private CameraInfo cameraInfo = null;
    private ScenarioPresenter presenter = null;
    private ScenarioPresenter createPresenter(IotDevice iotDevice) {
        return new ScenarioPresenter(iotDevice);
    }

    /**
     * Settings handed over by start. Its indoor value decides which option is marked, and it is
     * updated only after a successful write.
     */
    private JCPCrossBorderDetectInfo scenarioSetting = null;
    private CommonDevice deviceApi = null;

    /**
     * The settings object goes through JsonUtils.put, and the value it returns is the extra that
     * getData passes to JsonUtils.get. The camera travels only as its iot id.
     */
    public static void start(Context ctx, CameraInfo cameraInfo, JCPCrossBorderDetectInfo data) {
        Intent intent = new Intent(ctx, JVGLineScenarioActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_data_key", JsonUtils.getInstance().put(data));
        ctx.startActivity(intent);
    }

    @Override
    public void onStartPlay() {
    }

    @Override
    public void onPausePlay() {
    }

    @Override
    public void onStopPlay() {
        // Both options route to onClick, which ignores taps until a presenter exists.
        this.outdoorView.setOnClickListener(this);
        this.indoorView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();

        if (null != this.getIntent()) {
            Intent intent = this.getIntent();
            String jsonData = this.getIntent().getStringExtra("extra_data_key");
            // The cast expects the object that start stored under extra_data_key; onConfirm and
            // resume skip marking when it is null.
            this.scenarioSetting = (JCPCrossBorderDetectInfo) JsonUtils.getInstance().get(jsonData);
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.info(LOG_TAG, "iotId: " + iotId);
            this.cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            this.deviceApi = (CommonDevice) IotDeviceFactory.createDevice(this.cameraInfo);

            // onSeekStart starts the capacity request, which shows loadingView, so initUI must
            // have run onSeekEnd before getData. The other two calls are empty here.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // Order matters: onSeekEnd finds the views that onStopPlay then attaches click listeners
        // to.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
        this.requestDeviceCapacity();
    }

    @Override
    public void onSeekEnd() {
        this.outdoorView = this.findViewById(R.id.view_scenario_outdoor_vgline);
        this.indoorView = this.findViewById(R.id.view_scenario_indoor_vgline);
        this.loadingView = this.findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        if (null != this.presenter) {
            this.presenter.onClick(v);
        }
    }

    /**
     * Created only after the capacity check succeeds. It maps each option view to an indoor value
     * and writes that value through its own CommonDevice, built from cameraInfo, rather than
     * through the activity's deviceApi.
     */
    private class ScenarioPresenter implements ActionCallback, View.OnClickListener {
        final JVGLineScenarioActivity activity = JVGLineScenarioActivity.this;
        private CommonDevice deviceApi = null;

        protected JVGLineScenarioActivity owner = JVGLineScenarioActivity.this;
        private IotDevice device;

        public ScenarioPresenter(IotDevice device) {
            this.device = device;
            this.deviceApi = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void onInit() {
        }

        @Override
        public void onConfirm() {
            // bindPresenter calls this once, and resume does the same on each later onStart, so
            // the marked option always follows scenarioSetting.
            if (null != activity.scenarioSetting) {
                activity.updateIndoorViews(activity.scenarioSetting.getIndoor());
            }
        }

        public void resume() {
            if (null != activity.scenarioSetting) {
                activity.updateIndoorViews(activity.scenarioSetting.getIndoor());
            }
        }

        private void setIndoorMode(final int indoorMode) {
            activity.loadingView.setVisibility(View.VISIBLE);

            // Sends only the indoor value. Success here is judged by response code 200, not by
            // isSuccess.
            this.deviceApi.setVgLineIndoor(indoorMode, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<?> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    if (200 != response.getCode()) {
                        Logger.error(LOG_TAG, "setCrossBorderIndoor onResponse failed. response: " + response);
                    }

                    // Once the activity is stopped, the rest of the reply is dropped, including
                    // the setting update, so the next onStart marks the option from the value held
                    // before the tap.
                    if (!activity.isStartedState()) {
                        return;
                    }

                    activity.loadingView.setVisibility(View.INVISIBLE);

                    if (200 != response.getCode()) {
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    } else {
                        // The setting changes only on success, so a failed tap leaves the previous
                        // mode both stored and marked.
                        activity.scenarioSetting.setIndoor(indoorMode);
                        activity.updateIndoorViews(indoorMode);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // For example, a tap on view_scenario_indoor_vgline sends 1. An unknown id is logged
            // by its resource name and nothing is sent.
            int indoorMode = 0;
            switch (v.getId()) {
                case R.id.view_scenario_outdoor_vgline:
                    indoorMode = 0;
                    break;

                case R.id.view_scenario_indoor_vgline:
                    indoorMode = 1;
                    break;

                default:
                    Logger.error(LOG_TAG, "CommonCapacityPresenter onClick not match view id:" + ResourceNames.getName(R.id.class, v.getId()));
                    return;

            }

            this.setIndoorMode(indoorMode);
        }
    }


    private void bindPresenter(IotDevice iotDevice) {
        this.presenter = this.createPresenter(iotDevice);
        this.presenter.onInit();
        this.presenter.onConfirm();
    }

    private void updateIndoorViews(int indoorMode) {
        CheckSettingItemView2 itemView = null;
        // 0 marks the outdoor view and 1 the indoor view. Any other value is logged and shown as
        // an unknown-mode toast, with no view marked.
        switch (indoorMode) {
            case 0:
                itemView = this.outdoorView;
                break;

            case 1:
                itemView = this.indoorView;
                break;

            default:
                Logger.error(LOG_TAG, "updateIndoorViews not match indoor: " + indoorMode);
                ToastUtils.show(this.getString(R.string.unknow_vgline_indoor));
                return;
        }
        itemView.setSelected(true);
    }

    private void requestDeviceCapacity() {
        this.loadingView.setVisibility(View.VISIBLE);

        // Capacity is requested on the io scheduler, and the Boolean result is handled on the main
        // thread, where the views can be touched.
        Disposable disposable = CapacityRequester.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (!success) {
                    Logger.error(LOG_TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }

                // A result that arrives after onStop is ignored, leaving the presenter null so
                // that onStart asks again.
                if (!isStartedState()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);

                if (success) {
                    // Only success creates the presenter. On failure it stays null, so taps stay
                    // ignored until an onStop and onStart pair sends a new request.
                    bindPresenter((IotDevice) cameraInfo.getIotDevice());
                } else {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        });
        // Kept in compositeDisposable so onStop can drop a pending request; onStart sends it again.
        if (null != disposable) {
            this.compositeDisposable.add(disposable);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_scenario_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Example: on the first onStart after onCreate, the request from getData is already in the
        // set, so the size is 1 and nothing is resent. After onStop clears the set, the size is 0
        // and a new request goes out.
        if (null != this.presenter) {
            this.presenter.resume();
        } else if (this.compositeDisposable.size() == 0) {
            // A capacity request cancelled by onStop is sent again.
            this.requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing disposes the pending capacity subscription and empties the set, which is how
        // onStart tells that it must request again.
        this.compositeDisposable.clear();
    }

}
