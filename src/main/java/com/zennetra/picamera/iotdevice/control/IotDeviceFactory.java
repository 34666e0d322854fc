/*
 * Hands out IotDevice objects for a camera and reuses a still-reachable one when it can. A lookup
 * first checks a shared LruCache of up to 30 weak references keyed by productKey followed by
 * iotId. On a miss, the camera's stored info selects a builder by device type (NVR or IPC), then
 * by manufacturer code and product key, and the new device is cached weakly before it is returned.
 * Null comes back when the camera info is missing or no type or code matches.
 */
package com.zennetra.picamera.iotdevice.control;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;
import com.zennetra.picamera.iotdevice.nvr.NvrMsr621IotDevice;

import java.lang.ref.WeakReference;

public class IotDeviceFactory {
    private static final String TAG = "IOTDeviceFactory";
    private static IpcDeviceFactory ipcFactory = new IpcDeviceFactory();
    /**
     * Held as an instance because createNvrDevice is an instance method.
     */
    private static NvrDeviceFactory  nvrFactory= new NvrDeviceFactory();
    /**
     * Because entries are weak references, the cache never keeps a device alive, and the next
     * lookup after collection builds a new one. Each entry counts as one, so the least recently
     * used key is evicted beyond 30. Every get, put and remove runs while holding this object's
     * monitor.
     */
    private static LruCache<String, WeakReference<IotDevice>> deviceCache = new LruCache<>(30);

    /**
     * Returns null for a null cameraInfo or one without Ali device info. Otherwise it delegates
     * with that info's productKey and iotId.
     */
    public static IotDevice createDevice(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return null;
        }

        DeviceInfo2 deviceInfo = cameraInfo.getAliDeviceInfo();
        if (deviceInfo == null){
            return null;
        }

