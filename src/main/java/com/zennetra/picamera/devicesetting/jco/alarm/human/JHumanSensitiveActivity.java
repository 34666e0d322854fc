/*
 * Lets the user choose the human-detection sensitivity: close, low, medium or high, sent as levels
 * 0 to 3. The camera's people-detect info arrives through DataHolder and is wrapped in a Level,
 * which holds the sensitivity shown on screen. getData paints that level right away and requests
 * the device capacity. Only a successful result creates the presenter that handles clicks. Each
 * click sends the mapped level to the device. A code 200 response that arrives while the activity
 * is started updates the Level and the selection. onStop cancels any pending capacity request, and
 * onRestart requests it again while no presenter exists.
 */
package com.zennetra.picamera.devicesetting.jco.alarm.human;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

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
 * 人体侦测灵敏度
 */
public class JHumanSensitiveActivity extends BaseActivity implements SettingView, View.OnClickListener {
    private static final String TAG = "HumanDetectSensitiveActivity";
    private CheckSettingItemView2 highView = null;
    private CheckSettingItemView2 mediumView = null;
    private CheckSettingItemView2 lowView = null;
    private CheckSettingItemView2 closeView = null;
    private LoadingView loadingView = null;
    /**
     * Built in getData. It is read by every repaint and updated only after the device confirms a
     * change.
     */
    private JCPPeopleDetectInfo.Level config = null;
    private CameraInfo cameraInfo = null;
    private SensitivityPresenter presenter = null;

    private SensitivityPresenter createPresenter(IotDevice device) {
        return new SensitivityPresenter(device);
    }

    /**
     * config must not be null, because getData wraps it in a Level and updateViews reads from it
     * immediately.
     */
    public static void start(Context context, CameraInfo cameraInfo, @NonNull JCPPeopleDetectInfo config) {
        Intent intent = new Intent(context, JHumanSensitiveActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getIotId());
        intent.putExtra("extra_data_key", DataHolder.getInstance().put(config));
        context.startActivity(intent);
    }

    private void initPresenter(IotDevice device) {
        this.presenter = this.createPresenter(device);
        this.presenter.init();
        this.presenter.showData();
    }

    /**
     * Level 0 selects close, 1 low, 2 medium and 3 high, the same values onClick sends.
     * Out-of-range levels log and select nothing. The log prints config's sensitivity, which
     * equals level at every call site here.
     */
    private void updateSensitivityViews(int level) {
        CheckSettingItemView2 targetView;
        switch (level) {
            case 0:
                targetView = this.closeView;
                break;
            case 1:
                targetView = this.lowView;
                break;
            case 2:
                targetView = this.mediumView;
                break;
            case 3:
                targetView = this.highView;
                break;
            default:
                Log.e(TAG, "initAliConfigUI() invalid level: " + this.config.getSensitivity());
                return;
        }
        targetView.setSelected(true);
    }

