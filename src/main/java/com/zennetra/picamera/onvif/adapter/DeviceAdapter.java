/*
 * Shows OnvifDevice and JcoDevice entries in one RecyclerView row layout and routes row and button
 * taps to a DeviceItemListener. The caller's devices list holds every entry. The shown list is the
 * subset actually displayed: refreshShown rebuilds it after each change and drops JcoDevice
 * entries while jcoHidden is set. RecyclerView positions always index shown. addDevice and
 * updateDevice match entries through BaseDevice.equals, so a repeated answer updates the listed
 * object in place. ONVIF rows draw their upgrade button from the device's UpgradeManager through
 * LanDeviceAdapter.bindUpgradeState.
 */
package com.zennetra.picamera.onvif.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.JcoDevice;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.upgrade.UpgradeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * LAN devices found by the search: ONVIF cameras (tap to open, upgrade button) and JCO devices
 * outside the phone's subnet (modify IP, restore factory). Tapping the title hides or shows the
 * JCO entries.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {

    public interface DeviceItemListener {
        void onButtonClick(UpgradeManager upgradeManager);

        void onDeviceClicked(OnvifDevice onvifDevice);

        void onDeviceStatusChanged(UpgradeManager upgradeManager);

        void onModifyIpRequested(JcoDevice jcoDevice);

        void onRestoreFactoryRequested(JcoDevice jcoDevice);
    }

    private final Context context;
    /**
     * Holds the caller's list by reference, and this adapter adds to it and removes from it. It is
     * typed Object so both device kinds can share it.
     */
    private final List<Object> devices;
    /**
     * Holds devices in list order minus any hidden JCO entries. It must be rebuilt by refreshShown
     * before each notify, or the positions RecyclerView gets point at the wrong rows.
     */
    private final List<Object> shown = new ArrayList<>();
    private DeviceItemListener deviceListener;
    private UpgradeManager.UpgradeListener upgradeListener;
    /**
     * Starts false, so the first display shows every device. onTitleClick flips it.
     */
    private boolean jcoHidden = false;

    public DeviceAdapter(Context context, ArrayList<Object> devices) {
        this.context = context;
        this.devices = devices;
        // Needed because shown starts empty and getItemCount reads only shown.
        refreshShown();
    }

    public void setDeviceListener(DeviceItemListener listener) {
        deviceListener = listener;
    }

    public void setUpgradeListener(UpgradeManager.UpgradeListener listener) {
        upgradeListener = listener;
    }

    private void refreshShown() {
        shown.clear();
        for (Object item : devices) {
            if (!(jcoHidden && item instanceof JcoDevice)) {
                shown.add(item);
            }
        }
    }

    public void onTitleClick() {
        jcoHidden = !jcoHidden;
        refreshShown();
        notifyDataSetChanged();
    }

    /**
     * Adds the device, or updates the entry already holding it. An ONVIF device gets its upgrade
     * manager bound, which starts the version check.
     */
    public void addDevice(BaseDevice device) {
        if (device == null) {
            return;
        }
        // indexOf goes through BaseDevice.equals, which matches on class plus uuid (or address
        // when uuid is empty). A second probe answer from the same camera therefore finds the
        // first entry instead of adding a duplicate.
        int index = devices.indexOf(device);
        // Copying into the listed object keeps that instance in the list, so every place holding
        // it sees the new fields.
        if (index >= 0) {
            ((BaseDevice) devices.get(index)).copy(device);
        } else {
            devices.add(device);
        }
        // With no upgrade listener set, the device's UpgradeManager is not bound. The false
        // argument is the binding the javadoc describes as starting the version check, while
        // LanDeviceAdapter.startUpgrade passes true.
        if (device instanceof OnvifDevice && upgradeListener != null) {
            UpgradeManager.getInstance((OnvifDevice) device).bindListener(false, upgradeListener);
        }
        refreshShown();
        notifyDataSetChanged();
    }

    public void addDevice(OnvifDevice device) {
        addDevice((BaseDevice) device);
    }

    /**
     * Empties the list before a new search; devices restarting after an upgrade stay listed.
     */
    public void resetDevices(Set<OnvifDevice> keep) {
        Iterator<Object> iterator = devices.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            // A null keep set removes every entry. Otherwise only entries equal to a kept device
            // survive, so a keep set holding one restarting camera leaves just that camera listed.
            if (keep == null || !keep.contains(item)) {
                iterator.remove();
            }
        }
        refreshShown();
        notifyDataSetChanged();
    }

    public void updateDevice(OnvifDevice device) {
        int index = devices.indexOf(device);
        if (index < 0) {
            return;
        }
        Object item = devices.get(index);
        // When the caller passes the listed instance itself, the copy is skipped, since copying an
        // object onto itself would change nothing.
        if (item != device) {
            ((BaseDevice) item).copy(device);
        }
        // Looked up in shown rather than devices because RecyclerView positions count only visible
        // rows. A result of -1 redraws nothing, but the listener below is still told of the
        // change.
        int position = shown.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
        if (deviceListener != null) {
            deviceListener.onDeviceStatusChanged(UpgradeManager.getInstance(device));
        }
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_lan_device, parent, false);
        return new DeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        Object item = shown.get(position);
        // This screen offers no selection, so the check box is hidden on every bind.
        holder.checkView.setVisibility(View.GONE);
        if (item instanceof OnvifDevice) {
            final OnvifDevice device = (OnvifDevice) item;
            holder.nameView.setText(device.getName());
            holder.addressView.setText(device.getAddress());
            // Set in both branches because a recycled row may come from the other device kind.
            holder.jcoActions.setVisibility(View.GONE);
            final UpgradeManager manager = UpgradeManager.getInstance(device);
            // bindUpgradeState sets visibility in each of its cases, which brings the button back
            // on a row recycled from a JCO entry that had hidden it.
            LanDeviceAdapter.bindUpgradeState(context, holder.upgradeView, manager);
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
                    if (deviceListener != null) {
                        deviceListener.onDeviceClicked(device);
                    }
                }
            });
        } else if (item instanceof JcoDevice) {
            final JcoDevice device = (JcoDevice) item;
            holder.nameView.setText(device.getId());
            holder.addressView.setText(device.getAddress());
            holder.upgradeView.setVisibility(View.GONE);
            holder.jcoActions.setVisibility(View.VISIBLE);
            // Clears a row-click listener left by an ONVIF device this recycled row showed
            // earlier, so tapping a JCO row opens no camera.
            holder.itemView.setOnClickListener(null);
            holder.modifyIpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceListener != null) {
                        deviceListener.onModifyIpRequested(device);
                    }
                }
            });
            holder.restoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deviceListener != null) {
                        deviceListener.onRestoreFactoryRequested(device);
                    }
                }
            });
        }
    }

    public static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView addressView;
        final TextView upgradeView;
        final android.widget.CheckBox checkView;
        final View jcoActions;
        final TextView modifyIpView;
        final TextView restoreView;

        DeviceHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.view_lan_device_name);
            addressView = itemView.findViewById(R.id.view_lan_device_address);
            upgradeView = itemView.findViewById(R.id.view_lan_device_upgrade);
            checkView = itemView.findViewById(R.id.view_lan_device_check);
            jcoActions = itemView.findViewById(R.id.layout_lan_device_jco_actions);
            modifyIpView = itemView.findViewById(R.id.view_lan_device_modify_ip);
            restoreView = itemView.findViewById(R.id.view_lan_device_restore);
        }
    }
}
