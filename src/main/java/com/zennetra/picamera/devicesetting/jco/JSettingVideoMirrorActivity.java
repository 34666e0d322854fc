/*
 * Shows a screen where the user picks one of four image-mirror modes for a camera and applies it
 * to the device. The activity reads an IoT id from its launching intent, looks up the camera in
 * the app's device store and builds a device controller. It then asks for the device's capacity on
 * a background thread. Only after a successful capacity reply does it create MirrorPresenter,
 * which wires the four option views and reads the current mirror mode to mark one of them.
 * Clicking an option sends that mode to the device and marks it once the device confirms, and a
 * capacity reply that arrives while the activity is not started is dropped and repeated on the
 * next resume.
 */
package com.zennetra.picamera.devicesetting.jco;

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
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.jco.bean.JCPFillLightInfo;
import com.zennetra.picamera.jco.bean.JCPVideoConfigInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class JSettingVideoMirrorActivity extends BaseActivity implements PlayerEventListener {

    private static final String TAG = JSettingVideoMirrorActivity.class.getSimpleName();
    private CheckSettingItemView2 mirrorNormalView;
    private CheckSettingItemView2 mirrorVerticalView;
    private CheckSettingItemView2 mirrorHorizontalView;
    private CheckSettingItemView2 mirrorDiagonalView;

    private LoadingView loadingView = null;
    /**
     * Set when a capacity reply arrives while the activity is not started; onResume clears it and
     * requests again, so the presenter still gets bound.
     */
    private boolean capacityDropped = false;
    private MirrorPresenter presenter = null;
    /**
     * Controller built in getData from cameraInfo; the presenter sends both the config read and
     * the mirror write through this field rather than through its own device field.
     */
    private CommonDevice iotDevice;
    private CameraInfo cameraInfo;
    /**
     * Wires the option views and talks to the device for this screen, and is created only after a
     * successful capacity request. Modes are the integers 0 normal, 1 horizontal, 2 vertical and 3
     * diagonal, and onClick and refreshUI must keep that same numbering.
     */
    private class MirrorPresenter implements ActionCallback, View.OnClickListener {

        /**
         * Explicit handle to the enclosing activity, used to reach its views and device from
         * inside the anonymous callbacks.
         */
        final JSettingVideoMirrorActivity outerActivity = JSettingVideoMirrorActivity.this;
        protected JSettingVideoMirrorActivity activity;
        private IotDevice device;

        public MirrorPresenter(IotDevice device) {
            this.activity = JSettingVideoMirrorActivity.this;
            this.device = device;
        }

        /**
         * Reads the device's video config and marks the option matching its mirror mode. The
         * loading view is shown before the request and hidden on any reply; a failed reply or
         * missing data only logs a warning and leaves the options as they were.
         */
        @Override
        public void onConfirm() {
            outerActivity.loadingView.setVisibility(View.VISIBLE);
            outerActivity.iotDevice.getViConfig(new ObjectPanelCallback<JCPVideoConfigInfo>() {
                @Override
                public Class<JCPVideoConfigInfo> getDataClass() {
                    return JCPVideoConfigInfo.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPVideoConfigInfo> response) {
                    outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    if (!response.isSuccess() || response.getData() == null) {
                        Logger.warn(TAG, "getLightInfo onResponse: " + response);
                    } else {
                        JCPVideoConfigInfo data = response.getData();
                        if (data == null) {
                            Logger.warn(TAG, "refreshUI: data is null");
                            return;
                        }
                        refreshUI(data.getMirrorMode());
                    }
                }
            });

        }

        /**
         * Maps a mirror mode to its option view and selects it; for example mode 2 selects the
         * vertical view. Values outside 0 to 3 are only logged.
         */
        private void refreshUI(int shineMode) {
            switch (shineMode) {
                case 0:
                    mirrorNormalView.setSelected(true);
                    break;
                case 1:
                    mirrorHorizontalView.setSelected(true);
                    break;
                case 2:
                    mirrorVerticalView.setSelected(true);
                    break;
                case 3:
                    mirrorDiagonalView.setSelected(true);
                    break;
                default:
                    Logger.debug(TAG, "refreshUI: unHandle shineMode:" + shineMode);
                    break;
            }
        }

        /**
         * Sends the chosen mode to the device and shows the loading view until the reply. The mode
         * is final because the callback reuses it to mark the selection, and only after the device
         * confirms.
         */
        private void setVideoReverse(final int mode) {
            Logger.info(TAG, "setVideoReverse: mode:" + mode);
            outerActivity.loadingView.setVisibility(View.VISIBLE);
            outerActivity.iotDevice.setImageReverse(mode, new ResultCommand() {

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    // A reply that arrives while the activity is not started is ignored before any
                    // view is touched, which also leaves the loading view visible.
                    if (!outerActivity.isStartedState()) {
                        return;
                    }
                    outerActivity.loadingView.setVisibility(View.INVISIBLE);
                    Logger.info(TAG, "setVideoReverse:" + response);
                    // Two levels must succeed: the response and the JcpResult inside it. A
                    // successful response with a null or failed result returns without any
                    // message; only a failed response shows the setting-failed toast.
                    if (response.isSuccess()) {
                        JcpResult result = response.getData();
                        if (result == null || !result.isSuccess()) {
                            return;
                        }
                        //状态设置OK  界面显示即可
                        refreshUI(mode);
                    } else {
                        ToastUtils.show(outerActivity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });

        }

        /**
         * Routes clicks on all four option views to this presenter. It runs in bindPresenter
         * before onConfirm and needs the views bound in onSeekEnd.
         */
        @Override
        public void onInit() {
            outerActivity.mirrorNormalView.setOnClickListener(this);
            outerActivity.mirrorVerticalView.setOnClickListener(this);
            outerActivity.mirrorHorizontalView.setOnClickListener(this);
            outerActivity.mirrorDiagonalView.setOnClickListener(this);
        }

        /**
         * Turns the clicked view's id into a mode, for example the horizontal view gives 1, and
         * sends it; an unknown id logs a warning and sends nothing.
         */
        @Override
        public void onClick(View v) {
            int mode;
            switch (v.getId()) {
                case R.id.view_video_mirror_normal:
                    mode = 0;
                    break;
                case R.id.view_video_mirror_horizontal:
                    mode = 1;
                    break;
                case R.id.view_video_mirror_vertical:
                    mode = 2;
                    break;
                case R.id.view_video_mirror_diagonal:
                    mode = 3;
                    break;
                default:
                    Logger.warn(TAG, "onClick: unHandle click event, please check!");
                    return;
            }
            setVideoReverse(mode);
        }
    }

    /**
     * Only the device's IoT id travels in the intent, under the extra_iot_id key; getData reads
     * the same key and fetches the camera from the device store again.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingVideoMirrorActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    private MirrorPresenter createPresenter(IotDevice device) {
        return new MirrorPresenter(device);
    }

    /**
     * Order matters: onInit attaches the click listeners before onConfirm reads the current mode
     * from the device.
     */
    private void bindPresenter(IotDevice device) {
        this.presenter = createPresenter(device);
        presenter.onInit();
        presenter.onConfirm();
    }

    /**
     * Capacity is fetched on the IO scheduler and delivered on the main thread, because the
     * consumer touches views. A false result is logged whatever the activity state.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (!result) {
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: "
                                    + cameraInfo.toDebugString());
                        }
                        // If the activity is not started, the result is dropped, the loading view
                        // stays visible and onResume repeats the request.
                        if (!isStartedState()) {
                            capacityDropped = true;
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if (result) {
                            // The presenter is given the device held by cameraInfo, not the
                            // iotDevice field built in getData.
                            bindPresenter((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(
                                    getString(R.string.error_request_device_info));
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

    /**
     * Resolves cameraInfo from the intent's IoT id, builds the device controller from it, then
     * starts the capacity request through onStartPlay. It runs from onCreate right after the
     * layout is set.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            this.cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        }
        this.iotDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        onStartPlay();
    }

    /**
     * Binds the views through onSeekEnd; the onStopPlay call does nothing in this class.
     */
    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Binds the four option views and the loading view from the layout; requestDeviceCapacity and
     * the presenter use them, so they must be bound before either runs.
     */
    @Override
    public void onSeekEnd() {
        this.mirrorNormalView = findViewById(R.id.view_video_mirror_normal);
        this.mirrorVerticalView = findViewById(R.id.view_video_mirror_vertical);
        this.mirrorHorizontalView = findViewById(R.id.view_video_mirror_horizontal);
        this.mirrorDiagonalView = findViewById(R.id.view_video_mirror_diagonal);
        this.loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_video_mirror);
        getData();
    }

    /**
     * Repeats a capacity request that was dropped while the activity was not started; the flag is
     * cleared first so each drop triggers one retry.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (capacityDropped) {
            capacityDropped = false;
            requestDeviceCapacity();
        }
    }

}
