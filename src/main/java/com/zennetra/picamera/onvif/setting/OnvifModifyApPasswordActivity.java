/*
 * Changes the password of the Wi-Fi access point the phone is connected to, using a form with old,
 * new and repeated password fields. The old-password field is shown unless the scan results show
 * the current network as open. Text watchers enable the confirm button once both new fields hold
 * at least 8 characters. changePassword rechecks the input, builds an SK_SETTING_SET_WIFIAP
 * request that changes only the password, sends it through OnvifUtils on an io thread, and maps
 * the reply code to a message in a dialog. On success, that dialog opens ApDeviceActivity and
 * closes this screen.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.login.view.PasswordEditTextView3;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.onvif.ApDeviceActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.onvif.utils.SkyWifiManager;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.LoadingView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 对连接的wifi热点密码进行修改
 */
public class OnvifModifyApPasswordActivity extends OnvifBaseActivity {

    private PasswordEditTextView3 oldPasswordView;
    private View line1;
    private PasswordEditTextView3 password1View;
    private PasswordEditTextView3 password2View;
    private TextView confirmButton = null;
    private TextView notMatchView;
    private LoadingView loadingView;

    /**
     * Passes the device as a JSON string under the extra "extra_data_key".
     */
    public static void start(Context context, OnvifDevice onvifDevice){
        Intent intent = new Intent(context, OnvifModifyApPasswordActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_device_ap_password);
        getData();
    }

