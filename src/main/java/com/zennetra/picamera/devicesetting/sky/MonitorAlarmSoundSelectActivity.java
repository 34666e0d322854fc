/*
 * Reads the camera's cached alarm sound level, shows it as one of three checkable rows, and writes
 * a new level to the camera when another row is tapped. onCreate runs initUI before getData
 * because getData already touches loadingView and the rows. cameraInfo is looked up once by IoT id
 * from the app's device store; both the display and the change check read its cached
 * CameraProperties, which is refreshed from the camera on entry and patched locally after a
 * successful write.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

/**
 * How the camera sounds on an alarm (its AlarmSoundLevel): 0 no reminder, 1 a reminder, 2 an
 * alert. The level picked is sent to the camera and marked once the camera accepts it.
 */
public class MonitorAlarmSoundSelectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MonitorAlarmSoundSelectActivity.class.getSimpleName();

    private CameraInfo cameraInfo;
    private CheckSettingItemView2 noRemindView;
    private CheckSettingItemView2 remindView;
    private CheckSettingItemView2 alertView;
    private LoadingView loadingView;

    /**
     * Only the IoT id travels in the Intent; getData looks the camera up again from the device
     * store.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, MonitorAlarmSoundSelectActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_monitor_alarm_sound);
        initUI();
        getData();
    }

    @Override
    protected void initUI() {
        noRemindView = findViewById(R.id.view_no_remind);
        remindView = findViewById(R.id.view_remind);
        alertView = findViewById(R.id.view_alert);
        loadingView = findViewById(R.id.view_loading);
        noRemindView.setOnClickListener(this);
        remindView.setOnClickListener(this);
        alertView.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        // A missing camera ends the activity before anything reads cameraInfo, since every later
        // method dereferences it.
        if (cameraInfo == null) {
            Logger.warn(TAG, "getData: camera not found " + iotId);
            finish();
            return;
        }
        // Draws the cached level first so the rows are not blank while the fresh request runs;
        // with no cached level (-1) no row is selected.
        showLevel(currentLevel());
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                // The reply can arrive after the activity has stopped; in that case the views are
                // left alone.
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                showLevel(currentLevel());
            }

            @Override
            public void onFailed() {
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                ToastUtils.show(getString(R.string.error_request_device_info));
            }
        });
    }

    /**
     * The cached level, or -1 when the camera has not reported one.
     */
    private int currentLevel() {
        if (cameraInfo.getDeviceState() instanceof CameraProperties) {
            IntValue level = ((CameraProperties) cameraInfo.getDeviceState()).getAlarmSoundLevel();
            if (level != null) {
                return level.getValue();
            }
        }
        return -1;
    }

    private void showLevel(int level) {
        // Each row is selected only when the level matches its number, so -1 or any value outside
        // 0 to 2 clears all three.
        noRemindView.setSelected(level == 0);
        remindView.setSelected(level == 1);
        alertView.setSelected(level == 2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_no_remind) {
            setLevel(0);
        } else if (id == R.id.view_remind) {
            setLevel(1);
        } else if (id == R.id.view_alert) {
            setLevel(2);
        }
    }

    private void setLevel(final int level) {
        // Tapping the row that is already selected sends nothing; e.g. with a cached level of 1,
        // tapping remind returns here, while tapping alert goes on to send 2.
        if (level == currentLevel()) {
            return;
        }
        // Only a device object offering DeviceProperties can take the write; for any other the tap
        // only logs.
        IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
        if (!(device instanceof DeviceProperties)) {
            Logger.warn(TAG, "setLevel: device has no alarm sound level");
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        ((DeviceProperties) device).setAlarmSoundLevel(level, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                // Success needs both the success flag and code 200; anything else leaves the cache
                // and the rows unchanged and shows a failure toast.
                if (response.isSuccess() && response.getCode() == 200) {
                    if (cameraInfo.getDeviceState() instanceof CameraProperties) {
                        CameraProperties property = (CameraProperties) cameraInfo.getDeviceState();
                        IntValue value = property.getAlarmSoundLevel();
                        // When the camera never reported a level the cache holds no IntValue yet,
                        // so one is created and attached before the level is stored, letting the
                        // next currentLevel call see it.
                        if (value == null) {
                            value = new IntValue();
                            property.setAlarmSoundLevel(value);
                        }
                        value.setValue(level);
                    }
                    showLevel(level);
                } else {
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            }
        });
    }
}
