/*
 * Settings screen for a camera's local-network password login: a switch shows and sets whether LAN
 * access needs the password, and two entries lead to the password-change screens. The device is
 * loaded from the app's device store by the IoT id in the launch intent, and the switch is then
 * filled from a "get local access" command. Toggling it sends a "set local access" command, and a
 * failed or refused reply puts the switch back to its previous state.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.settings.LocalAccessInfo;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

/**
 * Holds the device looked up in getData; both commands build a fresh IoT device from it on each
 * call.
 */
public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = SettingPasswordActivity.class.getSimpleName();

    TurnOnOffSettingItemView turnOnPasswordItem;
    CommonSettingItemView2 changePasswordByPhoneItem;
    CommonSettingItemView2 changePasswordByOldItem;

    private CameraInfo device;

    /**
     * Only the IoT id travels in the intent; getData resolves it back to a CameraInfo.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingPasswordActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * The switch is the camera's password login on its local network (its local access setting):
     * the new state is sent, and a refusal turns the switch back.
     */
    private void onTurnOnPasswordClick() {
        // Read after the click, so this is the state the user just switched to; the callback
        // restores its opposite on failure.
        final boolean enabled = turnOnPasswordItem.isChecked();
        LocalAccessInfo access = new LocalAccessInfo();
        access.setLanEnabled(enabled);
        IotDeviceFactory.createDevice(device).sendCommand(CommandBuilder.buildSetCommand("SK_SETTING_SET_LOCALACCESS", access),
                new ObjectPanelCallback<CommonResponse>() {
                    @Override
                    public Class<?> getDataClass() {
                        return CommonResponse.class;
                    }

                    @Override
                    public void onResponse(PanelObjectResponse<CommonResponse> response) {
                        // A reply that did not parse, carries no body or reports failure all count
                        // as refusal.
                        if (!response.isParseSuccess() || response.getData() == null || !response.getData().isSuccess()) {
                            turnOnPasswordItem.setChecked(!enabled);
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                    }
                });
    }

    /** Shows the camera's current state on the switch. */
    private void showPasswordState() {
        IotDeviceFactory.createDevice(device).sendCommand(CommandBuilder.buildGetCommand("SK_SETTING_GET_LOCALACCESS"),
                new ObjectPanelCallback<LocalAccessInfo>() {
                    @Override
                    public Class<?> getDataClass() {
                        return LocalAccessInfo.class;
                    }

                    @Override
                    public void onResponse(PanelObjectResponse<LocalAccessInfo> response) {
                        // An unparsable or empty reply leaves the switch as it was.
                        if (response.isParseSuccess() && response.getData() != null) {
                            turnOnPasswordItem.setChecked(response.getData().isLanEnabled());
                        }
                    }
                });
    }

    private void onChangePasswordClick() {
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getDeviceStore().getCameraInfo(deviceId);
        }
    }

    @Override
    protected void initUI() {
        turnOnPasswordItem = findViewById(R.id.view_turn_on_password);
        turnOnPasswordItem.setOnClickListener(this);

        changePasswordByPhoneItem = findViewById(R.id.view_change_password_use_phone_number);
        changePasswordByPhoneItem.setOnClickListener(this);

        changePasswordByOldItem = findViewById(R.id.view_change_password_use_old_password);
        changePasswordByOldItem.setOnClickListener(this);

        getData();
        showPasswordState();
    }

    @Override
    public void onClick(View view) {
        // The phone-number entry reuses this activity's own intent, retargeted with setClass, so
        // the next screen receives the same "extra_iot_id" extra.
        Intent intent = getIntent();
        switch (view.getId()) {
            case R.id.view_turn_on_password:
                onTurnOnPasswordClick();
                break;
            case R.id.view_change_password_use_phone_number:
                intent.setClass(this, UpdatePwdMessageCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.view_change_password_use_old_password:
                // The old-password entry instead starts from the CameraInfo through the target's
                // own start method.
                UpdatePwdByOldActivity.start(this, device);
                break;
            default:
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
