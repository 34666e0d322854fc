/*
 * Lets the user rename the Wi-Fi access point of the device the phone is connected to.
 * loadCurrentSsid reads the phone's current SSID, requires it to start with SSID_PREFIX, and
 * prefills the edit box with the rest of the name. Tapping the title bar's right text validates
 * the new name and calls modifySsid. modifySsid sends an SK_SETTING_SET_WIFIAP request through
 * OnvifUtils off the main thread, then reports the outcome in a dialog that cannot be cancelled.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.onvif.ApDeviceActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.onvif.utils.SkyWifiManager;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TitleView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

//修改热点AP名称
public class OnvifModifyApNameActivity extends OnvifBaseActivity {

    private TitleView titleView;
    private EditText inputText;
    private LoadingView loadingView;

    /**
     * Every access point name must carry this 8-character prefix. The edit box holds only the part
     * after it, and the prefix is added back before comparing or sending.
     */
    private static final String SSID_PREFIX = "SKY-IPC-";
    /**
     * Full SSID of the network the phone is connected to, set by loadCurrentSsid. It stays null if
     * no connection info is returned.
     */
    private String ssid = null;

    /**
     * Passes the device as a JSON string under the extra "extra_data_key".
     */
    public static void start(Context context, OnvifDevice onvifDevice){
        Intent intent = new Intent(context, OnvifModifyApNameActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_ap_name);
        getData();
    }

    @Override
    protected void getData() {
        super.getData();
        // loadCurrentSsid writes into inputText, so initUI must already have assigned the views by
        // the time getData runs.
        loadCurrentSsid();
    }

    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        inputText = findViewById(R.id.view_input_text);
        loadingView = findViewById(R.id.view_loading);

        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null text is treated as empty, so the checks below always get a string.
                String ssid = "";
                if(inputText.getText() != null){
                    ssid = inputText.getText().toString();
                }
                //跟原来的名字一样，不去修改了
                if(TextUtils.equals(SSID_PREFIX + ssid, OnvifModifyApNameActivity.this.ssid)){
                    ToastUtils.show(getString(R.string.please_input_new_ssid));
                    return;
                }
                // The total length including the prefix must be in 8..63. Because the prefix alone
                // is 8 characters, user text of 0 to 55 characters passes; for example, "Garage"
                // gives 14.
                if(ssid.length() + SSID_PREFIX.length() < 8 || (ssid.length() + SSID_PREFIX.length() >= 64)){
                    ToastUtils.show(getString(R.string.ssid_name_length_prompt));
                }else{
                   modifySsid(SSID_PREFIX + ssid);
                }
            }
        });
    }

    public void loadCurrentSsid() {
        // getSSID can wrap the name in double quotes, so stripQuotes removes them before the
        // prefix test.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            ssid = SkyWifiManager.stripQuotes(info.getSSID());
        }
        // Without an SSID carrying the prefix there is nothing to edit, so the screen shows a
        // failure toast and closes.
        if(TextUtils.isEmpty(ssid) || !ssid.startsWith("SKY-IPC-")){
            ToastUtils.show(getString(R.string.failed));
            finish();
            return;
        }
        // Removes every occurrence of the prefix; for example, "SKY-IPC-Cam1" becomes "Cam1".
        String name = ssid.replace("SKY-IPC-", "");

        inputText.setText(name);
        try {
            inputText.setSelection(name.length());
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    /**
     * On success the message is replaced with the fixed success text, and the button opens
     * ApDeviceActivity without finishing this screen. On failure the button only dismisses the
     * dialog.
     */
    private void showResultDialog(final boolean success, String message){
        if(success){
            message = getString(R.string.modify_device_ap_success);
        }
        SingleButtonDialog dialog = new SingleButtonDialog().setHint(message)
                .setButton(getString(R.string.confirm), true);
        dialog.setCancelable(false);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
                if(success){
                    ApDeviceActivity.start(OnvifModifyApNameActivity.this);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "showResultDialog");
    }

    private void modifySsid(String ssid){
        loadingView.setVisibility(View.VISIBLE);
        // Starts from the base command JSON and sets flags so that only the name is changed.
        JsonObject jsonObject = JsonParser.parseString(CommandBuilder.createCommand("SK_SETTING_SET_WIFIAP")).getAsJsonObject();
        jsonObject.addProperty("modify_name", "1");
        jsonObject.addProperty("modify_password", "0");
        jsonObject.addProperty("wifiap_name", ssid);
        String requestJson = jsonObject.toString();
        // The device call blocks, so it runs on the io scheduler, is parsed with Gson, and is
        // handled on the main thread.
        Single single = Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<CommonResponse> emitter) throws Exception {
                String result = OnvifUtils.callSkySystemData(onvifDevice, requestJson);
                Logger.info(TAG, "result:" + result);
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

                        // An empty code also counts as success. C0400 maps to the not-supported
                        // message, and any other code shows the device's own message.
                        if(response.isSuccess() || TextUtils.isEmpty(response.getCode())){
                            showResultDialog(true, "");
                        }else{
                            if(TextUtils.equals("C0400", response.getCode())){
                                showResultDialog(false, getString(R.string.feature_is_not_supported));
                            }else{
                                showResultDialog(false, response.getMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Any exception from the call or from parsing ends here and shows the
                        // generic rename-failure text.
                        if(isDestroyed()){
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        Logger.error(TAG, "setWifiSsid error:" + e.toString());
                        showResultDialog(false, getString(R.string.modify_device_ap_failed));
                    }
                });
    }
}
