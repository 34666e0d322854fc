/*
 * Lets the user choose which crossing of a VGRect area triggers detection, as entry (0), exit (1)
 * or entry and exit (2), and sends the choice to the camera. getData restores the config and
 * camera from the launch intent and starts a capacity request. A successful result binds a
 * TriggerModePresenter, which from then on gets taps forwarded by the activity's onClick. The
 * presenter changes direction on the shared detectInfo before sending the whole config, and
 * restores the old direction when the device does not confirm with code 200. Player-listener
 * callbacks double as setup steps: onSeekEnd finds the views, onStopPlay wires clicks and
 * onSeekStart starts the request.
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

public class EnhanceVGRectTriggerModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = "EnhanceVGRectTriggerModeActivity";

    /**
     * Works directly on the activity's detectInfo, loadingView and device fields;
     * setDetectDirection sends through the activity's device, not the one this presenter builds
     * for itself.
     */
    private class TriggerModePresenter implements ActionCallback, View.OnClickListener {
        final EnhanceVGRectTriggerModeActivity activity = EnhanceVGRectTriggerModeActivity.this;
        protected DeviceProperties device = null;
        protected EnhanceVGRectTriggerModeActivity parentActivity = EnhanceVGRectTriggerModeActivity.this;
        private IotDevice deviceInfo;

        public TriggerModePresenter(IotDevice deviceInfo) {
            this.deviceInfo = deviceInfo;
            // Needs the activity's cameraInfo to be set by getData before the presenter is
            // created.
            this.device = (DeviceProperties) IotDeviceFactory.createDevice(activity.cameraInfo);
        }

        /**
         * Writes directionNew into detectInfo before sending, so the config is already changed
         * while the request runs. Example: with direction 0, a tap on the exit row calls
         * setDetectDirection(1). A reply with success and code 200 selects exitView. Any other
         * reply restores 0 and, when the activity is resumed, shows a toast.
         */
        private void setDetectDirection(final int directionNew) {
            activity.loadingView.setVisibility(View.VISIBLE);
            final int directionOld = activity.detectInfo.getDirection();
            activity.detectInfo.setDirection(directionNew);

            ((DetectConfigSender) activity.device).setVGRectDetect(activity.detectInfo, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse panelResponse) {
                    Logger.info(TAG, "setDetectDirection:" + panelResponse);
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    // A response that arrives while the activity is not resumed keeps the direction
                    // the device accepted and rolls detectInfo back otherwise, without a toast.
                    if (!activity.isResumedState()) {
                        Logger.warn(TAG, "setDetectDirection onResponse ignore, activity is not resume");
                        if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                            activity.updateDirectionViews(directionNew);
                        } else {
                            activity.detectInfo.setDirection(directionOld);
                        }
                        return;
                    }

                    // Both isSuccess and code 200 are required; a success flag with another code
                    // still rolls the direction back.
                    if (panelResponse.isSuccess() && panelResponse.getCode() == 200) {
                        activity.updateDirectionViews(directionNew);
                    } else {
                        activity.detectInfo.setDirection(directionOld);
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
            // Nothing is painted when detectInfo could not be restored from the intent.
            if (activity.detectInfo != null) {
                activity.updateDirectionViews(activity.detectInfo.getDirection());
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
                activity.updateDirectionViews(activity.detectInfo.getDirection());
            }
        }

        @Override
        public void onClick(View v) {
            // Maps rows to direction codes: entry gives 0, exit gives 1, entry-and-exit gives 2.
            // The switch lists them in a different order from the codes. Unknown ids are logged,
            // and nothing is sent.
            int mode = 0;
            switch (v.getId()) {
                case R.id.view_detect_direction_entry:
                    mode = 0;
                    break;
                case R.id.view_detect_direction_entry_and_exit:
                    mode = 2;
                    break;
                case R.id.view_detect_direction_exit:
                    mode = 1;
                    break;
                default:
                    Logger.warn(TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getName(R.id.class, v.getId()));
                    return;
            }

            setDetectDirection(mode);
        }
    }

    private CheckSettingItemView2 entryView = null;
    private CheckSettingItemView2 exitView = null;
    private CheckSettingItemView2 entryAndExitView = null;
    private LoadingView loadingView = null;

    private CameraInfo cameraInfo = null;
    private DeviceProperties device = null;
    private TriggerModePresenter presenter = null;

    /**
     * Config shared with the presenter; its direction field decides which row is shown selected,
     * and setDetectDirection changes it in place.
     */
    private IntrusionDetectConfig detectInfo = null;

    private TriggerModePresenter createPresenter(IotDevice iotDevice) {
        return new TriggerModePresenter(iotDevice);
    }

    /**
     * Stores info through JsonUtils.putData and sends the returned string as extra_data_key next
     * to the iot id. getData must read the same extra names back.
     */
    public static void start(Context context, CameraInfo deviceInfo, @NonNull IntrusionDetectConfig info) {
        Intent intent = new Intent(context, EnhanceVGRectTriggerModeActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getDeviceIotId());
        intent.putExtra("extra_data_key", JsonUtils.getInstance().putData(info));
        context.startActivity(intent);
    }

    /**
     * onConfirm paints the direction stored in detectInfo. onInit does nothing here.
     */
    private void bindPresenter(IotDevice device) {
        presenter = createPresenter(device);
        presenter.onInit();
        presenter.onConfirm();
    }

    /**
     * Values 0, 1 and 2 select entryView, exitView and entryAndExitView. Any other value is only
     * logged, with no toast and no change to the rows. The views must already have been looked up
     * by onSeekEnd.
     */
    private void updateDirectionViews(int direction) {
        CheckSettingItemView2 externalView = null;
        switch (direction) {
            case 0:
                externalView = entryView;
                break;
            case 1:
                externalView = exitView;
                break;
            case 2:
                externalView = entryAndExitView;
                break;
            default:
                Logger.warn(TAG, "updateDirectionViews not match direction: " + direction);
                return;
        }

        externalView.setSelected(true);
    }

    /**
     * Shows the loading view, runs the capacity request on the io scheduler and handles its
     * Boolean result on the main thread. The disposable is kept in compositeDisposable so onStop
     * cancels it. It needs loadingView from onSeekEnd.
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
                            Logger.warn(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // A result that arrives when the activity is not started is dropped after
                        // the failure log. The presenter stays null, so onRestart will request
                        // again.
                        if (!isStartedState()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (successfull) {
                            // Binding happens only on success; until then onClick ignores every
                            // tap.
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
     * Attaches the three direction rows to the activity's onClick; it depends on onSeekEnd having
     * filled the view fields first.
     */
    @Override
    public void onStopPlay() {
        entryView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        entryAndExitView.setOnClickListener(this);
    }

    /**
     * Restores detectInfo and cameraInfo from the intent, logs both, builds device and starts the
     * capacity request through onSeekStart. onPausePlay and onStartPlay are empty here. With no
     * intent nothing is loaded.
     */
    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String detectInfoJson = intent.getStringExtra("extra_data_key");
            detectInfo = (IntrusionDetectConfig) JsonUtils.getInstance().getData(detectInfoJson);

            String iotId = intent.getStringExtra("extra_iot_id");

            Logger.info(TAG, "iotId: " + iotId + ", detectInfo: " + detectInfo);

            // Looks up the camera by the iot id that start wrote into the intent.
            cameraInfo = App.getInstance().getDeviceStore().findCameraInfo(iotId);
            device = (DeviceProperties) IotDeviceFactory.createDevice(cameraInfo);

            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    /**
     * Views are looked up before listeners are attached; the reverse order would call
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
        entryView = findViewById(R.id.view_detect_direction_entry);
        exitView = findViewById(R.id.view_detect_direction_exit);
        entryAndExitView = findViewById(R.id.view_detect_direction_entry_and_exit);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        // Taps that come before bindPresenter has run are ignored, because presenter is still
        // null.
        if (presenter != null) {
            presenter.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jco_camera_setting_vgrect_detect_trigger_mode);
        getData();
    }

    /**
     * Repaints the stored direction when the activity comes back. onRestart requests capacity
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
        // Disposes a capacity request still in flight, so its callback never runs for a stopped
        // activity. The presenter then stays unbound, and onRestart retries.
        compositeDisposable.clear();
    }
}