        return createDevice(deviceInfo.getProductKey(), deviceInfo.getIotId());
    }

    /**
     * 按productKey和iotId创建设备，已缓存的设备直接返回。
     */
    @Deprecated
    public synchronized static IotDevice createDevice(@NonNull String productKey, @NonNull String iotId) {
        // The method is synchronized on the class and also locks deviceCache, so lookups and
        // creation through this entry point run one at a time.
        String key = buildCacheKey(productKey, iotId);

        synchronized (deviceCache) {
            WeakReference<IotDevice> ref = deviceCache.get(key);
            if (ref != null) {
                IotDevice iotDevice = ref.get();
                if (iotDevice != null) {
                    return iotDevice;
                }

                // A cleared reference is removed so the code below rebuilds the device and caches
                // it again.
                deviceCache.remove(key);
            }
        }

        // Type and manufacturer code come from the device store by iotId, not from productKey. A
        // camera unknown to the store yields null, and nothing is cached.
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        if (cameraInfo == null) {
            Logger.error(TAG, "createIOTDevice failed. cameraInfo is null. productKey: " +
                    productKey + ", iotId: " + iotId);
            return null;
        }

        TbDeviceProductInfo deviceInfo = cameraInfo.getDeviceProductInfo();

        // The type check is exact and case-sensitive. Any other type, including null, is logged
        // and yields null.
        if (TextUtils.equals("NVR", deviceInfo.getDeviceType())){
            return nvrFactory.createNvrDevice(cameraInfo, productKey, iotId);
        }else if (TextUtils.equals("IPC", deviceInfo.getDeviceType())){
            return ipcFactory.createIpcDevice(cameraInfo, productKey, iotId);
        }

        Logger.error(TAG, "createIOTDevice failed. device type not match. productKey: " +
                productKey + ", deviceName: " + deviceInfo.getAliDeviceName() +
                ", manufacturerCode: " + deviceInfo.getManufacturerCode() + ", deviceType: " + deviceInfo.getDeviceType());
        return null;
    }

    /**
     * Plain concatenation with no separator; for example, "pk" and "id1" give "pkid1".
     */
    private static String buildCacheKey(@NonNull String productKey, @NonNull String deviceName){
        return productKey + deviceName;
    }

    private static class IpcDeviceFactory{
        /**
         * Chooses the class for manufacturer code 03 by product key. The product-info key is used
         * unless it is empty, in which case the Ali device info key is used. Unlisted keys also
         * get DetectConfigSender.
         */
        private static IotDevice createSpecialDevice(CameraInfo cameraInfo){
            TbDeviceProductInfo deviceInfo = cameraInfo.getDeviceProductInfo();

            String iotId = cameraInfo.getIotId();
            String productKey;
            if (!TextUtils.isEmpty(deviceInfo.getProductKey())) {
                productKey = deviceInfo.getProductKey();
            }else {
                productKey = cameraInfo.getAliDeviceInfo().getProductKey();
            }

            if (TextUtils.equals("a1zgZCfquML", productKey)) {
                return new IpcDevice(productKey, iotId);
            }else if (TextUtils.equals("a1QnwSnBdBT", productKey)) {
                return new NvrDevice(productKey, iotId);
            }else if (TextUtils.equals("a1ncKlsNu7i", productKey)) {
                return new IpcDevice(productKey, iotId);
            }else if (TextUtils.equals("a1gPGmIxDQk", productKey)){
                return new DoorbellDevice(productKey, iotId);
            }else if (TextUtils.equals("a1gus03X0ok", productKey)) {
                return new DetectConfigSender(productKey, iotId);
            }
            return new DetectConfigSender(productKey, iotId);
        }

        /**
         * Builds code-22 devices. The gateway product key is tested first, so it wins even when
         * isSsc335Device() is true; other cameras get CommonDevice.
         */
        private static IotDevice createStandardDevice(CameraInfo cameraInfo){
            TbDeviceProductInfo deviceInfo = cameraInfo.getDeviceProductInfo();

            String iotId = cameraInfo.getIotId();
            String productKey;
            if (!TextUtils.isEmpty(deviceInfo.getProductKey())) {
                productKey = deviceInfo.getProductKey();
            }else {
                productKey = cameraInfo.getAliDeviceInfo().getProductKey();
            }

            if (TextUtils.equals("a1rUks7obOM", productKey)){
                return new GatewayDevice(productKey, iotId);
            }else if (cameraInfo.isSsc335Device()){
                return new Ssc335Device(productKey, iotId);
            }
            return new CommonDevice(productKey, iotId);
        }

        /**
         * Caches under the caller's productKey and iotId, which can differ from the resolved key
         * that picks the class. Other codes are logged, return null and leave the cache untouched.
         */
        private static IotDevice createIpcDevice(CameraInfo cameraInfo, String productKey, String iotId){
            synchronized (deviceCache) {
                String key = buildCacheKey(productKey, iotId);
                TbDeviceProductInfo deviceInfo = cameraInfo.getDeviceProductInfo();
                if (TextUtils.equals("03", deviceInfo.getManufacturerCode())) {// device is special
                    IotDevice iotDevice = createSpecialDevice(cameraInfo);
                    deviceCache.put(key, new WeakReference<IotDevice>(iotDevice));
                    return iotDevice;
                }else if (TextUtils.equals("22", deviceInfo.getManufacturerCode())){// 22 standard
                    IotDevice device = createStandardDevice(cameraInfo);
                    deviceCache.put(key, new WeakReference<IotDevice>(device));
                    return device;
                }
                Logger.error(TAG, "createIOTDevice failed. manufacturerCode not match. productKey: " +
                        productKey + ", deviceName: " + deviceInfo.getAliDeviceName() + ", manufacturerCode: " +
                        deviceInfo.getManufacturerCode() + ", deviceType: " + deviceInfo.getDeviceType());
                return null;
            }
        }
    }

    private static class NvrDeviceFactory{
        /**
         * One product key gets the NvrMsr621IotDevice subclass. Every other key gets a plain
         * NvrIotDevice built from the resolved product key and iotId.
         */
        private static NvrIotDevice createNvrDeviceByType(CameraInfo cameraInfo){
             String deviceName = cameraInfo.getIotId();
            TbDeviceProductInfo deviceInfo = cameraInfo.getDeviceProductInfo();

            // Resolves the product key the same way as the IPC builders: product info first, then
            // Ali device info when that is empty.
            String productKey;
            if (!TextUtils.isEmpty(deviceInfo.getProductKey())) {
                productKey = deviceInfo.getProductKey();
            }else {
                productKey = cameraInfo.getAliDeviceInfo().getProductKey();
            }

            if(TextUtils.equals("a1IMxCxWJA3", productKey)){
                return new NvrMsr621IotDevice(productKey, deviceName);
            }

            return new NvrIotDevice(productKey, cameraInfo.getIotId());
        }


        /**
         * Codes 22 and 03 are handled identically and cached weakly under the caller's key. Any
         * other code is logged and returns null.
         */
        private IotDevice createNvrDevice(CameraInfo cameraInfo, String productKey, String iotId){
            synchronized (deviceCache) {
                String key = buildCacheKey(productKey, iotId);

                TbDeviceProductInfo deviceInfo = cameraInfo.getDeviceProductInfo();
                if (TextUtils.equals("22", deviceInfo.getManufacturerCode())) {// 22 standard
                    NvrIotDevice iotDevice = createNvrDeviceByType(cameraInfo);
                    deviceCache.put(key, new WeakReference<IotDevice>(iotDevice));
                    return iotDevice;
                }else if (TextUtils.equals("03", deviceInfo.getManufacturerCode())) {// device is special
                    NvrIotDevice iotDevice = createNvrDeviceByType(cameraInfo);
                    deviceCache.put(key, new WeakReference<IotDevice>(iotDevice));
                    return iotDevice;
                }
                Logger.error(TAG, "createIOTDevice failed. manufacturerCode not match. productKey: " +
                        productKey + ", deviceName: " + deviceInfo.getAliDeviceName() + ", manufacturerCode: " +
                        deviceInfo.getManufacturerCode() + ", deviceType: " + deviceInfo.getDeviceType());
                return null;
            }
        }
    }
}
