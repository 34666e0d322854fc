/*
 * Lets the user set a new local password on one camera, found by the IoT id passed in the launch
 * intent. getData looks up the device and creates its command client. initUI binds the views
 * through onSeekEnd and then wires the listeners through onStopPlay; that order matters because
 * onStopPlay uses the views onSeekEnd found. Typing updates the confirm button and a strength bar.
 * Pressing confirm checks length and format and shows a confirmation dialog, whose listener sends
 * the password command; the reply either closes the screen or shows a failure toast.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.dialog.PasswordValidateDialog;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.login.view.PasswordEditTextView3;
import com.zennetra.picamera.login.view.PasswordStrengthView;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.PasswordChecker;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.ToastUtils;

public class SettingAlterLocalPasswordActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {

    /**
     * These inclusive bounds are enforced by validateAndSubmit, so a password of 6 to 16
     * characters passes the length check.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;
    public static final int MAX_PASSWORD_LENGTH = 16;
    private PasswordValidateDialog validateDialog;
    private PasswordEditTextView3 passwordInput;
    private CameraInfo deviceInfo;
    private IotDevice iotDeviceClient;
    private View loadingView;
    private TextView confirmButton;
    private PasswordStrengthView strengthView;

    /**
     * Both the format check in validateAndSubmit and the strength meter, through
     * getPasswordStrength, use this one checker.
     */
    private PasswordChecker passwordChecker = new PasswordChecker();

    /**
     * Only the IoT id goes into the intent; getData looks the CameraInfo up again from the app's
     * device store.
     */
    public static void start(Context context, CameraInfo deviceInfo) {
        Intent intent = new Intent(context, SettingAlterLocalPasswordActivity.class);
        intent.putExtra("extra_iot_id", deviceInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * 修改本地密码
     */
    private void submitNewPassword() {
        loadingView.setVisibility(View.VISIBLE);
        JsonObject json = CommandBuilder.buildCommandJson("SK_SETTING_SET_PASSWORD");
        final String password = passwordInput.getPassword();
        // The command is sent only when a password is present, and the new value goes under the
        // newpassword key.
        if (!TextUtils.isEmpty(password)) {
            json.addProperty("newpassword", password);
            iotDeviceClient.sendCommand(json.toString(), new ObjectPanelCallback<CommonResponse>() {
                @Override
                public Class<?> getDataClass() {
                    return CommonResponse.class;
                }

                @Override
                public boolean isParsed() {
                    return true;
                }

                @Override
                public void onResponse(PanelObjectResponse<CommonResponse> response) {
                    loadingView.setVisibility(View.GONE);
                    boolean isSuccess = false;
                    // This counts as success only when the call reports success, the body parsed
                    // into CommonResponse, and the device's own response reports success; any
                    // other outcome falls through to the failure toast.
                    if (response.isSuccess() && response.isParseSuccess()) {
                        CommonResponse responseData = response.getData();
                        if (responseData.isSuccess()) {
                            isSuccess = true;
                            ToastUtils.show(getString(R.string.modify_password_success));
                            // Success ends the activity; on failure the screen stays open so the
                            // user can try again.
                            finish();
                        }
                    }
                    if (!isSuccess) ToastUtils.show(getString(R.string.modify_password_failed));
                }
            });
        }
    }

    private void validateAndSubmit() {
        // toastMsg stays null when every check passes, so no toast is shown and the dialog opens
        // instead.
        String toastMsg = null;
        // For example, a 5-character input fails here with the range message, and so does a
        // 17-character one; only inputs of 6 to 16 characters reach the PasswordChecker format
        // rule.
        if (TextUtils.isEmpty(passwordInput.getPassword())
                || passwordInput.getPassword().length() < MIN_PASSWORD_LENGTH
                || passwordInput.getPassword().length() > MAX_PASSWORD_LENGTH) {
            toastMsg = getString(R.string.input_password_hint3_format, MIN_PASSWORD_LENGTH, MAX_PASSWORD_LENGTH);
        } else {
            if (!passwordChecker.isValid(passwordInput.getPassword())) {
                toastMsg = getString(R.string.password_format_require);
            } else {
                showSecurityDialog();
            }
        }

        if (toastMsg != null) {
            ToastUtils.show(toastMsg);
        }
    }

    private void showSecurityDialog() {
        validateDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "SecurityDialog");
    }

    /**
     * None of these playback callbacks hold player logic here: initUI reuses onSeekEnd to bind
     * views and onStopPlay to wire listeners, and the other three are empty.
     */
    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        // Binds the views that onStopPlay, the text watcher and submitNewPassword use later, so
        // this must run before onStopPlay.
        passwordInput = findViewById(R.id.view_password_1);
        confirmButton = findViewById(R.id.view_confirm_button);
        strengthView = findViewById(R.id.view_pwd_strength);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onStopPlay() {
        confirmButton.setOnClickListener(this);
        passwordInput.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the button; the length and format rules are applied
                // only when it is clicked.
                if (!TextUtils.isEmpty(s)) {
                    //设置确认设置按钮为可点
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }

                // Empty text hides the bar, fewer than 6 characters shows it as low, and longer
                // text maps the checker's level: 2 to middle, 3 or more to high, anything else to
                // low, so a 7-character input scored 1 shows low.
                String password = s == null ? "" : s.toString();
                if (TextUtils.isEmpty(password)) {
                    strengthView.setStrengthLow();
                    strengthView.setVisibility(View.INVISIBLE);
                } else if (password.length() < MIN_PASSWORD_LENGTH) {
                    strengthView.setStrengthLow();
                    strengthView.setVisibility(View.VISIBLE);
                } else {
                    strengthView.setVisibility(View.VISIBLE);
                    int level = getPasswordStrength(password);
                    if (level == 2) {
                        strengthView.setStrengthMiddle();
                    } else if (level >= 3) {
                        strengthView.setStrengthHigh();
                    } else {
                        strengthView.setStrengthLow();
                    }
                }
            }
        });

        // The dialog is created once here and reused by showSecurityDialog each time a password
        // passes validation.
        validateDialog = new PasswordValidateDialog();
        validateDialog.setListener(new BaseDialogFragment.DialogListener() {
            // As soon as the dialog reports it is shown, this listener dismisses it and sends the
            // password, so submission starts from the dialog's show event.
            @Override
            public void onShow(BaseDialogFragment dialog) {
                dialog.dismiss();
                submitNewPassword();
            }

            @Override
            public void onDismiss(BaseDialogFragment dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void getData() {
        // Without an intent, no device or client is looked up and iotDeviceClient stays null.
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG, "iotId: " + iotId);
            deviceInfo = App.getInstance().getDeviceStore().getDevice(iotId);
            iotDeviceClient = IotDeviceFactory.createDevice(deviceInfo);
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is registered with this listener, in onStopPlay.
        if (v.getId() == R.id.view_confirm_button) {
            validateAndSubmit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alter_local_password);

        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Returns the PasswordChecker level that the text watcher maps to low, middle or high; it is
     * protected, so a subclass may override the scoring.
     */
    protected int getPasswordStrength(String password) {
        return passwordChecker.getStrength(password);
    }
}
