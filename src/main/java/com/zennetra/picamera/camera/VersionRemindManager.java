/*
 * Remembers, per device id, the last version passed to shouldRemind, so a reminder is offered once
 * for each new version. The first call for a version returns true and records it, and later calls
 * with that version return false. The map lives only in the one shared instance, so it is lost
 * when the process ends.
 */
package com.zennetra.picamera.camera;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.Logger;

public final class VersionRemindManager {
    private static final String logTag = "j";
    private static VersionRemindManager instance = null;
    private ArrayMap<String, String> remindedVersions = new ArrayMap<String, String>();// 已提醒过的版本

    private VersionRemindManager() {

    }

    /**
     * The instance is created on first use and then reused.
     */
    public static VersionRemindManager getInstance() {
        if (instance == null) {
            synchronized (VersionRemindManager.class) {
                instance = new VersionRemindManager();
            }
        }

        return instance;
    }

    private String getVersion(String deviceId) {
        return remindedVersions.get(deviceId);
    }

    private void putVersion(String deviceId, String version) {
        remindedVersions.put(deviceId, version);
    }

    // 该版本是否需要提醒
    public boolean shouldRemind(String deviceId, String version) {
        // Example: device A with 1.2 gives true, 1.2 again gives false, 1.3 gives true, and 1.2
        // after that gives true again, because only the latest version is kept. A null version for
        // an unseen device matches the missing entry and returns false without storing it.
        if (TextUtils.equals(getVersion(deviceId), version)) {
            Logger.info(logTag, "isNeverRemind: same version.");
            return false;
        }

        putVersion(deviceId, version);
        Logger.info(logTag, "isNeverRemind: new version.");
        return true;
    }
}
