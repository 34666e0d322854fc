/*
 * Lists cameras found on the local network and drives the actions taken on them: visible and
 * background discovery, fetching ONVIF device info, account prompts, and network changes and
 * factory reset for JCO devices, plus firmware-upgrade status in the title bar. Discovery results
 * arrive through onDeviceFound. ONVIF devices first go through a DeviceInfoTask thread, whose
 * callbacks add them to the adapter, while JCO devices are added at once. Timers and callbacks
 * share the restoring flag and the restartingDevices set: the first keeps the loading view up
 * during a reset, and the second keeps background discovery running until each restarted device
 * has verified its firmware. Views must be bound in onCreateView before onStart or any callback
 * touches them.
 */
package com.zennetra.picamera.onvif.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.onvif.CameraOnvifActivity;
import com.zennetra.picamera.onvif.OnvifActivity;
import com.zennetra.picamera.onvif.adapter.DeviceAdapter;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.JcoDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.discovery.DiscoveryListener;
import com.zennetra.picamera.onvif.discovery.DiscoveryManager;
import com.zennetra.picamera.onvif.discovery.JcoCommandTask;
import com.zennetra.picamera.onvif.info.DeviceInfoTask;
import com.zennetra.picamera.onvif.upgrade.UpgradeManager;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.NetworkUtils2;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class OnvifFragment extends Fragment implements DeviceAdapter.DeviceItemListener, View.OnClickListener, DiscoveryListener, DeviceInfoTask.DeviceInfoListener, UpgradeManager.UpgradeListener {
    private static final String TAG = OnvifFragment.class.getSimpleName();
    /**
     * Timeout passed to startSearch for a visible search. A background search uses
     * Integer.MAX_VALUE instead and is ended by stopAll.
     */
    private static final int DISCOVERY_TIMEOUT_MS = 5000;

    private RecyclerView deviceList;
    private LoadingView loadingView;
    private RelativeLayout emptyLayout;
    private DeviceAdapter adapter;
    private TextView confirmButton;
    private DiscoveryManager discoveryTask;
    /**
     * Set only by startDiscovery, so it is held during a visible search; it is released on
     * discovery finish or error.
     */
    private WifiManager.MulticastLock multicastLock = null;
    private ConfirmDialog restoreDialog;
    /**
     * True during the 10 s factory-reset wait. While it is set, hideLoading leaves the loading
     * view visible, so discovery callbacks cannot hide the reset progress.
     */
    private boolean restoring;
    private TextView upgradeHintView;
    /**
     * Devices that were sent a firmware package and are expected to restart. They are added in
     * onPackageSent and removed in onFirmwareVerified, and background discovery is stopped once
     * the set is empty.
     */
    private final Set<OnvifDevice> restartingDevices = new HashSet<>();

    /**
     * The title-bar wiring casts the host to OnvifActivity, so this fragment only works inside
     * that activity. The adapter starts empty and reports item clicks and upgrade events back to
     * this fragment.
     */
    private void bindViews(View view) {
        deviceList = view.findViewById(R.id.view_device_list);
        loadingView = view.findViewById(R.id.view_loading);
        confirmButton = view.findViewById(R.id.view_confirm);
        emptyLayout = view.findViewById(R.id.layout_empty);
        upgradeHintView = view.findViewById(R.id.view_hint_upgrading_top);
        confirmButton.setOnClickListener(this);
        deviceList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new DeviceAdapter(getContext(), new ArrayList<>());
        adapter.setDeviceListener(this);
        adapter.setUpgradeListener(this);
        deviceList.setAdapter(this.adapter);
        ((OnvifActivity) getActivity()).getTitleView().setOnRightTextClickListener(this);
        ((OnvifActivity) getActivity()).getTitleView().setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the whole activity rather than popping the fragment.
                getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles both the confirm button, which runs the same visible search as the first start,
        // and clicks forwarded by the title bar's right text, which the adapter handles.
        if (v.getId() == R.id.view_confirm) {
            loadingView.setVisibility(View.VISIBLE);
            startDiscovery();
        } else if (v.getId() == R.id.view_title) {
            adapter.onTitleClick();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onvif, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Searches only when the list is empty, so returning to a fragment that already shows
        // devices keeps them and does not search again. The adapter is null if no view was
        // created.
        if (adapter != null && adapter.getItemCount() == 0) {
            startDiscovery();
        }
    }

    private void acquireMulticastLock() {
        WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without the Wi-Fi service no lock is held, but the caller still starts the search.
        if (wifi == null) {
            Logger.debug(TAG, "wifi is null");
            return;
        }

        Logger.debug(TAG, "acquire lock");
        multicastLock = wifi.createMulticastLock("onvif");
        multicastLock.acquire();
    }

    private void releaseMulticastLock() {
        if (multicastLock != null) {
            multicastLock.release();
            // Cleared after release, so a second call, such as an error after finish, does
            // nothing.
            multicastLock = null;
        }
    }


    private void ensureDiscoveryTask() {
        // One DiscoveryManager is created lazily and reused by the visible search, the background
        // search and stopAll.
        if (discoveryTask == null) {
            discoveryTask = new DiscoveryManager(this);
        }
    }

    private void startDiscovery() {
        // The screen enters its searching state and the confirm button is disabled before the
        // search starts. Only onDiscoveryFinished or onDiscoveryError enables the button again.
        emptyLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        hideUpgradeAll();
        confirmButton.setEnabled(false);
        // The restarting set is handed to the adapter's reset.
        adapter.resetDevices(restartingDevices);
        acquireMulticastLock();
        ensureDiscoveryTask();
        // 搜索设备
        discoveryTask.startSearch(DISCOVERY_TIMEOUT_MS, true);
    }

    /**
     * Runs with no loading view, multicast lock or adapter reset, and with an effectively
     * unlimited timeout. onFirmwareVerified ends it with stopAll once restartingDevices is empty.
     */
    private void startSilentDiscovery() {
        ensureDiscoveryTask();
        // 后台搜索
        discoveryTask.startSearch(Integer.MAX_VALUE, false);
    }

    @Override
    public void onButtonClick(final UpgradeManager timerManager) {
        // If the device has no info yet, the account prompt and a fresh info fetch come first, and
        // handleClick runs only if that fetch returns ready info. Cancelling the prompt drops the
        // click.
        if (timerManager.getDevice() == null) {
            Logger.warn(TAG, "onButtonClick: onvifDevice should not be null here,please check!");
            return;
        }
        if (timerManager.getDevice().isInfoReady()) {
            timerManager.handleClick();
        } else {
            verifyAccount(timerManager.getDevice(), new ReadyCallback() {
                @Override
                public void isReady() {
                    timerManager.handleClick();
                }
            });
        }
    }

    @Override
    public void onDeviceClicked(final OnvifDevice onvifDevice) {
        // The device is serialized to JSON and passed to CameraOnvifActivity. A device without
        // info first goes through verifyAccount, and the launch happens only from its ready
        // callback.
        if (onvifDevice.isInfoReady()) {
            String devicesStr = JsonUtils.getInstance().toJson(onvifDevice);
            CameraOnvifActivity.launch(getContext(), devicesStr, OnvifActivity.TYPE_ONVIF);
        } else {
            // 由于设备认证不成功，设置访问用户名、密码，重新获取设备信息
            verifyAccount(onvifDevice, new ReadyCallback() {
                @Override
                public void isReady() {
                    String devicesStr = JsonUtils.getInstance().toJson(onvifDevice);
                    CameraOnvifActivity.launch(getContext(), devicesStr, OnvifActivity.TYPE_ONVIF);
                }
            });

        }
    }

    @Override
    public void onRestoreFactoryRequested(JcoDevice jcoDevice) {
        confirmRestoreFactory(jcoDevice);
    }

    @Override
    public void onModifyIpRequested(final JcoDevice jcoDevice) {
        modifyIp(jcoDevice);
    }


    /**
     * After a valid input the command is sent, the loading view is shown for 3 s, and the list is
     * then refreshed through the confirm button, which runs the same path as a manual search,
     * unless the fragment has left its activity meanwhile.
     */
    private void modifyIp(final JcoDevice jcoDevice) {
        final ModifyIpFragment modifyFragment = new ModifyIpFragment();
        modifyFragment.setListener(new ModifyIpFragment.ModifyIpListener() {
            @Override
            public void onConfirm(ModifyIpFragment fragment, String newIpAddress, String netMask, String gateway) {
                // On invalid input, validateNetworkInput shows a toast and the dialog stays open
                // so the user can correct the values.
                if (validateNetworkInput(newIpAddress, netMask, gateway)) {
                    modifyFragment.dismiss();

                    setDeviceNetwork(jcoDevice, newIpAddress, netMask, gateway);

                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setHint(getString(R.string.loading));
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            loadingView.setHint(getString(R.string.searching_device));
                            confirmButton.performClick();
                        }
                    }, 3000);
                }
            }

            @Override
            public void onCancel(ModifyIpFragment fragment) {
                modifyFragment.dismiss();
            }
        });
        FragmentUtils.showFragment2(getActivity().getSupportFragmentManager(), modifyFragment, "modifyIpFragment");
        // the dialog's views exist only once the transaction has run
        getActivity().getSupportFragmentManager().executePendingTransactions();
        // Prefills the dialog with the device's current address, subnet mask and gateway.
        modifyFragment.fillInputs(jcoDevice.getAddress(), jcoDevice.getSubMask(), jcoDevice.getGateway());
    }

    private boolean validateNetworkInput(String ip, String mask, String gateway) {
        // The checks run in order (IP, mask, gateway, then the shared subnet), and the first
        // failure picks the one toast shown; resId stays -1 only when all pass. Empty strings fail
        // before the NetworkUtils2 checks run. The subnet check compares ip with gateway under the
        // mask parsed by parseMask.
        int resId = -1;
        if (TextUtils.isEmpty(ip) || !NetworkUtils2.isValidIp(ip)) {
            resId = R.string.hint_ip_invalid;
        } else if (TextUtils.isEmpty(mask) || !NetworkUtils2.isValidMask(mask)) {
            resId = R.string.hint_net_mask_invalid;
        } else if (TextUtils.isEmpty(gateway) || !NetworkUtils2.isValidIp(gateway)) {
            resId = R.string.hint_gateway_invalid;
        } else if (!NetworkUtils2.isSameSubnet(ip, gateway, NetworkUtils2.parseMask(mask))) {
            resId = R.string.hint_ip_invalid_2;
        }
        if (resId != -1) {
            ToastUtils.show(getString(resId));
            return false;
        } else {
            return true;
        }
    }

    private void setDeviceNetwork(final JcoDevice jcoDevice, String ip, String mask, String gateway) {
        // The four placeholders are filled with the device id, IP, mask and gateway, in that
        // order. The command goes out on a new thread and nothing here waits for or reads a reply,
        // so the refresh in modifyIp is purely time-based.
        String command = String.format("JCPMETHOD * HDS/1.0\r\nID=%s#JcpCmd=ethcfg -act set -ethip %s -ethmask %s -ethgw %s #",
                jcoDevice.getId(), ip, mask, gateway);
        JcoCommandTask commandTask = new JcoCommandTask(command);
        new Thread(commandTask).start();
    }

    /**
     * The 10 s timer is posted before the command is sent; when it fires, restoring is cleared and
     * a new search is started, unless the fragment has left its activity meanwhile.
     */
    private void restoreFactory(final JcoDevice jcoDevice) {
        // Set before the timer and the command, so discovery callbacks that arrive in the meantime
        // leave the loading view up through hideLoading.
        restoring = true;
        loadingView.setHint(getString(R.string.restore_factory_ing));
        loadingView.setVisibility(View.VISIBLE);
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cleared before the activity check, so the flag never stays set after the timer
                // fires, even if the fragment has gone.
                restoring = false;
                if (getActivity() == null) {
                    return;
                }
                // hideLoading now hides the view because restoring is false. The hint is then
                // reset for the search that performClick starts.
                hideLoading();
                loadingView.setHint(getString(R.string.searching_device));
                confirmButton.performClick();
            }
        }, 10000);
        // Sent on its own thread with no reply read; the 10 s timer alone decides when the list is
        // refreshed.
        String command = String.format("JCPMETHOD * HDS/1.0\r\nID=%s#JcpCmd=sysctrl -act set -cmd 2", jcoDevice.getId());
        JcoCommandTask commandTask = new JcoCommandTask(command);
        new Thread(commandTask).start();
    }

    private void confirmRestoreFactory(final JcoDevice jcoDevice) {
        // The dialog is built once and kept, and only its listener is replaced on each call, so
        // the callbacks capture the device of the latest request.
        if (restoreDialog == null) {
            restoreDialog = new ConfirmDialog().
                    setTitle(getString(R.string.restore_factory_setting)).
                    setConfirmText(getString(R.string.confirm)).
                    setHintText(getString(R.string.restore_factory_setting_hint)).
                    setCancelText(getString(R.string.cancel));
        }
        restoreDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment dialog) {
                // In this listener the onShow callback starts the reset: it dismisses the dialog
                // and calls restoreFactory for the captured device.
                restoreDialog.dismiss();
                restoreFactory(jcoDevice);
            }

            @Override
            public void onDismiss(BaseDialogFragment dialog) {
                dialog.dismiss();
            }
        });
        restoreDialog.showDialog(getFragmentManager(), R.id.fragment_dialog, "restoreDialog");
    }

    /**
     * 验证设备的访问帐号与密码
     *
     * @param device        设备信息
     * @param readyCallback 完成后回调函数
     */
    private void verifyAccount(final OnvifDevice device, final ReadyCallback readyCallback) {
        // A new AccountFragment is shown on each call. Confirm stores the credentials on the
        // device, marks it as needing auth and refetches its info. Cancel leaves the device
        // unchanged, and the callback never runs.
        AccountFragment accountFragment = new AccountFragment();
        //设置监听器
        accountFragment.setListener(new AccountFragment.AccountListener() {
            @Override
            public void onConfirm(AccountFragment accountFragment, String name, String password) {
                //设置账号密码
                device.setAccount(name);
                device.setPassword(password);
                device.setNeedAuth(true);
                //重新获取设备设置
                fetchDeviceInfo(device, readyCallback);
            }

            @Override
            public void onCancel(AccountFragment accountFragment) {
            }
        });

        FragmentUtils.showFragment2(getActivity().getSupportFragmentManager(), accountFragment, "AccountFragment");
    }

    /**
     * 重新获取设备信息
     *
     * @param dev   设备信息
     * @param ready 完成回调函数
     */
    private void fetchDeviceInfo(final OnvifDevice dev, final ReadyCallback ready) {
        // 重新向设备获取信息
        loadingView.setVisibility(View.VISIBLE);
        // Uses its own listener instead of the fragment, so a refetch does not add the device to
        // the adapter again; it only refreshes the list and runs the callback. onInfoResult shows
        // the error toast whatever the value of err.
        DeviceInfoTask deviceInfoTask = new DeviceInfoTask(dev, new DeviceInfoTask.DeviceInfoListener() {

            @Override
            public void onInfoReady(OnvifDevice device) {
                loadingView.setVisibility(View.GONE);
                // If the refetch completes without ready info, only a log line is written and the
                // callback is dropped.
                if (device.isInfoReady()) {
                    adapter.notifyDataSetChanged();
                    ready.isReady();
                } else {
                    Logger.debug(TAG, "device info is not ready:" + device);
                }
            }

            @Override
            public void onInfoResult(OnvifDevice device, boolean err) {
                loadingView.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.error_request_device_info));

            }
        });
        new Thread(deviceInfoTask).start();
    }

    /**
     * Action held back until a device's info has been fetched successfully.
     */
    interface ReadyCallback {
        void isReady();
    }

    private void hideLoading() {
        // Every discovery and info callback hides the loading view through this method, so a
        // running factory reset keeps it visible.
        if (!restoring) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInfoReady(OnvifDevice device) {
        Logger.debug(TAG, "getInformationComplete:" + device.getAddress() + ", " + (device.getInformation() != null
                ? device.getInformation().getSerialNumber() : ""));

        emptyLayout.setVisibility(View.GONE);
        hideLoading();
        adapter.addDevice(device);
    }

    @Override
    public void onInfoResult(OnvifDevice device, boolean err) {
        Logger.debug(TAG, "onAuthFailed:" + device.getAddress() + ", " + (device.getInformation() != null
                ? device.getInformation().getSerialNumber() : ""));

        // Devices whose info request failed are still listed, and the upgrade-all button is
        // recomputed. Clicking such a device later goes through verifyAccount because its info is
        // not ready. When err is false nothing changes.
        if (err) {
            emptyLayout.setVisibility(View.GONE);
            hideLoading();
            adapter.addDevice(device);
            refreshUpgradeAll();
        }
    }

    private void refreshUpgradeAll() {
        Logger.info(TAG, "refreshUpgradeAllButton");
        // Pending upgrades take priority: the button is shown whenever one is pending, even if
        // others are already running. It is disabled only when upgrades are active and none is
        // pending, and hidden otherwise.
        if (UpgradeManager.hasPendingUpgrade()) {
            Logger.info(TAG, "refreshUpgradeAllButton: has for Download.");
            showUpgradeAll();
        } else if (UpgradeManager.hasActiveUpgrade()) {
            Logger.info(TAG, "refreshUpgradeAllButton: has upgrading.");
            disableUpgradeAll();
        } else {
            Logger.info(TAG, "refreshUpgradeAllButton: has NO device.");
            hideUpgradeAll();
        }
    }

    @Override
    public void onDeviceStatusChanged(UpgradeManager timerManager) {
        refreshUpgradeAll();
    }

    public void showUpgradeAll() {

        // Upgrade and discovery callbacks can arrive after the fragment has left its activity,
        // hence the null check before touching the title bar.
        if (getActivity() == null) {
            Logger.debug(TAG, "showUpgradeAll: activity has close.");
            return;
        }

        ((OnvifActivity) getActivity()).getTitleView().setRightText(getString(R.string.upgrade_all));
        ((OnvifActivity) getActivity()).getTitleView().showRightText();
    }

    public void disableUpgradeAll() {

        if (getActivity() == null) {
            Logger.debug(TAG, "disableUpgradeAll: activity has close.");
            return;
        }

        ((OnvifActivity) getActivity()).getTitleView().setRightText(getString(R.string.upgrade_all));
        ((OnvifActivity) getActivity()).getTitleView().disableRightText();
    }

    public void hideUpgradeAll() {

        if (getActivity() == null) {
            Logger.debug(TAG, "hideUpgradeAll: activity has close.");
            return;
        }

        ((OnvifActivity) getActivity()).getTitleView().setRightText("");
        ((OnvifActivity) getActivity()).getTitleView().hideRightText();
    }


    @Override
    public void onFirmwareVerified(boolean verifyTimeOut, OnvifDevice onvifDevice) {
        Logger.info(TAG, String.format("onDeviceRestartFound: isTimeOut:%b,deviceName:%s", verifyTimeOut, onvifDevice == null ? "null" : onvifDevice.getName()));
        //check if all done.
        restartingDevices.remove(onvifDevice);
        if (restartingDevices.isEmpty()) {
            ensureDiscoveryTask();
            discoveryTask.stopAll();
        }
    }

    @Override
    public void onPackageSent(OnvifDevice timerManager) {
        Logger.info(TAG, String.format("onDeviceRestart: deviceName:%s", timerManager == null ? "null" : timerManager.getName()));
        // Each sent package calls startSilentDiscovery again, even if a background search is
        // already running.
        restartingDevices.add(timerManager);
        startSilentDiscovery();
    }

    @Override
    public void onDownloadStart() {
        Logger.debug(TAG, "onUpgradeStart");

        // Acts as a guard, so a burst of download starts within the 3 s window shows the hint once
        // and schedules only one hide.
        if (upgradeHintView.getVisibility() == View.VISIBLE) {
            Logger.info(TAG, "onUpgradeStart: hint is visible,ignore.");
            return;
        }

        showUpgradeHint();
        refreshUpgradeAll();

        // The hide runs on a main-looper Handler, not tied to the view, 3000 ms later, whether or
        // not downloads are still going.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideUpgradeHint();
            }
        }, 3000);
    }

    @Override
    public void onUpgradeStopped() {
        Logger.debug(TAG, "onUpgradeEnd");

        // The hint stays while any upgrade is still active.
        if (!UpgradeManager.hasActiveUpgrade()) {
            hideUpgradeHint();
        }
    }

    public void showUpgradeHint() {
        upgradeHintView.setVisibility(View.VISIBLE);
    }

    public void hideUpgradeHint() {
        upgradeHintView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDeviceUpdated(OnvifDevice onvifDevice) {
        // RecyclerView rejects adapter changes while it computes a layout, so an update that
        // arrives then is dropped, not applied later.
        if (!deviceList.isComputingLayout()) {
            adapter.updateDevice(onvifDevice);
        }
    }

    @Override
    public void onDeviceFound(BaseDevice found) {
        Logger.debug(TAG, "onDevicesFound:" + found);

        if (found instanceof OnvifDevice) {
            // Each ONVIF device gets its own info thread with this fragment as listener, and it
            // appears in the list only when onInfoReady or onInfoResult with err set fires. JCO
            // devices need no info fetch and are added at once.
            DeviceInfoTask deviceInfoTask = new DeviceInfoTask((OnvifDevice) found, this);
            new Thread(deviceInfoTask).start();
        } else if (found instanceof JcoDevice) {
            adapter.addDevice(found);
        }
    }

    @Override
    public void onDiscoveryFinished() {
        Logger.debug(TAG, "onDiscoveryFinished");
        releaseMulticastLock();
        hideLoading();
        confirmButton.setEnabled(true);
        // ONVIF devices whose info threads have not returned are not in the adapter yet, so the
        // empty view can show here and then be hidden again by onInfoReady or onInfoResult.
        emptyLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

        refreshUpgradeAll();
    }

    @Override
    public void onDiscoveryError(String message) {
        Logger.debug(TAG, "onDiscoveryError:" + message);
        // Unlike onDiscoveryFinished, this leaves the empty view and the upgrade-all button as
        // they are.
        releaseMulticastLock();
        hideLoading();
        confirmButton.setEnabled(true);
    }


}
