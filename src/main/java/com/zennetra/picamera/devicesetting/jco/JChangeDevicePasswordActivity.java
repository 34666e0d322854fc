/*
 * Lets the user set a new password on one camera, which is identified by the IoT id passed in the
 * launch intent. getData looks up the camera in the app's device store and builds a CommonDevice
 * for it. initUI binds the two password fields and the confirm button, then attaches the click
 * listener. A confirm tap first checks the input, then sends the new password to the device. The
 * screen closes on success and shows a toast on failure. The PlayerEventListener hooks serve as
 * setup steps: several are empty, and the order in which initUI calls them matters.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.devicesetting.jco.view.PasswordEditTextView;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.ToastUtils;

public class JChangeDevicePasswordActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    private static final String TAG = JChangeDevicePasswordActivity.class.getSimpleName();
    private CameraInfo cameraInfo = null;
    private PasswordEditTextView newPasswordView, confirmPasswordView;
    private TextView confirmButton;

    private CommonDevice device = null;
    private ActionCallback presenter  = null;


    /**
     * Passes only the device's IoT id, not the CameraInfo. getData resolves the camera from the
     * device store under the same "extra_iot_id" key, so both sides must use that key.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JChangeDevicePasswordActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }


    /**
     * Checks run in order and the first failure picks the toast text, so one tap reports one
     * problem. For example, with a minimum length of 6, "ab12" stops at the length check. "abc_12"
     * typed in both fields passes the length and equality checks but fails the letters-and-digits
     * pattern. Returns true only when every check passes.
     */
    private boolean checkInput() {
        String newPassword = newPasswordView.getPassword();
        String confirmPassword = confirmPasswordView.getPassword();
        int error_id;
        if (TextUtils.isEmpty(newPassword)) {
            error_id = R.string.please_input_password;
        } else if (newPassword.length() < newPasswordView.getMinLength()) {
            error_id = R.string.please_input_legal;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            error_id = R.string.please_input_password_again;
        } else if (!newPassword.equals(confirmPassword)) {
            error_id = R.string.password_not_same;
        } else if (!newPassword.matches("[0-9a-zA-Z]+")) {
            error_id = R.string.password_alpha_and_number;
        } else {
            return true;
        }

        ToastUtils.show(getString(error_id));
        return false;
    }


    // Turns on password authentication on the device.
    private void enableAuthMode() {
        device.setAuthMode(true, new ObjectPanelCallback<JcpResult>() {
            @Override
            public Class<JcpResult> getDataClass() {
                return JcpResult.class;
            }


            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                // A transport failure, missing data or a failure reported by the device keeps the
                // screen open with a toast. Only a full success finishes the activity.
                if (!response.isSuccess() || (response.getData() == null) || !response.getData().isSuccess()) {
                    Logger.error(TAG, "setChangePassword failure:" + response);
                    ToastUtils.show(JChangeDevicePasswordActivity.this.getString(R.string.change_failed));
                    return;
                }
                finish();
            }

            @Override
            public boolean isParsed() {
                return true;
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
        // Needs confirmButton to be bound already, which is why initUI runs onSeekEnd first.
        // onClick acts only on the confirm view.
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG, "deviceId: " + iotId);
            cameraInfo = App.getInstance().getDeviceStore().findCameraInfo(iotId);
            // The factory result is cast to CommonDevice, and the cast throws ClassCastException
            // if the factory returns another type.
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            // These three hooks have empty bodies in this class, so the calls have no effect here.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }


    @Override
    protected void initUI() {
        // onSeekEnd binds the views and onStopPlay attaches the listener. This order matters
        // because onStopPlay dereferences confirmButton.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        newPasswordView = findViewById(R.id.view_change_password_new);
        confirmPasswordView = findViewById(R.id.view_change_password_again);
        confirmButton = findViewById(R.id.view_confirm);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_confirm:
                // checkInput has already shown a toast for invalid input, so only a log line is
                // added here.
                if (!checkInput()) {
                    Logger.warn(TAG, "checkInputValid: input value is invalid." );
                    return;
                }

                // checkInput has confirmed that both fields match, so sending the first field's
                // value is enough.
                device.setUserPassword(newPasswordView.getPassword(), new ObjectPanelCallback<JcpResult>() {
                    @Override
                    public Class<JcpResult> getDataClass() {
                        return JcpResult.class;
                    }

                    @Override
                    public boolean isParsed() {
                        return true;
                    }

                    @Override
                    public void onResponse(PanelObjectResponse<JcpResult> response) {
                        // A failed response, missing data or a device result that reports failure
                        // keeps the screen open for a retry. Any other response closes it.
                        if (!response.isSuccess() || (response.getData() == null) || !response.getData().isSuccess()) {
                            Logger.error(TAG, "setChangePassword failure:" + response);
                            ToastUtils.show(JChangeDevicePasswordActivity.this.getString(R.string.change_failed));
                            return;
                        }
                        finish();
                    }
                });

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before getData. View binding happens separately in initUI.
        setContentView(R.layout.activity_jco_camera_setting_change_device_password);
        getData();
    }

}
