/*
 * Holds what the app knows about one camera: its cloud record, product record, host info, cover
 * and snapshot, record info, property values, capability object, configs, and links to parent and
 * child cameras. Many accessors are synchronized on the instance, while others read and write
 * fields without a lock. A static block gathers the instance fields once by reflection, and
 * copyFrom uses that list to pull the annotated fields from another instance. Setting cover info
 * may derive a snapshot URI, and setting the product record rebuilds the host info. Many public
 * methods are alternate names that return the same fields.
 */
package com.zennetra.picamera.bean;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.annotation.AutoAssignAction;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.device.DeviceSummary;
import com.zennetra.picamera.entity.DeviceEntity;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.bean.cloudvideo.CloudVipExpireInfo;
import com.zennetra.picamera.entity.HostInfo;
import com.zennetra.picamera.iotdevice.DeviceStateBase;
import com.zennetra.picamera.command.DeviceConfigQueues;
import com.zennetra.picamera.command.SensorConfig;
import com.zennetra.picamera.jcp.bean.extra.OsdNameConfig;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.record.RecordInfo;
import com.zennetra.picamera.utils.AppConstants;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class CameraInfo {

    private static final String TAG = "CameraInfo";
    /**
     * Filled once by the static block below, before any instance exists. It holds every
     * non-static, non-final instance field, annotated or not; the annotation filter is applied
     * later, at copy time.
     */
    private static List<Field> autoAssignFields = new ArrayList<>();

    static {
        // The list initialiser above comes first in text order, so the list already exists when
        // this block fills it.
        collectAutoAssignFields();
    }

    /**
     * 通过反射实现自动赋值
     */
    private static void collectAutoAssignFields() {
        // The check below drops the static TAG and autoAssignFields, so only instance fields reach
        // the list.
        for (Field declaredField : CameraInfo.class.getDeclaredFields()) {
            int modifiers = declaredField.getModifiers();
            //过滤static和final字段
            if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers)) {
                continue;
            }
            // Lets the later get and set calls reach these private fields instead of failing with
            // IllegalAccessException.
            declaredField.setAccessible(true);
            autoAssignFields.add(declaredField);
        }
    }

    /**
     * Volatile, so the unsynchronized isSnapshotValid and setSnapshotValid see writes made under
     * the lock. getSnapshot hands out the bitmap only while this is true, and setSnapshot resets
     * it to false.
     */
    private volatile @AutoAssignAction boolean snapshotValid = false;
    private @AutoAssignAction Bitmap snapshot = null;
    private @AutoAssignAction Uri snapshotUri = null;
    private @AutoAssignAction @NonNull DeviceEntity coverInfo = null;
    private @AutoAssignAction @NonNull HostInfo hostInfo = null;
    private @AutoAssignAction CameraState cameraState = null;
    /**
     * Set by the constructor, setAliDeviceInfo and copyFrom. getDisplayName, getDeviceName,
     * getProductKey, toDebugString and isSupportedFeature read it without a null check, so they
     * need it set. isDeviceOnline, getDeviceIotId, getNickName and isSubDevice guard against null.
     */
    private @AutoAssignAction @NonNull DeviceInfo2 aliDeviceInfo = null;
    private List<DeviceSummary> subDevices = null;
    /**
     * Held weakly, so a child does not keep its parent alive, and getLiveParent returns null once
     * the parent is collected. The separate parentCamera field below holds a strong reference and
     * is set on its own.
     */
    private @AutoAssignAction @Nullable WeakReference<CameraInfo> parentRef = null;
    private SparseArray<DeviceSummary> channelDevices = null;
    private SparseArray<CameraInfo> childCameras = null;
    private OsdNameConfig osdNameConfig = null;
    private CameraInfo parentCamera;
    private String label;
    private String extraText = null;
    private int index = -1;
    private @AutoAssignAction RecordInfo recordInfo = null;
    private @AutoAssignAction List<NamedItem> itemList = null;
    private @AutoAssignAction DeviceStateBase iotDevice = null;
    private @AutoAssignAction BasePropertyValue deviceState = null;
    /**
     * Starts as a fresh object, so getMediaConfig is non-null until a setter stores null. The
     * reflective copy replaces it only with a non-null source value.
     */
    private @AutoAssignAction DeviceConfigQueues mediaConfig = new DeviceConfigQueues();
    private @AutoAssignAction SensorConfig sensorConfig = new SensorConfig();
    /**
     * Source of getDeviceId, getDeviceTitle, isCallRoom and isOtt. Each of these falls back to an
     * empty string or false while this is null.
     */
    private DeviceInfo3 deviceInfo;
    private TbDeviceProductInfo deviceProductInfo;
    private CloudVipExpireInfo cloudVipExpireInfo;
    /**
     * Property values in the form the older device classes read and write them.
     */
    private com.zennetra.picamera.iotbean.propertyvalue.BasePropertyValue property;
    /**
     * Starts at -1 until setChannel is called; index likewise starts at -1 until setIndex.
     */
    private int channel = -1;
    private boolean sharedFlag = false;

    /**
     * Derives a snapshot URI from the cover info only when none is set yet, so an existing URI is
     * kept. Type 1 takes the cover path, types 0, 2 and 3 take the custom cover path, and any
     * other type is only logged. Example: type 2 with a custom path stores that path parsed as a
     * Uri, while type 1 with a null cover path leaves the URI null.
     */
    private void applyCoverType(DeviceEntity coverInfo) {
        if (getSnapshotUri() != null) {
            //已经有内容了
            return;
        }

        String coverUrl = null;
        switch (coverInfo.getCoverType()) {
            case 1:{
                if (coverInfo.getCoverPath() != null) {
                    coverUrl = coverInfo.getCoverPath();
                }
                break;
            }
            case 0:
            case 2:
            case 3:
                if (coverInfo.getCustomCoverPath() != null) {
                    coverUrl = coverInfo.getCustomCoverPath();
                }
                break;
            default:{
                Logger.d(TAG, "switch not match coverType: "+coverInfo.getCoverType());
            }
        }
        if(coverUrl != null){
            setSnapshotUri(Uri.parse(coverUrl));
        }
    }

    /**
     * 复制带有AutoAssignAction注解的字段，引用类型只复制非空值
     */
    private void autoAssignFrom(@NonNull CameraInfo src) {
        // Logs and returns without changing any field.
        if (src == null) {
            Logger.d(TAG, "auto assign fields failed. srcCamera: null");
            return;
        }
        try {
            for (Field field : autoAssignFields) {
                if (field.getAnnotation(AutoAssignAction.class) == null) {
                    continue;
                }
                Class<?> type = field.getType();
                if (byte.class == type) {
                    field.setByte(this, field.getByte(src));
                } else if (char.class == type) {
                    field.setChar(this, field.getChar(src));
                } else if (short.class == type) {
                    field.setShort(this, field.getShort(src));
                } else if (int.class == type) {
                    field.setInt(this, field.getInt(src));
                } else if (long.class == type) {
                    field.setLong(this, field.getLong(src));
                } else if (float.class == type) {
                    field.setFloat(this, field.getFloat(src));
                } else if (double.class == type) {
                    field.setDouble(this, field.getDouble(src));
                } else if (boolean.class == type) {
                    field.setBoolean(this, field.getBoolean(src));
                } else {
                    Object value = field.get(src);
                    if (value != null) {
                        field.set(this, value);
                    }
                }
            }
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the cloud record is set here. Every other field keeps its initial value until a setter
     * or copyFrom fills it.
     */
    public CameraInfo(DeviceInfo2 deviceInfo2) {
        this.aliDeviceInfo = deviceInfo2;
    }

    public List<DeviceSummary> getSubDevices() {
        return subDevices;
    }

    public synchronized DeviceEntity getCoverInfo() {
        return coverInfo;
    }

    public synchronized RecordInfo getRecordInfo() {
        return recordInfo;
    }

    /**
     * Reads the status only when deviceState is a CameraProperties with a non-null status. In
     * every other case, including a null deviceState or another property type, it returns 1.
     */
    public synchronized int getDeviceStatus() {
        if(deviceState instanceof CameraProperties) {
            CameraProperties cameraProperties = (CameraProperties) deviceState;
            if (cameraProperties.getDeviceStatus() != null) {
                return cameraProperties.getDeviceStatus().getValue();
            }
            Logger.d(TAG, "getIPCDeviceStatus() invalid state. device status is null, return default.");
        }

        return 1;
    }

    /**
     * The vendor's product record of this camera, or null before it was loaded.
     */
    public TbDeviceProductInfo getDeviceProductInfo() {
        return deviceProductInfo;
    }

    /**
     * Keeps host info in step with the product record. A null record clears hostInfo; otherwise a
     * new HostInfo is built from the record and a flag that is true only when the cloud record's
     * net type equals NET_CELLULAR. Set aliDeviceInfo first, or the flag is computed as false.
     */
    public void setDeviceProductInfo(TbDeviceProductInfo deviceProductInfo) {
        this.deviceProductInfo = deviceProductInfo;
        setHostInfo(deviceProductInfo == null ? null : new HostInfo(deviceProductInfo,
                aliDeviceInfo != null && TextUtils.equals(aliDeviceInfo.getNetType(), "NET_CELLULAR")));
    }

    /**
     * A camera built on the SSC335 chip, told by its inside model.
     */
    public boolean isSsc335Device() {
        // Upper-cases with Locale.ROOT so the result does not depend on the device language. For
        // example, an inside model of abc_ssc335 becomes ABC_SSC335 and matches.
        return deviceProductInfo != null && deviceProductInfo.getInsideModel() != null
                && deviceProductInfo.getInsideModel().toUpperCase(java.util.Locale.ROOT).contains("SSC335");
    }

    public DeviceInfo3 getDeviceInfo() {
        return deviceInfo;
    }

    public String getDeviceId(){
        if(deviceInfo != null){
            return deviceInfo.getDeviceId();
        }
        return "";
    }

    /**
     * Returns the client type, mapping a null or empty one to an empty string.
     */
    public String getDeviceTitle(){
        String title = "";
        if(deviceInfo != null){
            title = deviceInfo.getClientType();
        }
        return TextUtils.isEmpty(title) ? "" : title;
    }

    /**
     * 共享设备
     */
    public boolean isSharedFlag() {
        return sharedFlag;
    }

    /**
     * nvr设备
     */
    public boolean isNvrDevice() {
        // With host info present, the host's device type must equal NVR. Without it, the cloud
        // record's net type must equal GATEWAY, which also needs aliDeviceInfo to be non-null.
        // getDisplayName uses the same GATEWAY test to pick its NVR fallback name.
        String actualType;
        String expectedType;
        if(hostInfo != null){
            actualType = hostInfo.getDeviceType();
            expectedType = "NVR";
        }else{
            actualType = aliDeviceInfo.getNetType();
            expectedType = "GATEWAY";
        }
        return TextUtils.equals(expectedType, actualType);
    }

    public boolean isSnapshotValid() {
        return snapshotValid;
    }

    public String getIotId() {
        return getDeviceIotId();
    }

    public boolean isOnline() {
        return isDeviceOnline();
    }

    public boolean isDeviceOnline(){
        if(aliDeviceInfo == null){
            return false;
        }
        return aliDeviceInfo.isOnline();
    }

    public boolean hasDeviceInfo() {
        return deviceInfo != null;
    }

    /**
     * True only when the cloud record exists and its owned value is exactly 1. isOwner returns the
     * same result.
     */
    public synchronized boolean isPlayable() {
        return getAliDeviceInfo() !=null && getAliDeviceInfo().getOwned()==1;
    }

    /**
     * Returns the cloud record's sub-device flag, as isSubDevice does, but without the null check
     * on aliDeviceInfo.
     */
    public boolean isSupportedFeature() {
        return aliDeviceInfo.isSubDevice();
    }

    /**
     * True only after an OSD config marked supported has been stored, for example by
     * setSubDeviceChannelName.
     */
    public boolean isPlayerReady() {
        return osdNameConfig != null && osdNameConfig.isSupported();
    }

    public boolean isCallRoom(){
        return deviceInfo != null && ( TextUtils.equals(deviceInfo.getClientType(), AppConstants.CallMode.CALLROOM.getValue()) ||
                TextUtils.equals(deviceInfo.getClientType(), AppConstants.CallMode.CALLROOMFRIEND.getValue()));
    }

    public boolean isOtt() {
        return deviceInfo != null && TextUtils.equals(deviceInfo.getClientType(), AppConstants.CallMode.OTT.getValue());
    }

    /**
     * toShortString and getDebugInfo return this same text.
     */
    public synchronized String toDebugString(){
        return "iotId: "+aliDeviceInfo.getIotId()
                +", pk: "+aliDeviceInfo.getProductKey()
                +", dn: "+aliDeviceInfo.getDeviceName()
                +", nickName: "+aliDeviceInfo.getNickName();
    }

    //***************************【getter】***************************
    public DeviceInfo2 getAliDeviceInfo() {
        return aliDeviceInfo;
    }

    @Deprecated
    private int getAliStatus(){
        if(aliDeviceInfo == null){
            return -1;
        }
        return aliDeviceInfo.getStatus();
    }

    //***************************【setter】***************************
    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * Storing a bitmap marks it invalid, so getSnapshot returns null until setSnapshotValid(true)
     * is called afterwards. setCover also goes through here.
     */
    public synchronized void setSnapshot(Bitmap snapshot) {
        this.snapshotValid = false;
        this.snapshot = snapshot;
    }

    public synchronized void setSnapshotUri(Uri uri) {
        this.snapshotUri = uri;
    }

    public void setCameraMap(SparseArray<CameraInfo> nvrCameraMap) {
        this.childCameras = nvrCameraMap;
    }

    public synchronized void setCameraState(CameraState cameraState) {
        this.cameraState = cameraState;
    }

    /**
     * Runs the reflective copy, then assigns src's cloud record directly, so aliDeviceInfo takes
     * src's value even when that value is null, unlike the other annotated references. src must
     * not be null, because its field is read after the copy.
     */
    public void copyFrom(CameraInfo src){
        autoAssignFrom(src);
        this.aliDeviceInfo = src.aliDeviceInfo;
    }

    public synchronized void setRecordInfo(RecordInfo recordInfo) {
        this.recordInfo = recordInfo;
    }
    public void setAliDeviceInfo(DeviceInfo2 aliDeviceInfo) {
        this.aliDeviceInfo = aliDeviceInfo;
    }
    public synchronized void setIotDevice(DeviceStateBase iotDevice) {
        this.iotDevice = iotDevice;
    }
    /**
     * A null value clears the field but leaves the snapshot URI alone. A non-null one may fill the
     * URI through applyCoverType.
     */
    public synchronized void setCoverInfo(DeviceEntity coverInfo) {
        this.coverInfo = coverInfo;
        if(coverInfo != null) { applyCoverType(coverInfo); }
    }
    public synchronized void setHostInfo(HostInfo hostInfo) {
        this.hostInfo = hostInfo;
    }
    public void setDeviceInfo(DeviceInfo3 deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    public synchronized void setDeviceState(BasePropertyValue deviceState) {
        this.deviceState = deviceState;
    }

    public synchronized void setMediaConfig(DeviceConfigQueues mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    public synchronized void setSensorConfig(SensorConfig sensorConfig) {
        this.sensorConfig = sensorConfig;
    }

    public void setOsdName(OsdNameConfig osdNameConfig) {
        this.osdNameConfig = osdNameConfig;
    }
    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public synchronized void setItemList(List<NamedItem> itemList) {
        this.itemList = itemList;
    }

    public void setSharedFlag(boolean sharedFlag) {
        this.sharedFlag = sharedFlag;
    }

    public synchronized CameraState getCameraState() {
        return cameraState;
    }

    public synchronized void setChannelDevices(SparseArray<DeviceSummary> subDevices) {
        this.channelDevices = subDevices;
    }
    public void setSubDevices(List<DeviceSummary> subDevices) {
        this.subDevices = subDevices;
    }

    public void setSnapshotValid(boolean snapshotValid) {
        this.snapshotValid = snapshotValid;
    }

    public void setParentCamera(CameraInfo parentCamera) {
        this.parentCamera = parentCamera;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public synchronized DeviceStateBase getIotDevice() {
        return iotDevice;
    }

    public synchronized void setParentRef(CameraInfo parentCamera) {
        if(parentCamera == null) {
            this.parentRef = null;
        } else {
            this.parentRef = new WeakReference<>(parentCamera);
        }
    }

    public SparseArray<CameraInfo> getChildCameras() {
        return childCameras;
    }

    public String getDeviceName() {
        return aliDeviceInfo.getDeviceName();
    }

    public synchronized HostInfo getHostInfo() {
        return hostInfo;
    }

    @Deprecated
    public String getLegacyIotId() {
        return "";
    }

    public String getDeviceIotId() {
        if(aliDeviceInfo != null){
            return aliDeviceInfo.getIotId();
        }
        Logger.e(TAG, "aliDeviceInfo is null");
        return "";
    }

    public synchronized DeviceConfigQueues getMediaConfig() {
        return mediaConfig;
    }

    public synchronized SensorConfig getSensorConfig() {
        return sensorConfig;
    }

    public synchronized DeviceConfigQueues getMediaConfigAlias() {
        return mediaConfig;
    }

    /**
     * Returns the nickname if it is non-empty. Otherwise it returns a localised default from the
     * app resources, the NVR one when the net type is GATEWAY.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(aliDeviceInfo.getNickName())) {
            if(TextUtils.equals(aliDeviceInfo.getNetType(), "GATEWAY")){
                return App.getInstance().getString(R.string.my_nvr);
            }
            return App.getInstance().getString(R.string.my_camera);
        }
        return aliDeviceInfo.getNickName();
    }

    public CameraInfo getParentCamera() {
        return parentCamera;
    }

    public synchronized CameraInfo getLiveParent() {
        if(parentRef != null) {
            return parentRef.get();
        } else {
            return null;
        }
    }
    public synchronized Bitmap getSnapshot() {
        return snapshotValid ? snapshot : null;
    }

    public synchronized Uri getSnapshotUri() {
        return snapshotUri;
    }

    public String getProductKey() {
        return aliDeviceInfo.getProductKey();
    }
    public synchronized BasePropertyValue getDeviceState() {
        return deviceState;
    }

    public synchronized BasePropertyValue getPropertyValue() {
        return deviceState;
    }

    public synchronized com.zennetra.picamera.iotbean.propertyvalue.BasePropertyValue getProperty() {
        return property;
    }

    public synchronized void setProperty(com.zennetra.picamera.iotbean.propertyvalue.BasePropertyValue property) {
        this.property = property;
    }
    public synchronized List<NamedItem> getItemList() {
        return itemList;
    }
    public int getChannel() {
        return channel;
    }
    public synchronized SparseArray<DeviceSummary> getChannelDevices() {
        // Never returns null: when nothing is stored, it returns a fresh empty SparseArray, and
        // writes to that array are not kept.
        return channelDevices == null? new SparseArray<>(): channelDevices;
    }
    /**
     * Returns an empty string when no OSD config is stored.
     */
    public synchronized String getOsdName() {
        if(osdNameConfig != null) {
            return osdNameConfig.getName();
        }
        return "";
    }

    public int getIndex() {
        return index;
    }

    public OsdNameConfig getOsdNameConfig() {
        return osdNameConfig;
    }

    public String getExtraText() {
        return extraText;
    }

    public String getNickName() {
        return aliDeviceInfo != null ? aliDeviceInfo.getNickName() : null;
    }

    /**
     * Poster and snapshot URI share one field, so setPosterUri and setSnapshotUri overwrite each
     * other.
     */
    public synchronized Uri getPosterUri() {
        return snapshotUri;
    }

    public synchronized void setPosterUri(Uri uri) {
        this.snapshotUri = uri;
    }

    public boolean isSubDevice() {
        return aliDeviceInfo != null && aliDeviceInfo.isSubDevice();
    }

    public boolean isNvr() {
        return isNvrDevice();
    }

    public boolean isShared() {
        return sharedFlag;
    }

    // Other names the screens use for the members above.

    public String toShortString() {
        return toDebugString();
    }

    /** What a camera row's hint tells: the group the camera is in, or null when it is in none. */
    public String getDescription() {
        return getGroupName();
    }

    public String getDebugInfo() {
        return toDebugString();
    }

    public String getName() {
        return getDisplayName();
    }

    /**
     * getCapacity, getDeviceCapability, getDeviceControl, getDevice and getIotDevice all return
     * the same capability object.
     */
    public synchronized DeviceStateBase getCapacity() {
        return iotDevice;
    }

    public synchronized DeviceStateBase getDeviceCapability() {
        return iotDevice;
    }

    public synchronized DeviceStateBase getDeviceControl() {
        return iotDevice;
    }

    /**
     * getProperties, getCameraProperties, getPropertyValue and getDeviceState all return
     * deviceState, not the separate property field.
     */
    public synchronized BasePropertyValue getProperties() {
        return deviceState;
    }

    public synchronized BasePropertyValue getCameraProperties() {
        return deviceState;
    }

    public synchronized DeviceConfigQueues getDeviceConfig() {
        return mediaConfig;
    }

    public synchronized int getStatus() {
        return getDeviceStatus();
    }

    public boolean isOwner() {
        return isPlayable();
    }

    public boolean isGatewayDevice() {
        return isNvrDevice();
    }

    public boolean isNvrChannel() {
        return isSubDevice();
    }

    public boolean isChildDevice() {
        return isSubDevice();
    }

    public String getProductModel() {
        return aliDeviceInfo != null ? aliDeviceInfo.getProductModel() : null;
    }

    public synchronized String getGroupName() {
        return coverInfo != null ? coverInfo.getGroupName() : null;
    }

    public synchronized void setCover(Bitmap cover) {
        setSnapshot(cover);
    }

    /**
     * The cloud video service state of this camera, or null before it was read.
     */
    public synchronized CloudVipExpireInfo getCloudVipExpireInfo() {
        return cloudVipExpireInfo;
    }

    public synchronized void setCloudVipExpireInfo(CloudVipExpireInfo cloudVipExpireInfo) {
        this.cloudVipExpireInfo = cloudVipExpireInfo;
    }

    /**
     * Channel name reported by the recorder for this sub-device.
     */
    public void setSubDeviceChannelName(String channelName) {
        // Replaces any stored OSD config with a new one marked supported. Afterwards isExist and
        // isPlayerReady return true, and getOsdName returns the given name.
        OsdNameConfig config = new OsdNameConfig();
        config.setName(channelName);
        config.setSupported(true);
        osdNameConfig = config;
    }

    /**
     * False once the recorder said the channel behind this sub-device does not exist.
     */
    public boolean isExist() {
        // True when no OSD config is stored yet, so a camera counts as existing until a config
        // with supported set to false arrives.
        return osdNameConfig == null || osdNameConfig.isSupported();
    }

    /** Status 8: the device was disabled in the cloud. */
    public boolean isDisabled() {
        // Checks the boxed status for null before comparing, so a missing status counts as not
        // disabled.
        return aliDeviceInfo != null && aliDeviceInfo.getStatus() != null && aliDeviceInfo.getStatus() == 8;
    }

    /** The cloud record of the device (status, owner identity). */
    public DeviceInfo2 getThingInfo() {
        return aliDeviceInfo;
    }

    public DeviceInfo2 getAccountInfo() {
        return aliDeviceInfo;
    }

    /** The capability config, once it was loaded. */
    public synchronized DeviceStateBase getDevice() {
        return iotDevice;
    }

    public synchronized boolean hasCapacityInfo() {
        return iotDevice != null;
    }

    /** A recorder channel the recorder reported as missing: it cannot be played or helped. */
    public boolean isLocked() {
        // Example: a sub-device whose stored config has supported set to false is locked. A camera
        // that is not a sub-device never is, whatever its config.
        return isSubDevice() && !isExist();
    }

    /** No product record yet: the device store treats the device as unsupported and lists it nowhere. */
    public boolean isHidden() {
        // True until setDeviceProductInfo stores a non-null record.
        return deviceProductInfo == null;
    }
}
