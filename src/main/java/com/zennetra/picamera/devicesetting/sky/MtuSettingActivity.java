/*
 * Shows the camera's cached MTU in a number field, checks the typed value against fixed bounds and
 * sends it to the camera as a one-key property request. onCreate runs initUI before getData, which
 * needs mtuInput and loadingView. cameraInfo, looked up by IoT id, is the shared cache: showMtu
 * reads its CameraProperties before and after a refresh from the camera, and a successful save
 * writes the new value back into it.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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
import com.zennetra.picamera.iotdevice.PanelItemsRequest;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

/**
 * The largest packet the camera's network link sends (its MTU property), between 576 and 1500
 * bytes. The value typed is sent to the camera when saved.
 */
public class MtuSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MtuSettingActivity.class.getSimpleName();
    /**
     * Bounds are inclusive: 576 and 1500 are both accepted, 575 and 1501 are not.
     */
    private static final int MIN_MTU = 576;
    private static final int MAX_MTU = 1500;

    private CameraInfo cameraInfo;
    private EditText mtuInput;
    private LoadingView loadingView;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, MtuSettingActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_mtu);
        initUI();
        getData();
    }

    @Override
    protected void initUI() {
        mtuInput = findViewById(R.id.view_mtu);
        // Number input keeps the keyboard to digits, but the text is still parsed defensively in
        // onClick.
        mtuInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        loadingView = findViewById(R.id.view_loading);
        findViewById(R.id.view_save).setOnClickListener(this);
    }

    @Override
    protected void getData() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        if (cameraInfo == null) {
            Logger.warn(TAG, "getData: camera not found " + iotId);
            finish();
            return;
        }
        // Fills the field from the cache straight away; the request below may replace it once
        // fresh values arrive.
        showMtu();
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                if (!isStartedState()) {
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                showMtu();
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

    private void showMtu() {
        // When no MTU is cached the field keeps whatever it already holds.
        if (cameraInfo.getDeviceState() instanceof CameraProperties) {
            IntValue mtu = ((CameraProperties) cameraInfo.getDeviceState()).getMtu();
            if (mtu != null) {
                mtuInput.setText(String.valueOf(mtu.getValue()));
                // Puts the cursor after the last digit so typing continues from the end.
                mtuInput.setSelection(mtuInput.getText().length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.view_save) {
            return;
        }
        String text = mtuInput.getText().toString().trim();
        int value;
        try {
            // Empty text and text that does not parse (letters, or a number too big for an int)
            // both become -1, which the range check rejects; e.g. "1400" gives 1400 and passes,
            // "abc" gives -1 and shows the range toast.
            value = TextUtils.isEmpty(text) ? -1 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            value = -1;
        }
        if (value < MIN_MTU || value > MAX_MTU) {
            // The message is filled with the two bounds as format arguments.
            ToastUtils.show(getString(R.string.min_max_range, MIN_MTU, MAX_MTU));
            return;
        }
        saveMtu(value);
    }

    private void saveMtu(final int value) {
        // The device must offer DeviceProperties to take a raw property request; otherwise saving
        // only logs.
        IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
        if (!(device instanceof DeviceProperties)) {
            Logger.warn(TAG, "saveMtu: device has no MTU setting");
            return;
        }
        // The request carries the camera's IoT id and one integer property named MTU.
        PanelItemsRequest request = new PanelItemsRequest();
        request.setIotId(cameraInfo.getDeviceIotId());
        request.putInt("MTU", value);
        loadingView.setVisibility(View.VISIBLE);
        ((DeviceProperties) device).sendPropertyRequest(request, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                // Only a success flag together with code 200 counts; then the cache is updated,
                // creating its IntValue if the camera had never reported one, so the next showMtu
                // shows the saved value.
                if (response.isSuccess() && response.getCode() == 200) {
                    if (cameraInfo.getDeviceState() instanceof CameraProperties) {
                        CameraProperties property = (CameraProperties) cameraInfo.getDeviceState();
                        IntValue mtu = property.getMtu();
                        if (mtu == null) {
                            mtu = new IntValue();
                            property.setMtu(mtu);
                        }
                        mtu.setValue(value);
                    }
                    ToastUtils.show(getString(R.string.setting_success));
                } else {
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            }
        });
    }
}
