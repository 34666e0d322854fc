/*
 * Lets a subclass edit the settings of one camera attached to an NVR, chosen from the NVR's
 * channels. getData reads the NVR iot id and the starting channel from the intent, then fetches
 * the sub-devices off the main thread. On success it builds the channel picker list, hands the
 * selected device to the subclass through bindDevice and then calls onSubDevicesLoaded. The picker
 * overlay opens from the channel item and closes when its background is tapped, a row is chosen or
 * back is pressed. A failed request and an unsuccessful result both reach onSubDevicesFailed.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.ApiResult;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.nvrsetting.DeviceListAdapter;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseNvrChannelSettingActivity extends BaseActivity {
    private DeviceListAdapter channelAdapter;
    private CameraInfo selectedDevice;
    private CommonSettingItemView2 channelSettingItem;
    private ConstraintLayout subDeviceListLayout;
    private ListView subDeviceListView;
    /**
     * Sub-devices keyed by channel number; the fetched result replaces the whole array.
     */
    private SparseArray<CameraInfo> subDevices = new SparseArray<>();
    private CameraInfo nvrDevice;
    /**
     * One-based channel number, set to 1 when the intent omits it.
     */
    private int selectedChannel = 1;

    protected abstract void bindDevice(CameraInfo device);
    protected abstract void onSubDevicesLoaded();
    protected abstract void onSubDevicesFailed();

    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            selectedChannel = intent.getIntExtra("extra_nvr_selected_channel", 1);
            nvrDevice = App.getInstance().getDeviceStore().getDevice(iotId);
            requestSubDevices();
        }
    }

    private void requestSubDevices() {
        CapacityRequester.getSubDevices(nvrDevice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ApiResult<SparseArray<CameraInfo>>>() {
                               @Override
                               public void onSubscribe(Disposable d) {
                                   compositeDisposable.add(d);
                               }

                               @Override
                               public void onSuccess(ApiResult<SparseArray<CameraInfo>> apiResult) {
                                   Logger.info(TAG, "initSubDeviceInfo, accept：" + apiResult.isSuccess());
                                   // An unsuccessful result is handled like an exception, so
                                   // subclasses get a single failure hook.
                                   if (apiResult.isSuccess()) {
                                       subDevices = apiResult.getData();
                                       setupChannelList();
                                       onSubDevicesLoaded();
                                   } else {
                                       Logger.error(TAG, "get sub device info failed");
                                       onSubDevicesFailed();
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   Logger.error(TAG, "onError, get sub device info failed:" + e.toString());
                                   onSubDevicesFailed();
                               }
                           }
                );
    }

    @Override
    protected void initUI() {
        // setupChannelList uses these views when the request returns, so they must be bound before
        // then.
        channelSettingItem = findViewById(R.id.view_setting_nvr_channel);
        subDeviceListLayout =  findViewById(R.id.layout_sub_device_list);
        subDeviceListView =  findViewById(R.id.listview_sub_device);
        subDeviceListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subDeviceListLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void setBackButtonId(@IdRes int id) {
        View btn = findViewById(id);
        // Back clicks are routed through onBackPressed only for a CommonTitleView, so an open
        // channel list closes before the screen is left.
        if (btn instanceof CommonTitleView) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // An open channel list takes the back press instead of the activity finishing.
        if (subDeviceListLayout.getVisibility() == View.VISIBLE) {
            subDeviceListLayout.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

    private void setupChannelList() {
        channelAdapter = new DeviceListAdapter(this, subDevices);
        subDeviceListView.setAdapter(channelAdapter);
        channelSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subDeviceListLayout.setVisibility(View.VISIBLE);
                subDeviceListView.requestFocus();
            }
        });

        // The adapter row is the channel number minus one: channel 1 marks row 0, and channel 3
        // marks row 2.
        selectedDevice = subDevices.get(selectedChannel);
        bindDevice(selectedDevice);
        channelAdapter.setSelectedIndex(selectedChannel - 1);
        String channelTitle = channelAdapter.getChannelTitle(selectedChannel);
        channelSettingItem.setOptionText(channelTitle);

        subDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row position is shifted by one to fetch the item, mirroring that offset, so
                // row 0 fetches item 1. SparseArray.indexOfValue then finds the item by reference,
                // and its key becomes the new channel. If the item is not found, selectedChannel
                // keeps its previous value.
                CameraInfo device = channelAdapter.getItem(position + 1);
                int index = subDevices.indexOfValue(device);
                if (index >= 0 && index < subDevices.size()) {
                    selectedChannel = subDevices.keyAt(index);
                }

                String channelTitle = channelAdapter.getChannelTitle(selectedChannel);
                channelSettingItem.setOptionText(channelTitle);
                subDeviceListLayout.setVisibility(View.GONE);
                channelAdapter.setSelectedIndex(position);
                // The bound device is read again from the device store by its iot id, not taken
                // from subDevices.
                selectedDevice = App.getInstance().getDeviceStore().getDevice(device.getDeviceIotId());
                bindDevice(selectedDevice);
            }
        });
    }

    /**
     * Returns the device last passed to bindDevice.
     */
    public CameraInfo getSelectedDevice() {
        return selectedDevice;
    }
}
