/*
 * Answers device queries from web pages with JSON strings built from the app's device store. An
 * optional device given at construction backs getAllocatedDeviceInfo and is checked first by
 * getDeviceICCID; the other queries look devices up in the store. buildDeviceInfo maps a
 * CameraInfo to the H5DeviceInfo shape the page reads. getAllDeviceInfo may block its calling
 * thread to load the device list first when the store is empty. Failed lookups in getChannelList
 * and getDeviceICCID return an empty string rather than JSON.
 */
package com.zennetra.picamera.mine.cloud.jsbridge;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.SimCardInfo;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.entity.HostInfo;
import com.zennetra.picamera.helper.device.DeviceInfoMapper;
import com.zennetra.picamera.home.tabcamera.DeviceLoader;
import com.zennetra.picamera.iotdevice.BlockingValue;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.mine.cloud.model.ChannelInfo;
import com.zennetra.picamera.mine.cloud.model.H5DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoProvider implements DeviceInfoApi {
    private String TAG = DeviceInfoProvider.class.getSimpleName();
    /**
     * May be null. In that case getAllocatedDeviceInfo serializes an empty H5DeviceInfo, which
     * Gson writes as {"owned":0}, because null fields are dropped and owned is a primitive int.
     */
    private CameraInfo device;

    public DeviceInfoProvider(@Nullable CameraInfo device) {
        this.device = device;
    }

    /**
     * A null input yields an H5DeviceInfo with no fields set. iotId, nickname and owned are filled
     * only when getAliDeviceInfo() is non-null, and deviceId and model also need host info. Cover
     * URI and cell do not depend on getAliDeviceInfo().
     */
    private H5DeviceInfo buildDeviceInfo(CameraInfo deviceInfo2) {
        H5DeviceInfo info = new H5DeviceInfo();
        if (deviceInfo2 != null) {
            DeviceInfo2 anotherDeviceInfo = deviceInfo2.getAliDeviceInfo();
            HostInfo hostInfo = deviceInfo2.getHostInfo();
            if (anotherDeviceInfo != null) {
                info.setIotId(anotherDeviceInfo.getIotId());
                if (hostInfo != null) {
                    info.setDeviceId(hostInfo.getDeviceId());
                }
                info.setNickName(deviceInfo2.getDisplayName());
                if (hostInfo != null) {
                    info.setModel(hostInfo.getModel());
                }
                info.setOwned(anotherDeviceInfo.getOwned());
            }
            info.setDeviceCoverUri(DeviceInfoMapper.getCoverUri(deviceInfo2));
            if (hostInfo != null) {
                info.setCell(hostInfo.getCell());
            }

            // The host's deviceType becomes the product code; a missing host gives an empty
            // string.
            String productKey = deviceInfo2.getHostInfo() != null ?
                    deviceInfo2.getHostInfo().getDeviceType() : "";

            // deviceType 为空时按节点类型推断
            if (TextUtils.isEmpty(productKey) && anotherDeviceInfo != null) {
                // Example: with an empty deviceType, node type DEVICE gives IPC and GATEWAY gives
                // NVR; any other node type leaves the product code empty.
                if (TextUtils.equals("DEVICE", anotherDeviceInfo.getNodeType())) {
                    productKey = "IPC";
                } else if (TextUtils.equals("GATEWAY", anotherDeviceInfo.getNodeType())) {
                    productKey = "NVR";
                }
            }
            info.setProductCode(productKey);

            Logger.i(TAG, "H5DeviceInfo:" + info);
        } else {
            Logger.e(TAG, "lose info to make order");
        }

        return info;
    }

    @Override
    public String getAllDeviceInfo() {
        Logger.i(TAG, "call getAllDeviceInfo");
        List<CameraInfo> originList = App.getInstance().getDeviceStore().getAllDevices();
        // When the store is empty, the calling thread waits on BlockingValue until the loader
        // reports success or error; onNext does not release it. The success flag is not read
        // afterwards. The store is re-read either way, so a failed load that leaves it empty
        // returns [].
        if (originList.isEmpty()) {
            final BlockingValue<Boolean> blockingValue = new BlockingValue<>();
            DeviceLoader.getInstance().requestDeviceList(new DeviceLoader.TaskCallback() {
                @Override
                public void onSuccess() {
                    Logger.i(TAG, "onLoadedSuccess");
                    blockingValue.setValue(true);
                    blockingValue.setReady(true);
                    blockingValue.signalAll();
                }

                @Override
                public void onError() {
                    Logger.e(TAG, "onLoadedFailure");
                    blockingValue.setValue(false);
                    blockingValue.setReady(true);
                    blockingValue.signalAll();
                }

                @Override
                public void onNext() {

                }
            });
            blockingValue.await();

            originList = App.getInstance().getDeviceStore().getAllDevices();
        }
        if (originList == null) {
            Logger.e(TAG, "device list is null");
            return "";
        }
        List<H5DeviceInfo> list = new ArrayList<>();
        for (CameraInfo deviceInfo2 : originList) {
            // Devices for which isSupportedFeature() or hasDeviceInfo() is true are left out of
            // the result.
            if (deviceInfo2.isSupportedFeature() || deviceInfo2.hasDeviceInfo()) {
                continue;
            }
            H5DeviceInfo info = buildDeviceInfo(deviceInfo2);
            list.add(info);
        }

        String json = new Gson().toJson(list);
        Logger.v(TAG, "getAllDeviceInfo: " + json);
        return json;
    }

    @Override
    public String getAllocatedDeviceInfo() {
        Logger.i(TAG, "call getAllocatedDeviceInfo");
        H5DeviceInfo info = buildDeviceInfo(device);

        String json = new Gson().toJson(info);
        Logger.v(TAG, "getAllocatedDeviceInfo: " + json);
        return json;
    }

    @Override
    public String getChannelList(String nvrIotId) {
        // An unknown iotId, or an NVR with no child camera array, returns an empty string.
        CameraInfo nvr = App.getInstance().getDeviceStore().findDevice(nvrIotId);
        if (nvr == null) {
            Logger.e(TAG, "getChannelList: nvr is null, iotId:" + nvrIotId);
            return "";
        }
        SparseArray<CameraInfo> cameraList = nvr.getChildCameras();

        if (cameraList == null) {
            Logger.e(TAG, "getChannelList: getCameraSparseArray is null.");
            return "";
        }

        List<ChannelInfo> myChannelList = new ArrayList<>(cameraList.size());
        // Walks the sparse array by index, and the key at each index is the channel number.
        // Example: keys 1 and 4 give channels 1 and 4, in ascending key order. Null entries are
        // skipped, so the list can be shorter than the array.
        for (int j = 0; j < cameraList.size(); ++j) {
            ChannelInfo myChannel = new ChannelInfo();

            int key = cameraList.keyAt(j);
            CameraInfo deviceInfo = cameraList.get(key);
            if (deviceInfo != null) {
                myChannel.setChannelNumber(key);
                myChannel.setDeviceName(deviceInfo.getDeviceName());
                myChannel.setIotId(deviceInfo.getDeviceIotId());
                myChannel.setProductKey(deviceInfo.getProductKey());
                myChannelList.add(myChannel);
            }
        }

        String json = new Gson().toJson(myChannelList);

        Logger.v(TAG, "getChannelList: " + json);
        return json;
    }

    @Override
    public String getDeviceICCID(String deviceIotId) {
        Logger.i(TAG, "getDeviceICCID:" + deviceIotId);
        CameraInfo existDevice = null;
        // The provider's own device is reused when its iotId matches. Otherwise the store is
        // searched, and no match returns an empty string.
        if (device != null && TextUtils.equals(device.getDeviceIotId(), deviceIotId)) {
            existDevice = device;
        }
        if (existDevice == null) {
            existDevice = App.getInstance().getDeviceStore().findDevice(deviceIotId);
        }
        if (existDevice == null) {
            return "";
        }

        // Reads the current property value through a device wrapper. When the value is non-null,
        // it is also written back into the CameraInfo state as a side effect.
        BasePropertyValue propertyValue = IotDeviceFactory.createDevice(existDevice).getPropertyValue();

        Logger.i(TAG, "propertyValue:" + propertyValue);
        if (propertyValue != null) {
            existDevice.setDeviceState(propertyValue);
        }

        String iccid = "";
        // Only a CameraProperties value carries SIM card data; any other type, or null, returns an
        // empty string.
        if (propertyValue != null && propertyValue instanceof CameraProperties) {
            CameraProperties skyIPCPropertyValue = (CameraProperties) propertyValue;
            SimCardInfo simCardInfo = skyIPCPropertyValue.getSimCard().getValue();
            iccid = simCardInfo.getIccId();
        } else {
            Logger.i(TAG, "propertyValue isn't SkyIPCPropertyValue");
        }
        return iccid;
    }
}
