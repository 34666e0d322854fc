/*
 * Shows the batch screen's OnvifDevice and JcoDevice list and keeps a selection of them for batch
 * work, using DeviceAdapter.DeviceHolder over item_lan_device for every row. In device mode, taps
 * go to an OnDeviceActionListener. After setMode turns on check mode, row taps and check-box
 * clicks go through toggleChecked, which honours single or multiple choice and whether JCO devices
 * may be checked. The checked set and restartingDevices compare devices by BaseDevice.equals, so a
 * device found again by a new search still matches its entry. startUpgrade and bindUpgradeState
 * read each camera's UpgradeManager status to start downloads and to label the upgrade button.
 */
package com.zennetra.picamera.onvif.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.JcoDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.upgrade.UpgradeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * LAN devices of the batch screen. In device mode a tap opens an ONVIF camera and JCO devices
 * offer modify IP and restore factory; in check mode each row has a check box (single or
 * multiple choice) for the batch operation.
 */
public class LanDeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {

    public interface OnDeviceActionListener {
        void onButtonClick(UpgradeManager manager);

        void onItemCheckChanged(UpgradeManager manager);

        void onJcoDeviceFound(JcoDevice device);

        void onJcoDeviceModifyIp(JcoDevice device);

        void openCamera(OnvifDevice device);
    }

    private final Context context;
    private final List<BaseDevice> devices;
    /**
     * A hash set keyed through BaseDevice.hashCode on uuid or address. It carries no order;
     * getCheckedDevices takes the order from devices.
     */
    private final Set<BaseDevice> checked = new HashSet<>();
    /**
     * Replaced wholesale by setRestartingDevices, never edited here.
     */
    private Set<OnvifDevice> restartingDevices = new HashSet<>();
    private OnDeviceActionListener deviceListener;
    private UpgradeManager.UpgradeListener upgradeListener;
    private boolean checkMode = false;
    private boolean singleCheck = true;
    /**
     * When false, JcoDevice rows get no check box and toggleChecked ignores them, leaving only
     * ONVIF cameras selectable.
     */
    private boolean jcoCheckable = true;

