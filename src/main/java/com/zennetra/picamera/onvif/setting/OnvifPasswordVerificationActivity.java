/*
 * Shows whether an ONVIF device requires login and lets the user switch that on or off, or open
 * the change-password screen. On load, fetchLoginMode asks the device for its login mode and sets
 * the switch from the reply. Tapping the switch opens a password dialog, and confirming sends a
 * set-login-mode command with the typed password. Only a successful reply changes the local
 * device's auth state; cancels, refusals and errors reset the switch to the device object's
 * current isNeedAuth value.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.LoginModeResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.fragment.PasswordVerificationDialog;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.PasswordUtil;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.functions.Consumer;

public class OnvifPasswordVerificationActivity extends OnvifBaseActivity implements View.OnClickListener {

    private TurnOnOffSettingItemView loginModeSwitch;
    private CommonSettingItemView2 modifyPasswordItem;
    /**
     * Set from the fetched login mode or the device's own flag, and true if either one says login
     * is required.
     */
    private boolean authEnabled = false;

    public static void start(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifPasswordVerificationActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_setting_password_verification);
        getData();
    }

    private void refreshLoginMode() {
        fetchLoginMode();
    }

    /**
     * Toggles login relative to the device object's current state: if it needs auth now,
     * login_mode "0" is sent to turn it off, otherwise "1" to turn it on. needAuth is captured
     * before the request, so the callback acts on the same state the command was built from.
     */
    private void updateLoginMode(final String password) {
        JsonObject jObject = JsonParser.parseString(CommandBuilder.build("SK_SETTING_SET_LOGINMODE")).getAsJsonObject();
        final boolean needAuth = onvifDevice.isNeedAuth();
        jObject.addProperty("login_mode", needAuth ? "0" : "1");
        //使用加密密码
        jObject.addProperty("password", PasswordUtil.encryptBy3des(password));
        requestSuccess(onvifDevice, jObject.toString(), new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isSuccess) throws Exception {
                Logger.log(TAG, "accept: SK_SETTING_SET_LOGINMODE success = " + isSuccess);
                if (isSuccess) {
                    // On success, turning login on stores user "admin" with the typed password,
                    // while turning it off clears the stored auth; the username typed in the
                    // dialog is not used here.
                    if (!needAuth) {
                        onvifDevice.enableAuth("admin", password);
                    } else {
                        onvifDevice.disableAuth();
                    }
                } else {
                    // A refusal puts the switch back to the device object's state, which was left
                    // unchanged.
                    ToastUtils.show("密码校验失败");
                    loginModeSwitch.setChecked(onvifDevice.isNeedAuth());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loginModeSwitch.setChecked(onvifDevice.isNeedAuth());
            }
        });
    }

    private void fetchLoginMode() {
        // The get command carries no extra fields, so the parsed template is sent as it is.
        JsonElement jObject = JsonParser.parseString(CommandBuilder.build("SK_SETTING_GET_LOGINMODE"));

        requestData(onvifDevice, jObject.toString(), LoginModeResponse.class, new Consumer<LoginModeResponse>() {
            @Override
            public void accept(LoginModeResponse loginModeResponse) throws Exception {
                // Only the exact string "1" counts as login enabled; any other value, including
                // null, leaves the switch off.
                boolean isChecked = TextUtils.equals("1", loginModeResponse.getLoginMode());
                authEnabled = isChecked || onvifDevice.isNeedAuth();
                loginModeSwitch.setChecked(isChecked);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.log(TAG, "accept: SK_SETTING_GET_LOGINMODE failed " + throwable);
                // On failure the switch falls back to the device object's stored flag, and a
                // generic request-failed toast is shown.
                loginModeSwitch.setChecked(onvifDevice.isNeedAuth());
                ToastUtils.show(getString(R.string.request_fail));
            }
        });
    }

    private void initLocalState() {
    }

    private void showPasswordVerificationDialog() {
        PasswordVerificationDialog dialog = new PasswordVerificationDialog();
        dialog.setListener(new PasswordVerificationDialog.VerificationListener() {
            @Override
            public void onCancelled(PasswordVerificationDialog dialog) {
                loginModeSwitch.setChecked(onvifDevice.isNeedAuth());
                dialog.dismiss();
            }

            @Override
            public void onConfirmed(PasswordVerificationDialog dialog, String inputUsername, String inputPassword) {
                updateLoginMode(inputPassword);
                dialog.dismiss();
            }
        });
        FragmentUtils.showFragment2(getSupportFragmentManager(), dialog, "PasswordVerificationDialog");
    }

    @Override
    protected void getData() {
        super.getData();
        // Fetching needs a loaded device; with none, nothing is requested.
        if (onvifDevice != null) {
            refreshLoginMode();
            initLocalState();
        }

    }

    @Override
    protected void initUI() {
        loginModeSwitch = (TurnOnOffSettingItemView) findViewById(R.id.view_enable_password);
        loginModeSwitch.setOnClickListener(this);
        modifyPasswordItem = (CommonSettingItemView2) findViewById(R.id.view_modify_password);
        modifyPasswordItem.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. The switch opens the verification dialog instead of sending a command
     * directly, and the other item opens the change-password screen for the same device.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_enable_password) {
            showPasswordVerificationDialog();
        } else if (id == R.id.view_modify_password) {
            OnvifModifyDevicePasswordActivity.start(this, onvifDevice);
        }
    }
}
