/*
 * Connects the phone to a named Wi-Fi network and reports the outcome through a
 * WifiConnectListener. connect first saves a WifiConfiguration and enables it, then watches
 * network and supplicant broadcasts for the target SSID or an authentication error; if saving
 * fails on API 29 or later, it instead issues a ConnectivityManager network request whose
 * WifiRequestCallback posts its result back to handler. Both paths share connectingSsid, listener
 * and a MSG_CONNECT_TIMEOUT message on handler that reports a timeout after 10 seconds. disconnect
 * tears down the receiver, timeout and network request, and the remaining methods wrap scanning
 * and Wi-Fi state queries.
 */
package com.zennetra.picamera.onvif.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PatternMatcher;
import android.text.TextUtils;
import android.util.Log;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

import java.util.ArrayList;
import java.util.List;

public class SkyWifiManager {
    private static final String TAG = "SkyWifiManager";
    /**
     * The value WifiInfo.getSSID gives when the SSID isn't known; the receiver ignores it instead
     * of comparing it.
     */
    public static final String UNKNOWN_SSID = "<unknown ssid>";
    /**
     * Used both as the message code and, in connect, as the delay in milliseconds, so an attempt
     * times out after 10000 ms (10 s).
     */
    static final int MSG_CONNECT_TIMEOUT = 10000;


    private WifiManager wifiManager;
    /**
     * The receiver is registered on this activity, so it must be unregistered through the same
     * instance.
     */
    private Activity activity;

