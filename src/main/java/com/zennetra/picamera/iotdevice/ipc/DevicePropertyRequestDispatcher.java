/*
 * Process-wide singleton that fetches a device's properties on the app executor and fans the
 * result out to one-shot callbacks and long-lived update listeners. A request either joins a
 * still-running RequestTask for the same productKey and iotId or queues a new one, so overlapping
 * requests for one device share one fetch. A finished task stamps the value, stores it on the
 * matching CameraInfo, notifies its callbacks and then that device's listeners, and leaves
 * taskQueue. Listeners are held weakly, and cleared entries are purged on register, unregister and
 * task completion. UI sub-interfaces get main-thread delivery.
 */
package com.zennetra.picamera.iotdevice.ipc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zennetra.picamera.App;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotbean.propertyvalue.BasePropertyValue;
import com.zennetra.picamera.iotdevice.BaseIOTDevice;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DevicePropertyRequestDispatcher {

    private static final String TAG = "DevicePropertyRequestDispatcher";

    /**
     * Published through double-checked locking; volatile makes a fully constructed instance
     * visible to threads that skip the lock.
     */
    private static volatile DevicePropertyRequestDispatcher mInstance = null;
    /**
     * Created lazily by ensureMainHandler on the first request, before any task exists that could
     * post UI callbacks to it.
     */
    private Handler mainHandler = null;
    /**
     * Staging area for listener entries to drop: filled while listenerInfoQueue is being walked
     * and emptied by cleanupDeleteListenerInfoQueue, so the walk itself never removes elements.
     */
    private LinkedBlockingQueue<OnDevicePropertyUpdateListenerInfo> deleteListenerInfoQueue = new LinkedBlockingQueue<>();
    /**
     * Registered listeners, one entry per distinct device key pair and listener instance.
     */
    private LinkedBlockingQueue<OnDevicePropertyUpdateListenerInfo> listenerInfoQueue = new LinkedBlockingQueue<>();
    /**
     * Tasks whose run has not ended; a task stays here until then, which is what lets later
     * requests for the same device find and join it.
     */
    private LinkedBlockingQueue<RequestTask> taskQueue = new LinkedBlockingQueue<>();

    public static DevicePropertyRequestDispatcher getInstance() {
        if (mInstance != null) {
            return mInstance;
        }

        synchronized (DevicePropertyRequestDispatcher.class) {
            if (mInstance == null) {
                mInstance = new DevicePropertyRequestDispatcher();
            }
        }

        return mInstance;
    }

    /**
     * Requires cameraInfo to carry a DeviceInfo2, since the key pair is read from it without a
     * check.
     */
    public void registerOnDevicePropertyUpdaterListener(CameraInfo cameraInfo, OnDevicePropertyUpdateListener listener) {
        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        registerOnDevicePropertyUpdaterListener(aliDeviceInfo.getProductKey(), aliDeviceInfo.getIotId(), listener);
    }

    public void registerOnDevicePropertyUpdaterListener(String productKey, String iotId, OnDevicePropertyUpdateListener listener) {
        synchronized (listenerInfoQueue) {
            // An entry counts as a duplicate only if it is the same listener instance for the same
            // device; a null listener never matches, so it is stored and later purged as a cleared
            // entry.
            boolean exists = false;
            for (OnDevicePropertyUpdateListenerInfo info : listenerInfoQueue) {
                if (TextUtils.equals(productKey, info.getProductKey()) && TextUtils.equals(iotId, info.getIotId())) {
                    OnDevicePropertyUpdateListener registeredListener = info.getListener();
                    if (listener != null && registeredListener == listener) {
                        exists = true;
                    }
                }

                // Any entry whose weak reference has been cleared is marked for removal during the
                // walk, whatever device it belongs to.
                if (info.getListener() == null) {
                    deleteListenerInfoQueue.add(info);
                }
            }

            if (!exists) listenerInfoQueue.add(new OnDevicePropertyUpdateListenerInfo(productKey, iotId, listener));
        }

        // Runs after the listenerInfoQueue lock is released; cleanup takes
        // deleteListenerInfoQueue's lock instead.
        cleanupDeleteListenerInfoQueue();
    }

    /**
     * Drops the listener from every device it was registered for, and marks cleared entries on the
     * same pass.
     */
    public void unregisterOnDevicePropertyUpdaterListener(OnDevicePropertyUpdateListener listener) {
        for (OnDevicePropertyUpdateListenerInfo info : listenerInfoQueue) {
            if (listener == info.getListener()) {
                deleteListenerInfoQueue.add(info);
            } else if (info.getListener() == null) {
                deleteListenerInfoQueue.add(info);
            }
        }

        cleanupDeleteListenerInfoQueue();
    }

    /**
     * Drains the staging queue until poll returns null, removing each entry from
     * listenerInfoQueue; an entry that is already gone is simply not found by remove.
     */
    private void cleanupDeleteListenerInfoQueue() {
        synchronized (deleteListenerInfoQueue) {
            while (true){
                OnDevicePropertyUpdateListenerInfo info = deleteListenerInfoQueue.poll();
                if (info == null) break;
                listenerInfoQueue.remove(info);
            }
        }
    }

    public void requestDevicePropertyValue(CameraInfo cameraInfo, ResponseCallback callback) {
        DeviceInfo2 aliDeviceInfo = cameraInfo.getAliDeviceInfo();
        requestDevicePropertyValue(aliDeviceInfo.getProductKey(), aliDeviceInfo.getIotId(), callback);
    }

    /**
     * Example: a first call for device X starts task T; a second call for X while T is fetching
     * adds its callback to T and returns, so both callers get the one result. A call after T has
     * marked itself completed gets false from tryAddCallback and starts a new task.
     */
    public void requestDevicePropertyValue(String productKey, String iotId, ResponseCallback callback) {
        ensureMainHandler();

        synchronized (taskQueue) {
            // 同一设备已有未完成的请求时，只追加回调
            for (RequestTask task : taskQueue) {
                if (TextUtils.equals(productKey, task.getProductKey())
                        && TextUtils.equals(iotId, task.getIotId())
                        && task.tryAddCallback(callback)){
                    return;
                }
            }
            RequestTask task = new RequestTask(productKey, iotId, callback);
            taskQueue.add(task);
            // The task enters taskQueue before it is handed to the executor, under the same lock,
            // so a concurrent request for the device already sees it.
            App.getInstance().getExecutor().execute(task);
        }
    }

    /**
     * Called last in run; until then the finished task is still queued, but tryAddCallback refuses
     * it, so requests made in the meantime start a fresh task.
     */
    private void onTaskFinish(RequestTask task) {
        synchronized (taskQueue) {
            taskQueue.remove(task);
        }
    }

    private class RequestTask implements Runnable {
        private String productKey;
        private String iotId;

        /**
         * requestCompleted is read and written under lock together with callback additions, so a
         * callback is either added before notification starts or refused.
         */
        private Object lock = new Object(); // 添加回调和发起回调通知时 需要同步
        private boolean requestCompleted = false;
        private BlockingQueue<ResponseCallback> callbackQueue = new LinkedBlockingQueue<>();

        public RequestTask(String productKey, String iotId, ResponseCallback callback) {
            this.productKey = productKey;
            this.iotId = iotId;
            callbackQueue.add(callback);
        }

        public String getProductKey() { return productKey; }

        public String getIotId() { return iotId; }

        /**
         * Returns false once the fetch has finished, telling the caller to start a new task; a
         * callback already present is not added twice but still returns true.
         */
        public boolean tryAddCallback(ResponseCallback callback) {
            synchronized (lock) {
                if (requestCompleted) return false;
                if (!callbackQueue.contains(callback)) callbackQueue.add(callback);
                return true;
            }
        }

        /**
         * Takes the same lock as tryAddCallback.
         */
        public void removeCallback(ResponseCallback callback) {
            synchronized (lock) {
                callbackQueue.remove(callback);
            }
        }

        @Override
        public void run() {
            // Stays null if the device cannot be created or the fetch fails, and every callback
            // then gets onFailed.
            BasePropertyValue propertyValue = null;
            // The factory may hand back a cached device for this key pair.
            BaseIOTDevice iotDevice = IOTDeviceFactory.createIOTDevice(productKey, iotId);
            if (iotDevice != null) {
                // The fetch blocks this executor thread, not the thread that called
                // requestDevicePropertyValue.
                propertyValue = iotDevice.getPropertiesSync();
                if (propertyValue != null) {
                    // The stamp is wall-clock milliseconds taken when the fetch returned.
                    propertyValue.setPropertyUpdateTime(Calendar.getInstance().getTimeInMillis());

                    // The fresh value is written into the stored camera record for this iotId, if
                    // one exists, before anyone is notified.
                    CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfoByAliIotId(iotId);
                    if (cameraInfo != null) cameraInfo.setProperty(propertyValue);
                } else{
                    Log.w(TAG, "RequestTask run(), request Device property failed.");
                }
            } else{
                Log.e(TAG, "RequestTask run(), create PanelDevice failed. productKey: " + productKey + ", iotId: " + iotId);
            }

            // From here tryAddCallback refuses new callbacks, so the set iterated below cannot
            // grow.
            synchronized (lock) { requestCompleted = true; }

            for (ResponseCallback callback : callbackQueue) {
                if (propertyValue != null) {
                    smartPostOnSuccess(callback, propertyValue);
                } else{
                    smartPostOnFailed(callback);
                }
            }

            // Listeners hear only about successful fetches; a failure reaches callbacks alone.
            if (propertyValue != null) {
                for (OnDevicePropertyUpdateListenerInfo info : listenerInfoQueue) {
                    if (TextUtils.equals(info.getProductKey(), productKey)
                            && TextUtils.equals(info.getIotId(), iotId)) {
                        OnDevicePropertyUpdateListener listener = info.getListener();
                        if (listener != null) {
                            smartPostUpdaterListener(listener, info.getProductKey(), info.getIotId(), propertyValue);
                        } else{
                            // Cleared listener entries met here are queued and dropped by the
                            // cleanup below.
                            deleteListenerInfoQueue.add(info);
                        }
                    }
                }
            }

            cleanupDeleteListenerInfoQueue();

            // Clearing releases the callback references the finished task still holds.
            callbackQueue.clear();

            onTaskFinish(this);
        }

        /**
         * Listeners implementing UIOnDevicePropertyUpdateListener are posted to the main looper;
         * all others are called directly on the worker thread.
         */
        private void smartPostUpdaterListener(final OnDevicePropertyUpdateListener listener,
                                              final String productKey, final String iotId, final BasePropertyValue propertyValue) {
            if (listener instanceof UIOnDevicePropertyUpdateListener) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDevicePropertyUpdate(productKey, iotId, propertyValue);
                    }
                });
            } else{
                listener.onDevicePropertyUpdate(productKey, iotId, propertyValue);
            }
        }

        /**
         * Same thread choice as smartPostUpdaterListener, keyed on UIResponseCallback.
         */
        private void smartPostOnSuccess(ResponseCallback callback, final BasePropertyValue propertyValue) {
            if (callback instanceof UIResponseCallback) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(propertyValue);
                    }
                });
            } else{
                callback.onSuccess(propertyValue);
            }
        }

        /**
         * Failure counterpart of smartPostOnSuccess with the same thread choice.
         */
        private void smartPostOnFailed(ResponseCallback callback) {
            if (callback instanceof UIResponseCallback) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed();
                    }
                });
            } else{
                callback.onFailed();
            }
        }
    }

    /**
     * Synchronized so two first requests cannot each create a handler.
     */
    private synchronized void ensureMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Marker interface: implementing it makes the dispatcher deliver updates on the main thread.
     */
    public interface UIOnDevicePropertyUpdateListener extends OnDevicePropertyUpdateListener {}

    public interface OnDevicePropertyUpdateListener {
        void onDevicePropertyUpdate(String productKey, String iotId, BasePropertyValue propertyValue);
    }

    /**
     * Binds a device key pair to a weakly referenced listener, so registration alone does not keep
     * the listener alive; getListener returns null once it is collected.
     */
    private static class OnDevicePropertyUpdateListenerInfo {
        private String productKey;
        private String iotId;
        private WeakReference<OnDevicePropertyUpdateListener> ref;

        public OnDevicePropertyUpdateListenerInfo(String productKey, String iotId, OnDevicePropertyUpdateListener listener) {
            this.productKey = productKey;
            this.iotId = iotId;
            ref = new WeakReference<>(listener);
        }

        public String getIotId() { return iotId; }

        public String getProductKey() { return productKey; }

        public OnDevicePropertyUpdateListener getListener() {
            return ref.get();
        }

        @Override
        public String toString() {
            return "productKey: " + productKey + ", iotId: " + iotId + ", listener: " + ref.get();
        }
    }

    /**
     * Marker interface selecting main-thread delivery for onSuccess and onFailed.
     */
    public interface UIResponseCallback extends ResponseCallback {}

    /**
     * Each callback held by a task receives exactly one of these calls, once, even if it was
     * passed in several times while the task ran.
     */
    public interface ResponseCallback {
        void onSuccess(BasePropertyValue propertyValue);
        void onFailed();
    }
}
