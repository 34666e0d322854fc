/*
 * Lets the user choose which crossing of a virtual line triggers detection (A to B, B to A, or
 * both) and writes the choice to the camera. getData rebuilds the DetectInfo handed over by start
 * and a device handle, then starts a capacity request on an IO thread. The presenter is created
 * only when that request succeeds, and clicks reach it through onClick. Each choice is written to
 * detectInfo at once, sent through DetectConfigSender, and rolled back unless the reply has
 * success and code 200. onStop cancels a pending request and onStart repeats it, so the presenter
 * can still appear after the activity comes back.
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
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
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

public class EnhanceVGLineTriggerModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = "EnhanceVGLineTriggerModeActivity";
    private CheckSettingItemView2 directionA2bView = null, directionB2aView = null, directionBothView = null;
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo = null;
    private DeviceProperties iotDevice = null;
    private TriggerModePresenter presenter = null;
    private DetectInfo detectInfo = null;
    /**
     * True from the moment a capacity request is issued until its result arrives on the main
     * thread; onStop copies it into capacityRequestDropped.
     */
    private boolean capacityRequestPending = false;
    /**
     * Set in onStop when a request was still pending and its subscription gets disposed; onStart
     * clears it and requests again, so the presenter can still be created after the activity
     * returns.
     */
    private boolean capacityRequestDropped = false;

    private class TriggerModePresenter implements ActionCallback, View.OnClickListener {
        private EnhanceVGLineTriggerModeActivity activity = EnhanceVGLineTriggerModeActivity.this;
        private DeviceProperties deviceProperties = null;
        private IotDevice device;

        /**
         * Keeps the handle passed in and builds a separate DeviceProperties from cameraInfo; the
         * sends in setDetectDirection go through the activity's iotDevice field instead.
         */
        public TriggerModePresenter(IotDevice iotDevice) {
            this.device = iotDevice;
            this.deviceProperties = (DeviceProperties) IotDeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void onConfirm() {
            if (detectInfo != null) {
                updateDirectionViews(detectInfo.getDetectDirection());
            }
        }

        @Override
        public void onInit() {

        }

        /**
         * Same work as onConfirm; onStart calls it so the marked view follows detectInfo, which a
         * failed send may have rolled back while the activity was not resumed.
         */
        public void refreshDirection() {
            if (detectInfo != null) {
                updateDirectionViews(detectInfo.getDetectDirection());
            }
        }

        @Override
        public void onClick(View v) {
            // Direction codes match updateDirectionViews: the a2b view is 0, b2a is 1, both is 2;
            // any other view id is logged by its resource name and ignored.
            final int direction;
            switch (v.getId()) {
                case R.id.view_detect_direction_a2b:
                    direction = 0;
                    break;
                case R.id.view_detect_direction_b2a:
                    direction = 1;
                    break;
                case R.id.view_detect_direction_both_a_and_b:
                    direction = 2;
                    break;
                default:
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getName(R.id.class, v.getId()));
                    return;
            }

            setDetectDirection(direction);
        }

        /**
         * Precondition: detectInfo is not null. The model changes before the send and the old
         * value is kept, so a failed reply can restore it; the view mark changes only after
         * success.
         */
        private void setDetectDirection(final int direction) {
            loadingView.setVisibility(View.VISIBLE);
            final int previousDirection = detectInfo.getDetectDirection();
            detectInfo.setDetectDirection(direction);
            ((DetectConfigSender)iotDevice).setVGLineDetect(detectInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.info(TAG,"setDetectDirection:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // Success needs both the response flag and code 200; for example, isSuccess
                    // true with code 500 still counts as a failure and rolls back.
                    boolean ret = response.isSuccess() && response.getCode() == 200;
                    // The rollback runs before the resumed check, so detectInfo does not keep a
                    // direction the device rejected even when the reply arrives in the background.
                    if (!ret) {
                        detectInfo.setDetectDirection(previousDirection);
                    }
                    // View mark and toast are skipped unless resumed; refreshDirection in onStart
                    // later redraws from the model.
                    if (!isResumedState()) {
                        Logger.warn(TAG,"setDetectDirection onResponse ignore, activity is not resume");
                        return;
                    }
                    if (ret) {
                        updateDirectionViews(direction);
                    }
                    ToastUtils.show(getString(ret? R.string.setting_success: R.string.setting_failed));
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });
        }
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // Clicks on the three options go to this activity's onClick, which drops them until the
        // presenter exists.
        directionA2bView.setOnClickListener(this);
        directionB2aView.setOnClickListener(this);
        directionBothView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();
        if(getIntent()!=null) {
            Intent intent = getIntent();
            String iotId = getIntent().getStringExtra("extra_iot_id");
            String detectInfoStr = getIntent().getStringExtra("extra_data_key");
            detectInfo = (DetectInfo) JsonUtils.getInstance().get(detectInfoStr);

            Logger.info(TAG,"iotId: " + iotId);
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            iotDevice = (DeviceProperties) IotDeviceFactory.createDevice(cameraInfo);

            // onPausePlay and onStartPlay are empty here; onSeekStart issues the capacity request,
            // which shows loadingView and so needs onSeekEnd to have bound it first.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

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
        directionA2bView = findViewById(R.id.view_detect_direction_a2b);
        directionB2aView = findViewById(R.id.view_detect_direction_b2a);
        directionBothView = findViewById(R.id.view_detect_direction_both_a_and_b);
        loadingView = findViewById(R.id.view_loading);
    }

    private TriggerModePresenter createPresenter(IotDevice iotDevice) {
        return new TriggerModePresenter(iotDevice);
    }

    /**
     * Hands detectInfo over through JsonUtils: the string that put returns travels as an extra,
     * and getData passes it back to get. deviceInfo must not be null.
     */
    public static void start(Context context, CameraInfo deviceInfo, final DetectInfo detectInfo) {
        Intent intent = new Intent(context, EnhanceVGLineTriggerModeActivity.class);
        intent.putExtra("extra_iot_id",deviceInfo.getDeviceIotId());
        intent.putExtra("extra_data_key", JsonUtils.getInstance().put(detectInfo));
        context.startActivity(intent);
    }

    /**
     * onInit does nothing here. onConfirm marks the view for the direction already stored in
     * detectInfo.
     */
    private void initPresenter(IotDevice iotDevice) {
        presenter = createPresenter(iotDevice);
        presenter.onInit();
        presenter.onConfirm();
    }

    /**
     * Sets the selected state of the one view matching the code; codes outside 0 to 2 are logged
     * and ignored, so for example 3 changes no view.
     */
    private void updateDirectionViews(int direction) {
        CheckSettingItemView2 targetView;
        switch (direction) {
            case 0:
                targetView = directionA2bView;
                break;
            case 1:
                targetView = directionB2aView;
                break;
            case 2:
                targetView = directionBothView;
                break;
            default:
                Logger.warn(TAG, "updateDirectionViews not match direction: " + direction);
                return;
        }
        targetView.setSelected(true);
    }

    /**
     * Subscribes on an IO thread and delivers on the main thread; the disposable joins
     * compositeDisposable so onStop can cancel it.
     */
    private void requestDeviceCapacity() {
        capacityRequestPending = true;
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {

                    @Override
                    public void accept(Boolean requestSuccess) throws Exception {
                        // Cleared first so that a finished request is not marked as dropped by a
                        // later onStop.
                        capacityRequestPending = false;
                        if (!requestSuccess) {
                            Logger.warn(TAG,"request device capacity failed. cameraInfo: " + cameraInfo.toShortString());
                        }
                        // When the activity is not started, the result changes nothing on screen
                        // and no presenter is made; on success the presenter uses the camera's
                        // current IotDevice and marks the stored direction.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (requestSuccess) {
                            initPresenter((IotDevice) cameraInfo.getIotDevice());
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
    public void onClick(View v) {
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_vgline_detect_trigger_mode);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.refreshDirection();
        }
        // A request disposed by onStop is issued again here, which shows loadingView again.
        if (capacityRequestDropped) {
            capacityRequestDropped = false;
            requestDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records whether a request was still in flight before clear() disposes it, because its
        // result will then never be delivered.
        capacityRequestDropped = capacityRequestPending;
        compositeDisposable.clear();
    }

}
