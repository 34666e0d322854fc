/*
 * RecyclerView adapter that lists NVR sub-devices from a SparseArray, one row per device with a
 * channel title and its firmware upgrade status. Each bind gets the device's DeviceUpgrade from
 * DeviceUpgrade.forDevice, registers the adapter as its listener and turns the numeric status into
 * the row's look. The adapter receives upgrade events, redraws every row and passes the event on
 * to an optional outer listener. The screen that owns the adapter therefore hears about changes
 * through one listener.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.nvrsetting.upgrade.DeviceUpgrade;
import com.zennetra.picamera.view.SubDeviceUpgradeLayout;

public class ItemDeviceAdapter extends RecyclerView.Adapter<ItemDeviceAdapter.LocalViewHolder> implements DeviceUpgrade.UpgradeListener {
    private SparseArray<CameraInfo> devices;
    private DeviceUpgrade.UpgradeListener listener;

    public ItemDeviceAdapter(SparseArray<CameraInfo> devices) {
        this.devices = devices;
    }

    /**
     * Adds the channel label and index only when the index is above 0, then a full-width colon and
     * the OSD name when the name is not empty. For example, index 3 with name Door gives the
     * channel string followed by "3：Door", while index 0 with no name gives an empty title. A null
     * device also gives an empty title.
     */
    private String buildDeviceTitle(CameraInfo device) {
        StringBuilder name = new StringBuilder();
        if (device != null && device.getIndex() > 0) {
            name.append(App.getInstance().getString(R.string.channel) + device.getIndex());
        }
        if (device != null && !TextUtils.isEmpty(device.getOsdName())) {
            name.append("：" + device.getOsdName());
        }
        return name.toString();
    }

    @Override
    public void onRefresh() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public void onUpgradeChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onUpgradeChanged();
        }
    }

    /**
     * Passed to the outer listener as onUpgradeChanged; the updated device itself is not passed
     * on.
     */
    @Override
    public void onDeviceUpdated(CameraInfo updated) {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onUpgradeChanged();
        }
    }

    @Override
    public void onUpgradeStateChanged(boolean stop, DeviceUpgrade upgrade) {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onUpgradeStateChanged(stop, upgrade);
        }
    }

    /**
     * Unlike the other events, this one does not redraw the rows; it is only forwarded.
     */
    @Override
    public void onCheckComplete(boolean success, DeviceUpgrade upgrade) {
        if (listener != null) {
            listener.onCheckComplete(success, upgrade);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
        // Position maps to the key at that position, so keys with gaps or a different start are
        // still covered.
        int index = devices.keyAt(position);
        CameraInfo device = devices.get(index);
        holder.nameView.setText(buildDeviceTitle(device));
        DeviceUpgrade upgrade = DeviceUpgrade.forDevice(device);
        upgrade.setUpgradeListener(this);
        // Statuses 0 and 1 show the version with no dot, 2 shows downloading with the red dot, 6
        // shows download failed, 4 shows downloaded, and 5 shows pending with the red dot. Any
        // other value changes neither the layout nor the dot.
        if (upgrade.getStatus() == 0 || upgrade.getStatus() == 1) {
            holder.statusLayout.setVersion(upgrade.getVersion());
            holder.redDot.setVisibility(View.GONE);
        } else if (upgrade.getStatus() == 2) {
            holder.statusLayout.showDownloading();
            holder.redDot.setVisibility(View.VISIBLE);
        } else if (upgrade.getStatus() == 6) {
            holder.statusLayout.showDownloadFailed();
            holder.redDot.setVisibility(View.GONE);
        } else if (upgrade.getStatus() == 4) {
            holder.statusLayout.showDownloaded();
            holder.redDot.setVisibility(View.GONE);
        } else if (upgrade.getStatus() == 5) {
            holder.statusLayout.showPending();
            holder.redDot.setVisibility(View.VISIBLE);
        }
        // A new click listener is set on every bind, so a recycled row always acts on the upgrade
        // of the device it shows now.
        holder.statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgrade.handleClick();
            }
        });
    }

    public void setListener(DeviceUpgrade.UpgradeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return devices != null ? devices.size() : 0;
    }

    public SparseArray<CameraInfo> getDevices() {
        return devices;
    }

    /**
     * Walks the array by position and reads each key, so gaps between keys are skipped. For every
     * device it registers this adapter as the listener before calling start.
     */
    public void startAllUpgrades() {
        for (int i = 0; i < devices.size(); i++) {
            int index = devices.keyAt(i);
            DeviceUpgrade upgrade = DeviceUpgrade.forDevice(devices.get(index));
            upgrade.setUpgradeListener(this);
            upgrade.start();
        }
    }

    /**
     * Upgrades every device whose upgrade is pending.
     *
     * @return true if at least 1 upgrade is started.
     */
    public boolean upgradeAllPending() {
        // The loop does not stop at the first pending upgrade, so every pending device gets
        // upgrade() called.
        boolean started = false;
        for (int i = 0; i < devices.size(); i++) {
            int index = devices.keyAt(i);
            DeviceUpgrade upgrade = DeviceUpgrade.forDevice(devices.get(index));
            if (upgrade.isPending()) {
                upgrade.upgrade();
                started = true;
            }
        }
        return started;
    }

    @NonNull
    @Override
    public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = layoutInflater.inflate(R.layout.item_nvr_sub_device, parent, false);
        return new LocalViewHolder(view);
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView redDot;
        private SubDeviceUpgradeLayout statusLayout;

        /**
         * The child views are looked up once here, so binds do not search the row again.
         */
        public LocalViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.view_device_name);
            redDot = view.findViewById(R.id.view_red_dot);
            statusLayout = view.findViewById(R.id.layout_status);
        }
    }
}