    public LanDeviceAdapter(Context context, ArrayList<BaseDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setDeviceListener(OnDeviceActionListener listener) {
        deviceListener = listener;
    }

    public void setUpgradeListener(UpgradeManager.UpgradeListener listener) {
        upgradeListener = listener;
    }

    /**
     * Devices restarting after an upgrade stay listed across a new search; the others are
     * dropped.
     */
    public void setRestartingDevices(Set<OnvifDevice> restarting) {
        // A null argument becomes an empty set, so every listed device is dropped. With one
        // restarting camera in the set, only its entry survives.
        restartingDevices = restarting != null ? restarting : new HashSet<OnvifDevice>();
        List<BaseDevice> keep = new ArrayList<>();
        for (BaseDevice device : devices) {
            if (restartingDevices.contains(device)) {
                keep.add(device);
            }
        }
        devices.clear();
        devices.addAll(keep);
        // Trims the selection to the surviving devices. Otherwise a dropped device could keep
        // checked non-empty and narrow what startUpgrade acts on.
        checked.retainAll(keep);
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so rows show the new mode only after a later notify such as resetSelection.
     * Leaving check mode also drops the selection.
     */
    public void setMode(boolean checkMode, boolean singleCheck, boolean jcoCheckable) {
        this.checkMode = checkMode;
        this.singleCheck = singleCheck;
        this.jcoCheckable = jcoCheckable;
        if (!checkMode) {
            checked.clear();
        }
    }

    public void resetSelection() {
        checked.clear();
        notifyDataSetChanged();
    }

    public void toggleCheckAll() {
        // Select-all has no meaning with single choice, so the call does nothing then.
        if (singleCheck) {
            return;
        }
        List<BaseDevice> checkable = new ArrayList<>();
        for (BaseDevice device : devices) {
            if (isCheckable(device)) {
                checkable.add(device);
            }
        }
        // Acts as a toggle. With three checkable devices and two checked, it checks the third;
        // with all three checked, it clears everything. With none checkable, containsAll of the
        // empty list is true, so the selection is cleared.
        if (checked.containsAll(checkable)) {
            checked.clear();
        } else {
            checked.addAll(checkable);
        }
        notifyDataSetChanged();
    }

    private boolean isCheckable(BaseDevice device) {
        return device instanceof OnvifDevice || (jcoCheckable && device instanceof JcoDevice);
    }

    /**
     * Walks devices rather than the set so the result follows list order.
     */
    public List<BaseDevice> getCheckedDevices() {
        List<BaseDevice> list = new ArrayList<>();
        for (BaseDevice device : devices) {
            if (checked.contains(device)) {
                list.add(device);
            }
        }
        return list;
    }

    public int indexOfDevice(BaseDevice device) {
        return devices.indexOf(device);
    }

    public void addOrUpdateDevice(BaseDevice device) {
        if (device == null) {
            return;
        }
        int index = devices.indexOf(device);
        // An ONVIF device that is already listed is left untouched: it gets no copy, no redraw and
        // no second listener binding.
        if (index >= 0 && device instanceof OnvifDevice) {
            // listed already: a repeated answer, dropped as the screen drops one found later, so the
            // camera being logged in keeps its account
            return;
        }
        // A known JCO device takes the new fields in place, and only its row redraws. A new device
        // is appended and announced as an insert at the last position.
        if (index >= 0) {
            devices.get(index).copy(device);
            notifyItemChanged(index);
        } else {
            devices.add(device);
            notifyItemInserted(devices.size() - 1);
        }
        // Reached for ONVIF devices only when they were just appended, because a listed one
        // returned above.
        if (device instanceof OnvifDevice && upgradeListener != null) {
            UpgradeManager.getInstance((OnvifDevice) device).bindListener(false, upgradeListener);
        }
    }

    public void addOrUpdateDevice(OnvifDevice device) {
        addOrUpdateDevice((BaseDevice) device);
    }

    public void updateDevice(OnvifDevice device) {
        int index = devices.indexOf(device);
        if (index < 0) {
            return;
        }
        // A call with the listed instance itself skips the copy and only redraws the row.
        if (devices.get(index) != device) {
            devices.get(index).copy(device);
        }
        notifyItemChanged(index);
    }

    /**
     * Starts the download on every device whose new version is known (checked devices only, when
     * some are checked).
     */
    public void startUpgrade() {
        for (BaseDevice device : devices) {
            if (!(device instanceof OnvifDevice)) {
                continue;
            }
            // An empty selection means every ONVIF device; a non-empty one limits the run to
            // checked cameras. For example, with two of five checked, only those two are
            // considered.
            if (!checked.isEmpty() && !checked.contains(device)) {
                continue;
            }
            UpgradeManager manager = UpgradeManager.getInstance((OnvifDevice) device);
            // Only READY managers start, and a device still checking or already sending is
            // skipped. bindListener gets true here, where the add paths pass false.
            if (manager.getStatus() == UpgradeManager.STATUS_READY) {
                manager.bindListener(true, upgradeListener);
            }
        }
        // The whole list is redrawn because any number of rows may have changed state.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @NonNull
    @Override
    public DeviceAdapter.DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lan_device, parent, false);
        return new DeviceAdapter.DeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceAdapter.DeviceHolder holder, int position) {
        final BaseDevice device = devices.get(position);
        final CheckBox checkView = holder.checkView;
        // A check box appears only in check mode and only for devices that isCheckable allows.
        boolean checkable = checkMode && isCheckable(device);
        checkView.setVisibility(checkable ? View.VISIBLE : View.GONE);
        // Removes any checked-change listener before setChecked, so restoring a recycled box's
        // state can't fire it. Selection changes arrive through the click listener below instead.
        checkView.setOnCheckedChangeListener(null);
        checkView.setChecked(checked.contains(device));
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChecked(device);
            }
        });
        holder.addressView.setText(device.getAddress());
        if (device instanceof OnvifDevice) {
            final OnvifDevice onvifDevice = (OnvifDevice) device;
            holder.nameView.setText(onvifDevice.getName());
            holder.jcoActions.setVisibility(View.GONE);
            final UpgradeManager manager = UpgradeManager.getInstance(onvifDevice);
            // bindUpgradeState may show the button and check mode then hides it again, so these
            // two steps must run in this order.
            bindUpgradeState(context, holder.upgradeView, manager);
            if (checkMode) {
                holder.upgradeView.setVisibility(View.GONE);
            }
            holder.upgradeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceListener != null) {
                        deviceListener.onButtonClick(manager);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In check mode a row tap toggles the selection instead of opening the camera.
                    if (checkMode) {
                        toggleChecked(device);
                    } else if (deviceListener != null) {
                        deviceListener.openCamera(onvifDevice);
                    }
                }
            });
        } else if (device instanceof JcoDevice) {
            final JcoDevice jcoDevice = (JcoDevice) device;
            holder.nameView.setText(jcoDevice.getId());
            holder.upgradeView.setVisibility(View.GONE);
            // JCO action buttons are hidden while rows are being checked.
            holder.jcoActions.setVisibility(checkMode ? View.GONE : View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside check mode a JCO row tap does nothing; its actions sit on the two
                    // buttons.
                    if (checkMode) {
                        toggleChecked(device);
                    }
                }
            });
            holder.modifyIpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceListener != null) {
                        deviceListener.onJcoDeviceModifyIp(jcoDevice);
                    }
                }
            });
            // The restore button reports the device through onJcoDeviceFound.
            holder.restoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceListener != null) {
                        deviceListener.onJcoDeviceFound(jcoDevice);
                    }
                }
            });
        }
    }

    private void toggleChecked(BaseDevice device) {
        // Covers JCO devices when jcoCheckable is false, and any other BaseDevice kind.
        if (!isCheckable(device)) {
            return;
        }
        if (checked.contains(device)) {
            checked.remove(device);
        } else {
            // With single choice, checking a new device first clears the previous one: with A
            // checked, a tap on B leaves only B.
            if (singleCheck) {
                checked.clear();
            }
            checked.add(device);
        }
        // Only ONVIF devices are reported, since the callback takes an UpgradeManager.
        if (device instanceof OnvifDevice && deviceListener != null) {
            deviceListener.onItemCheckChanged(UpgradeManager.getInstance((OnvifDevice) device));
        }
        // Every row redraws because single choice may have unchecked a different row.
        notifyDataSetChanged();
    }

    /**
     * Shows the upgrade button only while a new version waits (READY) or an upgrade runs.
     */
    static void bindUpgradeState(Context context, TextView upgradeView, UpgradeManager manager) {
        // Static and package-private so DeviceAdapter reuses it. Every case sets visibility, so a
        // recycled row ends with the state of its current manager. The button is enabled only in
        // READY and is disabled while preparing, sending or waiting to retry.
        switch (manager.getStatus()) {
            case UpgradeManager.STATUS_READY:
                upgradeView.setVisibility(View.VISIBLE);
                upgradeView.setEnabled(true);
                upgradeView.setText(R.string.upgrade_all);
                break;
            case UpgradeManager.STATUS_PREPARING:
            case UpgradeManager.STATUS_SENDING:
                upgradeView.setVisibility(View.VISIBLE);
                upgradeView.setEnabled(false);
                upgradeView.setText(R.string.loading);
                break;
            case UpgradeManager.STATUS_RETRY_WAIT:
                upgradeView.setVisibility(View.VISIBLE);
                upgradeView.setEnabled(false);
                upgradeView.setText(R.string.upgrade_check_failure);
                break;
            // Any other status hides the button; enabled state and text are left as they were
            // because the view is gone.
            default:
                upgradeView.setVisibility(View.GONE);
                break;
        }
    }
}
