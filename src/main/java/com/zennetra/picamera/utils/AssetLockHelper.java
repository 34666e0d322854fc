/*
 * Gives out one monitor object per string key from a lazily created singleton, so code using the
 * same key synchronizes on the same lock.
 */
package com.zennetra.picamera.utils;

import android.util.ArrayMap;

import java.util.Map;

public class AssetLockHelper {

    private static AssetLockHelper mInstance;

    public static AssetLockHelper getInstance() {
        if (mInstance == null) {
            synchronized (AssetLockHelper.class) {
                if (mInstance == null) {
                    mInstance = new AssetLockHelper();
                }
            }
        }
        return mInstance;
    }

    private Map<String, Object> lockMap = new ArrayMap<>();

    /**
     * Synchronized so that two threads asking for a new key get the same object. Entries are never
     * removed.
     */
    public synchronized Object obtainLock(String lockKey) {
        Object lock = lockMap.get(lockKey);
        if (lock == null) {
            lock = new Object();
            lockMap.put(lockKey, lock);
        }
        return lock;
    }
}
