package com.zennetra.picamera.privilege;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.model.DevicePrivileges;
import com.zennetra.picamera.iotdevice.DeviceStateBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The privileges the owner can hand to a friend on a device: all of them at once, live view
 * (always granted), playback, pan/tilt and device control.
 */
public class PrivilegeManager {
    public static final String KEY_ALL = "all";

    private static final PrivilegeManager INSTANCE = new PrivilegeManager();

    private PrivilegeManager() {
    }

    public static PrivilegeManager getInstance() {
        return INSTANCE;
    }

    /**
     * The device is not needed to build the list; a null device gives the same items.
     */
    public List<PrivilegeItem> getPrivileges(DeviceStateBase device) {
        App app = App.getInstance();
        List<PrivilegeItem> items = new ArrayList<>();
        items.add(new PrivilegeItem(KEY_ALL, app.getString(R.string.privilege_all), "disable", false));
        items.add(new PrivilegeItem(DevicePrivileges.KEY_VIDEO_PREVIEW, app.getString(R.string.privilege_video_preview), "enable", true));
        items.add(new PrivilegeItem(DevicePrivileges.KEY_VIDEO_LOOK_BACK, app.getString(R.string.privilege_video_look_back), "disable", false));
        items.add(new PrivilegeItem(DevicePrivileges.KEY_PTZ_CONTROL, app.getString(R.string.privilege_ptz_control), "disable", false));
        items.add(new PrivilegeItem(DevicePrivileges.KEY_DEVICE_CONTROL, app.getString(R.string.privilege_device_control), "disable", false));
        return items;
    }
}
