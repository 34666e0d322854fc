/*
 * Lets the user turn the recorder's login password on or off and opens one of two password-change
 * screens. When the UI is set up the switch is filled from a get-login-mode command, and each
 * click on the switch sends a set-login-mode command with the new value. If that command fails,
 * the screen reads the mode back from the recorder instead of guessing. View updates made from
 * command replies are posted with runOnUiThread.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.onvif.bean.LoginModeResponse;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class NvrSettingPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = NvrSettingPasswordActivity.class.getSimpleName();

    TurnOnOffSettingItemView passwordSwitchView;
    CommonSettingItemView2 phoneChangeView;
    CommonSettingItemView2 oldPasswordChangeView;

    private CameraInfo device;

    /**
     * Only the iot id travels in the intent; the same extra is forwarded when the phone-number
     * screen is opened.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, NvrSettingPasswordActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);

    }

    /**
     * The switch has flipped: the recorder asks for its password (login mode "1") or not; a
     * refusal puts the switch back to the recorder's state.
     */
    private void togglePassword() {
        JsonObject json = CommandBuilder.buildCommandJson("SK_SETTING_SET_LOGINMODE");
        // Reads the switch after the click has flipped it, so the command carries the new state:
        // checked sends "1", unchecked "0".
        json.addProperty("login_mode", passwordSwitchView.isChecked() ? "1" : "0");
        IotDeviceFactory.createDevice(device).sendCommand(json.toString(), new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                // Success needs the call, the parse and the recorder's own result to all succeed;
                // any one failing counts as a refusal.
                boolean success = response.isSuccess() && response.isParseSuccess() && response.getData().isSuccess();
                runOnUiThread(() -> {
                    ToastUtils.show(getString(success ? R.string.setting_success : R.string.setting_failed));
                    if (!success) {
                        // Re-queries the recorder rather than just inverting the switch, so the
                        // switch shows the mode the recorder really holds.
                        resetPasswordState();
                    }
                });
            }
        });
    }

    /** Shows on the switch whether the recorder asks for its password. */
    private void resetPasswordState() {
        IotDeviceFactory.createDevice(device).sendCommand(CommandBuilder.build("SK_SETTING_GET_LOGINMODE"), new ObjectPanelCallback<LoginModeResponse>() {
            @Override
            public Class<?> getDataClass() {
                return LoginModeResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<LoginModeResponse> response) {
                if (response.isParseSuccess() && response.getData() != null) {
                    // TextUtils.equals tolerates a null mode, so null or any value other than "1"
                    // leaves the switch unchecked; a failed parse leaves it untouched.
                    runOnUiThread(() -> passwordSwitchView.setChecked(TextUtils.equals("1", response.getData().getLoginMode())));
                }
            }
        });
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

        // getData must run before resetPasswordState, which builds its command target from device.
        getData();
        resetPasswordState();
    }

    @Override
    public void onClick(View v) {
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.view_turn_on_password: {
                togglePassword();
            }
            break;

            case R.id.view_change_password_use_phone_number: {
                // the fuller form of the screen: it sends the code and, the code checked, the password
                intent.setClass(NvrSettingPasswordActivity.this, com.zennetra.picamera.devicesetting.sky.UpdatePwdMessageCodeActivity.class);
                // Reuses this activity's own intent, so the extra_iot_id it was started with
                // reaches the next screen.
                startActivity(intent);
            }
            break;

            case R.id.view_change_password_use_old_password: {
                // The old-password path receives device directly and builds its own intent.
                UpdatePwdByOldActivity.start(this, device);
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // device is not resolved here; initUI calls getData before its first command.
        setContentView(R.layout.activity_camera_setting_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
