/*
 * Lets the user pick the camera's fill light mode (full color, infrared or auto), with a delay
 * setting reachable only in auto. onCreate loads the layout and calls getData, which finds the
 * CameraInfo from the intent's iot id, builds the device sender and requests the device capacity
 * on a background thread. Once the capacity arrives on the main thread, FillLightModeController
 * wires the item clicks and marks the mode read from the camera's device state. A click writes the
 * new mode into that ModeSetting and sends it through iotDevice; on success it keeps the mode and
 * sets RESULT_OK, otherwise it writes the old mode back.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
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
import com.zennetra.picamera.bean.ModeSetting;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.view.CheckSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements PlayerEventListener, and its callbacks hold the screen's setup: onSeekEnd binds the
 * views and onStartPlay starts the capacity request, while the other three do nothing.
 */
public class SettingFillLightModeActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = SettingFillLightModeActivity.class.getSimpleName();

    private CheckSettingItemView3 fullColorView;
    private CheckSettingItemView3 infraredView;
    private CheckSettingItemView3 autoView;
    private CommonSettingItemWithHintView delayView;
    private LoadingView loadingView = null;
    /**
     * Created only after a successful capacity request, so it stays null while loading and after a
     * failed request.
     */
    private FillLightModeController controller = null;
    /**
     * Looked up in getData from the intent's iot id; every mode read and write goes through its
     * device state.
     */
    private CameraInfo cameraInfo;

    /**
     * Sender for mode changes, built from cameraInfo by IotDeviceFactory and cast to
     * DetectConfigSender in getData.
     */
    private DetectConfigSender iotDevice;

    private FillLightModeController createController(IotDevice setting) {
        return new FillLightModeController(setting);
    }

    /**
     * Opens the screen for a result. Only the device's iot id travels in the intent, under the key
     * that getData reads, and RESULT_OK comes back once a mode change succeeds.
     */
    public static void start(Activity activity, CameraInfo deviceInfo, int requestCode) {
        Intent intent = new Intent(activity, SettingFillLightModeActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getDeviceIotId());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * onInit runs first so the items react to clicks; onConfirm then marks the mode already stored
     * on the device.
     */
    private void startController(IotDevice setting) {
        controller = createController(setting);
        controller.onInit();
        controller.onConfirm();
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread, where
     * views may be touched. loadingView must already have been bound by onSeekEnd before this
     * runs.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(CapacityRequester.requestDeviceCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // A failed capacity request is logged even when the screen is destroyed.
                        if (!result) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: "
                                    + cameraInfo.toDebugString());
                        }

                        // The result can arrive after the screen is destroyed; then
                        // the views are not touched.
                        if (isDestroyed()) return;

                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // The controller gets the IotDevice held by cameraInfo, while mode
                            // changes are sent through the iotDevice field.
                            startController((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            // On failure no controller is made, so the items get no click
                            // listeners.
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                }));
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Binds the four items and the loading view; every later use of these fields needs this to
     * have run first.
     */
    @Override
    public void onSeekEnd() {
        fullColorView = findViewById(R.id.view_fill_light_full_color);
        infraredView = findViewById(R.id.view_fill_light_infrared);
        autoView = findViewById(R.id.view_fill_light_auto);
        delayView = findViewById(R.id.view_fill_light_delay);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void onStartPlay() {
        requestDeviceCapacity();
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {

    }

    private class FillLightModeController implements ActionCallback, View.OnClickListener {
        /**
         * Reference to the enclosing activity, through which the controller reaches the views,
         * cameraInfo and iotDevice.
         */
        final SettingFillLightModeActivity activity = SettingFillLightModeActivity.this;

        protected SettingFillLightModeActivity hostActivity = SettingFillLightModeActivity.this;

        private IotDevice setting;

        public FillLightModeController(IotDevice setting) {
            this.setting = setting;
        }

        @Override
        public void onConfirm() {
            // Reads the mode from the device state's fill light; when no value is stored, nothing
            // is marked.
            ModeSetting modeSetting = ((CameraProperties) activity.cameraInfo.getDeviceState()).getFillLight().getValue();
            if (modeSetting != null) {
                refreshUI(modeSetting.getMode());
            }
        }

        @Override
        public void onInit() {
            activity.fullColorView.setOnClickListener(this);
            activity.infraredView.setOnClickListener(this);
            activity.autoView.setOnClickListener(this);
            activity.delayView.setOnClickListener(this);
        }

        // The delay setting is only shown in auto mode
        private void refreshUI(int mode) {
            // Example: mode 2 selects autoView and shows delayView, while 0 and 1 select their own
            // item and hide delayView. Other values are only logged, and the views stay as they
            // are.
            switch (mode) {
                case 0:
                    activity.fullColorView.setSelected(true);
                    activity.delayView.setVisibility(View.GONE);
                    break;
                case 1:
                    activity.infraredView.setSelected(true);
                    activity.delayView.setVisibility(View.GONE);
                    break;
                case 2:
                    activity.autoView.setSelected(true);
                    activity.delayView.setVisibility(View.VISIBLE);
                    break;
                default:
                    Logger.error(TAG, "refreshUI: unHandle shineMode:" + mode);
                    break;
            }
        }

        /**
         * The chosen item is selected and loading is shown before the send, so the choice appears
         * at once; a failure undoes both.
         */
        private void setFillLightMode(final View selectView, final int modeToSet) {
            Logger.info(TAG, "setFillLightMode: mode:" + modeToSet);
            activity.loadingView.setVisibility(View.VISIBLE);
            selectView.setSelected(true);
            final ModeSetting modeSetting = ((CameraProperties) activity.cameraInfo.getDeviceState()).getFillLight().getValue();
            // Without a stored ModeSetting there is nothing to send, so the early selection is
            // undone and the failure is shown.
            if (modeSetting == null) {
                activity.loadingView.setVisibility(View.INVISIBLE);
                selectView.setSelected(false);
                ToastUtils.show(activity.getString(R.string.setting_failed));
                return;
            }
            // The old mode is kept so that a failed send can write it back and reselect its item.
            final int oldMode = modeSetting.getMode();
            // The new mode is written into the ModeSetting before it is sent, so the request
            // carries it.
            modeSetting.setMode(modeToSet);
            activity.iotDevice.setFillLight(modeSetting, new BasePanelCallback() {
                @Override
                public boolean isSuccessOnly() {
                    return true;
                }

                @Override
                public void deliverResult(@NonNull PanelResponse response) {

                    Logger.debug(TAG, "setFillLightMode:" + response);

                    // Loading is hidden on both outcomes.
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // Only counts as applied when the response reports success and its code is
                    // 200; anything else restores the old mode and shows its item selected again.
                    if (response.isSuccess() && response.getCode() == 200) {
                        // RESULT_OK tells the caller of start that the mode changed.
                        activity.setResult(Activity.RESULT_OK);
                        refreshUI(modeToSet);
                    } else {
                        //修改失败就将界面还原
                        modeSetting.setMode(oldMode);
                        selectView.setSelected(false);
                        // Example: switching from 2 to 0 and failing clears fullColorView, writes
                        // 2 back and reselects autoView with delayView visible.
                        refreshUI(oldMode);
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // The ids map to modes 0 full color, 1 infrared and 2 auto, the same numbers that
            // refreshUI reads.
            switch (v.getId()) {
                case R.id.view_fill_light_full_color:
                    setFillLightMode(activity.fullColorView, 0);
                    break;
                case R.id.view_fill_light_infrared:
                    setFillLightMode(activity.infraredView, 1);
                    break;
                case R.id.view_fill_light_auto:
                    setFillLightMode(activity.autoView, 2);
                    break;
                case R.id.view_fill_light_delay:
                    // The delay item opens its own screen for the same camera and sends no mode.
                    SettingLightDelayActivity.start(SettingFillLightModeActivity.this,
                            cameraInfo);
                    break;
                default:
                    Logger.warn(TAG, "onClick: unHandle click event, please check!");
            }
        }

    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().findDevice(iotId);
        }
        // The sender is built before the capacity request, so it is ready when the controller's
        // clicks need it.
        iotDevice = (DetectConfigSender) IotDeviceFactory.createDevice(cameraInfo);
        // Starting the capacity request here makes the controller's setup wait for the device's
        // answer.
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // Binds the views through onSeekEnd; the onStopPlay call that follows does nothing.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before getData because the lookups in onSeekEnd search this layout for
        // the items.
        setContentView(R.layout.activity_jco_camera_setting_fill_light_mode);
        getData();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
