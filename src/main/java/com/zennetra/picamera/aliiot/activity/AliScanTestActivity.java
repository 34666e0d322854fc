/*
 * Scans the local network for devices with LocalDeviceMgr and the default discovery types, and
 * shows the results in a RecyclerView. scanDevices() disables the scan button, clears the list and
 * restarts discovery. Its listener merges each batch of found devices into a list shared with the
 * adapter, refreshes the view and re-enables the button. Discovery starts in onStart() and stops
 * in onStop().
 */
package com.zennetra.picamera.aliiot.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.aliiot.view.AliScanItemView;
import com.zennetra.picamera.device.AssetDeviceInfo;
import com.zennetra.picamera.device.DiscoveryTypes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AliScanTestActivity extends BaseActivity {

    private static final String LOG_TAG = AliScanTestActivity.class.getSimpleName();

    private Button scanButton = null;
    private RecyclerView deviceList = null;
    /**
     * The same List instance is handed to MyAdapter. Changing it in place and calling
     * notifyDataSetChanged() updates the screen; assigning a new list here would cut the adapter
     * off.
     */
    private List<AssetDeviceInfo> devices = new ArrayList<>();

    @Override
    protected void initUI() {
        scanButton = (Button) findViewById(R.id.view_scan_device);
        deviceList = (RecyclerView) findViewById(R.id.view_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        MyAdapter adapter = new MyAdapter(devices);
        deviceList.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_scan_test);
    }

    @Override
    protected void onStart() {
        super.onStart();
        scanDevices();
    }

    /**
     * Stopping any running discovery before starting a new one means only one listener receives
     * results. The button is re-enabled only inside onDeviceFound, so it stays disabled until that
     * callback arrives.
     */
    public void scanDevices() {
        scanButton.setEnabled(false);
        devices.clear();
        EnumSet<DiscoveryType> discoveryTypeEnums = DiscoveryTypes.defaultTypes();
        LocalDeviceMgr.getInstance().stopDiscovery();
        LocalDeviceMgr.getInstance().startDiscovery(this, discoveryTypeEnums, null, new IDeviceDiscoveryListener() {

            @Override
            public void onDeviceFound(DiscoveryType type, List<DeviceInfo> deviceInfolist) {
                Logger.debug(LOG_TAG, "--find devcie--" + JSON.toJSONString(deviceInfolist));
                // An empty batch skips the merge and refresh but still falls through to re-enable
                // the button.
                if (deviceInfolist.size() > 0) {
                    for (DeviceInfo scannedDevice : deviceInfolist) {
                        AssetDeviceInfo converted = new AssetDeviceInfo();
                            converted.setProductKey(scannedDevice.deviceName);
                            converted.setLabel(scannedDevice.token);
                            converted.setDeviceName(scannedDevice.productKey);
                            // The duplicate check compares each stored product key with the
                            // scanned deviceName, which is the value stored into the product key
                            // at creation above. If two batches both report deviceName "A", the
                            // first adds an entry and the second only updates that entry's label
                            // with the newer token.
                            boolean isScanned = false;
                            for (AssetDeviceInfo scannedAssetDevice : devices) {
                                isScanned = TextUtils.equals(scannedAssetDevice.getProductKey(), scannedDevice.deviceName);
                                if (isScanned) {
                                    // refresh the token of a device already listed
                                    scannedAssetDevice.setLabel(scannedDevice.token);
                                    break;
                                }
                            }
                            if (!isScanned) {
                                devices.add(converted);
                            }
                    }
                    // One refresh per batch, after every device in it has been merged.
                    deviceList.getAdapter().notifyDataSetChanged();
                }
                scanButton.setEnabled(true);
            }

        });
    }

    /**
     * Ends discovery when the screen is no longer visible; the next onStart() begins a fresh scan.
     */
    @Override
    protected void onStop() {
        LocalDeviceMgr.getInstance().stopDiscovery();
        super.onStop();
    }

    public void scanDeviceOnClick(View view) {
        scanDevices();
    }

    private static class LocalViewHolder extends RecyclerView.ViewHolder {

        public LocalViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps a reference to the activity's list rather than a copy, so getItemCount() always
     * reflects the current contents.
     */
    private static class MyAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        private List<AssetDeviceInfo> items = null;

        public MyAdapter(List<AssetDeviceInfo> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull LocalViewHolder holder, int position) {
            ((AliScanItemView) holder.itemView).setData(items.get(position));
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @NonNull
        @Override
        public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            AliScanItemView itemView = new AliScanItemView(parent.getContext());
            // The 0×0 params are overwritten at once: rows fill the parent's width and take their
            // height from the lazydimen_120 dimension, converted to whole pixels.
            ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(0, 0);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = parent.getResources().getDimensionPixelOffset(R.dimen.lazydimen_120);
            itemView.setLayoutParams(layoutParams);
            return new LocalViewHolder(itemView);
        }
    }

}
