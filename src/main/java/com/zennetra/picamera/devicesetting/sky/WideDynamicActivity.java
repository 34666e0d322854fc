/*
 * Screen that shows and toggles a camera's wide-dynamic-range switch. getData resolves the camera
 * from the intent, creates a DeviceProperties controller for it and requests the device capability
 * through onSeekStart. If that succeeds, bindController creates a DevicePropertyListener and
 * requests the properties; their success copies the cached wdr value onto the switch.
 * loadDeviceCapability uses loadingView, so onSeekEnd, run from initUI, must have bound the views
 * by then. A tap on the switch calls toggleAutoMode, which flips the cached value at once and
 * restores it if the device rejects the change. The PlayerEventListener callbacks serve as these
 * internal steps; the play callbacks do nothing.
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
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView3;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class WideDynamicActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private static final String TAG = WideDynamicActivity.class.getSimpleName();
    private CameraInfo device = null;
    /**
     * The same device as device, created by IotDeviceFactory and cast to DeviceProperties;
     * toggleAutoMode sends the new switch value through it.
     */
    private DeviceProperties cameraController = null;
    /**
     * Set only once the capability request succeeds, so it is null before that or after a failure.
     */
    private ActionCallback propertyListener = null;
    private TurnOnOffSettingItemView3 autoSwitch;
    private LoadingView loadingView;

    private DevicePropertyListener createController(IotDevice device) {
        return new DevicePropertyListener(device);
    }

    /**
     * Connects property loading to the switch: onConfirm re-reads the activity's cached
     * CameraProperties, not the IotDevice this class holds.
     */
    private class DevicePropertyListener implements ActionCallback {
        private IotDevice device;

        public DevicePropertyListener(IotDevice device) {
            this.device = device;
        }

        @Override
        public void onConfirm() {
            updateSwitchState();
        }

        @Override
        public void onInit() {
        }

        protected void updateSwitchState() {
            CameraProperties propertyValue = (CameraProperties) WideDynamicActivity.this.device.getDeviceState();
            if (propertyValue != null) {
                if (propertyValue.getWdrSwitch() != null) {
                    // A value of 1 means on; any other value shows the switch off, and a missing
                    // wdrSwitch leaves the switch as it is.
                    boolean checked = propertyValue.getWdrSwitch().getValue() == 1;
                    autoSwitch.setChecked(checked);
                }
            } else {
                Logger.error(TAG, "propertyValue is null");
            }
        }
    }

    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, WideDynamicActivity.class);
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivity(intent);
    }

    private void bindController(IotDevice device) {
        propertyListener = createController(device);
        propertyListener.onInit();

        initDevicePropertyValue();
    }

    private void loadDeviceCapability() {
        loadingView.setVisibility(View.VISIBLE);

        // CapacityRequester emits whether the device's capability could be fetched; the work runs
        // on the io scheduler and the result is handled on the main thread.
        addDisposable(CapacityRequester.requestCapacity(device)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (!success) {
                    Logger.error(TAG, "request device capacity failed. cameraInfo: " + device.toDebugString());
                }
                // The result arrives asynchronously. Failure is logged even when the screen is
                // destroyed, but views are touched only until then.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                if (success) {
                    bindController((IotDevice) device.getIotDevice());
                } else {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        }));
    }

    private void initDevicePropertyValue() {
        loadingView.setVisibility(View.VISIBLE);

        // onSuccess calls onConfirm, which fills the switch from the device's cached state; both
        // callbacks hide the loading view.
        DevicePropertyManager.getInstance().requestProperties(device, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue bundle) {
                propertyListener.onConfirm();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastUtils.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void toggleAutoMode() {
        // Without cached state no toggle is sent: the properties are fetched, the switch is
        // refreshed from them, and the user has to tap again.
        if (device.getDeviceState() == null) {
            DevicePropertyManager.getInstance().requestProperties(device, new DevicePropertyManager.PropertyCallback2() {
                @Override
                public void onSuccess(@NonNull BasePropertyValue value) {
                    // Null while the capacity request is pending or failed.
                    if (propertyListener != null) {
                        propertyListener.onConfirm();
                    }
                }

                @Override
                public void onFailed() {
                }
            });
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        CameraProperties cameraProperties = (CameraProperties) device.getDeviceState();
        // A state with no wdrSwitch cannot be toggled; the loading view is hidden again and
        // nothing is sent.
        if (cameraProperties.getWdrSwitch() == null) {
            Logger.error(TAG, "wdrSwitch is null");
            loadingView.setVisibility(View.INVISIBLE);
            return;
        }
        final int previous = cameraProperties.getWdrSwitch().getValue();
        // 1 becomes 0 and every other value becomes 1, so 0 goes to 1 and 2 goes to 1.
        int toSet = previous == 1 ? 0 : 1;
        // The cached state changes before the device replies, and a failed reply restores it.
        cameraProperties.getWdrSwitch().setValue(toSet);
        cameraController.setWdrSwitch(toSet, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                // A reply that arrives while the screen is not resumed is dropped, so the loading
                // view and the cached value stay as they were set before the call.
                if (!isResumedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                // On any code other than 200, the cached value goes back to previous and the
                // switch's shown state is inverted.
                if (200 != response.getCode()) {
                    cameraProperties.getWdrSwitch().setValue(previous);
                    autoSwitch.setChecked(!autoSwitch.isChecked());
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            }
        });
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
    protected void getData() {
        if (null != getIntent()) {
            String cameraId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG, "deviceId: " + cameraId);
            device = App.getInstance().getDeviceStore().getDevice(cameraId);
            // Throws ClassCastException if the created device does not implement DeviceProperties.
            cameraController = (DeviceProperties) IotDeviceFactory.createDevice(device);

            onPausePlay();
            // onSeekStart starts the capability request; onPausePlay and onStartPlay are empty.
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_wide_dynamic);

        getData();
    }

    @Override
    protected void initUI() {
        // onSeekEnd binds the views and the switch's click listener.
        onSeekEnd();
    }

    @Override
    public void onSeekStart() {
        loadDeviceCapability();
    }

    @Override
    public void onSeekEnd() {
        loadingView = findViewById(R.id.view_loading);
        autoSwitch = findViewById(R.id.view_auto);
        autoSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == autoSwitch.getId()) {
            toggleAutoMode();
        }
    }
}
