/*
 * Lets the user move a camera onto another Wi-Fi network. On resume, the phone's current SSID is
 * filled in once the needed location permissions are held, and onCreate starts a capability
 * request that decides whether a 5 GHz-looking SSID needs a warning first. Confirming sends the
 * SSID and password to the device through DeviceProperties.changeWifi and shows a blocking dialog.
 * startCheckTask then polls the device's properties until it reports the new SSID or the polls run
 * out. Dismissing the dialog for any reason disposes the poll, and a confirmed switch closes the
 * activity after a short delay.
 */
package com.zennetra.picamera.devicesetting.sky;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.DialogInterface;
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

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.callback.ActivityResultListener;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.PromptDialog;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SettingNetworkActivity extends BaseActivity implements View.OnClickListener,
        ActivityResultListener, PlayerEventListener, MessageHandler.HandlerCallback {
    private static final String logTag = "CameraSettingNetworkAct";

    /**
     * Request code shared by both permission branches of checkLocationPermission and matched in
     * onRequestPermissionsResult.
     */
    private final static int REQUEST_LOCATION_PERMISSION = 1001;

    private IotDevice iotDevice;

    private TextView ssidText;
    private EditText passwordInput;
    private TextView changeNetworkView;
    private ImageView showPasswordIcon;
    /**
     * Flipped on each eye-icon click; togglePasswordVisibility reads it to pick the input type.
     */
    private boolean passwordVisible;
    private TextView confirmButton;

    private LoadingView loadingView = null;
    private CameraInfo device;
    private PromptDialog connectingDialog;

    /**
     * SSID last confirmed by the user or refreshed by fillCurrentWifi; null until one of them
     * runs, which fillCurrentWifi uses to avoid clearing the password on first fill.
     */
    private String currentSsid;
    private String password;

    /**
     * Stays false until requestDeviceCapacity succeeds and the device capability reports 5 GHz
     * support, so until then any SSID containing "5G" goes through the warning dialog.
     */
    private boolean deviceSupports5g = false;

    private TextView tipText;

    /**
     * Handle to the running poll from startCheckTask, kept so the poll can be stopped early on
     * success or on dialog dismissal.
     */
    private Disposable checkDisposable;
    /**
     * Used only to post the delayed finish after a confirmed network change.
     */
    private MessageHandler handler = new MessageHandler(this);
    /**
     * Passes only the device's IoT id; getData looks the CameraInfo up again from the app's device
     * store under the same "extra_iot_id" key.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingNetworkActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {

    }

    /**
     * Attaches this activity as click listener for the change-network link, the password eye icon
     * and the confirm button; initUI calls it after onSeekEnd so the views are already bound.
     */
    @Override
    public void onStopPlay() {
        changeNetworkView.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onSeekStart() {

    }

    /**
     * Binds every view this activity touches; initUI calls it first, and onStopPlay needs these
     * fields to be set.
     */
    @Override
    public void onSeekEnd() {
        ssidText = findViewById(R.id.view_input_wifi);
        changeNetworkView = findViewById(R.id.view_change_network);
        passwordInput = findViewById(R.id.view_input_password);
        showPasswordIcon = findViewById(R.id.view_show_password);
        confirmButton = findViewById(R.id.view_confirm);
        loadingView = findViewById(R.id.view_loading);
        tipText = findViewById(R.id.view_text1);
    }

    /**
     * Refills the SSID after the permission dialog whatever the grant results, so fillCurrentWifi
     * runs even when location access was refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                fillCurrentWifi();
                break;
        }
    }

    /**
     * Runs on every return to the screen, so coming back from system Wi-Fi settings refreshes the
     * SSID field with the network the phone joined.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkLocationPermission();
    }

    /**
     * Does nothing for a missing device or one that is not a DeviceProperties; otherwise shows the
     * connecting dialog and sends the request. Only an accepted request (success flag and code
     * 200) starts polling; a rejected one closes the dialog and shows a failure toast.
     */
    public void changeWifi(final String wifiSSID, String wifiPwd) {

        if(iotDevice == null) {
            return;
        }

        if(!(iotDevice instanceof DeviceProperties)) {
            Logger.info(logTag, "changeWifi() device not acme");
            return;
        }

        showConnectingDialog();

        ((DeviceProperties) iotDevice).changeWifi(wifiSSID, wifiPwd, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@androidx.annotation.NonNull PanelResponse pr) {
                // Both checks must pass: a response marked successful but carrying a code other
                // than 200 still counts as a failure.
                boolean fail = !pr.isSuccess() || pr.getCode() != 200;
                if(fail) {
                    dismissConnectingDialog();
                    ToastUtils.show(getString(R.string.change_wifi_fail));
                    Logger.debug(logTag, "onResponse: " + pr.getMessage());
                    return;
                }
                // The connecting dialog stays open here; startCheckTask decides when it closes.
                startCheckTask(wifiSSID);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_network);
        // getData also starts the capability request, so the 5 GHz decision can arrive before or
        // after the user confirms.
        getData();
        registerOnActivityResultListener(this);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String deviceId = intent.getStringExtra("extra_iot_id");
            device = App.getInstance().getDeviceStore().getCameraInfo(deviceId);
            iotDevice = IotDeviceFactory.createDevice(device);
        }

        requestDeviceCapacity();
    }

    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    /**
     * Fills the SSID field from an "ssid" extra in any returned result, whatever the request or
     * result code.
     */
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String ssid = data.getStringExtra("ssid");
            Logger.debug(logTag, "onActivityResult: " + requestCode + "," + resultCode);
            ssidText.setText(ssid);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_change_network:
                openWifiSettings();
                break;
            case R.id.view_show_password:
                passwordVisible = !passwordVisible;
                togglePasswordVisibility();
                break;
            // Validation order: empty SSID is rejected, then an SSID matching the device's last
            // known one ends with a success toast and no request. Only then is the 5 GHz check
            // applied.
            case R.id.view_confirm:
                password = passwordInput.getText().toString();
                currentSsid = ssidText.getText().toString();
                if(TextUtils.isEmpty(currentSsid)) {
                    ToastUtils.show(getString(R.string.wifi_ssid_not_allow_null));
                    return;
                }

                if(isWifiAlreadyConnected()) {
                    ToastUtils.show(getString(R.string.wifi_change_success));
                    return;
                }

                // True when the device handles 5 GHz or the SSID does not look like a 5 GHz
                // network; for example "Home_5G" with deviceSupports5g false goes to the warning
                // dialog, while "Home" is sent directly.
                boolean is5GhzSupported = deviceSupports5g || !is5GhzSsid(currentSsid);
                if(is5GhzSupported) {
                    changeWifi(currentSsid, password);
                } else {
                    showFiveGhzDialog(currentSsid, password);
                }
                break;
        }
    }


    /**
     * Compares against the SSID in the given properties, with an absent value read as the empty
     * string.
     */
    private boolean isConnectedTo(String ssid, CameraProperties props) {
        String connectedSsid = getConnectedSsid(props);
        return TextUtils.equals(ssid, connectedSsid);
    }

    /**
     * Reads the cached device state rather than querying the device, so the answer is only as
     * fresh as the last stored properties.
     */
    private boolean isWifiAlreadyConnected() {
        CameraProperties props = (CameraProperties)device.getDeviceState();
        if(props == null) { return false;}

        if(props.getWifiSsid() == null) { return false;}

        String ssid = props.getWifiSsid().getValue();
        return TextUtils.equals(currentSsid, ssid);
    }

    /**
     * Left button sends the user to system Wi-Fi settings to pick another network; right button
     * proceeds with the same SSID and password anyway.
     */
    private void showFiveGhzDialog(final String wifiSSID, final String wifiPwd) {

        CenterDialog centerDialog = new CenterDialog();
        centerDialog.setHintText(getString(R.string.hint_wifi_frequency))
                .setLeftText(getString(R.string.change_network), true)
                .setRightText(getString(R.string.continues_config_network), false)
                .setButtonListener(new CenterDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(CenterDialog centerDialog) {
                        centerDialog.dismiss();
                        openWifiSettings();
                    }

                    @Override
                    public void onRightClick(CenterDialog centerDialog) {
                        centerDialog.dismiss();
                        changeWifi(wifiSSID, wifiPwd);
                    }
                });

        FragmentUtils.showFragment2(getSupportFragmentManager(), centerDialog, "not_support_5g_fragment");
    }

    /**
     * Pure name heuristic: only the substrings "5G" or "5g" count, so "Home5GHz" matches and a 5
     * GHz network named otherwise does not.
     */
    private boolean is5GhzSsid(String ssid) {
        return (ssid.contains("5G") || ssid.contains("5g"));
    }

    /**
     * Any poll still running is disposed first, so only one poll is active. The poll reads
     * properties synchronously on the io scheduler and stores them into the cached device state.
     * Each poll yields whether the reported SSID equals the target.
     */
    private void startCheckTask(String wifiSSID) {
        Logger.info(logTag, "startCheckTask:" + wifiSSID);
        final String ssid = wifiSSID;
        disposeCheckTask();
        // Poll the device every 5 s, at most 24 times, until it reports the new SSID
        Observable.intervalRange(1, 24, 5000, 5000, TimeUnit.MILLISECONDS)
                .flatMap((Function<Long, ObservableSource<Boolean>>) aLong -> {
                    Logger.info(logTag, "getPropertiesSync:" + aLong);
                    BasePropertyValue props = iotDevice.getPropertyValue();
                    boolean checkResult = false;
                    if(props != null) {
                        device.setDeviceState(props);
                        // Storing the props on the device keeps isWifiAlreadyConnected and
                        // onComplete working from the newest reading.
                        checkResult = isConnectedTo(ssid, (CameraProperties) props);
                    }

                    return Observable.just(checkResult);

                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.error(logTag, "startCheckTask onError: " + e.getMessage());
                        dismissConnectingDialog();
                        ToastUtils.show(getString(R.string.wifi_connect_failed));

                    }

                    // Reached only when all 24 polls ran without a match (a match disposes the
                    // poll first); it rechecks the stored state against currentSsid once more
                    // before reporting failure.
                    @Override
                    public void onComplete() {
                        CameraProperties props = (CameraProperties)device.getDeviceState();
                        if(!isConnectedTo(currentSsid, props)) {
                            dismissConnectingDialog();
                            ToastUtils.show(getString(R.string.wifi_connect_failed));
                        }
                    }

                    @Override
                    public void onNext(@NonNull Boolean success) {
                        if(!success) {
                            return;
                        }

                        // Disposing stops later polls; the dialog's dismiss listener would dispose
                        // again, which disposeCheckTask tolerates.
                        disposeCheckTask();

                        ToastUtils.show(getString(R.string.wifi_change_success));
                        dismissConnectingDialog();
                        // Leaves the success toast visible for 3 s before closing the screen.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 3000);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The disposable also goes to the base activity's collection, so the poll
                        // ends with the activity as well as through checkDisposable.
                        checkDisposable = d;
                        addDisposable(d);
                    }
                });
    }

    /**
     * Guards on visibility so failure paths that run after the dialog is already gone do nothing.
     */
    private void dismissConnectingDialog() {
        if (connectingDialog != null && connectingDialog.isVisible()) {
            connectingDialog.dismiss();
        }
    }

    private void disposeCheckTask() {
        if (checkDisposable != null && !checkDisposable.isDisposed()) {
            checkDisposable.dispose();
        }
    }

    /**
     * WifiInfo reports the SSID wrapped in double quotes, e.g. "\"HomeNet\"" becomes HomeNet. If a
     * different SSID had been entered before, the typed password is cleared so it is not sent with
     * the wrong network.
     */
    private void fillCurrentWifi() {
        Context applicationContext = getApplicationContext();
        WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String currentSSID = wifiInfo.getSSID();
        if (!TextUtils.isEmpty(currentSSID)) {
            currentSSID = currentSSID.replace("\"", "");
            ssidText.setText(currentSSID);

            if (null != currentSsid && !TextUtils.equals(currentSsid, currentSSID)) {
                passwordInput.setText("");
                currentSsid = currentSSID;
            }

            // Moves focus to the password so the user can type it right after the SSID appears.
            passwordInput.requestFocus();
        }
    }

    private void openWifiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Shows the loading view until the capability answer arrives on the main thread. The
     * subscription goes into compositeDisposable so it ends with the activity.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        Disposable disposable = CapacityRequester.requestCapacity(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (!success) {
                            Logger.warn(logTag, "request device capacity failed. cameraInfo: " + device.toDebugString());
                        }

                        // The result is ignored once the activity is destroyed;
                        // loadingView then stays visible.
                        if (isDestroyed()) {
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        if (success) {
                            // A supporting device hides the tip text; for other devices the tip
                            // stays and deviceSupports5g remains false.
                            deviceSupports5g = ((com.zennetra.picamera.iotdevice.control.IotDevice) device.getCapacity()).supports5g();
                            if (deviceSupports5g) {
                                tipText.setVisibility(View.GONE);
                            }
                        } else {
                            Logger.error(logTag, "initDeviceCapacityInfo: false");
                        }
                    }
                });

        if (null != disposable) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Returns the empty string when either the properties or their SSID entry are missing, so
     * comparisons never see null from this path.
     */
    private String getConnectedSsid(CameraProperties props) {
        if(props == null) {return "";}
        if(props.getWifiSsid() == null) {return "";}
        return props.getWifiSsid().getValue();
    }

    /**
     * Android N and later needs both coarse and fine location before reading the SSID, M up to N
     * needs only coarse, and earlier versions return without filling the field. A missing
     * permission triggers the request and fillCurrentWifi waits for onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.N) {
            if (checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                return;
            }
        } else if (version < Build.VERSION_CODES.M) {
            return;
        } else if (checkSelfPermission(ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }

        fillCurrentWifi();
    }

    /**
     * A fresh dialog is made on every call and cannot be closed by an outside touch. Whatever
     * closes it also stops the poll through the dismiss listener, so a dismissed dialog means no
     * further polling.
     */
    private void showConnectingDialog() {
        Logger.debug(logTag, "showConnectingDialog: ");
        connectingDialog = new PromptDialog();
        connectingDialog.setCancelOnTouchOutside(false);
        connectingDialog.setGravity(Gravity.CENTER);
        connectingDialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Logger.info(logTag, "onDismiss");
                disposeCheckTask();
            }
        });
        connectingDialog.setHint(String.format(getString(R.string.wifi_change_hint), device.getDisplayName()));
        connectingDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Switching the input type also swaps the eye icon; setSelection keeps the cursor at the end
     * of the text after the change.
     */
    public void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            showPasswordIcon.setImageResource(R.drawable.add_equipment_icon_eyes);
        } else {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            showPasswordIcon.setImageResource(R.drawable.add_equipment_icon_eyesclose);
        }

        passwordInput.setSelection(passwordInput.getText().length());
    }
}
