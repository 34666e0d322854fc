/*
 * Screen for changing a camera's password by entering the old password, the new one and a
 * confirmation. The camera is looked up in the app's device store by the iot id that start puts in
 * the intent. On confirm, the screen validates the three fields, builds an SK_SETTING_SET_PASSWORD
 * command and passes it to sendPassword. sendPassword is static and package-visible, so the
 * message-code screen sends its command through the same device call and result handling.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.google.gson.JsonObject;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.login.view.PasswordEditTextView2;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.PasswordUtil;
import com.zennetra.picamera.view.ToastUtils;

public class UpdatePwdByOldActivity extends BaseActivity {
    private static final String TAG = "UpdatePwdByOldActivity";
    private PasswordEditTextView2 oldPasswordView;
    private PasswordEditTextView2 newPasswordView;
    private PasswordEditTextView2 confirmPasswordView;
    private CameraInfo device;

    public static void start(Context context, CameraInfo camera) {
        Intent intent = new Intent(context, UpdatePwdByOldActivity.class);
        // Only the iot id travels in the intent; getData resolves it back to a CameraInfo from the
        // app's device store.
        intent.putExtra("extra_iot_id", camera.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_by_old);
        getData();
    }

    @Override
    protected void getData() {
        if (null != getIntent()) {
            String cameraId = getIntent().getStringExtra("extra_iot_id");
            // device stays null when there is no intent; validateInputs reads it only after both
            // checks pass.
            device = App.getInstance().getDeviceStore().getDevice(cameraId);
        }
    }

    @Override
    protected void initUI() {
        oldPasswordView = findViewById(R.id.view_old_password);
        newPasswordView = findViewById(R.id.view_new_password);
        confirmPasswordView = findViewById(R.id.view_confirm_password);
        findViewById(R.id.view_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInputs();
            }
        });
    }

    private void validateInputs() {
        // Both checks always run, so one tap can raise both an empty-input toast and a mismatch
        // toast; the camera gets the passwords only when both pass.
        boolean valid = true;
        if (TextUtils.isEmpty(oldPasswordView.getPassword()) || TextUtils.isEmpty(newPasswordView.getPassword()) || TextUtils.isEmpty(confirmPasswordView.getPassword())) {
            ToastUtils.show(getString(R.string.input_not_allow_empty));
            valid = false;
        }

        // TextUtils.equals treats two nulls as equal, so this check alone passes when both new
        // fields are null; the emptiness check above catches that case.
        if (!TextUtils.equals(newPasswordView.getPassword(), confirmPasswordView.getPassword())) {
            ToastUtils.show(getString(R.string.entered_passwords_differ));
            valid = false;
        }
        if (valid) {
            JsonObject command = CommandBuilder.buildCommandJson("SK_SETTING_SET_PASSWORD");
            // A recorder takes both passwords encrypted, as its change by message code sends them.
            boolean recorder = TextUtils.equals("NVR", device.getDeviceProductInfo().getDeviceType());
            // For other device types the passwords are sent as typed.
            command.addProperty("oldpassword", recorder ? PasswordUtil.encryptBy3des(oldPasswordView.getPassword()) : oldPasswordView.getPassword());
            command.addProperty("newpassword", recorder ? PasswordUtil.encryptBy3des(newPasswordView.getPassword()) : newPasswordView.getPassword());
            sendPassword(this, device, command);
        }
    }

    /**
     * Sends the camera its new password (the command the screen built); the screen closes once the
     * camera took it.
     */
    static void sendPassword(final BaseActivity screen, CameraInfo camera, JsonObject command) {
        // The command goes out as its JSON string, and the reply is parsed into a CommonResponse
        // through getDataClass.
        IotDeviceFactory.createDevice(camera).sendCommand(command.toString(), new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                // Success needs a parsed reply, a non-null body and isSuccess; anything else shows
                // the failure toast and leaves the screen open.
                if (response.isParseSuccess() && response.getData() != null && response.getData().isSuccess()) {
                    ToastUtils.show(screen.getString(R.string.modify_password_success));
                    // screen is whichever activity made the call, so the message-code screen is
                    // also closed here.
                    screen.finish();
                } else {
                    ToastUtils.show(screen.getString(R.string.modify_password_failed));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
