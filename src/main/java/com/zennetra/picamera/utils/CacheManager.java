package com.zennetra.picamera.utils;

import com.zennetra.picamera.db.CacheRecord;
import com.zennetra.picamera.friend.model.DevicePrivileges;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App caches: the content cache records kept in the database (through db.CacheManager) and the
 * account's privileges on shared devices, kept in memory until cleared at logout.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private final Map<String, DevicePrivileges> privileges = new HashMap<>();
    private boolean privilegesLoaded;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public List<CacheRecord> query(String idTag, String key) {
        return com.zennetra.picamera.db.CacheManager.getInstance().query(idTag, key);
    }

    public void insert(CacheRecord record) {
        com.zennetra.picamera.db.CacheManager.getInstance().insert(record);
    }

    public void delete(String idTag, String key) {
        com.zennetra.picamera.db.CacheManager.getInstance().delete(idTag, key);
    }

    /** Replaces the cached privileges with the list from the server. */
    public synchronized void setPrivileges(List<DevicePrivileges> list) {
        privileges.clear();
        if (list != null) {
            for (DevicePrivileges item : list) {
                if (item != null && item.getIotId() != null) {
                    privileges.put(item.getIotId(), item);
                }
            }
        }
        privilegesLoaded = true;
    }

    public void setDevicePrivileges(List<DevicePrivileges> list) {
        setPrivileges(list);
    }

    /** The privileges on the device; none granted when nothing is cached for it. */
    public synchronized DevicePrivileges getPrivileges(String iotId) {
        DevicePrivileges item = privileges.get(iotId);
        if (item == null) {
            item = new DevicePrivileges();
            item.setIotId(iotId);
        }
        return item;
    }

    public DevicePrivileges getDevicePrivileges(String iotId) {
        return getPrivileges(iotId);
    }

    /** True until privileges were loaded since start or the last clear. */
    public synchronized boolean needRequestPrivileges() {
        return !privilegesLoaded;
    }

    /** Forgets the account's cached privileges (at logout). */
    public synchronized void clear() {
        privileges.clear();
        privilegesLoaded = false;
    }
}
