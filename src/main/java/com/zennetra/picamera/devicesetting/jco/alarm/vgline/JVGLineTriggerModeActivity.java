/*
 * Lets the user pick which crossing direction of the vgline triggers detection: a to b, b to a, or
 * both. getData restores the JCPCrossBorderDetectInfo and the CameraInfo from the intent and
 * starts a capacity request. A successful reply creates the TriggerModePresenter, which marks the
 * stored direction. A tap on an option writes the settings object with the new direction to the
 * device, keeps or restores the direction according to the reply, and marks the option on success.
 * onStop drops a pending capacity request, and onStart repeats it while no presenter exists.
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
 * 触发方向
 */
public class JVGLineTriggerModeActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String LOG_TAG = "JVGLineTriggerModeActivity";

    private CheckSettingItemView2 aToBView = null;
    private CheckSettingItemView2 bToAView = null;
    private CheckSettingItemView2 bothView = null;
    private LoadingView loadingView = null;

    /**
     * Found in the app's device store by iot id. The capacity request and the presenter's
     * CommonDevice are both built from it.
     */
    private CameraInfo cameraInfo = null;
    private CommonDevice deviceApi = null;
    private TriggerModePresenter presenter = null;

    private TriggerModePresenter createPresenter(IotDevice iotDevice) {
        return new TriggerModePresenter(iotDevice);
    }

    /**
     * Source of the direction that onConfirm and resume mark; when it is null, they mark nothing.
     */
    private JCPCrossBorderDetectInfo triggerSetting = null;

    /**
     * The settings object is stored through JsonUtils.put, and the returned value travels as
     * extra_data_key; getData turns it back with JsonUtils.get.
     */
    public static void start(Context ctx, CameraInfo cameraInfo, JCPCrossBorderDetectInfo data) {
        Intent intent = new Intent(ctx, JVGLineTriggerModeActivity.class);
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
        // All three options route to onClick, which does nothing until the presenter exists.
        this.aToBView.setOnClickListener(this);
        this.bToAView.setOnClickListener(this);
        this.bothView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();

        if (null != this.getIntent()) {
            Intent intent = this.getIntent();
            String jsonData = this.getIntent().getStringExtra("extra_data_key");
            // The cast expects the same object that start stored under extra_data_key.
            this.triggerSetting = (JCPCrossBorderDetectInfo) JsonUtils.getInstance().get(jsonData);
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.info(LOG_TAG, "iotId: " + iotId);
            this.cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            this.deviceApi = (CommonDevice) IotDeviceFactory.createDevice(this.cameraInfo);

            // onSeekStart issues the capacity request and shows loadingView, so initUI must
            // already have run onSeekEnd. onPausePlay and onStartPlay are empty.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // onSeekEnd must run first, because onStopPlay sets listeners on the views it finds.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
        this.requestDeviceCapacity();
    }

    @Override
    public void onSeekEnd() {
        this.aToBView = this.findViewById(R.id.view_detect_direction_a2b);
        this.bToAView = this.findViewById(R.id.view_detect_direction_b2a);
        this.bothView = this.findViewById(R.id.view_detect_direction_both_a_and_b);
        this.loadingView = this.findViewById(R.id.view_loading);
    }

    @Override
    public void onClick(View v) {
        if (null != this.presenter) {
            this.presenter.onClick(v);
        }
    }

    /**
     * Created by bindPresenter after a successful capacity check. It maps taps to direction values
     * and writes them through its own CommonDevice, built from cameraInfo.
     */
    private class TriggerModePresenter implements ActionCallback, View.OnClickListener {
        final JVGLineTriggerModeActivity activity = JVGLineTriggerModeActivity.this;
        private CommonDevice deviceApi = null;

        protected JVGLineTriggerModeActivity owner = JVGLineTriggerModeActivity.this;
        private IotDevice device;

        public TriggerModePresenter(IotDevice device) {
            this.device = device;
            this.deviceApi = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        }

        @Override
        public void onInit() {
        }

        @Override
        public void onConfirm() {
            // Called once by bindPresenter and, through resume, again on every later onStart.
            if (null != activity.triggerSetting) {
                activity.updateDirectionViews(activity.triggerSetting.getDirection());
            }
        }

        public void resume() {
            if (null != activity.triggerSetting) {
                activity.updateDirectionViews(activity.triggerSetting.getDirection());
            }
        }

        /**
         * setVgLine sends the whole JCPCrossBorderDetectInfo, so the new direction is written into it
         * before the call. A failed reply restores the old value.
         */
        private void setDetectDirection(final int direction) {
            activity.loadingView.setVisibility(View.VISIBLE);
            // For example, with direction 0 stored and a tap on b2a, 1 is written into the object
            // and sent. A failure puts 0 back; a success sets 1 again and marks bToAView.
            final int oldDirection = activity.triggerSetting.getDirection();
            activity.triggerSetting.setDirection(direction);
            this.deviceApi.setVgLine(activity.triggerSetting, new ObjectPanelCallback<JcpResult>() {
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
                    // The old direction is restored before the started check, so the stored value
                    // is right even when the rest of the reply is ignored.
                    if (!response.isSuccess()) {
                        Logger.error(LOG_TAG, "setDetectDirection onResponse failed. response: " + response);
                        activity.triggerSetting.setDirection(oldDirection);
                    }

                    // The spinner is hidden on every reply. The selection is updated while the
                    // screen is started, even when paused; onStart marks it again otherwise.
                    activity.loadingView.setVisibility(View.INVISIBLE);
                    if (!activity.isStartedState()) {
                        Logger.error(LOG_TAG, "setDetectDirection onResponse ignore, activit is not started");
                        return;
                    }

                    if (!response.isSuccess()) {
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    } else {
                        activity.triggerSetting.setDirection(direction);
                        activity.updateDirectionViews(direction);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // a2b maps to 0, b2a to 1 and both to 2, matching the cases in updateDirectionViews.
            // Any other id is logged and nothing is sent.
            int direction = 0;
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
                    Logger.error(LOG_TAG, "CommonCapacityPresenter onClick not match view id: " + ResourceNames.getName(R.id.class, v.getId()));
                    return;
            }

            this.setDetectDirection(direction);
        }
    }


    private void bindPresenter(IotDevice iotDevice) {
        this.presenter = this.createPresenter(iotDevice);
        this.presenter.onInit();
        this.presenter.onConfirm();
    }

    private void updateDirectionViews(int direction) {
        CheckSettingItemView2 itemView = null;
        // An unknown value is only logged, with no toast and no option marked.
        switch (direction) {
            case 0:
                itemView = this.aToBView;
                break;

            case 1:
                itemView = this.bToAView;
                break;

            case 2:
                itemView = this.bothView;
                break;

            default:
                Logger.error(LOG_TAG, "updateDirectionViews not match direction: " + direction);
                return;
        }
        itemView.setSelected(true);
    }

    private void requestDeviceCapacity() {
        this.loadingView.setVisibility(View.VISIBLE);

        // The request runs on the io scheduler, and the result arrives on the main thread so the
        // views can be updated.
        Disposable disposable = CapacityRequester.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (!success) {
                    Logger.error(LOG_TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }

                // After onStop the result is ignored; onStart sends the request again.
                if (!isStartedState()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);

                // Success creates the presenter and marks the stored direction. Failure leaves it
                // null, so taps are ignored until a later onStart sends a new request.
                if (success) {
                    bindPresenter((IotDevice) cameraInfo.getIotDevice());
                } else {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        });
        // Tracked so onStop can cancel it; while it stays in the set, onStart does not send
        // another request.
        if (null != disposable) {
            this.compositeDisposable.add(disposable);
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

        // The first onStart after onCreate finds getData's request in the set and sends nothing.
        // After onStop has cleared the set, a new request goes out.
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
        // Disposes the pending capacity subscription and empties the set, so onStart can send the
        // request again.
        this.compositeDisposable.clear();
    }

}
