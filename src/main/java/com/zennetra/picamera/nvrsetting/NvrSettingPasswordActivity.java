package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class NvrSettingPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = NvrSettingPasswordActivity.class.getSimpleName();

    TurnOnOffSettingItemView passwordSwitchView;
    CommonSettingItemView2 phoneChangeView;
    CommonSettingItemView2 oldPasswordChangeView;

    private CameraInfo device;

    /**
     * Only the IoT id is passed. getData resolves the device from the device store.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NvrSettingPasswordActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);

    }

    private void togglePassword() {
    }

    private void resetPasswordState() {
    }


    @Override
    protected void getData() {
        if (getIntent() != null) {
            String mIotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getDeviceStore().getDevice(mIotId);
        }
    }

    @Override
    protected void initUI() {
        passwordSwitchView = findViewById(R.id.view_turn_on_password);
        passwordSwitchView.setOnClickListener(this);

        phoneChangeView = findViewById(R.id.view_change_password_use_phone_number);
        phoneChangeView.setOnClickListener(this);

        oldPasswordChangeView = findViewById(R.id.view_change_password_use_old_password);
        oldPasswordChangeView.setOnClickListener(this);

        // The device field is filled here, before any click can reach onClick and hand it to
        // UpdatePwdByOldActivity.
        getData();
    }

    @Override
    public void onClick(View v) {
        // Reuses this screen's own intent, so its extra_iot_id goes along to the next screen.
        // setClass retargets that same intent object.
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.view_turn_on_password: {
                togglePassword();
            }
            break;

            case R.id.view_change_password_use_phone_number: {
                intent.setClass(NvrSettingPasswordActivity.this, UpdatePwdMessageCodeActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.view_change_password_use_old_password: {
                UpdatePwdByOldActivity.start(this, device);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
