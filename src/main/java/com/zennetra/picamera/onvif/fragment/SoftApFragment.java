/*
 * Lists nearby Wi-Fi networks that the helper returns for a fixed name string and connects the
 * phone to the one the user picks. Tapping the confirm view, or Wi-Fi becoming enabled, starts a
 * handler loop that rescans every 3 seconds and rebuilds the list. Picking a secured network opens
 * WifiPasswordFragment, while an open one is joined directly, or skipped to the next page if it is
 * already connected. SkyWifiManager reports the outcome through the connect callbacks; success
 * stops the loop and asks OnvifActivity to show its ONVIF screen.
 */
package com.zennetra.picamera.onvif.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.OnvifActivity;
import com.zennetra.picamera.onvif.adapter.WifiAdapter;
import com.zennetra.picamera.onvif.utils.OnvifError;
import com.zennetra.picamera.onvif.utils.SkyWifiManager;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.List;

public class SoftApFragment extends Fragment implements View.OnClickListener, MessageHandler.HandlerCallback, WifiAdapter.ItemClickListener, SkyWifiManager.WifiConnectListener {
    /**
     * Identifies the rescan message; removing messages with this code stops the loop.
     */
    private static final int SCAN_MESSAGE = 10000;
    /**
     * Delay between rescan ticks.
     */
    private long scanIntervalMs = 3000;
    private static final String TAG = SoftApFragment.class.getSimpleName();
    private LoadingView loadingView;
    private RecyclerView recyclerView;
    /**
     * Result of the last permission check; only startWifiScan writes it.
     */
    private int permissionState = 0;
    private SkyWifiManager wifiHelper;
    private BroadcastReceiver wifiStateReceiver;

    /**
     * This fragment is the callback, so SCAN_MESSAGE comes back to handleMessage.
     */
    private MessageHandler scanHandler = new MessageHandler(this);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Helper and receiver are made here because both need the host; the context is cast to
        // Activity, so the host must be one.
        wifiHelper = new SkyWifiManager((Activity) context);
        registerWifiReceiver();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_soft_ap, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.view_confirm).setOnClickListener(this);
        loadingView = view.findViewById(R.id.view_loading);
        recyclerView = view.findViewById(R.id.view_soft_ap_list);
        // 设置LinearLayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

    }

    private void showScanResults(List<ScanResult> resultList) {
        // A new adapter replaces the old one on every tick, so the list shows only the latest
        // results, even when empty.
        WifiAdapter adapter = new WifiAdapter(getContext(), resultList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_confirm) {
            // 搜索
            startWifiScan();
        }
    }

    private void startWifiScan() {
        // Without fine location permission it only logs; nothing is requested or scanned.
        permissionState = PermissionUtils.checkPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            loadingView.setVisibility(View.VISIBLE);
            // Removing any queued tick first means repeated taps restart one loop instead of
            // running two.
            scanHandler.removeMessages(SCAN_MESSAGE);
            scanHandler.sendEmptyMessage(SCAN_MESSAGE);
        } else {
            Logger.debug(TAG, "requestPermissions Manifest.permission.ACCESS_FINE_LOCATION");
        }
    }

    private void registerWifiReceiver() {
        // 注册Receiver
        wifiStateReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Logger.debug(TAG, "action:" + action);
                // Only the enabled state starts a scan; all other states are ignored.
                if (TextUtils.equals(action, WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    Logger.debug(TAG, "state:" + state);
                    switch (state) {
                        case WifiManager.WIFI_STATE_DISABLING:
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            startWifiScan();
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            break;
                        default:
                            break;
                    }
                }

            }
        };
        // Registered on the activity; unregisterWifiReceiver in onDetach is the matching call.
        getActivity().registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    private void goToNextPage() {
        FragmentActivity activity = getActivity();
        // Does nothing when the host is not OnvifActivity.
        if (activity instanceof OnvifActivity) {
            ((OnvifActivity) activity).showOnvifFragment();
        }
    }

    @Override
    public void onItemClick(View view, ScanResult item) {
        // Secured networks need a password first; open networks connect at once unless already
        // joined.
        if (SkyWifiManager.isEncrypted(item)) {
            WifiPasswordFragment wifiPasswordFragment = new WifiPasswordFragment();
            wifiPasswordFragment.setSsid(item.SSID);
            wifiPasswordFragment.setListener(new WifiPasswordFragment.PasswordListener() {
                @Override
                public void onCancel(WifiPasswordFragment fragment) {
                }

                @Override
                public void onConfirm(WifiPasswordFragment fragment, String pwd) {
                    // The loading view stays visible until one of the connect callbacks hides it.
                    wifiHelper.connect(item.SSID, pwd, SoftApFragment.this);
                    loadingView.setVisibility(View.VISIBLE);
                }
            });
            FragmentUtils.showFragment2(getActivity().getSupportFragmentManager(), wifiPasswordFragment, "input_pwd");
        } else {
            if (wifiHelper.isCurrentConnectWifi(item.SSID)) {
                goToNextPage();
            } else {
                wifiHelper.connect(item.SSID, this);
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConnectSuccess(String ssid) {
        Logger.info(TAG, "connectSuccess ssid:" + ssid);
        // Stops the rescan loop so the list is not rebuilt after leaving this page.
        scanHandler.removeMessages(SCAN_MESSAGE);
        loadingView.setVisibility(View.GONE);
        goToNextPage();
    }


    @Override
    public void onConnectFailed(String ssid, OnvifError error) {
        Logger.warn(TAG, "connectFailed " + ssid + " info:" + error);
        // Only the loading view is hidden; the rescan loop keeps running so the user can pick
        // again.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onConnectTimeout(String ssid) {
        ToastUtils.showToast("connect " + ssid + " timeout");
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SCAN_MESSAGE) {
            // The next tick is queued first, so the loop repeats every scanIntervalMs until its
            // message is removed. The startScan result is only logged, and the latest available
            // results are shown regardless.
            scanHandler.sendEmptyMessageDelayed(SCAN_MESSAGE, scanIntervalMs);
            boolean result = wifiHelper.startScan();
            Logger.debug(TAG, "startScan result:" + result);
            List<ScanResult> resultList = wifiHelper.searchScanResults("SKY-IPC");
            Logger.debug(TAG, "resultList size:" + resultList.size());
            showScanResults(resultList);
            // The loading view is hidden only once some match appears; an empty result keeps it
            // showing.
            if (resultList != null && !resultList.isEmpty()) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the loop with the fragment; the receiver stays registered until onDetach.
        scanHandler.removeMessages(SCAN_MESSAGE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterWifiReceiver();
    }

    private void unregisterWifiReceiver() {
        getActivity().unregisterReceiver(wifiStateReceiver);
    }
}
