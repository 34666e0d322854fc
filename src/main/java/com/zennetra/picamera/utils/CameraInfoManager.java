/*
 * Holds the current device list and a home list derived from it. updateCameraInfoList rebuilds the
 * device list from a fresh batch, reusing existing objects matched by iotId, then fills in product
 * info, drops devices that fail the support check, and rebuilds the home list. Non-gateway devices
 * enter the home list directly, except sub-devices, which are added only when their OSD config
 * query answers, so the home list can keep growing after the update returns. A generation counter
 * lets answers from an older rebuild be dropped.
 */
package com.zennetra.picamera.utils;

import android.text.TextUtils;
import android.util.Log;

import com.sky.clientcommon.MLog;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.ipc.CommonDevice_JCO;
import com.zennetra.picamera.iotdevice.ipc.IOTDeviceFactory;
import com.zennetra.picamera.jco.jcp.JCPResult;
import com.zennetra.picamera.jco.jcp.JCPUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备管理器
 *
 */
public class CameraInfoManager {

    private static final String TAG = "CameraInfoManager";
    /**
     * Copy-on-write, so the lookups and loops below iterate a snapshot and do not throw
     * ConcurrentModificationException when another thread updates the list.
     */
    private List<CameraInfo> cameraInfoList = new CopyOnWriteArrayList<>();

    private List<CameraInfo> homeCameraInfoList = new CopyOnWriteArrayList<>();

    /**
     * Incremented on each home-list rebuild. Callbacks compare it to the value they captured and
     * drop their result if a newer rebuild has started.
     */
    private volatile int homeListGeneration = 0;

    /**
     * Returns the live list, not a copy, so callers see later rebuilds and removals.
     */
    public synchronized List<CameraInfo> getHomeCameraInfoList() {
        return homeCameraInfoList;
    }

    public synchronized List<CameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    /**
     * 获取所有device节点的设备列表
     */
    public List<CameraInfo> getCameraInfoListOfNodeTypeDevice() {
        // The result is a new list, so changing it does not affect the manager.
        List<CameraInfo> cameraInfoList = new ArrayList<>();
        for (CameraInfo cameraInfo : this.cameraInfoList) {
            if (TextUtils.equals(cameraInfo.getAliDeviceInfo().getNodeType(), "DEVICE")) {
                cameraInfoList.add(cameraInfo);
            }
        }
        return cameraInfoList;
    }

    public synchronized void updateCameraInfoList(List<CameraInfo> cameraInfoList) {
        MLog.d(TAG,"updateCameraInfoList thread name: " + Thread.currentThread().getName());
        try {
            // Snapshot of the previous objects, so that entries with a known iotId can be reused
            // rather than replaced.
            List<CameraInfo> tmpList = new CopyOnWriteArrayList<>(this.cameraInfoList);
            this.cameraInfoList.clear();
            for (CameraInfo cameraInfo : cameraInfoList) {
                // Entries without an iotId are skipped and logged, since matching and lookups all
                // key on it.
                if (cameraInfo==null || TextUtils.isEmpty(cameraInfo.getIotId())) {
                    Log.w(TAG, "updateCameraInfoList camera id is empty camera --> {" + generateDebugText(cameraInfo) + "}");
                    continue;
                }
                updateCameraInfoList(this.cameraInfoList, tmpList, cameraInfo);
            }
        } finally {
            // This runs in finally, so product info, the support filter and the home-list rebuild
            // are still applied if the loop throws partway.
            updateDeviceProductInfo();
            // remove unsupported devices (null product info, manufacturer/deviceType mismatch)
            removeNullProductInfoDevices();
            updateHomeCameraInfoList();
        }
    }

    /**
     * Collects first and removes afterwards, so the loop does not remove from the list it is
     * walking.
     */
    private void removeNullProductInfoDevices() {
        Stack<CameraInfo> stack = new Stack<>();
        for (CameraInfo cameraInfo : cameraInfoList) {
            boolean supportDevice = isSupportDevice(cameraInfo, "removeNullProductInfoDevices");
            if (!supportDevice) {
                stack.add(cameraInfo);
            }
        }

        while(!stack.isEmpty()) {
            CameraInfo cameraInfo = stack.pop();
            cameraInfoList.remove(cameraInfo);
        }
    }

