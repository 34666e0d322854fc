/*
 * Keeps an in-memory map of named camera groups, built once in the private constructor from the
 * app's camera list and each camera's stored device row, plus a reserved "ungroup" entry for
 * cameras with no group. Moving a camera or removing a group updates both the map and the stored
 * rows, then calls every registered GroupChangeListener. getGroups hides the ungroup entry, while
 * getOtherCameras includes it. The singleton is created lazily by getInstance, and the map,
 * listener set and shared cameras list are plain collections with no locking around them.
 */
package com.zennetra.picamera.group;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraGroup;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupManager {
    private static final String TAG = "GroupManager";
    private static final String UNGROUP_NAME = "ungroup";

    /**
     * Keyed by group name; "ungroup" is reserved for cameras without a group, so adding a group
     * with that name replaces that entry.
     */
    private Map<String, CameraGroup> groups = new ArrayMap<>();
    private String name;

    private Set<GroupChangeListener> listeners = new HashSet<>();

    private static GroupManager instance;

    /**
     * Reused by getOtherCameras, which clears and refills it on each call, so a list returned
     * earlier changes on the next call.
     */
    private List<CameraInfo> cameras = new ArrayList<>();

    private GroupManager() {
        Map<String, List<CameraInfo>> map = new HashMap<>();
        List<CameraInfo> ungrouped = new ArrayList<>();
        // The app's cameras, each in the group stored on its device row.
        for (CameraInfo camera : App.getInstance().getDeviceStore().getCameraList()) {
            // May read the database the first time a camera is seen; later calls reuse the row
            // kept on the camera.
            String group = storedRow(camera).getGroupName();
            if (TextUtils.isEmpty(group)) {
                ungrouped.add(camera);
            } else {
                if (!map.containsKey(group)) {
                    map.put(group, new ArrayList<CameraInfo>());
                }
                map.get(group).add(camera);
            }
        }

        Logger.info(TAG, "GroupManager: " + map);
        for (String name : map.keySet()) {
            CameraGroup cameraGroup = new CameraGroup();
            cameraGroup.setName(name);
            cameraGroup.setCameraList(map.get(name));
            groups.put(name, cameraGroup);
        }

        CameraGroup ungroup = new CameraGroup();
        ungroup.setName(UNGROUP_NAME);
        ungroup.setCameraList(ungrouped);
        groups.put(UNGROUP_NAME, ungroup);
        // Field initializers run before this body, so the listener set is still empty here and
        // nobody is notified.
        notifyListeners();
    }

    /** The camera's stored device row (name, cover, group), read once and kept on the camera. */
    private static DeviceEntity storedRow(CameraInfo camera) {
        // The cover info doubles as a cache: the first call loads the row by iotId and falls back
        // to a new DeviceEntity built from the camera when none is stored.
        if (camera.getCoverInfo() == null) {
            DeviceEntity row = App.getInstance().getDbSession().getDeviceDao().load(camera.getIotId());
            camera.setCoverInfo(row != null ? row : new DeviceEntity(camera));
        }
        return camera.getCoverInfo();
    }

    /** Records the camera's group on its device row; null puts it back among the ungrouped. */
    private static void storeGroup(CameraInfo camera, String name) {
        DeviceEntity row = storedRow(camera);
        row.setGroupName(name);
        // Persists immediately, so each camera that is moved or released costs one write.
        row.save();
    }

    public static GroupManager getInstance() {
        // The first caller pays for the constructor, which reads the device store and the
        // database.
        if (instance == null) {
            synchronized (GroupManager.class) {
                if (instance == null) {
                    instance = new GroupManager();
                }
            }
        }
        return instance;
    }

    private void notifyListeners() {
        for (GroupChangeListener listener : listeners) {
            listener.onGroupChanged();
        }
    }

    public List<CameraGroup> getGroups() {
        List<CameraGroup> groupList = new ArrayList<>(groups.values());
        // If clearGroups has removed the ungroup entry, get returns null and nothing is removed.
        groupList.remove(groups.get(UNGROUP_NAME));
        return groupList;
    }

    public void moveCameraToGroup(CameraInfo cameraInfo, String name) {
        Logger.info(TAG, "addCameraInfoToGroup: " + name);

        // Nothing happens when the camera is already in the target group.
        if (TextUtils.equals(cameraInfo.getGroupName(), name)) {
            return;
        }

        String oldGroupName = cameraInfo.getGroupName();
        // The group to leave is the camera's stored group, or the ungrouped cameras.
        CameraGroup oldGroup = groups.get(TextUtils.isEmpty(oldGroupName) ? UNGROUP_NAME : oldGroupName);

        // The camera leaves its old group only when the target exists; moving to an unknown name
        // such as "garden" changes no list or row but still notifies listeners.
        if (oldGroup != null && oldGroup.getCameraList() != null && groups.get(name) != null) {
            oldGroup.getCameraList().remove(cameraInfo);
        }
        CameraGroup target = groups.get(name);
        if (target != null) {
            target.getCameraList().add(cameraInfo);
            storeGroup(cameraInfo, name);
        }

        notifyListeners();
    }

    public void addListener(GroupChangeListener listener) {
        listeners.add(listener);
    }

    public void removeGroup(String name) {
        // An unknown name removes nothing and sends no notification.
        CameraGroup ret = groups.remove(name);
        if (ret != null) {
            List<CameraInfo> cameraList = ret.getCameraList();

            CameraGroup ungroup = groups.get(UNGROUP_NAME);
            // Rebuilds the ungroup entry when clearGroups has removed it, so released cameras
            // always have somewhere to go.
            if (null == ungroup) {
                ungroup = new CameraGroup();
                ungroup.setName(UNGROUP_NAME);
                ungroup.setCameraList(new ArrayList<CameraInfo>());
                groups.put(UNGROUP_NAME, ungroup);
            }

            // The group's cameras go back among the ungrouped.
            for (CameraInfo camera : cameraList) {
                // Each stored row is cleared and saved before the in-memory lists change.
                storeGroup(camera, null);
            }
            ungroup.getCameraList().addAll(cameraList);
            // Empties the removed group's own list, so the detached CameraGroup object no longer
            // holds these cameras.
            cameraList.clear();

            notifyListeners();
        }
    }

    /**
     * A group whose name already exists replaces the old one together with its cameras; a null
     * camera list becomes an empty list so later moves can add to it.
     */
    public void addGroups(CameraGroup ... group) {
        if (group != null) {
            for (CameraGroup cameraGroup : group) {
                if (cameraGroup.getCameraList() == null) {
                    cameraGroup.setCameraList(new ArrayList<CameraInfo>());
                }
                groups.put(cameraGroup.getName(), cameraGroup);
            }
            // Listeners are called even when an empty array is passed.
            for (GroupChangeListener listener : listeners) {
                listener.onGroupChanged();
            }
        }
    }

    public CameraGroup getGroup(String name) {
        return groups.get(name);
    }

    public void clearGroups() {
        // Also drops the ungroup entry, so getOtherCameras returns nothing until groups are added
        // again.
        groups.clear();
        notifyListeners();
    }

    public void assignCameraGroup(CameraInfo cameraInfo, String groupName) {
        CameraGroup group = groups.get(groupName);
    }

    public void removeListener(GroupChangeListener listener) {
        listeners.remove(listener);
    }

    public List<CameraInfo> getOtherCameras(String groupName) {
        Logger.info(TAG, "getOtherCamera: " + groupName);
        cameras.clear();

        // Every group except the named one contributes, the ungroup entry included. Example:
        // "yard" holds 2 cameras and ungroup holds 1; getOtherCameras("yard") returns 1, and
        // getOtherCameras(null) returns all 3.
        for (String key : groups.keySet()) {
            if (TextUtils.equals(groupName, key)) {
                continue;
            }
            CameraGroup group = groups.get(key);

            if (null != group) {
                cameras.addAll(group.getCameraList());
            }
        }
        return cameras;
    }

    /**
     * Called synchronously on the thread that changed the groups, after the change is made.
     */
    public interface GroupChangeListener {
        void onGroupChanged();
    }
}
