/*
 * Reads a camera's properties through a device object that IotDeviceFactory builds for it, either
 * on one background thread (requestProperties and all its alias methods) or on the caller's own
 * thread (getPropertiesSync). A successful read goes through store first, which swaps the camera's
 * device state, fills in a default capability config only while the camera has none, and hands the
 * old and new values to DeviceEventManager. Only after that do the callback and then the matching
 * listeners run. Listeners live in one list guarded by its own lock, each tied to the iotId of the
 * camera it was added with. The manager is a lazily built process-wide singleton whose worker
 * thread runs reads strictly in the order they were posted.
 */
package com.zennetra.picamera.iotdevice.control;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.event.DeviceEventManager;
import com.zennetra.picamera.iotdevice.DeviceStateBase;
import com.zennetra.picamera.iotdevice.IotDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads device properties from the cloud off the main thread, stores them on the CameraInfo
 * (property values and capability config) and tells the callback and the registered listeners.
 */
public class DevicePropertyManager {
    private static final String TAG = "DevicePropertyManager";

    /**
     * onSuccess always gets a non-null value; onFailed covers both a null device and a null fetch
     * result. With requestProperties both run on the main thread; with getPropertiesSync they run
     * on the calling thread.
     */
    public interface PropertyCallback {
        void onSuccess(@NonNull BasePropertyValue value);

        void onFailed();
    }

    /**
     * Adds no methods, so any implementation can be passed wherever a PropertyCallback is taken.
     */
    public interface PropertyCallback2 extends PropertyCallback {
    }

    public interface PropertiesCallback extends PropertyCallback {
    }

    /**
     * Called only for the camera whose iotId matches the one captured at registration, and always
     * after that read's callback.
     */
    public interface DeviceListener {
        void onDevicePropertyUpdate(@NonNull String productKey, @NonNull String deviceIotId, @NonNull BasePropertyValue data);
    }

    /**
     * volatile makes the double-checked lock in getInstance safe: another thread never sees a
     * reference to a half-built manager.
     */
    private static volatile DevicePropertyManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Backed by a single HandlerThread, so reads run one at a time; a slow fetch delays every read
     * queued behind it. The thread is started here and not stopped anywhere in this class.
     */
    private final Handler workerHandler;
    /**
     * Guarded by synchronized (listeners). Each entry keeps the iotId as it was at registration,
     * not a live link to the camera.
     */
    private final List<ListenerEntry> listeners = new ArrayList<>();

    private static class ListenerEntry {
        final String iotId;
        final DeviceListener listener;

        ListenerEntry(String iotId, DeviceListener listener) {
            this.iotId = iotId;
            this.listener = listener;
        }
    }

    private DevicePropertyManager() {
        HandlerThread thread = new HandlerThread("device-property");
        thread.start();
        workerHandler = new Handler(thread.getLooper());
    }