    /**
     * A device passes only if its CameraInfo, device info and product info are all present, its
     * manufacturer code is "03" or "22", and its device type is "NVR" or "IPC". Each rejection is
     * logged with the given tag.
     */
    private boolean isSupportDevice(CameraInfo cameraInfo, String tag) {
        if(cameraInfo == null) {
            MLog.i(TAG, tag + " remove device because cameraInfo is null. cameraInfo --> {" + generateDebugText(cameraInfo) + "}");
            return false;
        }
        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        if(aliDeviceInfo == null) {
            MLog.i(TAG, tag + " remove device because aliDeviceInfo is null. cameraInfo --> {" + generateDebugText(cameraInfo) + "}");
            return false;
        }
        TbDeviceProductInfo deviceProductInfo = cameraInfo.getDeviceProductInfo();
        if (deviceProductInfo == null) {
            MLog.i(TAG, tag + " remove device because deviceProductInfo is null. cameraInfo --> {" + generateDebugText(cameraInfo) + "}");
            return false;
        }
        if (!TextUtils.equals("03", deviceProductInfo.getManufacturerCode()) && !TextUtils.equals("22", deviceProductInfo.getManufacturerCode())) {
            MLog.i(TAG, tag + " remove device manufacturerCode not match. cameraInfo --> {" + generateDebugText(cameraInfo) + "}");
            return false;
        }
        if (!TextUtils.equals("NVR", deviceProductInfo.getDeviceType()) &&
                !TextUtils.equals("IPC", deviceProductInfo.getDeviceType())) {
            MLog.i(TAG, tag + " remove device deviceType not match. cameraInfo --> {" + generateDebugText(cameraInfo) + "}");
            return false;
        }
        return true;
    }

