/*
 * Gson model of one shared device's iotId and its privilege list. Each of the four permission
 * checks passes its key to isEnabled, which searches the list.
 */
package com.zennetra.picamera.friend.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * What the user may do with one device shared to him. A privilege counts as granted when its
 * entry is "enable"; a device without a privilege list is the user's own and allows everything.
 */
public class DevicePrivileges {
    /**
     * Compared exactly with Privilege.getKey when looking up a permission.
     */
    public static final String KEY_VIDEO_PREVIEW = "videoPreview";
    public static final String KEY_VIDEO_LOOK_BACK = "videoLookBack";
    public static final String KEY_PTZ_CONTROL = "ptzControl";
    public static final String KEY_DEVICE_CONTROL = "deviceControl";

    @SerializedName("iotId")
    private String iotId;

    @SerializedName("privilege")
    private List<Privilege> privilegeList;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public List<Privilege> getPrivilegeList() {
        return privilegeList;
    }

    public void setPrivilegeList(List<Privilege> privilegeList) {
        this.privilegeList = privilegeList;
    }

    /**
     * A null list allows everything, but a non-null list decides by its first entry with that key,
     * and the status must equal "enable" exactly. An empty list, or one without the key, gives
     * false; for example, [videoPreview: "disable"] denies preview and also denies ptzControl,
     * which is absent.
     */
    private boolean isEnabled(String key) {
        if (privilegeList == null) {
            return true;
        }
        for (Privilege privilege : privilegeList) {
            if (TextUtils.equals(privilege.getKey(), key)) {
                return TextUtils.equals(privilege.getStatus(), "enable");
            }
        }
        return false;
    }

    public boolean isVideoPreview() {
        return isEnabled(KEY_VIDEO_PREVIEW);
    }

    public boolean isVideoLookBack() {
        return isEnabled(KEY_VIDEO_LOOK_BACK);
    }

    public boolean isPtzControl() {
        return isEnabled(KEY_PTZ_CONTROL);
    }

    public boolean isDeviceControl() {
        return isEnabled(KEY_DEVICE_CONTROL);
    }

    @Override
    public String toString() {
        return "DevicePrivileges{iotId='" + iotId + "', privilegeList=" + privilegeList + "}";
    }
}
