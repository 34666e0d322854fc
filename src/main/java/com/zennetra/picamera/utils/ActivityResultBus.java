package com.zennetra.picamera.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets a screen decide how another screen it starts ends: the listener registered under a key is
 * handed to the started screen (by the key in its intent), which calls it instead of finishing
 * on its own.
 */
public class ActivityResultBus {

    public interface ActivityResultListener {
        void onFinish(Activity activity, String result);
    }

    private static final ActivityResultBus INSTANCE = new ActivityResultBus();

    private final Map<String, ActivityResultListener> listeners = new HashMap<>();

    private ActivityResultBus() {
    }

    public static ActivityResultBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String key, ActivityResultListener listener) {
        listeners.put(key, listener);
    }

    public synchronized ActivityResultListener getListener(String key) {
        return listeners.get(key);
    }

    public synchronized void unregister(String key) {
        listeners.remove(key);
    }
}
