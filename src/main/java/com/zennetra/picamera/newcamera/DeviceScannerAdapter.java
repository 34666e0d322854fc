/*
 * Shows scanned devices in a RecyclerView, one item_scan_device_item row per DeviceBean. The
 * adapter owns the backing list and hands each holder its device, the shared bind-click listener
 * and the shared disposable container, so row lookups and button taps route back to whoever
 * configured the adapter. getDevices returns the live list itself, and the adapter raises no
 * change notifications, so callers that edit the list must call the notify methods.
 */
package com.zennetra.picamera.newcamera;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class DeviceScannerAdapter extends RecyclerView.Adapter<DeviceScannerHolder> {
    private static final String LOG_TAG = "DiscoveryDeviceAdapter";
    private BindClickListener itemListener;
    private CompositeDisposable disposables;
    private List<DeviceBean> devices = new ArrayList<>();

    public void setItemListener(BindClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Rebinding a recycled holder replaces its device, which also starts a fresh product lookup
     * for that row.
     */
    @Override
    public void onBindViewHolder(@NonNull DeviceScannerHolder holder, int position) {
        holder.bind(position, devices.get(position));
        holder.setItemListener(itemListener);
        holder.setDisposables(disposables);
    }

    public void setDisposables(CompositeDisposable disposables) {
        this.disposables = disposables;
    }

    @Override
    public int getItemCount() {
        int itemCount = devices.size();
        Logger.debug(LOG_TAG, "getItemCount: " + itemCount);
        return itemCount;
    }

    public List<DeviceBean> getDevices() {
        return devices;
    }

    @NonNull
    @Override
    public DeviceScannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scan_device_item, parent, false);
        return new DeviceScannerHolder(view);
    }

    interface BindClickListener {
        void onBindClick(View targetView, int position, DeviceBean device);
    }
}
