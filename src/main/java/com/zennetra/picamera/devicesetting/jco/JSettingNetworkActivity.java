/*
 * Lets the user move a camera to another Wi-Fi network: it shows the phone's current SSID, takes a
 * password, and sends both to the device. On confirm, an empty SSID is refused. A name containing
 * 5g or 5G first raises a warning dialog. Otherwise changeWifi shows a connecting dialog and calls
 * DeviceProperties.changeWifi. A successful call arms a three-minute timeout on handler.
 * wifiListener, registered for the device's WifiSSID property between onStart and onStop, then
 * compares the reported SSID with targetSsid to end in success or failure. Location permission is
 * checked on each resume before the SSID is read from WifiManager.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.PromptDialog;
import com.zennetra.picamera.device.ChangeRecord;
import com.zennetra.picamera.event.DeviceEventManager;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.callback.ActivityResultListener;
import com.zennetra.picamera.callback.DataChangeListener;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.ToastUtils;

/**
 * 摄像机网络页面
 */
public class JSettingNetworkActivity extends BaseActivity implements View.OnClickListener, ActivityResultListener,
        PlayerEventListener, MessageHandler.HandlerCallback {

    private static final String TAG = "CameraSettingNetworkAct";

    private CameraInfo cameraInfo;
    /**
     * Comes from IotDeviceFactory; changeWifi goes ahead only when it is a DeviceProperties.
     */
    private IotDevice device;

    private EditText passwordInput;
    private ImageView showPasswordView;
    private TextView wifiNameView, changeNetworkView, confirmView;
    /**
     * Delivers delayed messages back to handleMessage on this activity; it also runs the delayed
     * finish after a successful change.
     */
    private MessageHandler handler = new MessageHandler(this);

    /**
     * 记录密码可视化状态,点击时候切换
     */
    private boolean passwordVisible;
    private String password;
    /**
     * Set on confirm to the name being requested. A non-empty value is what wifiListener compares
     * against. readCurrentSsid can overwrite it when the phone has moved to another network.
     */
    private String targetSsid;//输入wifi cache
    /**
     * Created in onStopPlay; showConnectingDialog needs it to be non-null.
     */
    private PromptDialog connectingDialog;


    /**
     * Receives WifiSSID updates for this camera and decides the outcome of a pending change.
     */
    private DataChangeListener<GenericValue<String>> wifiListener = new DataChangeListener<GenericValue<String>>() {

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onValueChanged(@NonNull String iotId, @NonNull String propertyName, @NonNull ChangeRecord changeRecord,
                                   @Nullable GenericValue<String> oldProperty, @NonNull GenericValue<String> newProperty) {
            Logger.info(TAG, "propertyName: " + propertyName + ","
                    + "oldProperty: {" + JsonUtil.toJson(oldProperty) + "}, "
                    + "newProperty: {" + JsonUtil.toJson(newProperty) + "}");

            // A match means success: the timeout is cancelled, a toast is shown, the dialog is
            // closed, and the page finishes 3000 ms later.
            if (!TextUtils.isEmpty(targetSsid)
                    && TextUtils.equals(targetSsid, newProperty.getValue())) {
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                ToastUtils.show(getString(R.string.wifi_change_success));
                dismissConnectingDialog();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSettingNetworkActivity.this.finish();
                    }
                }, 3 * 1000);
            } else if (!TextUtils.isEmpty(targetSsid)
                    && !TextUtils.equals(targetSsid, newProperty.getValue())) {
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
                dismissConnectingDialog();
                ToastUtils.show(getString(R.string.wifi_connect_failed));
            }
        }
    };

    /**
     * 启动当前页面
     */
    public static void start(Context context, CameraInfo item) {
        Intent intent = new Intent(context, JSettingNetworkActivity.class);
        intent.putExtra("extra_iot_id", item.getDeviceIotId());
        context.startActivity(intent);
    }


    /**
     * 蹩脚wifi场景5g弹窗
     */
    private void show5gWarning(final String ssid, final String password) {
        CenterDialog dialog = new CenterDialog();

        dialog.setHintText(getString(R.string.hint_wifi_frequency))
                .setLeftText(getString(R.string.change_network), true)
                .setRightText(getString(R.string.continues_config_network), false)
                .setButtonListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog dialog) {
                        dialog.dismiss();
                        openWifiSettings();
                    }

                    @Override
                    public void onRightClick(CenterDialog dialog) {
                        dialog.dismiss();
                        changeWifi(ssid, password);
                    }
                });
        FragmentUtils.showFragment2(getSupportFragmentManager(), dialog, "not_support_5g_fragment");
    }

    /**
     * Judges by name only. Example: "Home-5G" and "office5g" return true, while a 5 GHz network
     * without that text in its name returns false.
     */
    private boolean is5GHz(String ssidName) {
        return ssidName.contains("5g") || ssidName.contains("5G");
    }


    private void dismissConnectingDialog() {
        // Dismisses only a dialog that exists and is showing, so calling it after a timeout or a
        // failure does nothing more.
        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.dismiss();
        }
    }

    /**
     * Fills the SSID field from the phone's current connection, removing the surrounding quotes
     * WifiManager adds; for example "\"HomeNet\"" becomes HomeNet. If a target was already set and
     * the phone is now on a different network, the password is cleared and the target follows the
     * phone's network.
     */
    private void readCurrentSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String connectSsidName = wifiInfo.getSSID();

        if (!TextUtils.isEmpty(connectSsidName)) {
            connectSsidName = connectSsidName.replace("\"", "");
            wifiNameView.setText(connectSsidName);

            if (targetSsid != null && !TextUtils.equals(targetSsid, connectSsidName)) {
                passwordInput.setText("");
                targetSsid = connectSsidName;
            }
            passwordInput.requestFocus();
        }
    }

    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private boolean canChangeWifi() {
        return false;
    }

    private static final int REQUEST_LOCATION_PERMISSION = 1001;
    /**
     * Set once any requested location permission is refused. After that, onResume reads the SSID
     * without asking again.
     */
    private boolean locationPermissionDenied;

    /**
     * 检查位置权限
     */
    private void checkLocationPermission() {
        // From API 24 both coarse and fine location are required, and on API 23 coarse alone.
        // Below API 23 nothing is read. When a request is made, onRequestPermissionsResult reads
        // the SSID afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    ||
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                };
                requestPermissions(permissions, REQUEST_LOCATION_PERMISSION);
            } else {
                readCurrentSsid();
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
                requestPermissions(permissions, REQUEST_LOCATION_PERMISSION);
            } else {
                readCurrentSsid();
            }
        } else {
            // ignore
            return;
        }
    }

    /**
     * This is the message code, not the delay; the delay used with it is 3 * 60 * 1000 = 180000
     * ms.
     */
    private static final int MSG_CONNECT_TIMEOUT = 10000;

    /**
     * 显示正在连接摄像机弹窗
     */
    private void showConnectingDialog() {
        Logger.info(TAG, "showConnectingDialog: ");
        // The hint is formatted with the camera's display name.
        connectingDialog.setHint(String.format(
                getString(R.string.wifi_change_hint),
                cameraInfo.getDisplayName()));
        connectingDialog.show(getSupportFragmentManager(), null);
    }

    // call interface to change wifi information.
    public void changeWifi(String ssid, String password) {
        // Returns without feedback when there is no device. A device that is not DeviceProperties
        // is only logged, and no dialog is shown.
        if (device == null) {
            return;
        }

        if (!(device instanceof DeviceProperties)) {
            Logger.warn(TAG, "onImageFlipClick() device not acmevision");
            return;
        }

        showConnectingDialog();
        ((DeviceProperties) device).changeWifi(ssid, password, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                // The call counts as failed unless it reports success and code 200. On success the
                // dialog stays open, waiting for wifiListener or the three-minute timeout to close
                // it.
                if (!response.isSuccess() || response.getCode() != 200) {
                    // failed.
                    dismissConnectingDialog();
                    ToastUtils.show(getString(R.string.change_wifi_fail));
                    Logger.info(TAG, "onResponse: " + response.getMessage());
                } else {
                    // 超时处理
                    handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 3 * 60 * 1000);
                }
            }

            @Override
            public boolean isSuccessOnly() {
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
        // Wires the three clickable views and creates the connecting dialog; onSeekEnd must have
        // looked up the views first.
        changeNetworkView.setOnClickListener(this);
        showPasswordView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        connectingDialog = new PromptDialog();
        connectingDialog.setGravity(Gravity.CENTER);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            device = IotDeviceFactory.createDevice(cameraInfo);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Sent three minutes after a successful changeWifi unless wifiListener removed it first;
        // closes the dialog and reports a timeout.
        if (msg.what == MSG_CONNECT_TIMEOUT) {
            dismissConnectingDialog();
            ToastUtils.show(getString(R.string.wifi_connect_timeout));
        }
    }

    @Override
    protected void initUI() {
        // onSeekEnd runs first because onStopPlay uses the views it finds.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        wifiNameView = findViewById(R.id.view_input_wifi);
        changeNetworkView = findViewById(R.id.view_change_network);
        passwordInput = findViewById(R.id.view_input_password);
        showPasswordView = findViewById(R.id.view_show_password);
        confirmView = findViewById(R.id.view_confirm);
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Any result carrying data updates the SSID field, whatever its request or result code.
        if (data != null) {
            String ssid = data.getStringExtra("ssid");
            Logger.info(TAG, "onActivityResult: " + requestCode + "," + resultCode);
            wifiNameView.setText(ssid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_show_password:
                // The flag flips first, so togglePasswordVisibility applies the new state.
                passwordVisible = !passwordVisible;
                togglePasswordVisibility();
                break;
            case R.id.view_change_network:
                openWifiSettings();
                break;
            case R.id.view_confirm:
                // The password is read before the SSID check and may be empty; it is sent as it
                // stands.
                password = passwordInput.getText().toString();

                // The field holds either the phone's current SSID or a name delivered through
                // onActivityResult.
                targetSsid = wifiNameView.getText().toString();
                if (!TextUtils.isEmpty(targetSsid)) {
                    if (canChangeWifi()) {
                        ToastUtils.show(getString(R.string.wifi_change_success));
                        break;
                    }

                    // The 5G dialog returns here; changeWifi runs only if the user then chooses to
                    // continue.
                    if (is5GHz(targetSsid)) {
                        show5gWarning(targetSsid, password);
                        return;
                    }

                    changeWifi(targetSsid, password);
                } else {
                    ToastUtils.show(getString(R.string.wifi_ssid_not_allow_null));
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_network);
        getData();
        // Registers this activity so that onActivityResult receives results delivered to it.
        registerOnActivityResultListener(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // One refused permission is enough to set the flag. The SSID read is attempted either
            // way.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    locationPermissionDenied = true;
                }
            }
            readCurrentSsid();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a refusal, each resume reads the SSID directly instead of requesting permission
        // again.
        if (locationPermissionDenied) {
            readCurrentSsid();
        } else {
            checkLocationPermission();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The listener is keyed by this camera's iot id and the WifiSSID property. It is paired
        // with the removal in onStop, so outcomes are handled only while the page is started.
        DeviceEventManager.getInstance().addListener(cameraInfo.getDeviceIotId(),
                "WifiSSID", wifiListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        DeviceEventManager.getInstance().removeListener(cameraInfo.getDeviceIotId(),
                "WifiSSID", wifiListener);
    }

    /**
     * 密码可视化点击事件,点击切换逻辑层
     */
    public void togglePasswordVisibility() {
        // Switches the field between visible text and masked password input and swaps the eye icon
        // to match.
        if (passwordVisible) {
            // 可视
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordView.setImageResource(R.drawable.add_equipment_icon_eyes);
        } else {
            // 不可视
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordView.setImageResource(R.drawable.add_equipment_icon_eyesclose);
        }
        // Puts the cursor back at the end of the text after the input type changes.
        passwordInput.setSelection(passwordInput.getText().length());
    }
}
