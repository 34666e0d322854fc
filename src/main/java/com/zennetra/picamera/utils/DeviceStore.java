package com.zennetra.picamera.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zennetra.picamera.App;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo3;
import com.zennetra.picamera.db.CacheRecord;
import com.zennetra.picamera.db.TbTvDevice;
import com.zennetra.picamera.devices.DeviceLoader;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.skyhttp.SessionManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account's devices (the CameraInfoManager lists) with the lookups the screens use, and the
 * device list cached in the database for a start without network.
 */
public class DeviceStore extends CameraInfoManager {
    /** Cache key under which the device list loader stores the account's device list. */
    private static final String CACHE_KEY_DEVICE_LIST = "AliDeviceList";

    /** Home rows of the TV boxes the account can call, as the device loader stores them. */
    private final List<CameraInfo> callDevices = new CopyOnWriteArrayList<>();

    public CameraInfo getCameraInfo(String iotId) {
        return getCameraInfoByAliIotId(iotId);
    }

    public CameraInfo getDevice(String iotId) {
        return getCameraInfoByAliIotId(iotId);
    }

    public CameraInfo findDevice(String iotId) {
        return getCameraInfoByAliIotId(iotId);
    }

    public CameraInfo findCameraInfo(String iotId) {
        return getCameraInfoByAliIotId(iotId);
    }

    public CameraInfo findCamera(String iotId) {
        return getCameraInfoByAliIotId(iotId);
    }

    public CameraInfo getCamera(String iotId) {
        return getCameraInfoByAliIotId(iotId);
    }

    public CameraInfo findDeviceByIotId(String iotId) {
        return getCameraInfoByAliIotId(iotId);
    }

    public CameraInfo getDeviceByIotId(String iotId) {
        return getCameraInfoByAliIotId(iotId);
    }

    public CameraInfo getDeviceById(String iotId) {
        return getCameraInfoByAliIotId(iotId);
    }

    public CameraInfo getCameraByIotId(String iotId) {
        return getCameraInfoByAliIotId(iotId);
    }

    /** The device with this vendor device id and client type (TV call devices). */
    public CameraInfo getCamera(String deviceId, String clientType) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        for (CameraInfo cameraInfo : getDeviceList()) {
            if (TextUtils.equals(deviceId, cameraInfo.getDeviceId()) && cameraInfo.getDeviceInfo() != null
                    && TextUtils.equals(clientType, cameraInfo.getDeviceInfo().getClientType())) {
                return cameraInfo;
            }
        }
        return null;
    }

    public CameraInfo getCameraInfo(String deviceId, String clientType) {
        return getCamera(deviceId, clientType);
    }

    public CameraInfo findDevice(String deviceId, String clientType) {
        return getCamera(deviceId, clientType);
    }

    public List<CameraInfo> getCameraList() {
        return inSavedOrder(new ArrayList<>(getCameraInfoList()));
    }

    public List<CameraInfo> getCameras() {
        return getCameraInfoList();
    }

    /** The home list: the cameras, then the TV boxes to call, in the order the user dragged them into. */
    public List<CameraInfo> getDeviceList() {
        List<CameraInfo> list = new ArrayList<>(getCameraInfoList());
        list.addAll(callDevices);
        return inSavedOrder(list);
    }

    /** Sorts the list by the saved order (CameraSequenceManager); devices not in it follow as they were. */
    private static List<CameraInfo> inSavedOrder(List<CameraInfo> list) {
        List<String> order = CameraSequenceManager.getInstance().getSequence();
        list.sort(Comparator.comparingInt(c -> {
            int i = order.indexOf(c.getDeviceIotId());
            return i < 0 ? order.size() : i;
        }));
        return list;
    }

    public List<CameraInfo> getDevices() {
        return getCameraInfoList();
    }

    public List<CameraInfo> getAllDevices() {
        return getCameraInfoList();
    }

    /**
     * The loaded cameras, then their device table rows (name, group, cover) reconciled with them; a
     * camera new to this run first takes its stored row, so the group and cover stored stay.
     */
    public void setCameraList(List<CameraInfo> list) {
        updateCameraInfoList(list);
        for (CameraInfo camera : getCameraInfoList()) {
            if (camera.getCoverInfo() == null) {
                camera.setCoverInfo(App.getInstance().getDbSession().getDeviceDao().load(camera.getIotId()));
            }
        }
        new DeviceLoader().saveDeviceList();
        loadCallDevices();
    }

    /**
     * The TV boxes the device loader stored from the account detail (own and friends'), each a
     * row with its call device info.
     */
    private void loadCallDevices() {
        List<CameraInfo> rows = new ArrayList<>();
        for (Object row : App.getInstance().getDbSession().getTbTvDeviceDao().loadAll()) {
            TbTvDevice tv = (TbTvDevice) row;
            DeviceInfo2 info = new DeviceInfo2();
            info.setIotId(tv.getDeviceId());
            info.setNickName(tv.getDeviceName());
            DeviceInfo3 callInfo = new DeviceInfo3();
            callInfo.setDeviceId(tv.getDeviceId());
            callInfo.setDeviceName(tv.getDeviceName());
            callInfo.setClientType(tv.getClientType());
            callInfo.setOwnerId(tv.getUserId());
            CameraInfo cameraInfo = new CameraInfo(info);
            cameraInfo.setDeviceInfo(callInfo);
            rows.add(cameraInfo);
        }
        callDevices.clear();
        callDevices.addAll(rows);
    }

    public void setDevices(List<CameraInfo> list) {
        updateCameraInfoList(list);
    }

    public void removeDevice(CameraInfo cameraInfo) {
        removeCamera(cameraInfo);
    }

    public void clearCache() {
        clear();
    }

    /** The signed-in account's id, or null when nobody is signed in. */
    public String getAccountId() {
        LoginUser user = SessionManager.getInstance().getLoginUser();
        return user == null ? null : user.getUserId();
    }

    /** Fills the lists from the device list the loader last cached for the signed-in account. */
    public void loadFromDatabase() {
        LoginUser user = SessionManager.getInstance().getLoginUser();
        if (user == null) {
            return;
        }
        List<CacheRecord> records = CacheManager.getInstance().query(user.getPhone(), CACHE_KEY_DEVICE_LIST);
        if (records == null || records.isEmpty()) {
            return;
        }
        CacheRecord latest = records.get(0);
        for (CacheRecord record : records) {
            if (record.getTime() > latest.getTime()) {
                latest = record;
            }
        }
        List<DeviceInfo2> devices = new Gson().fromJson(latest.getContent(),
                new TypeToken<List<DeviceInfo2>>() { }.getType());
        if (devices == null) {
            return;
        }
        List<CameraInfo> cameras = new ArrayList<>();
        for (DeviceInfo2 device : devices) {
            cameras.add(new CameraInfo(device));
        }
        updateCameraInfoList(cameras);
    }
}