    @Override
    protected void initUI() {
        oldPasswordView = findViewById(R.id.view_old_password);
        line1 = findViewById(R.id.view_line_1);
        password1View = findViewById(R.id.view_password_1);
        password2View = findViewById(R.id.view_password_2);
        confirmButton = findViewById(R.id.view_confirm);
        notMatchView = findViewById(R.id.view_pwd_not_match);
        loadingView = findViewById(R.id.view_loading);

        // Starts disabled; the two watchers below enable it only while both new-password fields
        // hold at least 8 characters.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        password1View.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable edit) {
                // Checks the edited field's new text together with the other field's current
                // value, so typing in either field updates the button. For example, 8 and 7
                // characters keep it disabled.
                boolean isPwd1Valid = !TextUtils.isEmpty(edit) && edit.length()>= 8;
                if(isPwd1Valid && password2View.getPassword().length() >= 8){
                    confirmButton.setEnabled(true);
                }else{
                    confirmButton.setEnabled(false);
                }
            }
        });
        password2View.addPasswordTextWatcher(new PasswordTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                boolean isPwd2Valid = !TextUtils.isEmpty(editable) && editable.length()>= 8;
                // Same rule as the first watcher, with the roles of the two fields swapped.
                if(isPwd2Valid && password1View.getPassword().length() >= 8){
                    confirmButton.setEnabled(true);
                }else{
                    confirmButton.setEnabled(false);
                }
            }
        });
        // Hides the old-password field and its divider line when isCurrentWifiSecured reports an
        // open network.
        int visible = isCurrentWifiSecured()?View.VISIBLE:View.GONE;
        oldPasswordView.setVisibility(visible);
        line1.setVisibility(visible);
    }

    /**
     * Returns false only when a scan result with the connected SSID is not encrypted. With no
     * connection info, no scan results or no matching entry, it returns true, so the old-password
     * field stays visible.
     */
    public boolean isCurrentWifiSecured(){
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        Logger.info(TAG, "wifiInfo:" + info);
        if (info != null) {
            // getSSID may wrap the name in quotes while ScanResult.SSID does not, so the quotes
            // are stripped before comparing.
            String ssid = SkyWifiManager.stripQuotes(info.getSSID());
            List<ScanResult> resultList = wifiManager.getScanResults();
            Logger.info(TAG, "resultList size:"+(resultList != null? resultList.size():-1));
            if(resultList != null){
                for (ScanResult result : resultList) {
                    Logger.info(TAG, "result.SSID:"+result.SSID +", isWifiEncryption:" + SkyWifiManager.isEncrypted(result));
                    if(TextUtils.equals(result.SSID, ssid) && !SkyWifiManager.isEncrypted(result)){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void changePassword(){
        String password1 = password1View.getPassword();
        String password2 = password2View.getPassword();
        // Repeats the button's length rule and adds the match check. Any error is shown in
        // notMatchView and stops here, before the loading view appears.
        if(TextUtils.isEmpty(password1) || password1.length() < 8){
            showError(getString(R.string.input_password_hint3));
            return;
        }else if(!TextUtils.equals(password1, password2)){
            showError(getString(R.string.password_not_same));
            return;
        }else{
            // Clears an error message left by an earlier attempt.
            notMatchView.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);

        JsonObject jsonObject = JsonParser.parseString(CommandBuilder.createCommand("SK_SETTING_SET_WIFIAP")).getAsJsonObject();
        jsonObject.addProperty("modify_name", "0");
        jsonObject.addProperty("modify_password", "1");
        // The old password is sent whether or not its field is visible; both values pass through
        // encodeUtf8.
        jsonObject.addProperty("password", encodeUtf8(oldPasswordView.getPassword()));
        jsonObject.addProperty("new_password", encodeUtf8(password1View.getPassword()));
        String requestJson = jsonObject.toString();
        // The blocking device call runs on the io scheduler, and its Gson-parsed reply is handled
        // on the main thread.
        Single single = Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<CommonResponse> emitter) throws Exception {
                String result = OnvifUtils.callSkySystemData(onvifDevice, requestJson);
                CommonResponse parsedResult = new Gson().fromJson(result, CommonResponse.class);
                emitter.onSuccess(parsedResult);
            }
        });
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonResponse>() {
                    @Override
                    public void accept(CommonResponse response) throws Exception {
                        // The reply can arrive after the activity is destroyed, so UI updates are
                        // skipped in that case.
                        if(isDestroyed()){
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        Logger.info(TAG,"changePassword response:" + response);

                        // An empty code also counts as success. C0400, C0514, C0510 and C0500 each
                        // map to a fixed message, and any other code shows the device's own
                        // message.
                        if(response.isSuccess() || TextUtils.isEmpty(response.getCode())){
                            showResultDialog(true,"");
                        }else{
                            if(TextUtils.equals("C0400", response.getCode())){
                                showResultDialog(false, getString(R.string.feature_is_not_supported));
                            }else if(TextUtils.equals("C0514", response.getCode())){
                                showResultDialog(false, getString(R.string.password_length_error));
                            }else if(TextUtils.equals("C0510", response.getCode())){
                                showResultDialog(false, getString(R.string.password_verify_error));
                            }else if(TextUtils.equals("C0500", response.getCode())){
                                showResultDialog(false, getString(R.string.setting_failed));
                            }else{
                                showResultDialog(false, response.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Any exception from the call or from parsing ends here and shows the
                        // generic password-failure text.
                        if(isDestroyed()){
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        Logger.error(TAG, "changePassword error:" + e.toString());
                        showResultDialog(false, getString(R.string.modify_password_failed));
                    }
                });
    }

    /**
     * On success the message is replaced with the fixed success text, and the button opens
     * ApDeviceActivity and finishes this screen. On failure the button only dismisses the dialog,
     * leaving the form open for another try.
     */
    private void showResultDialog(final boolean success, String message){
        if(success){
            message = getString(R.string.modify_password_success);
        }
        SingleButtonDialog dialog = new SingleButtonDialog().setHint(message)
                .setButton(getString(R.string.confirm), true);
        dialog.setCancelable(false);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
                if(success){
                    ApDeviceActivity.start(OnvifModifyApPasswordActivity.this);
                    finish();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "showResultDialog");
    }

    //encodeing string to utf8
    private String encodeUtf8(String src){
        // Returns null for null input. Otherwise it encodes the string to UTF-8 bytes and decodes
        // them back, returning the input unchanged if the charset is reported unsupported.
        if(src == null){
            return null;
        }
        String dest = src;
        try {
            byte[] encodeBytes = src.getBytes("UTF-8");
            dest = new String(encodeBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return dest;
    }

    /**
     * Shows the message in the same view that holds the mismatch warning.
     */
    private void showError(String message){
        notMatchView.setText(message);
        notMatchView.setVisibility(View.VISIBLE);
    }
}
