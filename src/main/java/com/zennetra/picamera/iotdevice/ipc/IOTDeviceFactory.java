/*
 * Resolves a productKey and iotId pair to a BaseIOTDevice, reusing a live instance when one is
 * cached. On a miss it looks the camera up in the app's device store, reads its product info, and
 * branches on device type, NVR or IPC, and then on manufacturer code to pick a creator. Created
 * devices go into a 30-entry LRU cache of weak references, so an entry lasts only while something
 * else holds the device. A missing camera or an unknown type or code is logged and yields null.
 */
package com.zennetra.picamera.iotdevice.ipc;

import android.text.TextUtils;

import androidx.collection.LruCache;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;

import java.lang.ref.WeakReference;

/**
 * <p>
 * 【描述】：IOT设备工厂类，用于创建IOT设备
 */

public class IOTDeviceFactory {
    private static final String TAG = "IOTDeviceFactory";

    /**
     * Holds at most 30 keys, dropping the least recently used; values are weak, so the cache never
     * keeps a device alive by itself.
     */
    private static LruCache<String, WeakReference<BaseIOTDevice>> mLruCache = new LruCache<>(30);

    /**
     * IpcDeviceCreator is used through its static method; NvrDeviceCreator's createDevice is an
     * instance method and needs this object.
     */
    private static IpcDeviceCreator ipcDeviceCreator = new IpcDeviceCreator();
    private static NvrDeviceCreator nvrDeviceCreator = new NvrDeviceCreator();

    /**
     * Returns null when the camera has no DeviceInfo2. Otherwise it defers to the keyed
     * overload.
     */
    public static BaseIOTDevice createIOTDevice(CameraInfo cameraInfo) {
        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        if (aliDeviceInfo == null) {
            return null;
        }
        return createIOTDevice(aliDeviceInfo.getProductKey(), aliDeviceInfo.getIotId());
    }

    /**
     * The key is productKey followed directly by iotId with no separator; for example "pk" and
     * "id1" give "pkid1".
     */
    private static String generateLruCacheKey(String productKey, String iotId) {
        return productKey + iotId;
    }

    /**
     * Synchronized on the class, so lookup, creation and cache insertion happen as one step and
     * two threads cannot build separate devices for one key.
     */
    public static synchronized BaseIOTDevice createIOTDevice(String productKey, String iotId) {
        String lruCacheKey = generateLruCacheKey(productKey, iotId);
        WeakReference<BaseIOTDevice> ref = mLruCache.get(lruCacheKey);
        // A found entry whose device has been collected is removed, and the device is rebuilt
        // below.
        if (ref != null) {
            BaseIOTDevice device = ref.get();
            if (device != null) return device;
            else mLruCache.remove(lruCacheKey);
        }

        // The camera is found by iotId alone; productKey plays no part in this lookup.
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfoByAliIotId(iotId);
        if (cameraInfo == null) {
            MLog.e(TAG, "createIOTDevice failed. cameraInfo is null. productKey: " + productKey + ", iotId: " + iotId);
            return null;
        }

        TbDeviceProductInfo deviceProductInfo = cameraInfo.getDeviceProductInfo();
        // Type strings are compared exactly, so any other value, including null, falls through to
        // the error log.
        if (TextUtils.equals("NVR", deviceProductInfo.getDeviceType())) {
            return nvrDeviceCreator.createDevice(cameraInfo, productKey, iotId);
        }

        if (TextUtils.equals("IPC", deviceProductInfo.getDeviceType())) {
            return IpcDeviceCreator.createDevice(cameraInfo, productKey, iotId);
        }

        MLog.e(TAG, "createIOTDevice failed. device type not match. productKey: " + productKey +
                ", deviceName: " + deviceProductInfo.getAliDeviceName() +
                ", manufacturerCode: " + deviceProductInfo.getManufacturerCode() +
                ", deviceType: " + deviceProductInfo.getDeviceType());

        return null;
    }

    private static class IpcDeviceCreator {
        /**
         * Manufacturer code "03" selects createSkyworthDevice and "22" selects createJcoDevice;
         * each result is cached under the caller's key pair before being returned, while any other
         * code returns null without caching.
         */
        private static BaseIOTDevice createDevice(CameraInfo cameraInfo, String productKey, String iotId) {
            BaseIOTDevice device;
            String lruCacheKey = generateLruCacheKey(productKey, iotId);
            TbDeviceProductInfo deviceProductInfo = cameraInfo.getDeviceProductInfo();
            if (TextUtils.equals("03", deviceProductInfo.getManufacturerCode())) {
                device = createSkyworthDevice(cameraInfo);
                mLruCache.put(lruCacheKey, new WeakReference<>(device));
                return device;
            }

            if (TextUtils.equals("22", deviceProductInfo.getManufacturerCode())) {
                device = createJcoDevice(cameraInfo);
                mLruCache.put(lruCacheKey, new WeakReference<>(device));
                return device;
            }

            MLog.e(TAG, "createIOTDevice failed. manufacturerCode not match. productKey: " + productKey +
                    ", deviceName: " + deviceProductInfo.getAliDeviceName() +
                    ", manufacturerCode: " + deviceProductInfo.getManufacturerCode() +
                    ", deviceType: " + deviceProductInfo.getDeviceType());

            return null;
        }

        /**
         * Builds the device from the product info's key and the camera's own iotId, not from the
         * arguments passed to createDevice.
         */
        private static BaseIOTDevice createJcoDevice(CameraInfo cameraInfo) {
            TbDeviceProductInfo deviceProductInfo = cameraInfo.getDeviceProductInfo();
            String iotId = cameraInfo.getIotId();
            String productKey = deviceProductInfo.getAliProductKey();
            return new CommonDevice_JCO(productKey, iotId);
        }

        private static BaseIOTDevice createSkyworthDevice(CameraInfo cameraInfo) {
            TbDeviceProductInfo deviceProductInfo = cameraInfo.getDeviceProductInfo();
            String iotId = cameraInfo.getIotId();
            String productKey = deviceProductInfo.getAliProductKey();
            return new CommonDevice_SKY(productKey, iotId);
        }
    }

    private static class NvrDeviceCreator {
        /**
         * NVRs accept only manufacturer code "22"; any other code is logged and returns null
         * without caching.
         */
        private BaseIOTDevice createDevice(CameraInfo cameraInfo, String productKey, String iotId) {
            BaseIOTDevice device;
            String lruCacheKey = generateLruCacheKey(productKey, iotId);
            TbDeviceProductInfo deviceProductInfo = cameraInfo.getDeviceProductInfo();
            if (TextUtils.equals("22", deviceProductInfo.getManufacturerCode())) {
                device = createJcoDevice(cameraInfo);
                mLruCache.put(lruCacheKey, new WeakReference<>(device));
                return device;
            }

            MLog.e(TAG, "createIOTDevice failed. manufacturerCode not match. productKey: " + productKey +
                    ", deviceName: " + deviceProductInfo.getAliDeviceName() +
                    ", manufacturerCode: " + deviceProductInfo.getManufacturerCode() +
                    ", deviceType: " + deviceProductInfo.getDeviceType());

            return null;
        }

        /**
         * Returns an NvrIotDevice keyed by the product info's key and the camera's iotId.
         */
        private static NvrIotDevice createJcoDevice(CameraInfo cameraInfo) {
            TbDeviceProductInfo deviceProductInfo = cameraInfo.getDeviceProductInfo();
            String productKey = deviceProductInfo.getAliProductKey();
            return new NvrIotDevice(productKey, cameraInfo.getIotId());
        }
    }
}