    public SkyWifiManager(Activity activity) {
        this.activity = activity;
        Context appContext = activity.getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // The handler runs on the activity's main looper, so the timeout and the runnables posted
        // by WifiRequestCallback all run on the main thread.
        handler = new Handler(activity.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only fires if no success or password error has removed the message first.
                if (msg.what == MSG_CONNECT_TIMEOUT) {
                    unregisterReceiver();
                    if (listener != null) {
                        listener.onConnectTimeout(connectingSsid);
                    }

                }
                return false;
            }
        });
    }

    /**
     * Builds a new configuration with the SSID wrapped in double quotes, as WifiConfiguration
     * expects for plain SSIDs: ssid cam becomes "cam" with the quotes included. As a side effect,
     * any saved network with the same quoted SSID is removed before the new one is added.
     */
    private WifiConfiguration buildConfiguration(String ssid, String password) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // Clearing every bitset starts from no allowed algorithms, ciphers or protocols before the
        // branch below sets them.
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        wifiConfiguration.SSID = "\"" + ssid + "\"";

        WifiConfiguration existConfiguration = getConfiguredNetwork(ssid);
        if (existConfiguration != null) {
            wifiManager.removeNetwork(existConfiguration.networkId);
        }

        // An empty or null password gives an open network; otherwise WPA-PSK is allowed with both
        // TKIP and CCMP for group and pairwise ciphers, and the passphrase is quoted too.
        if (TextUtils.isEmpty(password)) {
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            wifiConfiguration.preSharedKey = "\"" + password + "\"";
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        }
        return wifiConfiguration;
    }

    /**
     * Matches substrings of the capabilities string: "[WPA2-PSK-CCMP][ESS]" contains PSK and
     * returns true, while "[ESS]" contains none of WEP, PSK or EAP and returns false.
     */
    public static boolean isEncrypted(ScanResult result) {
        String encryptionType = result.capabilities;
        if (encryptionType.contains("WEP")) {
            return true;
        }

        if (encryptionType.contains("PSK")) {
            return true;
        }

        if (encryptionType.contains("EAP")) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first saved configuration whose SSID equals the quoted form of ssid, or null
     * when none matches or the system returns no list.
     */
    private WifiConfiguration getConfiguredNetwork(String ssid) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return null;
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + ssid + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }


    /**
     * Removes one surrounding pair of double quotes, so a quoted cam becomes cam; a lone quote
     * character, text quoted on one side only, null and empty input come back unchanged.
     */
    public static String stripQuotes(String quoted) {
        if (TextUtils.isEmpty(quoted)) {
            return quoted;
        }

        int length = quoted.length();
        if ((length > 1) && (quoted.charAt(0) == '"') && (quoted.charAt(length - 1) == '"')) {
            return quoted.substring(1, length - 1);
        }
        return quoted;
    }

    /**
     * Non-null exactly while registered; registerReceiver and unregisterReceiver use it as the
     * flag.
     */
    private BroadcastReceiver wifiStateReceiver;

    /**
     * Registers at most once; calls while already registered do nothing.
     */
    private void registerReceiver() {
        if (wifiStateReceiver == null) {
            wifiStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (TextUtils.equals(intent.getAction(), WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        Logger.debug(TAG, "onReceive NetworkInfo:" + info);
                        // The SSID is read from the current connection info, not from the
                        // broadcast.
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (info == null || wifiInfo == null) {
                            Logger.debug(TAG, "info is null, ignore.");
                        } else {
                            NetworkInfo.DetailedState state = info.getDetailedState();
                            String connectSSID = wifiInfo.getSSID();
                            // Only a fully connected Wi-Fi network whose SSID matches counts as
                            // success; connections to other access points are logged and the wait
                            // continues.
                            if (info.isConnected() && state == NetworkInfo.DetailedState.CONNECTED) {
                                Logger.info(TAG, "has net connected");
                                boolean isWifi = info.getType() == ConnectivityManager.TYPE_WIFI;
                                if (isWifi) {
                                    Logger.info(TAG, "connectingSSID:" + connectingSsid + " ,wifiInfo.getSSID():" + connectSSID);
                                    if (TextUtils.equals(connectSSID, UNKNOWN_SSID)) {
                                        Logger.info(TAG, "ssid is none, ignore");
                                    } else {
                                        // WifiInfo reports the SSID in quotes, so connectingSsid
                                        // cam must appear as "cam" with quotes to match.
                                        if (TextUtils.equals("\"" + connectingSsid + "\"", connectSSID)) {
                                            Logger.info(TAG, String.format("connect %s success", connectingSsid));
                                            // Unregistering and removing the timeout before
                                            // notifying stops later broadcasts or the timeout from
                                            // reporting again for this attempt.
                                            unregisterReceiver();
                                            handler.removeMessages(MSG_CONNECT_TIMEOUT);
                                            if (listener != null) {
                                                listener.onConnectSuccess(connectingSsid);
                                            }

                                        } else {
                                            Logger.debug(TAG, "connect access point:" + connectSSID);
                                        }
                                    }
                                } else {
                                    Logger.warn(TAG, "but not wifi, ignore.");
                                }
                            }

                        }
                    } else if (TextUtils.equals(intent.getAction(), WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                        // -1 is the fallback when the broadcast carries no error extra, so
                        // ordinary state changes never match ERROR_AUTHENTICATING.
                        int linkWifiResult = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                        Logger.info(TAG, "linkWifiResult:" + linkWifiResult);
                        // An authentication failure is reported as a wrong-password error; with no
                        // listener it is ignored and the wait goes on until the timeout.
                        if (linkWifiResult == WifiManager.ERROR_AUTHENTICATING && listener != null) {
                            OnvifError error = new OnvifError(OnvifError.CODE_WIFI_PASSWORD_ERROR,
                                    App.getInstance().getString(R.string.wifi_pwd_error));
                            unregisterReceiver();
                            listener.onConnectFailed(connectingSsid, error);
                            handler.removeMessages(MSG_CONNECT_TIMEOUT);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            activity.registerReceiver(wifiStateReceiver, filter);
        }
    }


    /**
     * Package-private so the request runnables can stop the receiver; nulling the field lets a
     * later registerReceiver create a new one, and a second call does nothing.
     */
    final void unregisterReceiver() {
        if (wifiStateReceiver != null) {
            activity.unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    /**
     * Case-sensitive substring match on each SSID; an empty list, not null, is returned when there
     * are no scan results.
     */
    public List<ScanResult> searchScanResults(String ssidPart) {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        List<ScanResult> resultList = new ArrayList<>();
        if (scanResults != null && !scanResults.isEmpty()) {
            Log.d(TAG, "==============>SCAN RESULT<==============" + scanResults.size());
            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID.contains(ssidPart)) {
                    resultList.add(scanResult);
                }
            }
        } else {
            Log.d(TAG, "scan result is null");
        }

        return resultList;
    }


    /**
     * Unquoted target SSID of the current attempt, read by the receiver, the timeout handler and
     * OnAvailableRunnable.
     */
    String connectingSsid = null;

    /**
     * Connects to an open network by passing a null password.
     */
    public boolean connect(String ssid, WifiConnectListener listener) {
        return connect(ssid, null, listener);
    }



    /**
     * A true return means an attempt is under way, not that it has succeeded; the outcome arrives
     * later through listener. False is returned only when the configuration cannot be added below
     * API 29 and a listener was given.
     */
    public boolean connect(String ssid, String password, WifiConnectListener listener) {

        Logger.debug(TAG, "connect:" + ssid);
        connectingSsid = ssid;
        // connectingSsid is set before the configuration is built, so every later callback of this
        // attempt reports this ssid.
        WifiConfiguration localWifiConfiguration = buildConfiguration(ssid, password);
        int index = wifiManager.addNetwork(localWifiConfiguration);
        // addNetwork returns -1 when the system refuses the configuration; from API 29 the
        // request-based path below takes over.
        if (index == -1) {
            if (Build.VERSION.SDK_INT >= 29) {
                this.listener = listener;
                // The second argument is the delay in milliseconds, reusing the constant's value
                // of 10000.
                handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, MSG_CONNECT_TIMEOUT);
                connectWithAndroid29(ssid, password, listener);
                return true;
            } else if (listener != null) {
                OnvifError error = new OnvifError(OnvifError.CODE_ADD_CONFIG_ERROR,
                                App.getInstance().getString(R.string.add_wifi_config_error));
                listener.onConnectFailed(ssid, error);
                return false;
            }
        }


        // listener is stored before the receiver is registered, so broadcasts that arrive at once
        // can already report.
        this.listener = listener;
        registerReceiver();
        handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, MSG_CONNECT_TIMEOUT);
        // Disabling the current network and then enabling the new one with the second argument
        // true moves the phone onto the target; the receiver and the timeout then decide the
        // outcome.
        boolean bool1 = wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
        Logger.debug(TAG, "call disableNetwork:" + bool1);
        boolean bool2 = wifiManager.enableNetwork(index, true);
        Logger.debug(TAG, "call enableNetwork:" + bool2);
        return true;
    }

    public boolean setWifiEnabled(boolean enabled) {
        return wifiManager.setWifiEnabled(enabled);
    }

    /**
     * Asks ConnectivityManager for a network matching the exact SSID and, when a password is
     * given, the WPA2 passphrase; below API 29 it only logs. Outcomes come back through
     * WifiRequestCallback on handler, and the timeout is scheduled by connect, not here.
     */
    public void connectWithAndroid29(String ssid, String password, WifiConnectListener listener) {
        Logger.info(TAG, "connectWithAndroid29, SDK_INT:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= 29) {
            WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
            // PATTERN_LITERAL matches the whole SSID exactly, not as a prefix or glob.
            builder.setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_LITERAL));
            if (!TextUtils.isEmpty(password)) {
                builder.setWpa2Passphrase(password);
            }
            WifiNetworkSpecifier wifiNetworkSpecifier = builder.build();

            // A NetworkRequest asks for internet capability by default; removing it lets an access
            // point without internet access satisfy the request.
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) // 移除 INTERNET 标记
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();

            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // An existing callback is released first, so each request carries its own listener
            // and ssid.
            if (networkCallback != null) {
                cm.unregisterNetworkCallback(networkCallback);
            }
            networkCallback = new WifiRequestCallback(this, listener, ssid);
            // The system keeps this request active until its callback is unregistered, either in
            // disconnect or by the next request here.
            cm.requestNetwork(networkRequest, networkCallback);
        }
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Compares with the quoted form that WifiInfo reports; false when no connection info is
     * available.
     */
    public boolean isCurrentConnectWifi(String ssid) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Logger.debug(TAG, "isCurrentConnectWifi, wifiInfo:" + wifiInfo);
        if (wifiInfo != null) {
            return TextUtils.equals("\"" + ssid + "\"", wifiInfo.getSSID());
        } else {
            return false;
        }
    }


    /**
     * Callback of the outstanding network request, at most one at a time; cleared in disconnect.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;

    public interface WifiConnectListener {
        void onConnectSuccess(String ssid);

        void onConnectFailed(String ssid, OnvifError error);

        void onConnectTimeout(String ssid);
    }

    /**
     * Set by connect and read by the receiver and the timeout handler; the request path also keeps
     * its own copy inside WifiRequestCallback.
     */
    private WifiConnectListener listener;
    /**
     * Package-private so WifiRequestCallback and its runnables can post to it and cancel the
     * timeout.
     */
    Handler handler;

    /**
     * Stops both connection paths: the broadcast receiver, the pending timeout and any network
     * request, whose unregistering also releases the network it brought up.
     */
    public void disconnect() {
        unregisterReceiver();
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkCallback != null) {
            cm.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    public boolean startScan() {
        // True only means the system accepted the scan request; results are read later with
        // getScanResults.
        boolean result =  wifiManager.startScan();
        Logger.info(TAG, "startScan，" + " result:" + result);
        return result;
    }
}
