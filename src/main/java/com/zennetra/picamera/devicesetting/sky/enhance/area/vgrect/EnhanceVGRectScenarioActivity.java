/*
 * Lets the user mark a VGRect detection config as outdoor (0) or indoor (1) and pushes that choice
 * to the camera. getData restores the config and camera from the launch intent and starts a
 * capacity request. Only when that request succeeds is a ScenarioPresenter bound, and from then on
 * taps reach it through the activity's onClick. The presenter changes indoor on the shared
 * detectInfo object before sending the whole config, and puts the old value back if the device
 * does not confirm. The player-listener callbacks are used as setup steps: onSeekEnd finds the
 * views, onStopPlay attaches click listeners and onSeekStart starts the capacity request.
 */
package com.zennetra.picamera.devicesetting.sky.enhance.area.vgrect;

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
import com.zennetra.picamera.bean.IntrusionDetectConfig;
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

/**
 * 增强版单元虚拟警戒面场景设置管理类
 */
public class EnhanceVGRectScenarioActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = "EnhanceVGRectScenarioActivity";

    /**
     * Handles the indoor/outdoor taps by working directly on the activity's detectInfo,
     * loadingView and device fields; setIndoor sends through the activity's device, not the one
     * this presenter builds for itself.
     */
    private class ScenarioPresenter implements ActionCallback, View.OnClickListener {
        final EnhanceVGRectScenarioActivity activity = EnhanceVGRectScenarioActivity.this;
        protected final EnhanceVGRectScenarioActivity parentActivity = EnhanceVGRectScenarioActivity.this;
        private IotDevice deviceInfo;
        protected DeviceProperties device;

        public ScenarioPresenter(IotDevice deviceInfo) {
            this.deviceInfo = deviceInfo;
            // Builds a device from the activity's cameraInfo, so getData must have set cameraInfo
            // before the presenter is created.
            this.device = (DeviceProperties) IotDeviceFactory.createDevice(activity.cameraInfo);
        }

        /**
         * Writes indoorNew into detectInfo before sending, so the config already holds the new
         * value while the request runs. Example: with indoor 0, a tap on the indoor row calls
         * setIndoor(1) and detectInfo becomes 1; a failed reply sets it back to 0 and shows a
         * toast.
         */
        private void setIndoor(final int indoorNew) {
            activity.loadingView.setVisibility(View.VISIBLE);
            final int indoorOld = activity.detectInfo.getIndoor();
            activity.detectInfo.setIndoor(indoorNew);

            ((DetectConfigSender) activity.device).setVGRectDetect(activity.detectInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.info(TAG, "setAreaIndoor:" + panelResponse);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // A reply that arrives after the activity left the resumed state is only
                    // logged; neither the rows nor detectInfo are changed.
                    if (!activity.isResumedState()) {
                        Logger.warn(TAG, "setAreaIndoor onResponse ignore, activity is not resume");
                        return;
                    }

                    // Success needs both the response flag and code 200; any other combination
                    // counts as failure.
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        activity.updateIndoorViews(indoorNew);
                    } else {
                        activity.detectInfo.setIndoor(indoorOld);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }

        @Override
        public void onConfirm() {
            // Nothing is painted when getData could not restore detectInfo from the intent.
            if (activity.detectInfo != null) {
                activity.updateIndoorViews(activity.detectInfo.getIndoor());
            }
        }

        @Override
        public void onInit() {

        }

        /**
         * Same repaint as onConfirm, called from onStart once a presenter exists.
         */
        public void refreshSelection() {
            if (activity.detectInfo != null) {
                activity.updateIndoorViews(activity.detectInfo.getIndoor());
            }
        }

        @Override
        public void onClick(View v) {
            // Maps the tapped row to the indoor value: indoor row gives 1, outdoor row gives 0.
            // Any other id is logged, and no request is sent.
            int index = 0;
            switch (v.getId()) {
                case R.id.view_scenario_indoor_vgrect:
                    index = 1;
                    break;
                case R.id.view_scenario_outdoor_vgrect:
                    index = 0;
                    break;
                default:
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id:" + ResourceNames.getName(R.id.class, v.getId()));
                    return;
            }

            setIndoor(index);
        }
    }

    private CheckSettingItemView2 outdoorView = null;
    private CheckSettingItemView2 indoorView = null;
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo = null;
    private DeviceProperties device = null;
    private ScenarioPresenter presenter = null;

    /**
     * Config shared with the presenter; its indoor field decides which row is shown selected, and
     * setIndoor changes it in place.
     */
    private IntrusionDetectConfig detectInfo = null;

    private ScenarioPresenter createPresenter(IotDevice iotDevice) {
        return new ScenarioPresenter(iotDevice);
    }

    /**
     * Passes the camera by its iot id and the config as the string JsonUtils.putData returns.
     * getData reads the same two extra names back, so both sides must keep these keys in step.
     */
    public static void start(Context context, CameraInfo cameraInfo, IntrusionDetectConfig detectConfig) {
        Intent intent = new Intent(context, EnhanceVGRectScenarioActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putExtra("extra_data_key", JsonUtils.getInstance().putData(detectConfig));
        context.startActivity(intent);
    }

    /**
     * onConfirm paints the selection stored in detectInfo. onInit does nothing here.
     */
    private void bindPresenter(IotDevice device) {
        presenter = createPresenter(device);
        presenter.onInit();
        presenter.onConfirm();
    }

    /**
     * Marks the row for the given value: 0 selects outdoorView and 1 selects indoorView. Any other
     * value is logged and shown as a toast, and both rows stay as they are. The views must already
     * have been looked up by onSeekEnd.
     */
    private void updateIndoorViews(int indoor) {
        CheckSettingItemView2 view = null;
        switch (indoor) {
            case 0:
                view = outdoorView;
                break;
            case 1:
                view = indoorView;
                break;
            default:
                Logger.warn(TAG, "updateIndoorViews not match indoor: " + indoor);
                ToastUtils.show(getString(R.string.unknow_vgline_indoor));
                return;
        }

        view.setSelected(true);
    }

    /**
     * Shows the loading view, runs the capacity request on the io scheduler and handles its
     * Boolean result on the main thread. The subscription goes into compositeDisposable so onStop
     * can cancel it. It uses loadingView, so onSeekEnd must already have run.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        // 请求设备能力
        Disposable disposable = CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean successfull) throws Exception {
                        if (!successfull) {
                            Logger.warn("EnhanceVGRectScenarioActivity", "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // A result that arrives when the activity is not started is dropped. The
                        // presenter then stays unbound, which is how onRestart knows to ask again.
                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (successfull) {
                            // Only a successful capacity request binds the presenter; until then
                            // onClick ignores taps.
                            bindPresenter((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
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
     * Hooks both rows to the activity's onClick; initUI calls onSeekEnd just before this so the
     * views are not null.
     */
    @Override
    public void onStopPlay() {
        outdoorView.setOnClickListener(this);
        indoorView.setOnClickListener(this);
    }

    /**
     * Restores detectInfo and cameraInfo from the intent, builds device from cameraInfo, then
     * starts the capacity request through onSeekStart; onPausePlay and onStartPlay do nothing
     * here. Nothing happens when there is no intent.
     */
    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String detectInfoJson = intent.getStringExtra("extra_data_key");
            detectInfo = (IntrusionDetectConfig) JsonUtils.getInstance().getData(detectInfoJson);

            String iotId = intent.getStringExtra("extra_iot_id");

            Logger.info(TAG, "iotId: " + iotId);

            // Looks up the camera by the iot id that start put into the intent.
            cameraInfo = App.getInstance().getDeviceStore().findCameraInfo(iotId);
            device = (DeviceProperties) IotDeviceFactory.createDevice(cameraInfo);

            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    /**
     * Views must be looked up before listeners are attached; swapping these calls would call
     * setOnClickListener on null fields.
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
        outdoorView = findViewById(R.id.view_scenario_outdoor_vgrect);
        indoorView = findViewById(R.id.view_scenario_indoor_vgrect);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        // Taps before bindPresenter has run are dropped, since presenter is still null.
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_scenario_mode);
        getData();
    }

    /**
     * Repaints the stored selection when the activity comes back. onRestart requests capacity
     * again while no presenter exists, as onStop cancels a pending request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.refreshSelection();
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
        // Clearing disposes a pending capacity request, so its result never reaches a stopped
        // activity. The presenter stays null in that case, and onRestart asks again.
        compositeDisposable.clear();
    }
}
