/*
 * Discovers cameras on the local network and lets the user open them or run batch upgrade, IP
 * change, factory restore and reboot on the ones they select. A search starts in startSearch,
 * which takes a Wi-Fi multicast lock and hands off to DiscoveryManager. Found devices come back
 * through onDeviceFound: JCO devices go straight into the list, while ONVIF devices first run
 * DeviceInfoTask and are added in onInfoReady or onInfoResult. The operation menu sets currentMode
 * and switches the list into a checkable state, and the next-step button sends the checked devices
 * to runSelectedOperation. The restartPending and searching flags keep the loading overlay up
 * while devices restart, and a delayed click on the confirm button then starts a fresh search.
 */
package com.zennetra.picamera.onvif;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.onvif.adapter.LanDeviceAdapter;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.JcoDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifResponse;
import com.zennetra.picamera.onvif.bean.OperationBean;
import com.zennetra.picamera.onvif.discovery.DiscoveryListener;
import com.zennetra.picamera.onvif.discovery.DiscoveryManager;
import com.zennetra.picamera.onvif.discovery.JcoCommandTask;
import com.zennetra.picamera.onvif.discovery.JcoModifyIpTask;
import com.zennetra.picamera.onvif.fragment.AccountFragment;
import com.zennetra.picamera.onvif.fragment.ModifyIpFragment;
import com.zennetra.picamera.onvif.info.DeviceInfoTask;
import com.zennetra.picamera.onvif.upgrade.UpgradeManager;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.NetworkUtils2;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnvifActivityV2 extends BaseActivity implements LanDeviceAdapter.OnDeviceActionListener, View.OnClickListener, DiscoveryListener, DeviceInfoTask.DeviceInfoListener, UpgradeManager.UpgradeListener {
    /**
     * Run once a device has credentials and its information has loaded, so a deferred action such
     * as opening the camera or an upgrade click can continue.
     */
    interface ReadyCallback {
        void isReady();
    }

    /**
     * How long each search started from startSearch is allowed to run, passed to DiscoveryManager.
     */
    private static final int SEARCH_TIMEOUT_MS = 5000;
    /**
     * MODE_NONE means the plain device list; the other four values are stored in OperationBean and
     * compared in runSelectedOperation and showOperationMode.
     */
    private int MODE_NONE = 0, MODE_UPGRADE = 1, MODE_MODIFY_IP = 2, MODE_RESTORE_FACTORY = 3, MODE_REBOOT = 4;
    /**
     * Held only while a search runs: acquired in startSearch and released and cleared when
     * discovery finishes or fails.
     */
    private WifiManager.MulticastLock multicastLock = null;
    private DiscoveryManager discoveryPresenter = new DiscoveryManager(this);
    private TextView nextStepView, checkAllView, optionText;
    private CommonTitleView titleView;
    private RecyclerView deviceList;
    private RecyclerView operationList;
    private LoadingView loadingView;
    private TextView confirmView, upgradingHint;
    private LanDeviceAdapter deviceAdapter;
    private RelativeLayout emptyLayout;
    /**
     * Any value other than MODE_NONE means the list is in selection mode, which onBackPressed
     * leaves instead of closing the activity.
     */
    private int currentMode = MODE_NONE;
    /**
     * True for the 10 second wait after a reboot or factory restore is sent; while set,
     * hideLoadingIfIdle keeps the overlay visible.
     */
    private boolean restartPending;
    private ConfirmDialog restoreFactoryDialog, rebootDialog;
    /**
     * True from the start of an IP change until 5 seconds after JcoModifyIpTask reports it has
     * finished; like restartPending, it keeps the loading overlay visible.
     */
    private boolean searching;
    /**
     * Devices that have been sent an upgrade package but have not yet been verified. onPackageSent
     * adds them and onFirmwareVerified removes them, and the adapter is given this same set on
     * every search.
     */
    private final Set<OnvifDevice> restartingDevices = new HashSet<>();
    /**
     * The confirm button is disabled until discovery finishes or fails, so a second search cannot
     * begin while one is running. The restarting set and the retained upgrade state are applied
     * before the search so that the results can be shown against them.
     */
    private void startSearch() {
        emptyLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        hideUpgradeAll();
        confirmView.setEnabled(false);
        deviceAdapter.setRestartingDevices(restartingDevices);
        UpgradeManager.retainUpgradingDevices();
        acquireMulticastLock();
        discoveryPresenter.startSearch(SEARCH_TIMEOUT_MS, true);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, OnvifActivityV2.class);
        // NEW_TASK lets a non-activity context launch this screen. CLEAR_TOP reuses an existing
        // instance and removes any activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void disableUpgradeAll() {
        if (isDestroyed()) {
            Logger.i(TAG, "disableUpgradeAll: activity has close.");
            return;
        }
    }

    /**
     * Asks for an account and password, stores them on the device with auth switched on, and then
     * re-fetches its information. The callback runs only if that fetch leaves the device
     * info-ready. Cancelling does nothing, so the deferred action is dropped.
     */
    private void authenticateThenRun(OnvifDevice device, ReadyCallback callback) {
        AccountFragment accountFragment = new AccountFragment();
        accountFragment.setListener(new AccountFragment.AccountListener() {
            @Override
            public void onCancel(AccountFragment f) {
            }

            @Override
            public void onConfirm(AccountFragment fragment, String account, String password) {
                device.setAccount(account);
                device.setPassword(password);
                device.setNeedAuth(true);
                fetchDeviceInfo(device, callback);
            }
        });
        FragmentUtils.showFragment2(getSupportFragmentManager(), accountFragment, "AccountFragment");
    }


    /**
     * A multicast lock is needed because Wi-Fi normally filters out multicast packets, which
     * device discovery relies on. If there is no WifiManager, the search still runs without the
     * lock.
     */
    private void acquireMulticastLock() {
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(WIFI_SERVICE);
        if (wifiManager == null) {
            Logger.i(TAG, "wifi is null");
            return;
        }
        Logger.i(TAG, "acquire lock");
        multicastLock = wifiManager.createMulticastLock("onvif");
        multicastLock.acquire();
    }


    private void releaseMulticastLock() {
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    public void hideUpgradeAll() {
        if (isDestroyed()) {
            Logger.i(TAG, "hideUpgradeAll: activity has close.");
            return;
        }
    }

    public void hideUpgradingHint() {
        upgradingHint.setVisibility(View.INVISIBLE);
    }


    /**
     * A device whose information is already loaded gets the upgrade click handled at once.
     * Otherwise credentials are requested first and the click is replayed once the information is
     * ready.
     */
    @Override
    public void onButtonClick(UpgradeManager manager) {
        if (manager.getDevice() == null) {
            Logger.e(TAG, "onButtonClick: onvifDevice should not be null here,please check!");
            return;
        }
        if (manager.getDevice().isInfoReady()) {
            manager.handleClick();
            return;
        }
        authenticateThenRun(manager.getDevice(), new ReadyCallback() {
            @Override
            public void isReady() {
                manager.handleClick();
            }
        });
    }


    public void showUpgradeAll() {
        if (isDestroyed()) {
            Logger.i(TAG, "showUpgradeAll: activity has close.");
            return;
        }
    }

    public void showUpgradingHint() {
        upgradingHint.setVisibility(View.VISIBLE);
    }

    /**
     * The lock is released and the confirm button is re-enabled so that the user can retry. The
     * overlay stays up if a restart or IP change is still pending.
     */
    @Override
    public void onDiscoveryError(String msg) {
        Logger.i(TAG, "onDiscoveryError:" + msg);
        releaseMulticastLock();
        hideLoadingIfIdle();
        confirmView.setEnabled(true);
    }

    @Override
    protected void initUI() {
        titleView = findViewById(R.id.view_title);
        checkAllView = findViewById(R.id.view_check_all);
        optionText = findViewById(R.id.view_option_text);
        operationList = findViewById(R.id.view_operation_list);
        deviceList = findViewById(R.id.view_device_list);
        loadingView = findViewById(R.id.view_loading);
        confirmView = findViewById(R.id.view_confirm);
        nextStepView = findViewById(R.id.view_next_step);
        emptyLayout = findViewById(R.id.layout_empty);
        upgradingHint = findViewById(R.id.view_hint_upgrading_top);
        confirmView.setOnClickListener(this);
        nextStepView.setOnClickListener(this);

        // The device list starts empty and is filled only through the discovery and device-info
        // callbacks.
        deviceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        deviceAdapter = new LanDeviceAdapter(this, new ArrayList<BaseDevice>());
        deviceAdapter.setDeviceListener(this);
        deviceAdapter.setUpgradeListener(this);
        deviceList.setAdapter(deviceAdapter);
        optionText.setOnClickListener(this);
        checkAllView.setOnClickListener(this);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        operationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each menu entry carries its mode value, so a click only has to copy bean.getMode() into
        // currentMode before switching to operation mode.
        List<OperationBean> operationBeans = new ArrayList<>();
        operationBeans.add(new OperationBean(R.drawable.upgrade_normal, getString(R.string.batch_upgrade), MODE_UPGRADE));
        operationBeans.add(new OperationBean(R.drawable.modify_normal, getString(R.string.modify_ip), MODE_MODIFY_IP));
        operationBeans.add(new OperationBean(R.drawable.reset_normal, getString(R.string.restore_factory), MODE_RESTORE_FACTORY));
        operationBeans.add(new OperationBean(R.drawable.restart_normal, getString(R.string.reboot_device), MODE_REBOOT));
        OperationAdapter operationAdapter = new OperationAdapter(operationBeans);
        operationAdapter.setListener(new OperationListener() {
            @Override
            public void onOperationClick(View view, OperationBean bean) {
                currentMode = bean.getMode();
                operationList.setVisibility(View.GONE);
                showOperationMode();
            }
        });
        operationList.setAdapter(operationAdapter);
    }

    /**
     * The empty view is decided here, after every discovery result is in, so that it does not
     * flash while devices are still arriving.
     */
    @Override
    public void onDiscoveryFinished() {
        Logger.i(TAG, "onDiscoveryFinished");
        releaseMulticastLock();
        hideLoadingIfIdle();
        confirmView.setEnabled(true);
        emptyLayout.setVisibility(deviceAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Adapter for the operation menu. It draws an icon and a name for each OperationBean and
     * reports clicks to the listener along with that bean.
     */
    public class OperationAdapter extends RecyclerView.Adapter<OperationAdapter.LocalViewHolder> {
        public class LocalViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private TextView nameView;
            private View divider;

            public LocalViewHolder(View convertView) {
                super(convertView);
                this.iconView = convertView.findViewById(R.id.view_icon);
                this.nameView = convertView.findViewById(R.id.view_name);
                this.divider = convertView.findViewById(R.id.view_line);
            }
        }

        private OperationListener listener;
        private List<OperationBean> items = null;

        public OperationAdapter(List<OperationBean> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
            final OperationBean bean = items.get(position);
            holder.iconView.setImageResource(bean.getIconResourceId());
            holder.nameView.setText(bean.getName());
            // The divider is hidden on the last row only, so that there is no line below the final
            // entry.
            holder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before setListener is called are ignored.
                    if (listener != null) {
                        listener.onOperationClick(v, bean);
                    }
                }
            });
        }

        public void setListener(OperationListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than throwing.
            return items != null ? items.size() : 0;
        }

        public List<OperationBean> getItems() {
            return items;
        }

        @NonNull
        @Override
        public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lan_device_batch_operation, parent, false);
            return new LocalViewHolder(view);
        }
    }

    public interface OperationListener {
        void onOperationClick(View view, OperationBean bean);
    }

    /**
     * Back first leaves selection mode and clears the checked devices; only a back press from the
     * plain list closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (currentMode != MODE_NONE) {
            showDeviceMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The confirm button is also clicked in code by the delayed runnables after a reboot,
        // restore or IP change, which makes it the single entry point for a new search.
        if (v.getId() == R.id.view_confirm) {
            loadingView.setVisibility(View.VISIBLE);
            startSearch();
        } else if (v.getId() == R.id.view_title) {
            deviceAdapter.startUpgrade();
        } else if (v.getId() == R.id.view_option_text) {
            // The options text toggles the menu: a visible menu is hidden, and otherwise the
            // statement check decides whether the menu appears.
            if (operationList.getVisibility() == View.VISIBLE) {
                operationList.setVisibility(View.GONE);
            } else {
                showStatementOrOperations();
            }
        } else if (v.getId() == R.id.view_check_all) {
            deviceAdapter.toggleCheckAll();
        } else if (v.getId() == R.id.view_next_step) {
            // The adapter may return null or an empty list; either case shows a toast and stays in
            // selection mode.
            List<BaseDevice> list = deviceAdapter.getCheckedDevices();
            if (list == null || list.isEmpty()) {
                ToastUtils.show(getString(R.string.not_select_device));
                return;
            }
            runSelectedOperation(list);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif);
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        discoveryPresenter.stopAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Probing runs only while the activity is in the foreground: it stops in onPause, restarts
        // in onResume, and everything is stopped in onDestroy.
        discoveryPresenter.stopProbeThreads();
    }

    @Override
    protected void onResume() {
        super.onResume();
        discoveryPresenter.startContinuousProbe();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // A search starts automatically only when the list is empty, so returning from the camera
        // screen keeps the devices already found. The null check skips the case where the adapter
        // has not been built yet.
        if (deviceAdapter != null && deviceAdapter.getItemCount() == 0) {
            startSearch();
        }
    }

    private String ipToString(int ip) {
        return String.valueOf((ip) & 0xFF) + "." +
                (((ip) & 0xFFFF) >>> 8) + "." +
                (((ip) & 0xFFFFFF) >>> 16) + "." +
                (ip >>> 24);
    }

    /**
     * The checks run in a fixed order: address, then mask, then gateway, then whether the address
     * and gateway share the subnet the mask defines. Only the first failure is shown as a toast.
     * Empty fields fail at their own step, so a blank mask reports the mask hint even if the
     * gateway is blank too.
     */
    private boolean validateIpSettings(String ipAddress, String netMask, String gateway) {
        String hint;
        boolean isValid = true;
        if (TextUtils.isEmpty(ipAddress) || !NetworkUtils2.isValidIp(ipAddress)) {
            hint = getString(R.string.hint_ip_invalid);
            isValid = false;
        } else if (TextUtils.isEmpty(netMask) || !NetworkUtils2.isValidNetMask(netMask)) {
            hint = getString(R.string.hint_net_mask_invalid);
            isValid = false;
        } else if (TextUtils.isEmpty(gateway) || !NetworkUtils2.isValidIp(gateway)) {
            hint = getString(R.string.hint_gateway_invalid);
            isValid = false;
        } else if (!NetworkUtils2.isInSubnet(ipAddress, gateway, NetworkUtils2.toNetMaskInt(netMask))) {
            hint = getString(R.string.hint_ip_invalid_2);
            isValid = false;
        } else {
            hint = "";
        }
        if (!isValid) {
            ToastUtils.show(hint);
        }
        return isValid;
    }


    /**
     * In upgrade mode, the adapter starts an upgrade only when UpgradeManager has one pending or
     * active; otherwise a toast says the devices are already up to date, and the list goes back to
     * device mode straight away. The other modes open a confirmation or input dialog and return to
     * device mode when it closes.
     */
    private void runSelectedOperation(List<BaseDevice> list) {
        Logger.d(TAG, "list size:" + (list != null ? list.size() : -1));
        if (currentMode == MODE_UPGRADE) {
            if (UpgradeManager.hasPendingUpgrade() || UpgradeManager.hasActiveUpgrade()) {
                deviceAdapter.startUpgrade();
            } else {
                ToastUtils.show(getString(R.string.selected_devices_are_newest));
            }
            showDeviceMode();
        } else if (currentMode == MODE_MODIFY_IP) {
            showModifyIpDialog(list, true);
        } else if (currentMode == MODE_RESTORE_FACTORY) {
            showRestoreFactoryDialog(list, true);
        } else if (currentMode == MODE_REBOOT) {
            showRebootDialog(list, true);
        }
    }

    /**
     * Opens the IP form for the given devices. When returnToDeviceMode is false, as for a
     * single-device request from the list, selection mode is left as it is. An invalid entry keeps
     * the dialog open so the user can correct it.
     */
    private void showModifyIpDialog(List<BaseDevice> devices, boolean returnToDeviceMode) {
        final ModifyIpFragment ipFragment = new ModifyIpFragment();
        ipFragment.setListener(new ModifyIpFragment.ModifyIpListener() {
            @Override
            public void onCancel(ModifyIpFragment fragment) {
                ipFragment.dismiss();
                if (returnToDeviceMode) {
                    showDeviceMode();
                }
            }

            @Override
            public void onConfirm(ModifyIpFragment fragment, String ipAddress, String netMask, String gateway) {
                boolean isValid = validateIpSettings(ipAddress, netMask, gateway);
                if (!isValid) {
                    return;
                }
                ipFragment.dismiss();
                modifyIpAddresses(devices, ipAddress, netMask, gateway);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setHint(getString(R.string.loading));
                if (returnToDeviceMode) {
                    showDeviceMode();
                }
            }
        });

        // The listener is attached before this check, but the dialog is never shown for a null or
        // empty list.
        if (devices == null || devices.isEmpty()) {
            return;
        }
        FragmentUtils.showFragment2(getSupportFragmentManager(), ipFragment, "modifyIpFragment");
        // the dialog's views exist only once the transaction has run
        getSupportFragmentManager().executePendingTransactions();
        // The form is prefilled with the phone's own Wi-Fi address, mask and gateway as a starting
        // point in the same network.
        DhcpInfo dhcpInfo = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getDhcpInfo();
        Logger.d(TAG, "" + dhcpInfo + ", netmask:" + (dhcpInfo != null ? dhcpInfo.netmask : ""));
        if (dhcpInfo != null) {
            String ipAddress = ipToString(dhcpInfo.ipAddress);
            String netMask = dhcpInfo.netmask == 0 ? "" : ipToString(dhcpInfo.netmask);
            String gateway = ipToString(dhcpInfo.gateway);
            ipFragment.fillInputs(ipAddress, netMask, gateway);
        } else {
            ipFragment.fillInputs("", "", "");
        }
    }

    /**
     * Hides the search button and the options text, shows next-step and check-all, and puts the
     * adapter into checkable mode. checkSingle is true for every mode except upgrade.
     */
    private void showOperationMode() {
        confirmView.setVisibility(View.INVISIBLE);
        nextStepView.setVisibility(View.VISIBLE);
        checkAllView.setVisibility(View.VISIBLE);
        optionText.setVisibility(View.GONE);
        boolean checkSingle = currentMode == MODE_MODIFY_IP || currentMode != MODE_UPGRADE;
        deviceAdapter.setMode(true, checkSingle, true);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Resets currentMode to MODE_NONE and clears every check, so that re-entering an operation
     * starts with nothing selected.
     */
    private void showDeviceMode() {
        confirmView.setVisibility(View.VISIBLE);
        nextStepView.setVisibility(View.INVISIBLE);
        checkAllView.setVisibility(View.GONE);
        optionText.setVisibility(View.VISIBLE);
        deviceAdapter.setMode(false, true, true);
        deviceAdapter.resetSelection();
        currentMode = MODE_NONE;
    }

    /**
     * The overlay is hidden only when no restart wait and no IP change is in progress. Discovery
     * and info callbacks therefore cannot remove it while a reboot, restore or IP change is still
     * settling.
     */
    private void hideLoadingIfIdle() {
        if (restartPending || searching) {
            return;
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Starts a 10 second wait with the rebooting hint showing, and then triggers a new search so
     * that the restarted devices show up again. JCO devices are rebooted through one batch of
     * formatted commands, each tagged with the device id. ONVIF devices each get their own reboot
     * call on the App executor. Devices of any other type are only logged.
     */
    private void rebootDevices(final List<BaseDevice> list) {
        if (list == null || list.isEmpty()) {
            Logger.d(TAG, "list is empty");
            return;
        }
        restartPending = true;
        loadingView.setHint(getString(R.string.rebooting));
        loadingView.setVisibility(View.VISIBLE);
        // The view posts the runnable to the UI thread, so the flag reset and the UI changes made
        // after the delay run there.
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                restartPending = false;
                hideLoadingIfIdle();
                loadingView.setHint(getString(R.string.searching_device));
                confirmView.performClick();
            }
        }, 10000);
        Logger.d(TAG, "list:" + list.size());
        final List<String> cmdList = new ArrayList<>();
        String cmdHds = "JCPMETHOD * HDS/1.0\r\nID=%s#JcpCmd=sysctrl -act set -cmd 0";
        for (BaseDevice device : list) {
            if (device instanceof JcoDevice) {
                String cmd = String.format(cmdHds, ((JcoDevice) device).getId());
                cmdList.add(cmd);
            } else if (device instanceof OnvifDevice) {
                App.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        OnvifResponse result = OnvifUtils.reboot(device);
                        Logger.d(TAG, "reboot:" + device + ", result:" + result);
                    }
                });
            } else {
                Logger.w(TAG, "device unknown:" + device);
            }
        }
        if (!cmdList.isEmpty()) {
            JcoCommandTask jcoCommandTask = new JcoCommandTask(cmdList);
            App.getInstance().getExecutor().execute(jcoCommandTask);
        } else {
            Logger.e(TAG, "cmdList is empty");
        }
    }

    /**
     * The dialog is built once and reused, but its listener is replaced on each call so that it
     * acts on the current list and returnToDeviceMode. Confirming is reported through onShow, and
     * cancelling through onDismiss.
     */
    private void showRebootDialog(final List<BaseDevice> list, final boolean returnToDeviceMode) {
        if (rebootDialog == null) {
            rebootDialog = new ConfirmDialog()
                    .setTitle(getString(R.string.reboot_device))
                    .setConfirmText(getString(R.string.confirm))
                    .setHintText(getString(R.string.confirm_reboot_device))
                    .setCancelText(getString(R.string.cancel));
        }
        rebootDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment fragment) {
                rebootDialog.dismiss();
                rebootDevices(list);
                if (returnToDeviceMode) {
                    showDeviceMode();
                }
            }

            @Override
            public void onDismiss(BaseDialogFragment fragment) {
                fragment.dismiss();
                if (returnToDeviceMode) {
                    showDeviceMode();
                }
            }
        });

        rebootDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "restoreDialog");
    }

    /**
     * Follows the same flow as rebootDevices, with the factory-restore hint, a different command
     * template for JCO devices, and OnvifUtils.restoreFactory for ONVIF devices. It ends with the
     * same 10 second wait and a fresh search.
     */
    private void restoreFactoryDevices(final List<BaseDevice> list) {
        if (list == null || list.isEmpty()) {
            Logger.d(TAG, "list is empty");
            return;
        }
        restartPending = true;
        loadingView.setHint(getString(R.string.restore_factory_ing));
        loadingView.setVisibility(View.VISIBLE);
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                restartPending = false;
                hideLoadingIfIdle();
                loadingView.setHint(getString(R.string.searching_device));
                confirmView.performClick();
            }
        }, 10000);
        final List<String> cmdList = new ArrayList<>();
        final String cmdHds = "JCPMETHOD * HDS/1.0\r\nID=%s#JcpCmd=sysctrl -act set -cmd 2";
        for (BaseDevice device : list) {
            if (device instanceof JcoDevice) {
                String cmd = String.format(cmdHds, ((JcoDevice) device).getId());
                cmdList.add(cmd);
            } else if (device instanceof OnvifDevice) {
                App.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        OnvifResponse result = OnvifUtils.restoreFactory(device);
                        Logger.d(TAG, "restore factory:" + device + ", result:" + result);
                    }
                });
            } else {
                Logger.w(TAG, "device unknown:" + device);
            }
        }
        if (!cmdList.isEmpty()) {
            JcoCommandTask jcoCommandTask = new JcoCommandTask(cmdList);
            App.getInstance().getExecutor().execute(jcoCommandTask);
        } else {
            Logger.e(TAG, "restoreFactory, cmdList is empty");
        }
    }

    /**
     * Shares the reuse pattern of showRebootDialog: the dialog is built once and a new listener is
     * attached on each call. onShow runs the restore and onDismiss only closes the dialog, and
     * each returns to device mode when asked to.
     */
    private void showRestoreFactoryDialog(final List<BaseDevice> list, final boolean returnToDeviceMode) {
        if (restoreFactoryDialog == null) {
            restoreFactoryDialog = new ConfirmDialog()
                    .setTitle(getString(R.string.restore_factory_setting))
                    .setConfirmText(getString(R.string.confirm))
                    .setHintText(getString(R.string.restore_factory_setting_hint))
                    .setCancelText(getString(R.string.cancel));
        }
        restoreFactoryDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment fragment) {
                restoreFactoryDialog.dismiss();
                restoreFactoryDevices(list);
                if (returnToDeviceMode) {
                    showDeviceMode();
                }
            }

            @Override
            public void onDismiss(BaseDialogFragment fragment) {
                fragment.dismiss();
                if (returnToDeviceMode) {
                    showDeviceMode();
                }
            }
        });
        restoreFactoryDialog.showDialog(getSupportFragmentManager(), R.id.fragment_dialog, "restoreDialog");
    }

    /**
     * Builds one id per device for JcoModifyIpTask and applies the same address, mask and gateway
     * to all of them. JCO devices use their id. ONVIF devices use their serial number, and those
     * without one are skipped. If no ids remain, the loading hint is reset and the overlay may
     * hide, and no new search is started.
     */
    private void modifyIpAddresses(List<BaseDevice> devices, String ipAddress, String netMask, String gateway) {
        String serialNumber;
        final List<String> cmdList = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            BaseDevice device = devices.get(i);
            if (device instanceof JcoDevice) {
                serialNumber = ((JcoDevice) device).getId();
                cmdList.add(serialNumber);
            } else if (device instanceof OnvifDevice) {
                OnvifDevice onvifDevice = (OnvifDevice) device;
                serialNumber = onvifDevice.getInformation() != null ? onvifDevice.getInformation().getSerialNumber() : "";
                if (TextUtils.isEmpty(serialNumber)) {
                    Logger.d(TAG, "device sn is null");
                    continue;
                }
                //以 03 开头的 22 位序列号截取成短 ID
                if (serialNumber.startsWith("03") && serialNumber.length() == 22) {
                    // 4 + 7 characters: index 2 to 5 and index 15 to 21 of the 22-character
                    // serial, giving an 11-character id.
                    serialNumber = serialNumber.substring(2, 6) + serialNumber.substring(15);
                }
                cmdList.add(serialNumber);
            }
        }
        if (!cmdList.isEmpty()) {
            JcoModifyIpTask jcoModifyIpTask = new JcoModifyIpTask(cmdList, ipAddress, netMask, gateway, new JcoModifyIpTask.ModifyIpListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // The new search waits 5 seconds after the task finishes so that devices have
                    // time to come back on their new addresses. Clearing searching here is what
                    // allows the overlay to hide.
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searching = false;
                            loadingView.setHint(getString(R.string.searching_device));
                            hideLoadingIfIdle();
                            confirmView.performClick();
                        }
                    }, 5000);
                }
            });
            // Set before the task is queued, so the overlay cannot be hidden between dispatch and
            // finish.
            searching = true;
            App.getInstance().getExecutor().execute(jcoModifyIpTask);
        } else {
            Logger.d(TAG, "cmdList is empty");
            loadingView.setHint(getString(R.string.searching_device));
            hideLoadingIfIdle();

        }
    }

    /**
     * Once the statement has been accepted with "no longer prompt" ticked, the menu opens
     * directly. Otherwise the statement dialog appears each time, and only its right button opens
     * the menu. The left button just closes the dialog.
     */
    private void showStatementOrOperations() {
        if (DeviceUtils.isStatementRead(this)) {
            operationList.setVisibility(View.VISIBLE);
            operationList.bringToFront();
            return;
        }
        CenterDialog statementDlg = new CenterDialog()
                .setTitle(getString(R.string.statement))
                .setHintText(getString(R.string.lan_device_op_statement_content))
                .setLeftText(getString(R.string.give_up), false)
                .setRightText(getString(R.string.read_and_known), true)
                .setCheckBoxText(getString(R.string.no_longer_prompt));

        statementDlg.setButtonListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dlg) {
                dlg.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dlg) {
                dlg.dismiss();
                if (dlg.isChecked()) {
                    DeviceUtils.setStatementRead(OnvifActivityV2.this, true);
                }
                operationList.setVisibility(View.VISIBLE);
                operationList.bringToFront();
            }
        });
        FragmentUtils.showFragment2(getSupportFragmentManager(), statementDlg, "statementDialog");
    }

    //显示正在升级提示，3 秒后隐藏。
    @Override
    public void onDownloadStart() {
        Logger.i(TAG, "onUpgradeStart");
        if (upgradingHint.getVisibility() == View.VISIBLE) {
            Logger.d(TAG, "onUpgradeStart: hint is visible,ignore.");
            return;
        }
        showUpgradingHint();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideUpgradingHint();
            }
        }, 3000);
    }

    /**
     * The hint stays visible while UpgradeManager still reports an active upgrade, so it is hidden
     * only after the last one has stopped.
     */
    @Override
    public void onUpgradeStopped() {
        Logger.i(TAG, "onUpgradeEnd");
        if (!UpgradeManager.hasActiveUpgrade()) {
            hideUpgradingHint();
        }
    }

    /**
     * ONVIF devices already in the list are ignored, so repeated probe replies do not start new
     * info fetches. New ones appear only after DeviceInfoTask reports back. JCO devices need no
     * fetch and are added or refreshed straight away.
     */
    @Override
    public void onDeviceFound(BaseDevice device) {
        Logger.i(TAG, "onDevicesFound:" + device);
        if (device instanceof OnvifDevice) {
            if (deviceAdapter.indexOfDevice(device) >= 0) {
                Logger.d(TAG, "device is exist:" + device.getAddress());
                return;
            }
            DeviceInfoTask task = new DeviceInfoTask((OnvifDevice) device, this);
            App.getInstance().getExecutor().execute(task);

        } else if (device instanceof JcoDevice) {
            deviceAdapter.addOrUpdateDevice(device);
        }
    }

    /**
     * Comes from the adapter for a single JCO device. It reuses the restore dialog but leaves
     * selection mode as it is.
     */
    @Override
    public void onJcoDeviceFound(JcoDevice device) {
        List<BaseDevice> list = new ArrayList<>();
        list.add(device);
        showRestoreFactoryDialog(list, false);
    }

    /**
     * Updates that arrive while the RecyclerView is computing a layout are skipped, because
     * changing an adapter during layout throws an IllegalStateException.
     */
    @Override
    public void onDeviceUpdated(OnvifDevice device) {
        if (deviceList.isComputingLayout()) {
            return;
        }
        deviceAdapter.updateDevice(device);

    }

    /**
     * There are three paths. Info that is not ready triggers a credentials prompt. A device that
     * needs no auth opens at once. A device that needs auth opens only if it has a non-empty
     * account and password and, when a device password is recorded, the password matches it. For
     * example, a recorded "a" with a stored "b" brings up the prompt again. The device is passed
     * to the camera screen as JSON.
     */
    @Override
    public void openCamera(OnvifDevice device) {
        if (!device.isInfoReady()) {
            authenticateThenRun(device, new ReadyCallback() {
                @Override
                public void isReady() {
                    String deviceInfo = JsonUtils.getInstance().toJson(device);
                    CameraOnvifActivity.launch(OnvifActivityV2.this, deviceInfo, OnvifActivity.TYPE_ONVIF);
                }
            });
            return;
        }
        if (!device.isNeedAuth()) {
            String deviceInfo = JsonUtils.getInstance().toJson(device);
            CameraOnvifActivity.launch(OnvifActivityV2.this, deviceInfo , OnvifActivity.TYPE_ONVIF);
            return;
        }

        boolean accountInvalid = false;
        String devicePwd = device.getDevicePassword();
        String account = device.getAccount();
        String password = device.getPassword();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            accountInvalid = true;
        }
        if (!accountInvalid && !TextUtils.isEmpty(devicePwd) && !TextUtils.equals(devicePwd, password)) {
            accountInvalid = true;
        }
        if (!accountInvalid) {

            String deviceInfo = JsonUtils.getInstance().toJson(device);
            CameraOnvifActivity.launch(OnvifActivityV2.this, deviceInfo, OnvifActivity.TYPE_ONVIF);
            return;
        }

        authenticateThenRun(device, new ReadyCallback() {
            @Override
            public void isReady() {
                String deviceInfo = JsonUtils.getInstance().toJson(device);
                CameraOnvifActivity.launch(OnvifActivityV2.this, deviceInfo, OnvifActivity.TYPE_ONVIF);
            }
        });
    }

    @Override
    public void onItemCheckChanged(UpgradeManager bean) {
    }

    /**
     * Verification, whether it succeeded or timed out, ends the restarting state that
     * onPackageSent began.
     */
    @Override
    public void onFirmwareVerified(boolean isTimeout, OnvifDevice device) {
        Logger.d(TAG, String.format("onDeviceRestartFound: isTimeOut:%b,deviceName:%s", isTimeout, device == null ? "null" : device.getName()));
        restartingDevices.remove(device);
    }

    @Override
    public void onJcoDeviceModifyIp(JcoDevice device) {
        List<BaseDevice> list = new ArrayList<>();
        list.add(device);
        showModifyIpDialog(list, false);
    }

    @Override
    public void onPackageSent(OnvifDevice device) {
        Logger.d(TAG, String.format("onDeviceRestart: deviceName:%s", device == null ? "null" : device.getName()));
        restartingDevices.add(device);
    }


    /**
     * The device's own details have loaded, so it can now appear in the list. Adding it hides the
     * empty view, and the overlay is hidden if nothing else is pending.
     */
    @Override
    public void onInfoReady(OnvifDevice device) {
        Logger.i(TAG, "getInformationComplete:" + device.getAddress() + ", " +
                (device.getInformation() != null ? device.getInformation().getSerialNumber() : ""));
        emptyLayout.setVisibility(View.GONE);
        hideLoadingIfIdle();
        deviceAdapter.addOrUpdateDevice(device);

    }

    /**
     * Devices that fail authentication are still listed so that the user can tap them and enter
     * credentials; other failures leave the device out.
     */
    @Override
    public void onInfoResult(OnvifDevice device, boolean isAuthFailed) {
        Logger.i(TAG, "onAuthFailed:" + device.getAddress() + ", " +
                (device.getInformation() != null ? device.getInformation().getSerialNumber() : ""));
        if (isAuthFailed) {
            emptyLayout.setVisibility(View.GONE);
            hideLoadingIfIdle();
            deviceAdapter.addOrUpdateDevice(device);
        }
    }

    /**
     * Shows the overlay and fetches the device's information on a new thread. Here any
     * onInfoResult is treated as a failure and shows an error toast. onInfoReady runs the callback
     * only when the device now reports that its information is ready, and otherwise only logs.
     */
    private void fetchDeviceInfo(OnvifDevice device, final ReadyCallback callback) {
        loadingView.setVisibility(View.VISIBLE);
        DeviceInfoTask task = new DeviceInfoTask(device, new DeviceInfoTask.DeviceInfoListener() {
            @Override
            public void onInfoResult(OnvifDevice device, boolean isAuthFailed) {
                hideLoadingIfIdle();
                ToastUtils.show(getString(R.string.error_request_device_info));
            }

            @Override
            public void onInfoReady(OnvifDevice device) {
                hideLoadingIfIdle();
                if (device.isInfoReady()) {
                    deviceAdapter.notifyDataSetChanged();
                    callback.isReady();
                } else {
                    Logger.i(TAG, "device info is not ready:" + device);
                }
            }
        });
        Thread thread = new Thread(task);
        thread.start();
    }
}