    /**
     * Builds a log line from the device's identifying fields, and handles a null CameraInfo,
     * device info or product info.
     */
    private String generateDebugText(CameraInfo cameraInfo) {
        if(cameraInfo == null) {
            return "null";
        }
        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        if(aliDeviceInfo == null) {
            return "(deviceInfo: null)";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("nickName: ");
        sb.append(aliDeviceInfo.getNickName());

        sb.append(", productKey: ");
        sb.append(aliDeviceInfo.getProductKey());

        sb.append(", deviceName: ");
        sb.append(aliDeviceInfo.getDeviceName());

        sb.append(", iotId: ");
        sb.append(aliDeviceInfo.getIotId());

        TbDeviceProductInfo deviceProductInfo = cameraInfo.getDeviceProductInfo();
        if (deviceProductInfo == null) {
            sb.append(", deviceProductInfo: null");
        }else {
            sb.append(", manufacturerCode: ");
            sb.append(deviceProductInfo.getManufacturerCode());

            sb.append(", deviceType: ");
            sb.append(deviceProductInfo.getDeviceType());
        }
        return sb.toString();
    }

    /**
     * 更新全部的productinfo 信息
     */
    private void updateDeviceProductInfo() {
        // run() is invoked directly, so the task runs on the calling thread before the support
        // filter reads product info.
        new DeviceManufactureTask(cameraInfoList).run();
    }

    /**
     * 更新家庭设备列表
     */
    private void updateHomeCameraInfoList() {
        // Capturing the incremented value lets each callback know which rebuild it belongs to.
        final int generation = ++homeListGeneration;
        homeCameraInfoList.clear();
        for (CameraInfo cameraInfo : cameraInfoList) {
            if(cameraInfo.getDeviceProductInfo() != null){
                if(!cameraInfo.isGatewayDevice()) {
                    if (cameraInfo.isSubDevice()) {
                        CommonDevice_JCO commonDevice = (CommonDevice_JCO) IOTDeviceFactory.createIOTDevice(cameraInfo.getProductKey(), cameraInfo.getIotId());
                        if(commonDevice != null) {
                            // Callbacks are not posted to the main thread. They add to the
                            // copy-on-write home list from whichever thread delivers them.
                            commonDevice.getOSDConfig(new ObjectPanelCallback<String>() {
                                @Override
                                public void onResponse(PanelObjectResponse<String> response) {
                                    MLog.i(TAG, "ChannelCallback:" + response.getRawContent());
                                    if (generation != homeListGeneration) {
                                        return;
                                    }
                                    JCPResult jcpResult = JCPUtils.parseResult(response.getData());
                                    // On success the channel name comes from the "name" parameter.
                                    // On failure the device is still added unless the raw content
                                    // contains "dev isn't exist!", so empty content also adds it.
                                    if (jcpResult.isSuccess()) {
                                        String channelName = jcpResult.getResultParamPair().get("name");
                                        cameraInfo.setSubDeviceChannelName(channelName);
                                        homeCameraInfoList.add(cameraInfo);
                                        MLog.d(TAG, " homeCameraInfoList.add(cameraInfo);");
                                    }else{
                                        String content = response.getRawContent();
                                        if(TextUtils.isEmpty(content)){
                                            homeCameraInfoList.add(cameraInfo);
                                        }
                                        else{
                                            if(!content.contains("dev isn't exist!")){
                                                homeCameraInfoList.add(cameraInfo);
                                            }

                                        }
                                    }
                                }

                                @Override
                                public Class<?> getDataClass() {
                                    return null;
                                }

                                @Override
                                public boolean isPostToMainThread() {
                                    return false;
                                }
                            });
                        }
                    } else
                        homeCameraInfoList.add(cameraInfo);
                }
            }
        }
    }

    /**
     * Reuses an existing object with the same iotId and copies the new data into it, so references
     * held elsewhere and the identity check in contains keep working.
     */
    private void updateCameraInfoList(List<CameraInfo> cameraInfoList, List<CameraInfo> tmpList, CameraInfo cameraInfo) {
        boolean hasCameraExist = false;
        for (CameraInfo tmpCamera : tmpList) {
            if (TextUtils.equals(tmpCamera.getIotId(), cameraInfo.getIotId())) {
                tmpCamera.copyFrom(cameraInfo);
                cameraInfoList.add(tmpCamera);
                hasCameraExist = true;
                break;
            }
        }
        if (!hasCameraExist) {
            cameraInfoList.add(cameraInfo);
        }
    }

    /**
     * Affects only the home list. The device list keeps the entry until the next update.
     */
    public void  removeCamera(CameraInfo  camera){
        homeCameraInfoList.remove(camera);
    }

    public void removeCamera(String cameraId){
        // The copy-on-write iterator walks a snapshot, so removing inside the loop is allowed, and
        // every entry with a matching iotId is removed.
        Iterator<CameraInfo> it = homeCameraInfoList.iterator();
        while (it.hasNext()){
            CameraInfo camera = it.next();
            if(TextUtils.equals(camera.getIotId(),cameraId)){
                homeCameraInfoList.remove(camera);
            }
        }
    }

    /**
     * Counts the full device list, not the home list.
     */
    public int size() {
        return cameraInfoList.size();
    }

    /**
     * Returns the first device with this iotId, or null for an empty id or when nothing matches.
     */
    public CameraInfo getCameraInfoByAliIotId(String iotId) {
        if (TextUtils.isEmpty(iotId)) {
            return null;
        }
        for (CameraInfo tmpCamera : cameraInfoList) {
            if (TextUtils.equals(iotId, tmpCamera.getIotId())) {
                return tmpCamera;
            }
        }
        return null;
    }

    public boolean contains(String aliIotId) {
        return getCameraInfoByAliIotId(aliIotId) != null;
    }

    /**
     * Compares by reference, not equals, so an equal copy of a listed device returns false.
     */
    public boolean contains(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            return false;
        }
        for (CameraInfo tmpCamera : cameraInfoList) {
            if (tmpCamera == cameraInfo) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        cameraInfoList.clear();
        homeCameraInfoList.clear();
    }

    /**
     * Ids follow device-list order, and each one is non-empty because the update skips entries
     * without one.
     */
    public List<String> getIotIds() {
        List<String> iotIdList = new ArrayList<>();
        for (CameraInfo cameraInfo: cameraInfoList) {
            iotIdList.add(cameraInfo.getIotId());
        }
        return iotIdList;
    }
}
