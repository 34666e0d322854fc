/*
 * Guides the phone onto a camera's soft-AP Wi-Fi network and then opens the camera found on it.
 * Once Wi-Fi is on and location permission is granted, a self-rescheduling handler message rescans
 * every scanIntervalMs and lists access points matched against "SKY-IPC". Tapping one connects,
 * asking for a password when the network is encrypted. A successful or already-present connection
 * starts timed ONVIF discovery rounds under a multicast lock, retried while no device appears.
 * Each found OnvifDevice gets a DeviceInfoTask on its own thread, whose result launches
 * CameraOnvifActivity with the device as JSON, retries, or asks for account credentials.
 */
package com.zennetra.picamera.onvif;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.ErrorDialogFragment;
import com.zennetra.picamera.onvif.adapter.ApAdapter;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.discovery.DiscoveryListener;
import com.zennetra.picamera.onvif.discovery.DiscoveryManager;
import com.zennetra.picamera.onvif.fragment.AccountFragment;
import com.zennetra.picamera.onvif.fragment.WifiPasswordFragment;
import com.zennetra.picamera.onvif.info.DeviceInfoTask;
import com.zennetra.picamera.onvif.utils.OnvifError;
import com.zennetra.picamera.onvif.utils.SkyWifiManager;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * AP设备列表
 */
