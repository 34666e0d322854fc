/*
 * Collects the Wi-Fi name and password the camera should join, then hands the filled SetupInfo to
 * the QR code or acoustic sending step. Each resume asks for location permission if needed. Once
 * it is granted, the screen checks location services and prefills the name from the setup info or
 * from the phone's current connection. A GPS dialog appears when both location providers are off.
 * When the setup says the camera lacks 5 GHz support and the current network looks like 5 GHz, a
 * dialog offers to switch networks.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupWay;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiInfoInputActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "WifiInfoInputActivity";

    private CommonTitleView titleView = null;
    private TextView changeNetworkView = null;
    private EditText wifiInput = null;
    private EditText passwordInput = null;
    private TextView confirmView = null;
    private ImageView showPasswordView = null;
    /**
     * Starts false, so the first toggle in initUI leaves the password hidden.
     */
    private boolean isPasswordVisible = false;
    /**
     * Set after the first permission result. From then on, a permission still missing on resume
     * shows a toast instead of asking again.
     */
    private boolean permissionRequest = false;
    private String ssid;
    /**
     * BSSID of the network from auto-fill or a scan result. It is copied into setupInfo on confirm
     * even if the user typed a different name.
     */
    private String bssid;
    /**
     * Name last written by auto-fill. A later auto-fill may replace it, but it leaves text the
     * user typed.
     */
    private String autoFilledSsid;
    private SetupInfo setupInfo;
    private CenterDialog gpsDialog;
    private CenterDialog frequencyDialog;
    /**
     * False unless setupInfo says otherwise, so a missing extra keeps the 5 GHz hint visible and
     * allows the 5 GHz warning.
     */
    private boolean isSupportWifi5G = false;
    private TextView hintview;

    public static void start(Context context, SetupInfo setupInfo) {
        Intent starter = new Intent(context, WifiInfoInputActivity.class);
        starter.putExtra("extra_setup_info", setupInfo);
        context.startActivity(starter);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        setupInfo = intent.getParcelableExtra("extra_setup_info");
        if (setupInfo != null) {
            isSupportWifi5G = this.setupInfo.isSupports5G();
        }

    }

    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        changeNetworkView = findViewById(R.id.view_change_network);
        changeNetworkView.setOnClickListener(this);
        wifiInput = findViewById(R.id.view_input_wifi);
        passwordInput = findViewById(R.id.view_input_password);
        confirmView = findViewById(R.id.view_confirm);
        confirmView.setOnClickListener(this);
        showPasswordView = findViewById(R.id.view_show_password);
        showPasswordView.setOnClickListener(this);
        hintview=findViewById(R.id.view_text1);
        // The frequency hint is hidden for cameras that support 5 GHz.
        if (isSupportWifi5G){
            hintview.setVisibility(View.GONE);
        }
        // Applies the hidden password input type before anything is typed.
        togglePasswordVisibility();

        // Both dialogs are built here with listeners, but showGpsDialog and
        // show5GNotSupportedDialog build new ones and replace these fields before showing them.
        gpsDialog = new CenterDialog()
                .setHintText(getString(R.string.get_wifi_info_need_turn_on_gps))
                .setGravity(Gravity.CENTER)
                .setLeftText(getString(R.string.ignore), false)
                .setRightText(getString(R.string.setting), true);
        gpsDialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opened with request code 1002, a code that onRequestPermissionsResult also
                // accepts.
                startActivityForResult(intent, 1002);
                dialog.dismiss();
            }
        });


        frequencyDialog = new CenterDialog()
                .setHintText(getString(R.string.hint_wifi_frequency))
                .setGravity(Gravity.START)
                .setLeftText(getString(R.string.change_network), true)
                .setRightText(getString(R.string.continues_config_network), false);
        frequencyDialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                openWifiSettings();
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
            }
        });


    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Any result carrying data is read as a chosen scan result. Its SSID and BSSID replace the
        // fields, and since autoFilledSsid is not updated, a later auto-fill leaves this name in
        // place.
        if (data != null) {
            ScanResult result = data.getParcelableExtra("scan_result");
            ssid = result.SSID;
            bssid = result.BSSID;
            wifiInput.setText(ssid);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_change_network:
                openWifiSettings();
                break;
            case R.id.view_show_password:
                // Flips the flag first, because togglePasswordVisibility reads it to pick the
                // input type.
                isPasswordVisible = !isPasswordVisible;
                togglePasswordVisibility();
                break;
            case R.id.view_confirm:
                goToConnectNetwork();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupInfo and the 5 GHz flag are read before the layout is inflated.
        getData();
        setContentView(R.layout.activity_select_camera_wifi_ssid);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "onRequestPermissionsResult: ");
        // Both request codes are handled the same way. An empty grantResults leaves all true, and
        // any entry other than 0 (PERMISSION_GRANTED) makes it false.
        if (requestCode == 1001 || requestCode == 1002) {
            boolean all = true;
            for (int result : grantResults) {
                all &= result == 0 ? true : false;
            }

            if (all) {
                checkLocationAndLoadWifi();
            }
            // Set whatever the outcome, so the next resume with permissions still missing shows a
            // toast rather than a second request.
            permissionRequest = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from location or Wi-Fi settings re-checks permissions
        // and refreshes the auto-filled name.
        requestLocationPermissions();
    }

    private void openWifiSettings() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }


    private void goToConnectNetwork() {
        // This local ssid shadows the field, so the text in the input, not the auto-filled value,
        // goes into setupInfo.
        String ssid = wifiInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Values are written into setupInfo before the empty check, so an empty name is stored
        // even though the flow stops with a toast.
        setupInfo.setSsid(ssid);
        setupInfo.setPassword(password);
        setupInfo.setBssid(bssid);

        SetupWay setupWay = this.setupInfo.getSetupWay();
        Logger.d(TAG, "goToConnectNetwork: " + setupWay.getLabel());
        if (TextUtils.isEmpty(ssid)) {
            ToastUtils.show(getString(R.string.please_input_correct_wifi_ssid));
        } else {
            // QR_CODE setups go to the QR screen and every other setup way goes to acoustic
            // sending; this screen finishes in either case.
            if (setupWay == SetupWay.QR_CODE) {
                WifiInfoQrCodeActivity.start(this, setupInfo);
            } else {
                AcousticSendActivity.start(this, setupInfo);
            }
            finish();
        }
    }


    /**
     * True for frequencies strictly between 4900 and 5900 MHz, or for a name containing 5g or 5G.
     * For example, 5180 MHz gives true, and 2437 MHz with the name Cafe_5G also gives true because
     * of the name.
     */
    public static boolean is5GHz(int frequency, String ssid) {
        return (frequency > 4900 && frequency < 5900) || ssid.contains("5g") || ssid.contains("5G");
    }


    /**
     * Strictly between 2400 and 2500 MHz, so 2437 counts and 2400 itself does not.
     */
    public static boolean is24GHz(int frequency) {
        return frequency > 2400 && frequency < 2500;
    }


    private void requestLocationPermissions() {
        Logger.d(TAG, "registerPermission: ");
        // Below Android M, permissions are granted at install time, so the method goes straight to
        // the Wi-Fi lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N on, fine and coarse location are both requested if either is
                // missing; earlier versions ask only for coarse.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }

            // Returns here while any permission is missing, so the lookup then runs only from the
            // permission result callback.
            if (!permissions.isEmpty()) {
                if (!permissionRequest) {
                    requestPermissions(permissions.toArray(new String[]{}), 1001);
                } else {
                    ToastUtils.show(getString(R.string.turn_on_gps_hint));
                }
                return;
            }
        }
        checkLocationAndLoadWifi();
    }

    private void checkLocationAndLoadWifi() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The GPS dialog is shown when both the network and GPS providers are off, but the method
        // carries on and still reads the connection.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDialog();
        }


        Intent intent = getIntent();
        // Reassigns the field from the launching intent's extra.
        setupInfo = intent.getParcelableExtra("extra_setup_info");
        Logger.d(TAG, "setupInfo = " + setupInfo);
        // A name already carried by the setup wins and is shown with its password; the current
        // connection is read only when the setup has no name.
        if (setupInfo != null && !TextUtils.isEmpty(setupInfo.getSsid())) {
            wifiInput.setText(setupInfo.getSsid());
            passwordInput.setText(setupInfo.getPassword());

        } else {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String currentInput = wifiInput.getText().toString();
            // Non-empty text that differs from the last auto-filled name is treated as the user's
            // and kept, and the 5 GHz check below is skipped too.
            if (!TextUtils.isEmpty(currentInput) && !currentInput.equals(autoFilledSsid)) {
                return;
            }
            ssid = wifiInfo.getSSID();
            bssid = wifiInfo.getBSSID();
            // WifiManager reports <unknown ssid> when the name is not available, so the name is
            // cleared to empty and the BSSID dropped.
            if ("<unknown ssid>".equals(ssid)) {
                ssid = "";
                bssid = null;
            }
            Logger.d(TAG, "gainCurrentWifi: " + Build.VERSION.SDK_INT);
            if (ssid != null && !TextUtils.isEmpty(ssid)) {
                // getSSID can wrap names in double quotes, so "HomeNet" becomes HomeNet before it
                // is filled in and remembered as auto-filled.
                ssid = ssid.replace("\"", "");
                wifiInput.setText(ssid);
                autoFilledSsid = ssid;
                passwordInput.requestFocus();
            }
                Logger.w(TAG, "isSupportWifi5G:" + isSupportWifi5G);
                // Runs even when the name came back empty, in which case only the frequency
                // decides.
                if (!isSupportWifi5G && is5GHz(wifiInfo.getFrequency(), ssid)) {
                    show5GNotSupportedDialog();
                }

        }

    }

    public void togglePasswordVisibility() {
        if (isPasswordVisible) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | InputType.TYPE_TEXT_VARIATION_NORMAL);
            showPasswordView.setImageResource(R.drawable.add_equipment_icon_eyes);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_TEXT_VARIATION_NORMAL);
            showPasswordView.setImageResource(R.drawable.add_equipment_icon_eyesclose);
        }
        // Puts the cursor back at the end of the text after the input type change.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    public void showGpsDialog() {
        // Each call builds a new dialog and replaces the field, so the dialog built in initUI is
        // not the one shown.
        gpsDialog = new CenterDialog()
                .setHintText(getString(R.string.get_wifi_info_need_turn_on_gps))
                .setGravity(Gravity.CENTER)
                .setLeftText(getString(R.string.ignore), false)
                .setRightText(getString(R.string.setting), true);
        gpsDialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1002);
                dialog.dismiss();
            }
        });
        FragmentUtils.showFragment2(getSupportFragmentManager(), gpsDialog,"gps_fragment");
    }

    public void show5GNotSupportedDialog() {
        frequencyDialog = new CenterDialog()
                .setHintText(getString(R.string.hint_wifi_frequency))
                .setGravity(Gravity.START)
                .setLeftText(getString(R.string.change_network), true)
                .setRightText(getString(R.string.continues_config_network), false);
        frequencyDialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                // Opens Wi-Fi settings; on return, onResume runs the permission and auto-fill
                // check again.
                openWifiSettings();
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
            }
        });

        FragmentUtils.showFragment2(getSupportFragmentManager(), frequencyDialog, "not_support_5g_fragment");
    }

}
