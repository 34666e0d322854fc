/*
 * Lets the user change an ONVIF device's password by entering the old password, a new one and a
 * confirmation. initUI wires the three fields so the confirm button is enabled only while all of
 * them are non-empty, and so the strength bar follows the new password as it is typed. A click
 * runs a chain of local checks, then sends an encrypted set-password command through the inherited
 * requestData. On success the in-memory device takes the new password and the screen closes.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.login.view.PasswordEditTextView3;
import com.zennetra.picamera.login.view.PasswordStrengthView;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.PasswordChecker;
import com.zennetra.picamera.utils.PasswordUtil;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.functions.Consumer;

/**
 * 修改设备密码
 */
public class OnvifModifyDevicePasswordActivity extends OnvifBaseActivity {

    /**
     * Inclusive bounds on the new password's length, used by both the submit check and the
     * strength bar: 6 and 16 characters pass, 5 or 17 do not.
     */
    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 16;
    private PasswordEditTextView3 oldPasswordView;
    private PasswordEditTextView3 newPasswordView;
    private PasswordEditTextView3 confirmPasswordView;
    private PasswordStrengthView strengthView;
    private TextView confirmButton;
    private TextView notMatchHintView;
    private LoadingView loadingView;
    /**
     * Holds the complexity rules; isComplexEnough and getPasswordStrength both delegate to it, so
     * validation and the strength bar share one definition.
     */
    private PasswordChecker passwordChecker = new PasswordChecker();

    /**
     * Opens this screen for one device, passing the device serialized to JSON text under
     * "extra_data_key".
     */
    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifModifyDevicePasswordActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        context.startActivity(intent);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with its own toast, so the
     * message always names the first rule broken. For example, "ab<" is reported for its forbidden
     * character, not for being too short. The loading view is shown and the request sent only
     * after every check passes.
     */
    private void submitPasswordChange() {
        // An empty old password is reported by showing the field's own hint text as the toast.
        if (TextUtils.isEmpty(oldPasswordView.getPassword())) {
            ToastUtils.show(oldPasswordView.getHint());
            return;
        }

        // Empty input passes this check, which leaves the empty case to the length check below.
        if (containsForbiddenChars(newPasswordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_forbid_chars_prompt));
            return;
        }
        // 设备密码位数：不可以少于6位，至多16位
        if (TextUtils.isEmpty(newPasswordView.getPassword()) || newPasswordView.getPassword().length() < PASSWORD_MIN_LENGTH
                || newPasswordView.getPassword().length() > PASSWORD_MAX_LENGTH) {
            ToastUtils.show(getString(R.string.input_password_hint3_format, PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH));
            return;
        }

        // Complexity is judged by PasswordChecker.isValid, and only after the length is already
        // known to be 6 to 16.
        if (!isComplexEnough(newPasswordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_format_require));
            return;
        }

        // TextUtils.equals treats two nulls as equal and otherwise compares the text content.
        if (!TextUtils.equals(newPasswordView.getPassword(), confirmPasswordView.getPassword())) {
            ToastUtils.show(getString(R.string.password_not_same));
            return;
        }

        notMatchHintView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        // Starts from the command template for the set-password action and adds both passwords,
        // each 3DES-encrypted by PasswordUtil. The plain new password is kept in a final local so
        // the callback can store it.
        JsonObject jObject = JsonParser.parseString(CommandBuilder.build("SK_SETTING_SET_PASSWORD")).getAsJsonObject();
        jObject.addProperty("password", PasswordUtil.encryptBy3des(oldPasswordView.getPassword()));
        final String newPassword = newPasswordView.getPassword();
        jObject.addProperty("newpassword", PasswordUtil.encryptBy3des(newPassword));

        requestData(onvifDevice, jObject.toString(), CommonResponse.class, new Consumer<CommonResponse>() {
            @Override
            public void accept(CommonResponse commonResponse) throws Exception {
                loadingView.setVisibility(View.INVISIBLE);
                // On success the local device object gets the plain new password, so it matches
                // the device, and then the screen closes. A refused request keeps the screen open
                // with the typed values intact.
                if (commonResponse.isSuccess()) {
                    onvifDevice.setPassword(newPassword);
                    ToastUtils.show(getString(R.string.modify_password_success));
                    finish();
                } else {
                    ToastUtils.show(getString(R.string.password_verify_error));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Network or parsing errors hide the loading view and then show the same message
                // as a refusal.
                loadingView.setVisibility(View.INVISIBLE);
                ToastUtils.show(getString(R.string.password_verify_error));
            }
        });
    }


    @Override
    protected void initUI() {
        oldPasswordView = (PasswordEditTextView3) findViewById(R.id.view_old_password);
        newPasswordView = (PasswordEditTextView3) findViewById(R.id.view_password_1);
        confirmPasswordView = (PasswordEditTextView3) findViewById(R.id.view_password_2);
        strengthView = (PasswordStrengthView) findViewById(R.id.view_pwd_strength);
        confirmButton = (TextView) findViewById(R.id.view_confirm);
        notMatchHintView = (TextView) findViewById(R.id.view_pwd_not_match);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        // Starts disabled because all three fields start empty; the watchers below turn it on.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange();
            }
        });
        // Each watcher tests its own field through the Editable it receives and the other two
        // through getPassword. The button is enabled only while all three are non-empty, whichever
        // field changed last.
        oldPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setEnabled(
                        !TextUtils.isEmpty(s) &&
                                !TextUtils.isEmpty(newPasswordView.getPassword()) &&
                                !TextUtils.isEmpty(confirmPasswordView.getPassword())
                );
            }
        });
        newPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setEnabled(
                        !TextUtils.isEmpty(s) &&
                                !TextUtils.isEmpty(oldPasswordView.getPassword()) &&
                                !TextUtils.isEmpty(confirmPasswordView.getPassword())
                );
                // Maps the new password to the strength bar. Empty text hides the bar at low, and
                // fewer than 6 characters shows low whatever the content. Otherwise
                // PasswordChecker's level 2 shows middle, 3 or more shows high, and anything below
                // 2 shows low.
                String text = s == null ? "" : s.toString();
                if (TextUtils.isEmpty(text)) {
                    strengthView.setStrengthLow();
                    strengthView.setVisibility(View.INVISIBLE);
                } else if (text.length() < PASSWORD_MIN_LENGTH) {
                    //太短了，无意义
                    strengthView.setStrengthLow();
                    strengthView.setVisibility(View.VISIBLE);
                } else {
                    strengthView.setVisibility(View.VISIBLE);
                    int level = getPasswordStrength(text);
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
        confirmPasswordView.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                confirmButton.setEnabled(
                        !TextUtils.isEmpty(s) &&
                                !TextUtils.isEmpty(oldPasswordView.getPassword()) &&
                                !TextUtils.isEmpty(newPasswordView.getPassword())
                );
            }
        });
    }

    /**
     * Returns true if the password contains any of <, >, & or a backslash; null or empty input
     * returns false.
     */
    protected boolean containsForbiddenChars(String password) {
        if (TextUtils.isEmpty(password))
            return false;

        if (password.contains("<") || password.contains(">") || password.contains("&") || password.contains("\\"))
            return true;

        return false;
    }

    protected boolean isComplexEnough(String password) {
        return passwordChecker.isValid(password);
    }

    protected int getPasswordStrength(String password) {
        return passwordChecker.getStrength(password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_password_update_by_old);
        getData();
    }
}