public class ApDeviceActivity extends BaseActivity implements MessageHandler.HandlerCallback,
        ApAdapter.OnApClickListener, SkyWifiManager.WifiConnectListener, View.OnClickListener,
        DiscoveryListener, DeviceInfoTask.DeviceInfoListener {
    interface ReadyCallback {
        void isReady();
    }

    private static final String TAG = ApDeviceActivity.class.getSimpleName();
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult through
     * permissionRequestCode.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1001;
    private static final int REQUEST_LOCATION_SETTINGS = 1002;
    /**
     * Sets both retry budgets: scanRetryCount starts at this value, and infoRetryCount starts at
     * half of it (integer division, so 2).
     */
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * What value of the handler message that drives the periodic Wi-Fi scan loop in handleMessage.
     */
    private static final int SCAN_MESSAGE = 10000;
    /**
     * Length in milliseconds of each discovery round handed to DiscoveryManager.startSearch.
     */
    private static final int DISCOVERY_TIMEOUT_MS = 5000;

    /**
     * Built with this activity as its HandlerCallback, so SCAN_MESSAGE ends up in handleMessage.
     */
    private MessageHandler handler = new MessageHandler(this);

    private LoadingView loadingView;
    private RecyclerView apList;
    private SkyWifiManager wifiHelper;
    private BroadcastReceiver wifiStateReceiver;
    private ErrorDialogFragment errorDialog;
    private CenterDialog gpsDialog;
    /**
     * Replaced on every startDiscovery; the previous instance is stopped first so that only the
     * newest one is searching.
     */
    private DiscoveryManager deviceDiscovery;
    // Bumped by each startDiscovery; callbacks of an earlier, stopped round are ignored.
    private int discoveryRound = 0;
    /**
     * Non-null only while a discovery round is running; released on finish, on error and in
     * onDestroy.
     */
    private WifiManager.MulticastLock multicastLock = null;

    /**
     * Never reassigned, so it always equals REQUEST_LOCATION_PERMISSION.
     */
    private int permissionRequestCode = REQUEST_LOCATION_PERMISSION;
    /**
     * Delay in milliseconds between Wi-Fi scans; handleMessage reschedules SCAN_MESSAGE with it.
     */
    private long scanIntervalMs = 3000;
    /**
     * Set when any OnvifDevice is reported and reset by startScanning and onApClick;
     * onDiscoveryFinished retries only while it is false.
     */
    private boolean deviceFound = false;
    /**
     * Set after the first permission result for this request; from then on checkPermissions shows
     * a GPS hint instead of asking again.
     */
    private boolean permissionGranted = false;
    /**
     * Once the user picks "ignore" in the GPS dialog, startScanning stops checking location
     * providers for the rest of this activity's life.
     */
    private boolean gpsPromptIgnored = false;
    /**
     * Remaining device-info attempts for the device being queried, counted down in onInfoResult.
     */
    private int infoRetryCount = 0;
    /**
     * Remaining extra discovery rounds when a round ends with no device; onApClick,
     * onConnectSuccess and onConnectTimeout reset it to MAX_RETRY_COUNT.
     */
    private int scanRetryCount = 0;
    /**
     * Lets a device reported twice within one discovery round start only one info request; it is
     * cleared at the start of each round.
     */
    private Set<BaseDevice> foundDevices = new CopyOnWriteArraySet<>();

    /* entry function */
    public static void start(Context context) {
        // NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP reuses an existing
        // instance by removing activities above it.
        Intent intent = new Intent(context, ApDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Second info request made after the user has entered credentials; unlike the main listener it
     * neither retries nor prompts again, and any failure, auth or not, only shows a toast.
     */
    private void fetchDeviceInfo(OnvifDevice device) {
        loadingView.setVisibility(View.VISIBLE);
        DeviceInfoTask task = new DeviceInfoTask(device, new DeviceInfoTask.DeviceInfoListener() {
            @Override
            public void onInfoResult(OnvifDevice device, boolean authFailed) {
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.error_request_device_info));
            }

            @Override
            public void onInfoReady(OnvifDevice device) {
                loadingView.setVisibility(View.GONE);
                // A successful callback can still carry incomplete info, in which case nothing is
                // launched and the loading view simply disappears.
                if (device.isInfoReady()) {
                    String deviceKey = JsonUtils.getInstance().toJson(device);
                    CameraOnvifActivity.launch(ApDeviceActivity.this, deviceKey, OnvifActivity.TYPE_SOFT_AP);
                } else {
                    Logger.info(TAG, "device info is not ready:" + device);
                }
            }
        });
        new Thread(task).start();
    }

    /**
     * On confirm, the credentials are stored on the device and needAuth is forced true before the
     * info is fetched again through fetchDeviceInfo. Cancel leaves the screen as it is.
     */
    private void promptAccount(OnvifDevice device) {
        AccountFragment accountFragment = new AccountFragment();
        accountFragment.setListener(new AccountFragment.AccountListener() {
            @Override
            public void onConfirm(AccountFragment fragment, String account, String password) {
                device.setAccount(account);
                device.setPassword(password);
                device.setNeedAuth(true);
                fetchDeviceInfo(device);
            }

            @Override
            public void onCancel(AccountFragment fragment) {

            }
        });
        FragmentUtils.showFragment2(getSupportFragmentManager(), accountFragment, "AccountFragment");
    }

    /**
     * A new adapter is built on every scan tick, so the list always shows the latest scan results
     * rather than merging them with earlier ones.
     */
    private void showApList(List<ScanResult> list) {
        ApAdapter adapter = new ApAdapter(this, list);
        adapter.setOnApClickListener(this);
        apList.setAdapter(adapter);
    }

    private void showError(String message) {
        // Skips showing the dialog when the activity is not started or is already destroyed, so no
        // dialog fragment is added while the screen can't host it.
        if (isStartedState() == false || isDestroyed()) {
            return;
        }
        // One ErrorDialogFragment is reused; each call only swaps its message before showing it
        // again.
        if (errorDialog == null) {
            errorDialog = new ErrorDialogFragment();
        }
        errorDialog.setMessage(message);
        FragmentUtils.showFragment2(getSupportFragmentManager(), errorDialog, "error_dialog");
    }

    /**
     * An Android multicast lock makes the Wi-Fi stack deliver multicast packets to the app, which
     * discovery needs. Any earlier lock is released first, so at most one is held.
     */
    private void acquireMulticastLock() {
        Context context = getApplicationContext();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            Logger.info(TAG, "wifi is null");
            return;
        }
        Logger.info(TAG, "acquire lock");
        releaseMulticastLock();
        multicastLock = wifi.createMulticastLock("onvif");
        multicastLock.acquire();
    }

    /**
     * Decides whether location permission must be requested before scanning. From Android N both
     * fine and coarse location are required; on M up to N only coarse is needed. Below M it scans
     * straight away.
     */
    private void checkPermissions() {
        Logger.info(TAG, "registerPermission: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /* 6.0开始需要动态申请 */
            List<String> permissionList = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }

            if (!permissionList.isEmpty()) {
                // Before any permission result has arrived it asks the system; after one has
                // arrived a still-missing permission only produces a hint toast, so the user is
                // not asked repeatedly.
                if (!permissionGranted) {
                    requestPermissions(permissionList.toArray(new String[0]), REQUEST_LOCATION_PERMISSION);
                } else {
                    ToastUtils.show(getString(R.string.turn_on_gps_hint));
                }
                return;
            }
        }

        startScanning();
    }

    /**
     * Builds the GPS dialog only once; gpsDialog is never cleared, so later calls reuse the same
     * instance.
     */
    private void showGpsDialog() {
        if (gpsDialog != null) {
            return;
        }
        gpsDialog = new CenterDialog().setHintText(getString(R.string.get_wifi_info_need_turn_on_gps))
                .setGravity(Gravity.CENTER)
                .setLeftText(getString(R.string.ignore), false)
                .setRightText(getString(R.string.setting), true);
        gpsDialog.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                gpsPromptIgnored = true;
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings; onResume calls checkPermissions again if no
                // matching access point is listed when the user returns.
                startActivityForResult(i, REQUEST_LOCATION_SETTINGS);
                dialog.dismiss();
            }
        });
    }

    public void showGpsCheck() {
        showGpsDialog();
        FragmentUtils.showFragment2(getSupportFragmentManager(), gpsDialog, "gps_check_dialog");
    }

    /**
     * If Wi-Fi is off it only requests enabling; scanning then starts from the WIFI_STATE_CHANGED
     * receiver once the state reaches ENABLED. If Wi-Fi is already on it goes straight to the
     * permission check.
     */
    private void ensureWifiEnabled() {
        if (!wifiHelper.isWifiEnabled()) {
            boolean ret = wifiHelper.setWifiEnabled(true);
            Logger.info(TAG, "enable wifi return:" + ret);
            if (!ret) {
                ToastUtils.show(getString(R.string.open_wifi_failed));
            }
        } else {
            checkPermissions();
        }
    }

    private void registerWifiReceiver() {
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.info(TAG, "action:" + intent.getAction());
                // Only the ENABLED state triggers a new permission check; disabling or
                // intermediate states are logged and ignored.
                if (TextUtils.equals(intent.getAction(), WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    Logger.info(TAG, "state:" + state);
                    if (state == WifiManager.WIFI_STATE_ENABLED) {
                        checkPermissions();
                    }
                }
            }
        };
        registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    private void releaseMulticastLock() {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    /**
     * Order matters here. The found set is cleared, the multicast lock is renewed and the old
     * manager is stopped before the round counter is bumped. The new listener captures the bumped
     * value, so late callbacks from a stopped manager no longer match discoveryRound and are
     * dropped.
     */
    private void startDiscovery() {
        loadingView.setHint(getString(R.string.searching_device));
        loadingView.setVisibility(View.VISIBLE);
        foundDevices.clear();
        acquireMulticastLock();
        stopDiscovery();
        final int round = ++discoveryRound;
        deviceDiscovery = new DiscoveryManager(new DiscoveryListener() {
            @Override
            public void onDeviceFound(BaseDevice device) {
                if (round == discoveryRound) {
                    ApDeviceActivity.this.onDeviceFound(device);
                }
            }

            @Override
            public void onDiscoveryFinished() {
                if (round == discoveryRound) {
                    ApDeviceActivity.this.onDiscoveryFinished();
                }
            }

            @Override
            public void onDiscoveryError(String error) {
                if (round == discoveryRound) {
                    ApDeviceActivity.this.onDiscoveryError(error);
                }
            }
        });
        deviceDiscovery.startSearch(DISCOVERY_TIMEOUT_MS, false);
    }

    /**
     * The GPS prompt appears only when both the network and GPS providers are off, and scanning
     * starts anyway. Removing pending SCAN_MESSAGE before sending one keeps a single scan loop
     * running even if this method is called several times, for example from onCreate and then
     * onResume.
     */
    private void startScanning() {
        if (!gpsPromptIgnored) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsCheck();
            }
        }
        loadingView.setVisibility(View.VISIBLE);
        handler.removeMessages(SCAN_MESSAGE);
        deviceFound = false;
        handler.sendEmptyMessage(SCAN_MESSAGE);
    }

    private void stopDiscovery() {
        if (deviceDiscovery != null) {
            deviceDiscovery.stopAll();
        }
    }

    private void unregisterWifiReceiver() {
        unregisterReceiver(wifiStateReceiver);
    }

    @Override
    public void onApClick(View view, ScanResult scanResult) {
        deviceFound = false;
        handler.removeMessages(SCAN_MESSAGE);
        if (SkyWifiManager.isEncrypted(scanResult)) {
            // When the phone is already on this SSID, no password is asked and control falls
            // through to the discovery start below.
            if (!wifiHelper.isCurrentConnectWifi(scanResult.SSID)) {
                WifiPasswordFragment fragment = new WifiPasswordFragment();
                fragment.setSsid(scanResult.SSID);
                fragment.setListener(new WifiPasswordFragment.PasswordListener() {
                    @Override
                    public void onCancel(WifiPasswordFragment fragment) {
                    }

                    @Override
                    public void onConfirm(WifiPasswordFragment fragment, String pwd) {
                        wifiHelper.connect(scanResult.SSID, pwd, ApDeviceActivity.this);
                        loadingView.setHint(getString(R.string.connect_ap));
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
                FragmentUtils.showFragment2(getSupportFragmentManager(), fragment, "input_pwd");
                return;
            }
        } else {
            if (!wifiHelper.isCurrentConnectWifi(scanResult.SSID)) {
                loadingView.setHint(getString(R.string.connect_ap));
                loadingView.setVisibility(View.VISIBLE);
                wifiHelper.connect(scanResult.SSID, this);
                return;
            }
        }

        // start discovering
        scanRetryCount = MAX_RETRY_COUNT;
        startDiscovery();
    }

    @Override
    public void onDeviceFound(BaseDevice device) {
        Logger.info(TAG, "onDevicesFound:" + device);
        if (isDestroyed()) {
            return;
        }
        if (device instanceof OnvifDevice) {
            deviceFound = true;
            if (!foundDevices.add(device)) {
                Logger.warn(TAG, "device is added:" + device);
                return;
            }
            // The info request is started 2000 ms after the device is reported rather than
            // immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setHint(getString(R.string.connecting));
                    loadingView.setVisibility(View.VISIBLE);
                    // MAX_RETRY_COUNT / 2 gives 2, so onInfoResult allows one retry: the count
                    // goes 2 → 1 and a retry starts, then 1 → 0 and the error is shown.
                    infoRetryCount = MAX_RETRY_COUNT / 2;
                    DeviceInfoTask task = new DeviceInfoTask((OnvifDevice) device, ApDeviceActivity.this);
                    new Thread(task).start();
                }
            }, 2000);
        }
    }

    @Override
    public void onInfoResult(OnvifDevice device, boolean authFailed) {
        Logger.info(TAG, "onFailed:" + device.getAddress() + ", " + (device.getInformation() != null
                ? device.getInformation().getSerialNumber() : ""));

        if (isDestroyed()) {
            return;
        }

        if (authFailed) {
            Logger.info(TAG, "onAuthFailed:" + device.getAddress() + ", " + (device.getInformation() != null
                    ? device.getInformation().getSerialNumber() : ""));
            promptAccount(device);
        } else {
            Logger.info(TAG, "onFailed, retryGetDeviceInfoCount:" + infoRetryCount);
            --infoRetryCount;
            if (0 < infoRetryCount) {
                DeviceInfoTask task = new DeviceInfoTask(device, this);
                new Thread(task).start();
            } else {
                loadingView.setVisibility(View.GONE);
                showError(getString(R.string.error_request_device_info));
            }
        }
    }

    @Override
    public void onConnectFailed(String ssid, OnvifError error) {
        Logger.error(TAG, "connectFailed " + ssid + " info:" + error);
        if (isDestroyed()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        showError(error.getMessage());
    }

    @Override
    public void onInfoReady(OnvifDevice device) {
        Logger.info(TAG, "getInformationComplete:" + device.getAddress() + ", "
                + device.getInformation().getSerialNumber());
        if (isDestroyed()) {
            return;
        }

        loadingView.setVisibility(View.GONE);
        if (!device.isNeedAuth()) {
            CameraOnvifActivity.launch(this, JsonUtils.getInstance().toJson(device), OnvifActivity.TYPE_SOFT_AP);
        } else {
            final String devicePwd = device.getDevicePassword();
            final String account = device.getAccount();
            final String password = device.getPassword();
            boolean isEnvalid = TextUtils.isEmpty(account) || TextUtils.isEmpty(password);
            isEnvalid |= (!TextUtils.isEmpty(devicePwd) && !TextUtils.equals(devicePwd, password));

            if (isEnvalid) {
                promptAccount(device);
            } else {
                CameraOnvifActivity.launch(this, JsonUtils.getInstance().toJson(device), OnvifActivity.TYPE_SOFT_AP);
            }
        }
    }

    @Override
    public void onConnectTimeout(String ssid) {
        Logger.info(TAG, "connect " + ssid + " timeout");
        if (isDestroyed()) {
            return;
        }

        if (wifiHelper.isCurrentConnectWifi(ssid)) {
            handler.removeMessages(SCAN_MESSAGE);
            loadingView.setVisibility(View.GONE);
            scanRetryCount = MAX_RETRY_COUNT;
            startDiscovery();
        } else {
            loadingView.setVisibility(View.GONE);
            showError(getString(R.string.connect_device_timeout));
        }
    }

    @Override
    public void onDiscoveryError(String reason) {
        Logger.info(TAG, "onDiscoveryError:" + reason);
        if (isDestroyed()) {
            return;
        }
        releaseMulticastLock();
        loadingView.setVisibility(View.GONE);
        showError(reason);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == SCAN_MESSAGE) {
            handler.sendEmptyMessageDelayed(SCAN_MESSAGE, scanIntervalMs);
            boolean ret = wifiHelper.startScan();
            Logger.info(TAG, "startScan result:" + ret);
            List<ScanResult> resultList = wifiHelper.searchScanResults("SKY-IPC");
            Logger.info(TAG, "resultList size:" + resultList.size());
            showApList(resultList);
            loadingView.setHint(getString(R.string.searching_ap));
            if (resultList != null && !resultList.isEmpty()) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onConnectSuccess(String ssid) {
        Logger.warn(TAG, "connectSuccess ssid:" + ssid);
        if (isDestroyed()) {
            return;
        }
        handler.removeMessages(SCAN_MESSAGE);
        loadingView.setVisibility(View.GONE);
        scanRetryCount = MAX_RETRY_COUNT;
        startDiscovery();
    }

    @Override
    protected void initUI() {
        findViewById(R.id.view_confirm).setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        apList = (RecyclerView) findViewById(R.id.view_soft_ap_list);
        apList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onDiscoveryFinished() {
        Logger.info(TAG, "onDiscoveryFinished");
        if (isDestroyed()) {
            return;
        }

        releaseMulticastLock();
        if (!deviceFound) {
            Logger.info(TAG, "onDiscoveryFinished, retryCount:" + scanRetryCount);
            if (0 < scanRetryCount) {
                --scanRetryCount;
                startDiscovery();
            } else {
                loadingView.setVisibility(View.GONE);
                showError(getString(R.string.device_not_found));
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_confirm) {
            checkPermissions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_ap_list);
        wifiHelper = new SkyWifiManager(this);
        ensureWifiEnabled();
        registerWifiReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(SCAN_MESSAGE);
        releaseMulticastLock();
        wifiHelper.disconnect();
        unregisterWifiReceiver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequestCode == requestCode) {
            permissionGranted = true;
            checkPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (wifiHelper.searchScanResults("SKY-IPC").isEmpty()) {
            checkPermissions();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopDiscovery();
    }
}