    /**
     * The request runs on the io scheduler and the result arrives on the main thread. The loading
     * view stays visible until the result is handled while the activity is started.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityRequester.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isSuccess) throws Exception {
                if (!isSuccess) {
                    LogUtil.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.getDescription());
                }

                // A result that arrives while the activity is not started is ignored. onStop's
                // clear normally cancels the request before that can happen.
                if (isStartedState()) {
                    loadingView.setVisibility(View.INVISIBLE);
                    if (isSuccess) {
                        // Reached only on success, so clicks do nothing until the device capacity
                        // is known.
                        initPresenter((IotDevice) cameraInfo.getDeviceControl());
                    } else {
                        ToastUtils.show(getString(R.string.error_request_device_info));
                    }
                }
            }
        });
        if (disposable != null) {
            this.compositeDisposable.add(disposable);
        }

    }

    @Override
    public void updateViews() {
        // Paints the stored level before the capacity request returns. The presenter's showData
        // later repaints the same value.
        this.updateSensitivityViews(this.config.getSensitivity());
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListeners() {
        this.highView.setOnClickListener(this);
        this.mediumView.setOnClickListener(this);
        this.lowView.setOnClickListener(this);
        this.closeView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();
        String str = this.getIntent().getStringExtra("extra_data_key");
        // The key from the intent is used to fetch the info that start stored in DataHolder.
        this.config = new JCPPeopleDetectInfo.Level((JCPPeopleDetectInfo) DataHolder.getInstance().get(str));
        str = this.getIntent().getStringExtra("extra_iot_id");
        LogUtil.verbose(TAG, "iotId: " + str);
        // cameraInfo must be set before requestData, because the capacity request and later device
        // calls read it.
        this.cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(str);
        this.initData();
        this.requestData();
        this.updateViews();
    }

    @Override
    protected void initUI() {
        this.findViews();
        this.setListeners();
    }

    @Override
    public void requestData() {
        this.requestDeviceCapacity();
    }

    @Override
    public void findViews() {
        this.highView = (CheckSettingItemView2) this.findViewById(R.id.view_sensitivity_level_high);
        this.mediumView = (CheckSettingItemView2) this.findViewById(R.id.view_sensitivity_level_medium);
        this.lowView = (CheckSettingItemView2) this.findViewById(R.id.view_sensitivity_level_low);
        this.closeView = (CheckSettingItemView2) this.findViewById(R.id.view_sensitivity_level_close);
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
        this.setContentView(R.layout.activity_jco_camera_setting_human_detect_sensitive);
        this.getData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a capacity request that is still pending. onRestart then issues it again.
        this.compositeDisposable.clear();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The request is retried on restart after any result that left no presenter, whether it
        // was cancelled by onStop or failed. Once a presenter exists, it is never requested again.
        if (this.presenter == null) {
            this.requestDeviceCapacity();
        }
    }

    /**
     * Stores the given device, but every level change creates its own CommonDevice from
     * cameraInfo.
     */
    private class SensitivityPresenter implements SettingPresenter, View.OnClickListener {
        final JHumanSensitiveActivity outerActivity = JHumanSensitiveActivity.this;
        protected JHumanSensitiveActivity activity = JHumanSensitiveActivity.this;
        private IotDevice device;

        public SensitivityPresenter(IotDevice device) {
            this.device = device;
        }

        /**
         * Each call builds a fresh CommonDevice from cameraInfo. Only code 200 updates the
         * config and the views, and only while the activity is started.
         */
        private void setSensitivityLevel(int sensitivity) {
            // The loading view appears before the request and is hidden only in the started branch
            // of the response.
            outerActivity.loadingView.setVisibility(View.VISIBLE);
            ((CommonDevice) IotDeviceFactory.createDevice(outerActivity.cameraInfo)).setHumanDetectLevel(sensitivity,
                    new ObjectPanelCallback<JcpResult>() {
                        @Override
                        public Class<?> getDataClass() {
                            return JcpResult.class;
                        }

                        @Override
                        public void onResponse(PanelObjectResponse<JcpResult> response) {
                            if (200 != response.getCode()) {
                                Log.w(TAG, "setSensitivityLevel onResponse failed. ");
                            }

                            // Outside the started state the whole response is dropped. The loading
                            // view stays visible and config keeps the old level, even when the
                            // device returned 200.
                            if (outerActivity.isStartedState()) {
                                outerActivity.loadingView.setVisibility(View.INVISIBLE);
                                if (200 != response.getCode()) {
                                    ToastUtils.show(outerActivity.getString(R.string.setting_failed));
                                } else {
                                    // config is written first so that the repaint below reads the
                                    // confirmed value.
                                    outerActivity.config.setSensitivity(sensitivity);
                                    outerActivity.updateSensitivityViews(outerActivity.config.getSensitivity());
                                }
                            }
                        }

                        @Override
                        public boolean isParsed() {
                            return true;
                        }
                    });
        }

        @Override
        public void showData() {
            outerActivity.updateSensitivityViews(outerActivity.config.getSensitivity());
        }

        @Override
        public void init() {
        }

        @Override
        public void onClick(View view) {
            // High maps to 3 and close maps to 0. An unmatched id logs and returns, so -1 is never
            // sent.
            int sensitivity = -1;
            switch (view.getId()) {
                case R.id.view_sensitivity_level_close:
                    sensitivity = 0;
                    break;
                case R.id.view_sensitivity_level_high:
                    sensitivity = 3;
                    break;
                case R.id.view_sensitivity_level_low:
                    sensitivity = 1;
                    break;
                case R.id.view_sensitivity_level_medium:
                    sensitivity = 2;
                    break;
                default:
                    Log.w(TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getFieldName(R.id.class, view.getId()));
                    return;
            }
            setSensitivityLevel(sensitivity);
        }
    }
}
