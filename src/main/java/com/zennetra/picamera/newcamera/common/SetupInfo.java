/*
 * Carries device setup parameters between components through a Parcel: network type and method,
 * the task to run, Wi-Fi credentials and band, and device identity. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them; adding or moving a field means
 * changing both. setupWay is stored as its enum ordinal, with -1 standing for null, so reordering
 * SetupWay constants changes how existing parcels decode.
 */
package com.zennetra.picamera.newcamera.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SetupInfo implements Parcelable {
    public static final String TYPE_WIRELESS = "wireless";
    public static final String TYPE_WIRED = "wired";

    public static final String TASK_SETUP_NETWORK = "setup network";
    public static final String TASK_BIND_DEVICE = "bind device";

    private String networkType;
    /**
     * Defaults to QR_CODE, but the setter and parcel can make it null.
     */
    private SetupWay setupWay = SetupWay.QR_CODE;

    /**
     * A newly built instance defaults to the bind task rather than network setup; TASK_* constants
     * are the expected values.
     */
    private String task = TASK_BIND_DEVICE;
    private String ssid;
    private String bssid;
    private int frequency;
    private String password;
    private String productKey;
    private String deviceName;
    private String iotId;
    private boolean supports5G;

    public SetupInfo() {}

    /**
     * Must mirror writeToParcel field for field; a mismatch shifts every later read.
     */
    protected SetupInfo(Parcel in) {
        networkType = in.readString();
        int tmpSetupWay = in.readInt();
        // -1 decodes back to null, and any other value indexes SetupWay.values() directly.
        setupWay = tmpSetupWay == -1 ? null : SetupWay.values()[tmpSetupWay];
        task = in.readString();
        ssid = in.readString();
        bssid = in.readString();
        frequency = in.readInt();
        password = in.readString();
        productKey = in.readString();
        deviceName = in.readString();
        iotId = in.readString();
        // The boolean is carried as one byte, and any non-zero value reads as true.
        supports5G = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract so that Android can rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<SetupInfo> CREATOR = new Creator<SetupInfo>() {
        @Override
        public SetupInfo createFromParcel(Parcel in) {
            return new SetupInfo(in);
        }

        @Override
        public SetupInfo[] newArray(int size) {
            return new SetupInfo[size];
        }
    };

    public String getBssid() {
        return bssid;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setSetupWay(SetupWay setupWay) {
        this.setupWay = setupWay;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setSupports5G(boolean supports5G) {
        this.supports5G = supports5G;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public SetupWay getSetupWay() {
        return setupWay;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getPassword() {
        return password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getSsid() {
        return ssid;
    }

    public String getTask() {
        return task;
    }

    public boolean isSupports5G() {
        return supports5G;
    }

    /**
     * Lists every field, including the password, in declaration order.
     */
    @Override
    public String toString() {
        return "SetupInfo{" +
                "networkType='" + networkType + '\'' +
                ", networkSetupWay=" + setupWay +
                ", task='" + task + '\'' +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", frequency=" + frequency +
                ", password='" + password + '\'' +
                ", productKey='" + productKey + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", iotId='" + iotId + '\'' +
                ", isSupport5G=" + supports5G +
                '}';
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(networkType);
        // Stores the ordinal rather than the name, so decoding depends on SetupWay keeping its
        // constant order.
        dest.writeInt(setupWay == null ? -1 : setupWay.ordinal());
        dest.writeString(task);
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeInt(frequency);
        dest.writeString(password);
        dest.writeString(productKey);
        dest.writeString(deviceName);
        dest.writeString(iotId);
        dest.writeByte((byte) (supports5G ? 1 : 0));
    }


}
