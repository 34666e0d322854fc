/*
 * Lets the user pick a camera's fill light mode: full color, infrared or auto, with a delay
 * setting reachable only in auto. onCreate runs getData once, which looks up the CameraInfo from
 * the iot id extra and requests device capacity. If that result lands while the screen is not
 * started, capacityDropped is set and the next onResume requests again. After a successful
 * capacity request a FillLightPresenter wires the rows and reads the current shine mode from the
 * device. Tapping a row selects it at once and sends the new mode, rolling back on failure;
 * success also sets RESULT_OK for callers that used startForResult.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.app.Activity;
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
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.jco.bean.JCPFillLightInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.view.CheckSettingItemView3;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JSettingFillLightModeActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JSettingFillLightModeActivity.class.getSimpleName();

    private CameraInfo cameraInfo;

    private CommonDevice iotDevice;
    private CheckSettingItemView3 fullColorItem, infraredItem, autoItem;
    private CommonSettingItemWithHintView delayItem;

    private LoadingView loadingView = null;

    /**
     * Set when a capacity result is discarded because the screen was not started. onResume clears
     * it and asks again, so a dropped load is retried on the next resume.
     */
    private boolean capacityDropped = false;

    private FillLightPresenter presenter = null;

    private FillLightPresenter createPresenter(IotDevice device) {
        return new FillLightPresenter(device);
    }

    public static void start(Activity context, CameraInfo cameraInfo) {
        Intent starter = new Intent(context, JSettingFillLightModeActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(starter);
    }

    /**
     * Callers using this get RESULT_OK back after at least one mode change the device accepted;
     * otherwise the activity keeps Android's default canceled result.
     */
    public static void startForResult(Activity activity, CameraInfo cameraInfo, int requestCode) {
        Intent starter = new Intent(activity, JSettingFillLightModeActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        activity.startActivityForResult(starter, requestCode);
    }

    /**
     * Each successful capacity result builds a new presenter, wires the four rows to it and reads
     * the current mode from the device.
     */
    private void bindDeviceInfo(IotDevice deviceInfo) {
        presenter = createPresenter(deviceInfo);
        presenter.onInit();
        presenter.onConfirm();
    }

    private void requestDeviceCapacity() {
        // loadingView is bound in onSeekEnd, which must have run before this request starts.
        loadingView.setVisibility(View.VISIBLE);
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSucceed) throws Exception {
                        if (!isSucceed) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A late result is not applied here. The flag lets onResume repeat the
                        // whole request, and the loading view stays visible until then.
                        if (!isStartedState()) { // consider life cycle
                            capacityDropped = true;
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (isSucceed) {
                            bindDeviceInfo((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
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

    @Override
    protected void getData() {
        Intent clIntent = getIntent();
        if(clIntent != null) {
            String iotId = clIntent.getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        }
        iotDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        // getData runs only from onCreate, so the first capacity request starts right after the
        // layout is set. Any later request comes from onResume, and only after a dropped result.
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // onSeekEnd binds the views; onStopPlay is empty.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        fullColorItem = findViewById(R.id.view_fill_light_full_color);
        infraredItem = findViewById(R.id.view_fill_light_infrared);
        autoItem = findViewById(R.id.view_fill_light_auto);

        delayItem = findViewById(R.id.view_fill_light_delay);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_jco_camera_setting_fill_light_mode);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (capacityDropped) {
            capacityDropped = false;
            requestDeviceCapacity();
        }
    }

    private class FillLightPresenter implements ActionCallback, View.OnClickListener {
        protected JSettingFillLightModeActivity hostActivity = JSettingFillLightModeActivity.this;
        /**
         * Both fields hold the enclosing activity; activity is the one used to reach its loading
         * view, its device and setResult.
         */
        final JSettingFillLightModeActivity activity = JSettingFillLightModeActivity.this;
        private IotDevice deviceInfo;

        public FillLightPresenter(IotDevice iotDevice) {
            deviceInfo = iotDevice;
        }

        @Override
        public void onConfirm() {
            // Reads the device's current light settings, of which only the shine mode is used to
            // mark a row.
            iotDevice.getLightExt(new ObjectPanelCallback<JCPFillLightInfo>() {
                @Override
                public void onResponse(PanelObjectResponse<JCPFillLightInfo> resp) {
                    if (resp.isSuccess() && resp.getData() != null) {
                        JCPFillLightInfo fillLightInfo = resp.getData();
                        if (fillLightInfo == null) {
                            Logger.error(TAG, "refreshUI: data is null");
                            return;
                        }
                        updateModeSelection(fillLightInfo.getShineMode());
                    } else {
                        // On failure no row is marked and the delay row keeps the visibility it
                        // has in the layout.
                        Logger.error(TAG, "getLightInfo onResponse: " + resp);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public Class<JCPFillLightInfo> getDataClass() {
                    return JCPFillLightInfo.class;
                }
            });
        }

        @Override
        public void onInit() {
            fullColorItem.setOnClickListener(this);
            infraredItem.setOnClickListener(this);
            autoItem.setOnClickListener(this);
            delayItem.setOnClickListener(this);
        }

        /**
         * 0 is full color, 1 infrared and 2 auto. Only the matching row is set selected here, and
         * only auto shows the delay row. An unknown mode is only logged, leaving the selection and
         * the delay row as they were.
         */
        private void updateModeSelection(int mode) {
            switch (mode) {
                case 0:
                    fullColorItem.setSelected(true);
                    delayItem.setVisibility(View.GONE);
                    break;
                case 1:
                    infraredItem.setSelected(true);
                    delayItem.setVisibility(View.GONE);
                    break;
                case 2:
                    autoItem.setSelected(true);
                    delayItem.setVisibility(View.VISIBLE); // only visible for auto mode
                    break;
                default:
                    Logger.warn(TAG, "refreshUI: unHandle shineMode:" + mode);
                    break;
            }
        }

        /**
         * The item is selected before the device answers, which clears its siblings; on failure the
         * item shown before is selected again and a toast shown.
         */
        private void setFillLightMode(View targetItem, int mode) {
            Logger.info(TAG, "setFillLightMode: mode:" + mode);
            activity.loadingView.setVisibility(View.VISIBLE);
            // The row selected before the change is looked for in the order full color, infrared,
            // auto. It is null when none is selected yet, and in that case a failure leaves no row
            // selected.
            final View shownItem = fullColorItem.isSelected() ? fullColorItem
                    : infraredItem.isSelected() ? infraredItem : autoItem.isSelected() ? autoItem : null;
            targetItem.setSelected(true);
            // The callback keeps mode, targetItem and shownItem from this call, so the response is
            // applied to the row that was tapped.
            activity.iotDevice.setLightShineMode(mode, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    // The loading view is hidden first, whatever the outcome of the request.
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (response.isSuccess() && response.getData() != null) {
                        activity.setResult(Activity.RESULT_OK);
                        // On success updateModeSelection applies the row again and sets the delay
                        // row's visibility; mode 2 shows it, while 0 or 1 hide it.
                        updateModeSelection(mode);
                    } else {
                        targetItem.setSelected(false);
                        if (shownItem != null) {
                            shownItem.setSelected(true);
                        }
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                        Logger.error(TAG, "setFillLightInfo failure onResponse: " + response);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Rows map to modes 0, 1 and 2 in the same order that updateModeSelection reads them. The
         * delay row opens its own screen instead of sending anything, and any other id is only
         * logged.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_fill_light_full_color: {
                    setFillLightMode(fullColorItem, 0);
                    break;
                }
                case R.id.view_fill_light_infrared: {
                    setFillLightMode(infraredItem, 1);
                    break;
                }
                case R.id.view_fill_light_auto: {
                    setFillLightMode(autoItem, 2);
                    break;
                }
                case R.id.view_fill_light_delay:
                    JSettingLightDelayActivity.start(activity, cameraInfo);
                    break;
                default:
                    Logger.error(TAG, "onClick: unHandle click event, please check!");
                    break;
            }
        }
    }
}
