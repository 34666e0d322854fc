/*
 * Holds an ONVIF camera's state on top of BaseDevice: device information, media profiles, named
 * RTSP urls, an on-screen name and a look-back url. It is Parcelable, and the Parcel constructor
 * reads its fields in exactly the order writeToParcel writes them, after the superclass part, so
 * the two must change together. copy pulls state from another instance. getPlayUrl builds a
 * playable url from the account and password kept by BaseDevice.
 */
package com.zennetra.picamera.onvif.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sky.clientcommon.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnvifDevice extends BaseDevice {

    private static final String TAG = "OnvifDevice";
    private static final String URL_PREFIX = "rtsp://";
    public static final String DEFAULT_ACCOUNT = "admin";
    private DeviceInformation information;
    private List<Profile> profileList;
    /**
     * Starts empty for address-built devices; the Parcel constructor replaces it with a map sized
     * to the stored count.
     */
    private Map<String, String> rtspMap = new HashMap<>();
    private String osdName;
    private String lookBackUrl;
    /**
     * Kept only in memory: neither the parcel nor copy carries deviceUsername or devicePassword.
     */
    private String deviceUsername;
    private String devicePassword;

    protected OnvifDevice(Parcel in) {
        super(in);
        information = in.readParcelable(DeviceInformation.class.getClassLoader());
        profileList = in.createTypedArrayList(Profile.CREATOR);
        // writeToParcel writes the entry count first and then key/value pairs, so the count must
        // be read before the loop.
        int size = in.readInt();
        rtspMap = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String keyName = in.readString();
            String url = in.readString();
            rtspMap.put(keyName, url);
        }

        // These two strings come last, matching their position in writeToParcel.
        osdName = in.readString();
        lookBackUrl = in.readString();
    }

    public OnvifDevice(String address) {
        setAddress(address);
    }

    public void addRtspUrl(String name, String url) {
        rtspMap.put(name, url);
    }

    public void clearUrl() {
        rtspMap.clear();
    }

    @Override
    public void copy(BaseDevice dst) {
        // Despite its name, dst is the source: values flow from it into this object. The profile
        // list and RTSP map are taken by reference, so later addRtspUrl or clearUrl calls affect
        // both instances.
        super.copy(dst);
        if (dst instanceof OnvifDevice) {
            OnvifDevice src = (OnvifDevice) dst;
            // When this device already has information, it delegates to that object's copy with
            // the other's information; otherwise it adopts the other's reference.
            if (null != information) {
                information.copy(src.information);
            } else {
                information = src.information;
            }
            lookBackUrl = src.lookBackUrl;
            profileList = src.profileList;
            rtspMap = src.getRtspMap();
            osdName = src.osdName;
        }
        Logger.log(TAG, "copy:"+this+", dst:"+dst);
    }

    public static final Parcelable.Creator<OnvifDevice> CREATOR = new Parcelable.Creator<OnvifDevice>() {
        @Override
        public OnvifDevice createFromParcel(Parcel in) {
            return new OnvifDevice(in);
        }

        @Override
        public OnvifDevice[] newArray(int size) {
            return new OnvifDevice[size];
        }
    };

    /**
     * With the BaseDevice account and password cleared, getPlayUrl returns urls unchanged.
     */
    public void disableAuth() {
        setAccount(null);
        setPassword(null);
        setNeedAuth(false);
    }

    public void enableAuth(String account, String password) {
        setAccount(account);
        setPassword(password);
        setNeedAuth(true);
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public String getDeviceUsername() {
        return deviceUsername;
    }

    public DeviceInformation getInformation() {
        return information;
    }

    public String getLookBackUrl() {
        return lookBackUrl;
    }

    /**
     * Uses the serial number as the name, or "" when no information has been set.
     */
    public String getName() {
        if (null != information) {
            return information.getSerialNumber();
        }
        return "";
    }

    public String getOsdName() {
        return osdName;
    }

    // Inserts the account credentials into the RTSP url when both are set.
    public String getPlayUrl(String originUrl) {
        if (!TextUtils.isEmpty(originUrl) && !TextUtils.isEmpty(getAccount()) && !TextUtils.isEmpty(getPassword())) {
            return originUrl.replace(URL_PREFIX, (URL_PREFIX + Uri.encode(getAccount()) + ":" + Uri.encode(getPassword()) + "@"));
        }
        return originUrl;
    }

    public List<Profile> getProfileList() {
        return profileList;
    }

    public Map<String, String> getRtspMap() {
        return rtspMap;
    }

    public boolean isSkyworthDevice() {
        // Case-sensitive match on the manufacturer string; false when information is null.
        return null != information && TextUtils.equals("ZenneTraRT", information.getManufacturer());
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public void setDeviceUsername(String deviceUsername) {
        this.deviceUsername = deviceUsername;
    }

    public void setInformation(DeviceInformation information) {
        this.information = information;
    }

    public void setLookBackUrl(String lookBackUrl) {
        this.lookBackUrl = lookBackUrl;
    }


    public void setOsdName(String osdName) {
        this.osdName = osdName;
    }

    public void setProfileList(List<Profile> profileList) {
        this.profileList = profileList;
    }

    public void setRtspMap(Map<String, String> rtspMap) {
        this.rtspMap = rtspMap;
    }

    @Override
    public String toString() {
        return "OnvifDevice{" +
                "information=" + information +
                ", profileList=" + profileList +
                ", rtspMap=" + rtspMap +
                ", osdName='" + osdName + '\'' +
                ", lookBackUrl='" + lookBackUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(information, flags);
        dest.writeTypedList(profileList);
        // Requires rtspMap to be non-null; the count written here drives the read loop in the
        // Parcel constructor.
        dest.writeInt(rtspMap.size());
        for (Map.Entry<String, String> entry : rtspMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(osdName);
        dest.writeString(lookBackUrl);
    }

}
