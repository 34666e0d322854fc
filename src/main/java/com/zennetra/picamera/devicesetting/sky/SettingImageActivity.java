/*
 * Runs the camera image settings screen: a flip switch plus rows for video mirror, wide dynamic
 * range, face marking, infrared and image parameters. On create it resolves the CameraInfo from
 * the intent's IoT id, builds a device through IotDeviceFactory and requests the device's capacity
 * off the main thread. When that succeeds, SettingImageController sets row visibility from the
 * capability model, loads the device properties and fills the rows from the CameraProperties held
 * by cameraInfo. That properties object is shared state: the refresh methods read it, and the
 * toggles write the new value into it before sending it to the device, restoring the old value
 * when the response code is not 200. onResume refreshes the rows again once a controller exists.
 */
package com.zennetra.picamera.devicesetting.sky;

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
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.data.store.BaseIpcPropertyValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.relevance.RelevanceSettingUtil;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * PlayerEventListener's callbacks serve here as setup steps: getData and initUI call them directly
 * to bind views, attach listeners and start the capacity request.
 */
public class SettingImageActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = SettingImageActivity.class.getSimpleName();

    /**
     * 当前 IPC 参数
     */
    private CameraInfo cameraInfo = null;

    /**
     * 当前 IPC 抽象实体
     */
    private IotDevice iotDevice = null;

    /**
     * Stays null until the capacity request succeeds, so onResume and ensurePropertiesLoaded check
     * it before calling onConfirm.
     */
    private SettingImageController controller = null;
    private TurnOnOffSettingItemView flipView;
    private CommonSettingItemView2 mirrorView;
    private TurnOnOffSettingItemView wideDynamicView;
    private TurnOnOffSettingItemView markFaceView;
    private CommonSettingItemView2 infraredView;
    private CommonSettingItemView2 imageParamView;
    /**
     * Shared by the capacity request, the property load and every toggle. It is not counted, so
     * whichever operation finishes first hides it.
     */
    private LoadingView loadingView;

    /**
     * Takes the control-package IotDevice, the capability model from cameraInfo.getIotDevice().
     * This is a different type from the imported IotDevice held in the iotDevice field, which
     * receives the settings.
     */
    private SettingImageController createController(com.zennetra.picamera.iotdevice.control.IotDevice model) {
        return new SettingImageController(model);
    }

    /**
     * Only the IoT id goes into the intent. getData resolves it back to a CameraInfo through the
     * app's device store rather than receiving the object itself.
     */
    public static void start(Context context, CameraInfo info) {
        Intent intent = new Intent(context, SettingImageActivity.class);
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * onInit must run before loadDeviceProperties. refreshVideoMirror, reached through onConfirm,
     * picks the flip or mirror branch from the visibility that onInit sets.
     */
    private void setupController(com.zennetra.picamera.iotdevice.control.IotDevice deviceModel) {
        controller = createController(deviceModel);
        controller.onInit();
        loadDeviceProperties();
    }

    /**
     * Runs the request on the IO scheduler and delivers the result on the main thread, so the UI
     * calls in accept need no extra thread switch. Both flipView and loadingView must already be
     * bound when this is called.
     */
    private void requestCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        CapacityRequester.request(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                // The failure is logged even when the screen is destroyed.
                if (!success) {
                    Logger.warn(TAG, "request device capacity failed. cameraInfo: "
                            + cameraInfo.toDebugString());
                }

                // Results that arrive after the screen is destroyed leave the UI untouched.
                if (isDestroyed()) return;
                loadingView.setVisibility(View.INVISIBLE);
                if (success) {
                    setupController((com.zennetra.picamera.iotdevice.control.IotDevice) cameraInfo.getIotDevice());
                } else {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        });
    }

    /**
     * Reached only from setupController after controller is assigned, so onSuccess can call it
     * without a null check. On failure the rows keep whatever onInit set and a toast is shown.
     */
    private void loadDeviceProperties() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().loadPropertyValue(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastUtils.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(@NonNull BasePropertyValue vale) {
                controller.onConfirm();
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Returns true when cameraInfo has no device state yet. In that case it starts a background
     * load that refreshes the controller, if one exists yet, on success, and the caller must drop
     * the click. Returns false when state is present and the toggle may go ahead. A failed
     * background load is ignored without feedback.
     */
    private boolean ensurePropertiesLoaded() {
        if (cameraInfo.getDeviceState() == null) {
            DevicePropertyManager.getInstance().loadPropertyValue(cameraInfo,
                    new DevicePropertyManager.PropertyCallback2() {
                        @Override
                        public void onFailed() {}

                        @Override
                        public void onSuccess(@NonNull BasePropertyValue vale) {
                            // Null while the capacity request is pending or failed; setupController
                            // then refreshes the rows from this state.
                            if (controller != null) {
                                controller.onConfirm();
                            }
                        }
                    });

            return true;
        }

        return false;
    }

    /**
     * Both guards return before the loading view is shown, so a dropped click leaves the screen
     * idle. After the guards the stored flip value is changed optimistically and the device
     * response decides whether to keep it.
     */
    private void onImageFlipClick() {
        if (ensurePropertiesLoaded()) {
            Logger.info(TAG, "onImageFlipClick() properties is empty, not respond onImageFlipClick");
            return;
        }

        if (!(iotDevice instanceof DeviceProperties)) {
            Logger.info(TAG, "onImageFlipClick() device not skyworth");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        final CameraProperties properties = (CameraProperties) cameraInfo.getDeviceState();
        final int currentValue = properties.getImageFlipState().getValue();
        // Any value other than 1 becomes 1. For example, 0 gives 1, 1 gives 0 and 2 gives 1.
        int newValue = currentValue == 1 ? 0 : 1;

        // Written before the request, so a refresh that runs while the call is pending already
        // shows the new value.
        properties.getImageFlipState().setValue(newValue);

        ((DeviceProperties) iotDevice).setImageFlip(newValue, new BasePanelCallback() {
                    @Override
                    public void deliverResult(@NonNull PanelResponse response) {
                        // A response that arrives while the screen is not resumed is ignored
                        // completely. That includes hiding the loading view and the rollback
                        // below.
                        if (!isResumedState()) return;

                        Logger.info(TAG, "onImageFlipClick:" + response);
                        loadingView.setVisibility(View.INVISIBLE);
                        // Any code other than 200 restores currentValue in the shared properties
                        // and inverts the switch row's checked state.
                        if (200 != response.getCode()) {
                            properties.getImageFlipState().setValue(currentValue);
                            flipView.setChecked(!flipView.isChecked());
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                    }

                    @Override
                    public boolean isSuccessOnly() {
                        return true;
                    }
                }
        );
    }

    /**
     * Returns true only when the state is CameraProperties, its light brightness is absent or
     * unsupported, and the capability model is missing or lacks CSL capability or has it disabled.
     * A missing or non-CameraProperties state returns false, which sends the infrared click to
     * SettingInfraredActivity.
     */
    private boolean isInfraredModeOnly() {
        BasePropertyValue propertyValue = cameraInfo.getDeviceState();
        if (propertyValue instanceof CameraProperties) {
            CameraProperties propertyCollection = (CameraProperties) propertyValue;
            com.zennetra.picamera.iotdevice.control.IotDevice deviceModel = (com.zennetra.picamera.iotdevice.control.IotDevice) cameraInfo.getIotDevice();

            boolean hasPlc, hasCsl;
            hasPlc = propertyCollection.getLightBrightness() != null && propertyCollection.getLightBrightness().isSupported();
            hasCsl = deviceModel != null && deviceModel.isCslCapable() && deviceModel.isCslEnabled();

            // Example: brightness unsupported and CSL capable but disabled gives hasPlc false and
            // hasCsl false, so the result is true.
            return !hasPlc && !hasCsl;
        }

        return false;
    }

    @Override
    public void onStartPlay() {}

    /**
     * getData calls this before initUI's binding would otherwise matter, so flipView and
     * mirrorView must already be bound. It shows the flip switch and hides the mirror row by
     * default, and onInit may hide the flip switch again.
     */
    @Override
    public void onPausePlay() {
        flipView.setVisibility(View.VISIBLE);
        mirrorView.setVisibility(View.GONE);
    }

    /**
     * Attaches the activity as the listener for the four rows it handles itself. Wide dynamic and
     * mark face get the controller's listener in onInit.
     */
    @Override
    public void onStopPlay() {
        flipView.setOnClickListener(this);
        mirrorView.setOnClickListener(this);
        infraredView.setOnClickListener(this);
        imageParamView.setOnClickListener(this);
    }

    /**
     * Fills cameraInfo and iotDevice and then starts the capacity request through onSeekStart.
     * With a null intent nothing is loaded and cameraInfo stays null.
     */
    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG, "deviceId: " + deviceId);
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(deviceId);
            iotDevice = IotDeviceFactory.createDevice(cameraInfo);
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    /**
     * Binding the views comes first, because onStopPlay sets listeners on them.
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

    /**
     * Binds every row and the loading view. Every method that touches these fields depends on this
     * having run first.
     */
    @Override
    public void onSeekEnd() {
        flipView = (TurnOnOffSettingItemView) findViewById(R.id.view_image_flip);
        mirrorView = (CommonSettingItemView2) findViewById(R.id.view_video_mirror);
        wideDynamicView = (TurnOnOffSettingItemView) findViewById(R.id.view_wide_dynamic);
        markFaceView = (TurnOnOffSettingItemView) findViewById(R.id.view_mark_face);
        infraredView = (CommonSettingItemView2) findViewById(R.id.view_setting_infrared);
        imageParamView = (CommonSettingItemView2) findViewById(R.id.view_setting_image_param);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    /**
     * Flip is toggled in place. The other three rows open separate screens and pass along the same
     * cameraInfo.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_image_flip: {
                // The intended new state is tracked before onImageFlipClick's guards run, so a
                // click that is dropped is still recorded.
                AnalyticsEvents.trackSkyIpcSettingFlip(this, !flipView.isChecked());
                onImageFlipClick();
            }
                break;
            case R.id.view_video_mirror:
                SettingVideoMirrorActivity.start(this, cameraInfo);
                break;
            case R.id.view_setting_infrared: {
                // The infrared screen is chosen at click time from the current state, so a refresh
                // of the properties can change which screen opens.
                if (isInfraredModeOnly()) {
                    SettingInfraredModeActivity.start(this, cameraInfo);
                } else {
                    SettingInfraredActivity.start(this, cameraInfo);
                }
            }
                break;
            case R.id.view_setting_image_param:
                SettingImageParamActivity.start(this, cameraInfo);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_image);
        getData();
    }

    /**
     * Refreshes the rows from the shared state, which sub-screens may have changed while this one
     * was paused. Before the capacity request succeeds there is no controller and nothing is
     * refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null) {
            // 刷新图像设置
            controller.onConfirm();
        }
    }


    /**
     * Maps com.zennetra.picamera.iotdevice.control.IotDevice capabilities to row visibility and device state to row values. Clicks on
     * the wide dynamic and mark face rows come here, and the other rows use the activity's
     * onClick.
     */
    private class SettingImageController implements ActionCallback,
            View.OnClickListener {
        /**
         * Shadows the activity's iotDevice field. The toggles therefore write
         * SettingImageActivity.this.iotDevice to reach the device that accepts the settings.
         */
        private com.zennetra.picamera.iotdevice.control.IotDevice iotDevice;

        public SettingImageController(com.zennetra.picamera.iotdevice.control.IotDevice iotDevice) {
            this.iotDevice = iotDevice;
        }

        /**
         * Reapplies every row from cameraInfo's current device state. Each refresh tolerates a
         * null state, so this is safe to call before the properties have loaded.
         */
        @Override
        public void onConfirm() {
            refreshVideoMirror();
            refreshWdr();
            refreshMarkFace();
            refreshInfraredMode();

            // 刷新图像参数设置显示
            CameraProperties properties = (CameraProperties) cameraInfo.getDeviceState();
            // The image parameter row is visible only when the image property exists and reports
            // support. A null state or null image hides it.
            if (properties != null && properties.getImage() != null) {
                imageParamView.setVisibility(properties.getImage().isSupported() ? View.VISIBLE : View.GONE);
            } else {
                imageParamView.setVisibility(View.GONE);
            }
        }

        /**
         * Sets visibility from capabilities only; values are filled later by onConfirm. When
         * mirroring is unsupported, both the flip switch and the mirror row are hidden.
         */
        @Override
        public void onInit() {
            wideDynamicView.setOnClickListener(this);
            markFaceView.setOnClickListener(this);

            if (iotDevice.isVideoMirrorSupported()) {
                flipView.setVisibility(View.VISIBLE);
            } else {
                flipView.setVisibility(View.GONE);
                mirrorView.setVisibility(View.GONE);
            }

            if (iotDevice.isSupportWdr()) {
                wideDynamicView.setVisibility(View.VISIBLE);
            } else {
                wideDynamicView.setVisibility(View.GONE);
            }

            if (iotDevice.isSupportFaceMark()) {
                markFaceView.setVisibility(View.VISIBLE);
            } else {
                markFaceView.setVisibility(View.GONE);
            }
        }

        /**
         * Follows the same optimistic pattern as onImageFlipClick: track the intended state,
         * guard, write the new value, send it, and roll back on a non-200 code.
         */
        protected void toggleWdr() {
            AnalyticsEvents.trackSkyIpcSettingWideDynamic(SettingImageActivity.this, !wideDynamicView.isChecked());

            if (ensurePropertiesLoaded()) {
                Logger.info(TAG, "properties is empty, not respond onWDRSwitchClick");
                return;
            }

            if (!(SettingImageActivity.this.iotDevice instanceof DeviceProperties)) {
                Logger.info(TAG, "onImageFlipClick() device not skyworth");
                return;
            }

            loadingView.setVisibility(View.VISIBLE);

            final CameraProperties properties = (CameraProperties) cameraInfo.getDeviceState();
            // getWdrSwitch is read here without the null check that refreshWdr applies. Example: a
            // previous value of 1 sends 0, and 0 sends 1.
            final int previousValue = properties.getWdrSwitch().getValue();
            final int newValue = previousValue == 1 ? 0 : 1;

            properties.getWdrSwitch().setValue(newValue);

            ((DeviceProperties) SettingImageActivity.this.iotDevice).setWdrSwitch(newValue, new BasePanelCallback() {
                        @Override
                        public void deliverResult(@NonNull PanelResponse response) {
                            if (!isResumedState()) return;

                            Logger.info(TAG, "onWDRSwitchClick:" + response);
                            loadingView.setVisibility(View.INVISIBLE);
                            if (200 != response.getCode()) {
                                properties.getWdrSwitch().setValue(previousValue);
                                wideDynamicView.setChecked(!wideDynamicView.isChecked());
                                ToastUtils.show(getString(R.string.setting_failed));
                            }
                        }

                        @Override
                        public boolean isSuccessOnly() {
                            return true;
                        }
                    }
            );
        }

        /**
         * Toggles the face frame switch through RelevanceSettingUtil, which receives the human
         * detect state along with the new value. The pending toggle ends either with a rollback
         * from the dialog listener or with panelCallback handling the device response.
         */
        protected void toggleMarkFace() {
            AnalyticsEvents.trackSkyIpcSettingMarkFace(SettingImageActivity.this, !markFaceView.isChecked());

            if (ensurePropertiesLoaded()) {
                Logger.info(TAG, "properties is empty, not respond onMarkFaceClick");
                return;
            }

            if (!(SettingImageActivity.this.iotDevice instanceof DeviceProperties)) {
                Logger.info(TAG, "onImageFlipClick() device not skyworth");
                return;
            }

            loadingView.setVisibility(View.VISIBLE);

            final CameraProperties properties = (CameraProperties) cameraInfo.getDeviceState();
            final IntValue switchState = properties.getFaceFrameSwitch();

            // A missing switch state counts as off, so the toggle sends 1 and has no stored value
            // to update or restore.
            final int previousValue = switchState != null ? switchState.getValue() : 0;
            final int newValue = previousValue == 1 ? 0 : 1;

            if (switchState != null) {
                switchState.setValue(newValue);
            }

            // One callback serves both the prompt call and dispatchHumanDetect. The response
            // handling and rollback are therefore the same whichever path sends the setting.
            final BasePanelCallback panelCallback = new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    if (!isResumedState()) return;

                    Logger.info(TAG, "onFaceFrameSwitchClick:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    if (200 != response.getCode()) {
                        if (switchState != null) {
                            switchState.setValue(previousValue);
                        }
                        markFaceView.setChecked(!markFaceView.isChecked());
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            };

            // The device is cast to DeviceProperties here, while dispatchHumanDetect below
            // receives it uncast.
            RelevanceSettingUtil.promptHumanDetect(SettingImageActivity.this,
                    RelevanceSettingUtil.DetectMode.HUMAN_MARK,
                    newValue, properties.getHumanDetect(), (DeviceProperties) SettingImageActivity.this.iotDevice,
                    panelCallback, new CenterDialog.CancelListener() {
                @Override
                public void onLeftClick(CenterDialog dialog) {
                    dialog.dismiss();

                    // Hidden with GONE here, while the response paths use INVISIBLE.
                    loadingView.setVisibility(View.GONE);
                    if (switchState != null) {
                        switchState.setValue(previousValue);
                    }
                    markFaceView.setChecked(!markFaceView.isChecked());
                }

                @Override
                public void onRightClick(CenterDialog dialog) {
                    dialog.dismiss();

                    RelevanceSettingUtil.dispatchHumanDetect(RelevanceSettingUtil.DetectMode.HUMAN_MARK,
                            newValue, properties.getHumanDetect(), SettingImageActivity.this.iotDevice, panelCallback);
                }

                // Dismissing the dialog is handled as a decline, with the same rollback as onLeftClick.
                @Override
                public void onCancel() {
                    loadingView.setVisibility(View.GONE);
                    if (switchState != null) {
                        switchState.setValue(previousValue);
                    }
                    markFaceView.setChecked(!markFaceView.isChecked());
                }
            });
        }

        /**
         * The flip switch takes priority: when it is visible, the mirror row is not updated even
         * if it is visible too. With neither row visible, only a warning is logged.
         */
        protected void refreshVideoMirror() {

            BaseIpcPropertyValue properties = (CameraProperties) cameraInfo.getDeviceState();
            if (properties != null) {
                // Both rows read the same image flip state. The switch shows only whether the
                // value is 1, while the mirror row shows one of four option labels.
                if (flipView.getVisibility() == View.VISIBLE) {
                    IntValue imageFlipState = properties.getImageFlipState();
                    if (imageFlipState != null) {
                        int value = imageFlipState.getValue();
                        Logger.debug(TAG, "value: " + value);
                        flipView.setChecked(value == 1);
                    }
                } else if (mirrorView.getVisibility() == View.VISIBLE) {
                    IntValue imageFlipState = properties.getImageFlipState();
                    if (imageFlipState != null) {
                        int value = imageFlipState.getValue();
                        Logger.debug(TAG, "value: " + value);
                        mirrorView.setOptionText(getVideoMirrorText(value));
                    }
                } else {
                    Logger.warn(TAG, "not support video mirror!");
                }
            }
        }

        /**
         * Maps modes 0 to 3 to the normal, diagonal, horizontal and vertical labels. Example: 2
         * gives the horizontal label. Any other mode gives an empty string, which blanks the
         * option text.
         */
        private String getVideoMirrorText(int mode) {
            String videoMirrorText = "";
            switch (mode) {
                case 0:
                    videoMirrorText = getString(R.string.video_mirror_normal);
                    break;
                case 1:
                    videoMirrorText = getString(R.string.video_mirror_diagonal);
                    break;
                case 2:
                    videoMirrorText = getString(R.string.video_mirror_horizontal);
                    break;
                case 3:
                    videoMirrorText = getString(R.string.video_mirror_vertical);
                    break;
                default:
                    break;
            }
            return videoMirrorText;
        }

        /**
         * A null switch leaves the row as it was. Any value other than 1 shows as unchecked.
         */
        protected void refreshWdr() {

            CameraProperties properties = (CameraProperties) cameraInfo.getDeviceState();
            if (properties != null) {
                IntValue wdrSwitch = properties.getWdrSwitch();
                if (wdrSwitch != null) {
                    int value = wdrSwitch.getValue();
                    wideDynamicView.setChecked(value == 1);
                }
            } else {
                Logger.warn(TAG, "propertyValue is null");
            }
        }

        /**
         * Mirrors refreshWdr for the face frame switch: a null switch leaves the row as it was,
         * and only a value of 1 is checked.
         */
        protected void refreshMarkFace() {

            CameraProperties properties = (CameraProperties) cameraInfo.getDeviceState();
            if (properties != null) {
                IntValue faceFrameSwitch = properties.getFaceFrameSwitch();
                if (faceFrameSwitch != null) {
                    int value = faceFrameSwitch.getValue();
                    markFaceView.setChecked(value == 1);
                }
            } else {
                Logger.warn(TAG, "propertyValue is null");
            }
        }

        /**
         * Modes 0 to 3 set the day, night, auto or timing label. A null state or null mode leaves
         * the row's text unchanged.
         */
        private void refreshInfraredMode() {
            CameraProperties properties = (CameraProperties) cameraInfo.getDeviceState();
            if (properties == null) {
                Logger.debug(TAG, "property is null, return");
                return;
            }
            IntValue infraredMode = properties.getInfraredMode();
            if (infraredMode != null) {
                int mode = infraredMode.getValue();
                switch (mode) {
                    case 0:
                        infraredView.setOptionText(getString(R.string.infrared_day_mode));
                        break;
                    case 1:
                        infraredView.setOptionText(getString(R.string.infrared_night_mode));
                        break;
                    case 2:
                        infraredView.setOptionText(getString(R.string.infrared_auto_mode));
                        break;
                    case 3:
                        infraredView.setOptionText(getString(R.string.timing_model));
                        break;
                    // An unknown mode only logs a warning and keeps the previous label.
                    default:
                        Logger.warn(TAG, String.format("refreshInfraredModeUI: unHandle mode:%s,please check!", mode));
                        break;
                }
            }
        }

        /**
         * Handles only the two rows that onInit attached. Any other id only logs a warning.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.view_wide_dynamic: {
                    toggleWdr();
                }
                break;
                case R.id.view_mark_face:
                    toggleMarkFace();
                    break;
                default:
                    Logger.warn(TAG, "onClick: unHandle event, please check!");
                    break;
            }
        }
    }
}
