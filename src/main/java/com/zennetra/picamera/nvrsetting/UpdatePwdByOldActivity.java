/*
 * Changes a device's password when the user supplies the old one. start passes only the device's
 * IoT id, and getData uses it to look the device up in the app's device store. The confirm button
 * runs validatePasswords, which on passing input calls changePassword. changePassword sends an
 * SK_SETTING_SET_PASSWORD command to that device and closes the screen once the reply reports
 * success.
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
import com.zennetra.picamera.login.view.PasswordEditTextView2;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.PasswordUtil;
import com.zennetra.picamera.view.ToastUtils;

/**
 * 通过老密码修改登录密码
 */
public class UpdatePwdByOldActivity extends BaseActivity {

    private static final String TAG = UpdatePwdByOldActivity.class.getSimpleName();

    // 旧密码
    private PasswordEditTextView2 oldPasswordInput;
    // 新密码
    private PasswordEditTextView2 newPasswordInput;
    // 确认密码
    private PasswordEditTextView2 confirmPasswordInput;
    private CameraInfo device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_by_old);
        getData();
    }

    /**
     * Only the IoT id travels in the intent, and the CameraInfo is fetched again on the receiving
     * side.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, UpdatePwdByOldActivity.class);
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (null != intent) {
            String deviceIotId = intent.getStringExtra("extra_iot_id");
            device = App.getInstance().getDeviceStore().getDeviceByIotId(deviceIotId);
        }
    }

    @Override
    protected void initUI() {
        oldPasswordInput = findViewById(R.id.view_old_password);
        newPasswordInput = findViewById(R.id.view_new_password);
        confirmPasswordInput = findViewById(R.id.view_confirm_password);

        findViewById(R.id.view_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePasswords();
            }
        });
    }

    /**
     * Runs two checks in order. If any field is empty, a toast is shown. Then, if the new and
     * confirm passwords differ, a second toast is shown. TextUtils.equals treats two nulls as
     * equal. Filled in and matching, the change goes to the recorder.
     */
    private void validatePasswords() {
        // No return follows this toast, so the match check below still runs. For example, a new
        // password "abc" with an empty confirm field shows both toasts.
        if (TextUtils.isEmpty(oldPasswordInput.getPassword())
                || TextUtils.isEmpty(newPasswordInput.getPassword())
                || TextUtils.isEmpty(confirmPasswordInput.getPassword())) {
            ToastUtils.showToast(getString(R.string.input_not_allow_empty));
        }
        if (!TextUtils.equals(newPasswordInput.getPassword(), confirmPasswordInput.getPassword())) {
            ToastUtils.showToast(getString(R.string.entered_passwords_differ));
        } else if (!TextUtils.isEmpty(oldPasswordInput.getPassword()) && !TextUtils.isEmpty(newPasswordInput.getPassword())) {
            changePassword(oldPasswordInput.getPassword(), newPasswordInput.getPassword());
        }
    }

    /**
     * The recorder checks the old password and takes the new one; both travel encrypted, as the
     * ONVIF camera's password change sends them. The screen closes once the recorder took it.
     */
    private void changePassword(String oldPassword, String newPassword) {
        // Both the old and new passwords go through the same 3DES helper before being added under
        // "password" and "newpassword".
        JsonObject json = CommandBuilder.buildCommandJson("SK_SETTING_SET_PASSWORD");
        json.addProperty("password", PasswordUtil.encryptBy3des(oldPassword));
        json.addProperty("newpassword", PasswordUtil.encryptBy3des(newPassword));
        // getDataClass tells the callback to parse the reply as CommonResponse.
        IotDeviceFactory.createDevice(device).sendCommand(json.toString(), new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                // Success needs the transport to succeed, the body to parse, and the body's own
                // flag to be set. The && chain stops early, so getData() is read only after
                // parsing succeeded. Any failure, transport errors included, shows
                // password_verify_error.
                boolean success = response.isSuccess() && response.isParseSuccess() && response.getData().isSuccess();
                // Moves the toast and finish onto the main thread, whatever thread delivers the
                // reply.
                runOnUiThread(() -> {
                    ToastUtils.show(getString(success ? R.string.modify_password_success : R.string.password_verify_error));
                    // On failure the screen stays open with its fields, so the user can try again.
                    if (success) {
                        finish();
                    }
                });
            }
        });
    }
}
