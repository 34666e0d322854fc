/*
 * Shows and edits a camera's image settings: video mirror, wide dynamic range, face marking,
 * infrared mode and a link to sound settings. The screen is opened with only the device's IoT id;
 * getData looks up the CameraInfo in the app's device store, builds a CommonDevice for commands,
 * and starts a capability request. When that request succeeds while the screen is started, an
 * ImageSettingController is created: onInit shows or hides rows by capability and wires clicks,
 * and a property load then calls onConfirm, which reads the current values from the device.
 * onResume calls onConfirm again, so values changed on the sub-screens appear on return, and
 * onStop cancels a pending capability request.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.command.CommandParams;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.jco.bean.JCPFillLightInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.jco.bean.JCPVideoConfigInfo;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The PlayerEventListener callbacks are used as setup steps: onSeekStart starts the capability
 * request and onSeekEnd binds the views, while the three play callbacks do nothing.
 */
public class JSettingImageActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JSettingImageActivity.class.getSimpleName();
    private TurnOnOffSettingItemView mMarkFaceSwitch;
    private TurnOnOffSettingItemView mWdrSwitch;
    private LoadingView mLoadingView;

    /**
     * Set in getData from the device store; every request and every sub-screen launch reads this
     * instance.
     */
    private CameraInfo mCameraInfo = null;
    private CommonSettingItemView2 mVideoMirrorView;
    private CommonSettingItemView2 mInfraredView;
    /**
     * Command channel made by IotDeviceFactory from mCameraInfo and cast to CommonDevice; all
     * reads and writes in the controller go through it.
     */
    private CommonDevice mDevice = null;
    private CommonSettingItemView2 mVolumeView;
    /**
     * Stays null until a capability request succeeds while the screen is started; onResume and
     * onRestart use the null check to tell whether setup has finished.
     */
    private ActionCallback mSettingController = null;

    private ImageSettingController createController(IotDevice deviceInfo) {
        return new ImageSettingController(deviceInfo);
    }

    /**
     * Only the IoT id goes into the intent, and the new screen loads its CameraInfo from the
     * device store under that id.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingImageActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * Order matters. onInit sets row visibility and click listeners first, then the property
     * load ends in onConfirm, which fills in the values.
     */
    private void initController(IotDevice deviceInfo) {
        mSettingController = createController(deviceInfo);
        mSettingController.onInit();
        initDeviceProperty();
    }

    /**
     * Built once per successful capability load; it owns the row visibility, the click handling
     * and the device round trips for this screen.
     */
    private class ImageSettingController implements ActionCallback, View.OnClickListener {
        private IotDevice mDeviceInfo;

        public ImageSettingController(IotDevice deviceInfo) {
            mDeviceInfo = deviceInfo;
        }

        /**
         * Device mirror values 0 to 3 map to normal, horizontal, vertical and diagonal; any other
         * value, such as 5, gives an empty label.
         */
        private String getMirrorText(int value) {
            switch (value) {
                case 0:
                    return getString(R.string.video_mirror_normal);
                case 1:
                    return getString(R.string.video_mirror_horizontal);
                case 2:
                    return getString(R.string.video_mirror_vertical);
                case 3:
                    return getString(R.string.video_mirror_diagonal);
            }
            return "";
        }

        // Maps the fill-light state to 0 day, 1 night, 2 auto, 3 timed, or -1 if unknown.
        private int mirrorModeToIndex(JCPFillLightInfo lightInfo) {
            // Under light mode 2 the infrared mode chooses the index: infrared 2 gives 0, 0 gives
            // 1 and 1 gives 2, so light 2 with infrared 0 yields 1 (night). Any other infrared
            // value under light mode 2 falls through to -1, and light mode 3 gives 3 whatever the
            // infrared mode is.
            if (lightInfo.getLightMode() == 2) {
                if (lightInfo.getInfraredMode() == 2) {
                    return 0;
                } else if (lightInfo.getInfraredMode() == 0) {
                    return 1;
                } else if (lightInfo.getInfraredMode() == 1) {
                    return 2;
                }
            } else if (lightInfo.getLightMode() == 3) {
                return 3;
            }
            return -1;
        }

        /**
         * A null info clears the row text, while an index of -1 leaves whatever text the row
         * already shows.
         */
        private void updateInfraredText(JCPFillLightInfo lightInfo) {
            if (lightInfo == null) {
                mInfraredView.setOptionText(null);
            } else {
                int mode = mirrorModeToIndex(lightInfo);
                if (mode == 0) {
                    mInfraredView.setOptionText(getString(R.string.infrared_day_mode));
                } else if (mode == 1) {
                    mInfraredView.setOptionText(getString(R.string.infrared_night_mode));
                } else if (mode == 2) {
                    mInfraredView.setOptionText(getString(R.string.infrared_auto_mode));
                } else if (mode == 3) {
                    mInfraredView.setOptionText(getString(R.string.timing_model));
                }
            }
        }

        private void requestInfraredMode() {
            mDevice.getLightExt( new ObjectPanelCallback<JCPFillLightInfo>() {
                @Override
                public Class<JCPFillLightInfo> getDataClass() {
                    return JCPFillLightInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPFillLightInfo> response) {
                    // On failure or empty data the row is cleared, and the cached light config
                    // keeps its earlier value.
                    if (response.isSuccess() && response.getData() != null) {
                        // The cached fill-light property keeps the settings read.
                        mCameraInfo.getDeviceConfig().getLightConfig().setValue(response.getData());
                        updateInfraredText(response.getData());
                    } else {
                        updateInfraredText(null);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * Sends three independent reads at once; each callback fills only its own rows, so they
         * can finish in any order. It runs after the property load and again on every onResume, so
         * changes made on the mirror or infrared screens appear on return.
         */
        @Override
        public void onConfirm() {
            refreshVideoInfoUI();
            refreshMarkFaceUI();
            requestInfraredMode();
        }

        @Override
        public void onInit() {
            // Mirror, mark-face and WDR rows appear only when the device reports support; the
            // infrared and volume rows stay visible whatever the device reports.
            if (mDeviceInfo.isVideoMirrorSupported()) {
                mVideoMirrorView.setVisibility(View.VISIBLE);
            } else {
                mVideoMirrorView.setVisibility(View.GONE);
            }
            if (mDeviceInfo.isMarkFaceSupported()) {
                mMarkFaceSwitch.setVisibility(View.VISIBLE);
            } else {
                mMarkFaceSwitch.setVisibility(View.GONE);
            }
            if (mDeviceInfo.isWdrSupported()) {
                mWdrSwitch.setVisibility(View.VISIBLE);
            } else {
                mWdrSwitch.setVisibility(View.GONE);
            }
            // One listener serves all five rows, and onClick tells them apart by view id.
            mVideoMirrorView.setOnClickListener(this);
            mInfraredView.setOnClickListener(this);
            mVolumeView.setOnClickListener(this);
            mWdrSwitch.setOnClickListener(this);
            mMarkFaceSwitch.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Volume, mirror and infrared open separate screens with the same CameraInfo, while
            // the two switches send a command right away; unknown ids are only logged.
            switch(v.getId()) {
                case R.id.view_setting_volume:
                    AnalyticsEvents.trackSkyIpcSettingSound(JSettingImageActivity.this);
                    JSettingSoundActivity.start(JSettingImageActivity.this, mCameraInfo);
                    break;
                case R.id.view_mark_face:
                    toggleMarkFace();
                    break;
                case R.id.view_video_mirror:
                    JSettingVideoMirrorActivity.start(JSettingImageActivity.this, mCameraInfo);
                    break;
                case R.id.view_wide_dynamic:
                    toggleWdr();
                    break;
                case R.id.view_setting_infrared:
                    JSettingInfraredActivity.start(JSettingImageActivity.this, mCameraInfo);
                    break;
                default:
                    Logger.warn(TAG, "onClick: unHandle event, please check!" );
                    break;
            }
        }

        protected void toggleMarkFace() {
            Logger.info(TAG, "onFaceFrameSwitchClick");
            mLoadingView.setVisibility(View.VISIBLE);
            // The switch's current checked state is sent as the target value: checked gives
            // screenenable 1, unchecked gives 0.
            final int openStatus = mMarkFaceSwitch.isChecked() ? 1 : 0;
            CommandParams params = new CommandParams();
            params.putInt("screenenable", openStatus);
            mDevice.setHumanDetectParams(params,new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    Logger.info(TAG, "onFaceFrameSwitchClick:" + response);

                    // Once the screen is destroyed the response is ignored, so no view is touched
                    // after teardown.
                    if (isDestroyed()) {
                        return;
                    }

                    mLoadingView.setVisibility(View.INVISIBLE);

                    // On failure the switch is flipped back so that it again matches the device,
                    // and a toast reports the error.
                    if (!response.isSuccess()) {
                        mMarkFaceSwitch.setChecked(!mMarkFaceSwitch.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        protected void toggleWdr() {
            mLoadingView.setVisibility(View.VISIBLE);
            // The current checked state is sent as the new WDR state, as in toggleMarkFace.
            final boolean enable = mWdrSwitch.isChecked();

            mDevice.setImageStrength(enable, new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    Logger.info(TAG, "onWDRSwitchClick:" + response);

                    if (isDestroyed()) {
                        return;
                    }

                    mLoadingView.setVisibility(View.INVISIBLE);
                    // A failure flips the switch back, but unlike face marking no toast is shown.
                    if (!response.isSuccess()) {
                        mWdrSwitch.setChecked(!mWdrSwitch.isChecked());
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        protected void refreshMarkFaceUI() {
            Logger.info(TAG, "refreshMarkFaceUI");
            mDevice.getHumanDetect(new ObjectPanelCallback<JCPPeopleDetectInfo>() {
                @Override
                public Class<JCPPeopleDetectInfo> getDataClass() {
                    return JCPPeopleDetectInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPPeopleDetectInfo> response) {
                    if (isDestroyed()) {
                        return;
                    }

                    if (response.isSuccess() && response.getData() != null) {
                        // Only a screenEnable of exactly 1 turns the switch on; 0 or any other
                        // value leaves it off.
                        boolean checked = response.getData().getScreenEnable() == 1;
                        mMarkFaceSwitch.setChecked(checked);
                    } else {
                        Logger.warn(TAG, "refreshMarkFaceUI: response failure.");
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        protected void refreshVideoInfoUI() {
            Logger.info(TAG, "refreshVideoInfoUI");
            mDevice.getViConfig(new ObjectPanelCallback<JCPVideoConfigInfo>() {
                @Override
                public Class<JCPVideoConfigInfo> getDataClass() {
                    return JCPVideoConfigInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPVideoConfigInfo> response) {
                    if (isDestroyed()) {
                        return;
                    }
                    if (response.isSuccess() && response.getData() != null) {
                        // WDR counts as on only above 128: a strength of 128 reads as off and 129
                        // as on.
                        boolean checked = response.getData().getImageStrength() > 128;
                        mWdrSwitch.setChecked(checked);
                        // The same response also fills the mirror row, so one read refreshes two
                        // rows.
                        mVideoMirrorView.setOptionText(getMirrorText(response.getData().getMirror()));
                    } else {
                        Logger.warn(TAG, "refreshMarkFaceUI: response failure.");
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }
    }

    @Override
    protected void getData() {
        // Without an intent nothing is loaded, and mCameraInfo and mDevice stay null.
        if (getIntent() == null) {
            return;
        }

        String deviceId = getIntent().getStringExtra("extra_iot_id");
        Logger.debug(TAG, "deviceId: " + deviceId);
        CameraInfo deviceInfo = App.getInstance().getDeviceStore().findDevice(deviceId);
        mCameraInfo = deviceInfo;
        mDevice = (CommonDevice) IotDeviceFactory.createDevice(mCameraInfo);
        // Of these three calls only onSeekStart does work, starting the capability request; the
        // two play callbacks are empty.
        onPausePlay();
        onSeekStart();
        onStartPlay();
    }

    @Override
    protected void initUI() {
        // onSeekEnd binds every row and the loading view; onStopPlay does nothing.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
        loadDeviceCapacity();
    }

    @Override
    public void onSeekEnd() {
        mVideoMirrorView = (CommonSettingItemView2) findViewById(R.id.view_video_mirror);
        mWdrSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_wide_dynamic);
        mMarkFaceSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_mark_face);
        mInfraredView = (CommonSettingItemView2) findViewById(R.id.view_setting_infrared);
        mVolumeView = (CommonSettingItemView2) findViewById(R.id.view_setting_volume);
        mLoadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before getData, which starts the capability request that shows the
        // loading view.
        setContentView(R.layout.activity_jco_camera_setting_image);
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Values are read again each time the screen comes to the foreground, but only after setup
        // has produced a controller.
        if (mSettingController != null) {
            mSettingController.onConfirm();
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
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Retries the capability request only when setup never finished, for example when a result
        // arrived while stopped or the request was cleared in onStop.
        if (mSettingController == null) {
            loadDeviceCapacity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposes the pending capability request, so its result is never delivered once the
        // screen stops; onRestart requests it again while no controller exists.
        this.compositeDisposable.clear();
    }

    private void loadDeviceCapacity() {
        mLoadingView.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and delivers on the main thread so that accept can
        // touch views. The disposable is kept so that onStop can cancel it.
        Disposable disposable = CapacityRequester.requestCapacity(mCameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                // A failed result is logged with the camera's debug string whether or not the
                // screen is started.
                if (!result) {
                    Logger.warn(TAG, "request device capacity failed. cameraInfo: " + mCameraInfo.toDebugString());
                }
                // UI work happens only while started. Otherwise the loading view stays visible and
                // no controller is created until onRestart requests again.
                if (isStartedState()) {
                    mLoadingView.setVisibility(View.INVISIBLE);
                    if (result) {
                        initController((IotDevice) mCameraInfo.getIotDevice());
                    } else {
                        ToastUtils.show(getString(R.string.error_request_device_info));
                    }
                }
            }
        });
        // A null disposable is not added; otherwise it joins the set that onStop clears.
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    private void initDeviceProperty() {
        // The loading view stays shown for the whole property load and is hidden on success or
        // failure.
        mLoadingView.setVisibility(View.VISIBLE);

        DevicePropertyManager.getInstance().loadProperty(mCameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                // onConfirm only sends the device reads, so the loading view hides before their
                // responses arrive.
                mSettingController.onConfirm();
                mLoadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                // On failure the controller stays in place but no values are read, so the rows
                // keep their empty defaults until the next onResume.
                ToastUtils.show(getString(R.string.error_request_device_info));
                mLoadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Returns true when it had to start a property load because the device state was null, and
     * false when the state already exists. A failed load is ignored, and a successful one
     * refreshes the rows through onConfirm.
     */
    private boolean ensureDeviceProperty() {
        if (mCameraInfo.getDeviceState() == null) {
            DevicePropertyManager.getInstance().loadProperty(mCameraInfo, new DevicePropertyManager.PropertyCallback2() {
                @Override
                public void onSuccess(@NonNull BasePropertyValue value) {
                    mSettingController.onConfirm();
                }

                @Override
                public void onFailed() {
                }
            });
            return true;
        }
        return false;
    }
}