    public static DevicePropertyManager getInstance() {
        if (instance == null) {
            synchronized (DevicePropertyManager.class) {
                if (instance == null) {
                    instance = new DevicePropertyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any earlier registration of the same listener object is dropped first, so one listener is
     * bound to at most one camera. Adding it again with another camera moves it there. If the
     * camera's iotId is null, the listener is never notified.
     */
    public void addDeviceListener(CameraInfo cameraInfo, DeviceListener listener) {
        synchronized (listeners) {
            // Calling into removeDeviceListener while holding the lock is fine because Java
            // monitors are reentrant.
            removeDeviceListener(listener);
            listeners.add(new ListenerEntry(cameraInfo.getDeviceIotId(), listener));
        }
    }

    public void removeDeviceListener(DeviceListener listener) {
        synchronized (listeners) {
            // Walks backwards so that removing index i does not shift the next, still unchecked
            // entry into i. Matching uses identity (==), not equals.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).listener == listener) {
                    listeners.remove(i);
                }
            }
        }
    }

    /**
     * Reads the camera's properties; on success they are stored on the camera, together with its
     * capability config, before the callback and listeners run on the main thread.
     */
    public void requestProperties(final CameraInfo cameraInfo, final PropertyCallback callback) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null device is handled like a failed fetch: onFailed is called and nothing is
                // stored.
                IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
                final BasePropertyValue value = device == null ? null : device.fetchProperties();
                if (value == null) {
                    Logger.w(TAG, "requestProperties failed. " + cameraInfo.getDeviceIotId());
                    // On failure the listeners are not told, and the camera keeps its previous
                    // state.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                    return;
                }
                // Runs on the worker before anything is posted, so the camera already holds the
                // new state when the callback runs.
                store(cameraInfo, device, value);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback runs before the listeners, inside the same main-thread
                        // message.
                        callback.onSuccess(value);
                        notifyListeners(cameraInfo, value);
                    }
                });
            }
        });
    }

    /**
     * Like requestProperties, but reads on the calling thread and calls back on it; not for the
     * main thread.
     */
    public void getPropertiesSync(CameraInfo cameraInfo, PropertyCallback callback) {
        // fetchProperties blocks the calling thread for as long as the read takes.
        IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
        BasePropertyValue value = device == null ? null : device.fetchProperties();
        if (value == null) {
            callback.onFailed();
            return;
        }
        store(cameraInfo, device, value);
        callback.onSuccess(value);
        notifyListeners(cameraInfo, value);
    }

    /**
     * Keeps what was read on the camera; the listeners of a property whose value the read finds
     * changed are told, as of a change the cloud pushes.
     */
    private void store(CameraInfo cameraInfo, IotDevice device, BasePropertyValue value) {
        // The previous state is captured before it is overwritten, so the event manager can
        // compare old and new; on the first read it may be null.
        BasePropertyValue old = cameraInfo.getDeviceState();
        cameraInfo.setDeviceState(value);
        if (cameraInfo.getIotDevice() == null) {
            // The default config is loaded outside the lock, so the lock is held only for the
            // check-and-set. Two concurrent reads may both load one, but only the first to set it
            // keeps it.
            DeviceStateBase config = device.loadDefaultConfig();
            synchronized (cameraInfo) {
                // a capability read on another thread may have put the camera's own meanwhile
                if (cameraInfo.getIotDevice() == null) {
                    cameraInfo.setIotDevice(config);
                }
            }
        }
        // Runs on whichever thread called store: the worker for requestProperties, the caller for
        // getPropertiesSync.
        DeviceEventManager.getInstance().onPropertiesRead(cameraInfo.getDeviceIotId(), old, value);
    }

    // Other names the screens use for requestProperties.

    public void fetchProperties(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void fetchProperty(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void getProperties(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void getProperty(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void initPropertyValue(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void load(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void loadProperties(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void loadProperty(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void loadPropertyValue(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void loadPropertyValues(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void queryProperty(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void refreshProperties(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void refreshProperty(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    /**
     * Despite its name, it reads the same properties as every other alias here and nothing more.
     */
    public void requestDeviceInfo(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void requestDeviceProperties(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void requestProperty(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void requestPropertyValue(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    public void requestValues(CameraInfo cameraInfo, PropertyCallback callback) {
        requestProperties(cameraInfo, callback);
    }

    private void notifyListeners(CameraInfo cameraInfo, BasePropertyValue value) {
        List<ListenerEntry> copy;
        synchronized (listeners) {
            // Copying under the lock lets the listeners run without holding it. A listener can
            // therefore add or remove itself during notification without breaking the loop.
            copy = new ArrayList<>(listeners);
        }
        // Read from the camera at notify time and compared with the iotId stored at registration.
        // For example, a listener added while the camera's id was "A" is skipped once the id reads
        // "B".
        String iotId = cameraInfo.getDeviceIotId();
        for (ListenerEntry entry : copy) {
            // A null iotId reaches no listener, and an entry registered with a null id matches
            // nothing.
            if (iotId != null && iotId.equals(entry.iotId)) {
                entry.listener.onDevicePropertyUpdate(cameraInfo.getProductKey(), iotId, value);
            }
        }
    }
}
