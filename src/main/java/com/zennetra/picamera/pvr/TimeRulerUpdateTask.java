/*
 * Loads a day's time items for a time ruler, one date at a time, away from the main thread. start
 * creates a worker HandlerThread; requestDate drops dates already handled and queues the rest, and
 * loadDate on the worker either asks the provider's request helper for the items or posts cached
 * items to the main thread. requestedDates is shared by callers, the worker and the main thread
 * and records handled dates, so a date is not loaded again until a failure or stop removes it.
 * start must run before requestDate or stop, since both use the handler and looper it creates.
 */
package com.zennetra.picamera.pvr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pools;

import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.DateFormatUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TimeRulerUpdateTask {
    private static final String TAG = "TimeRulerUpdateTask";

    private final Object lock = new Object();

    private Provider provider = null;

    private Looper looper = null;

    /**
     * Cached results and request results reach the provider on the main thread through this
     * handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private WorkerHandler workerHandler = null;

    /**
     * Kept sorted by date text; a date in this set is neither queued nor loaded again.
     */
    private Set<String> requestedDates = Collections.synchronizedSet(new TreeSet<String>());

    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String dateText = (String) msg.obj;
            loadDate(dateText);
        }
    }

    public TimeRulerUpdateTask(Provider provider) {
        this.provider = provider;
    }

    private void loadDate(String dateText) {
        // An inactive provider ends the load without marking the date, so the date can be
        // requested again later.
        if (!provider.isActive()) {
            return;
        }

        synchronized (lock) {
            // Checked again on the worker because two messages for one date can be queued before
            // the first is handled; the second one returns here.
            if (requestedDates.contains(dateText)) {
                return;
            }
        }

        // A skipped date is only marked as handled, unless a request is forced for it.
        String formattedDate = DateFormatUtils.normalize(dateText);
        if (provider.shouldSkipDate(formattedDate)) {
            if (!provider.shouldForceRequest(dateText)) {
                synchronized (lock) {
                    requestedDates.add(dateText);
                }
                return;
            } else {
                synchronized (lock) {
                    requestedDates.add(dateText);
                }
            }
        } else {
            synchronized (lock) {
                requestedDates.add(dateText);
            }
        }

        // Items not held in memory are fetched through the helper and arrive in requestCallback;
        // otherwise the cached items are posted in a pooled UpdateRunnable.
        if (!provider.hasCachedItems(dateText)) {
            Log.i(TAG, "requestPVRTimeItem get item list from memory cache failed. dateText: " + dateText);
            provider.getRequestHelper().requestTimeItems(dateText, provider.getItemType(), requestCallback);
        } else {
            List<PvrTimeItem> items = provider.getCachedItems(dateText);
            // The pool keeps at most three idle tasks, and a new task is made when the pool is
            // empty.
            UpdateRunnable task = taskPool.acquire();
            if (task == null) {
                task = new UpdateRunnable();
            }
            task.set(provider, dateText, items);
            mainHandler.post(task);
        }
    }

    private Pools.SynchronizedPool<UpdateRunnable> taskPool = new Pools.SynchronizedPool<>(3);

    private class UpdateRunnable implements Runnable {
        private Provider provider;
        private String dateText;
        private List<PvrTimeItem> items;

        public void reset() {
            this.provider = null;
            this.dateText = null;
            this.items = null;
        }

        public void set(Provider provider, String dateText, List<PvrTimeItem> items) {
            this.provider = provider;
            this.dateText = dateText;
            this.items = items;
        }

        @Override
        public void run() {
            if (!provider.isActive()) {
                return;
            }

            provider.updateTimeItems(dateText, items);

            // Fields are cleared before release, so a pooled task holds no provider or item list.
            reset();
            taskPool.release(this);
        }
    }

    private VideoTimeItemRequestHelper.ResultCallback<PvrTimeItem> requestCallback = new VideoTimeItemRequestHelper.ResultCallback<PvrTimeItem>() {
        @Override
        public boolean runOnMainThread() {
            // Makes the helper deliver both success and failure on the main thread.
            return true;
        }

        @Override
        public void onFailure(String dateText, int type, int code, String message) {
            if (!provider.isActive()) {
                return;
            }

            synchronized (lock) {
                // Removing the date lets a later requestDate try it again.
                requestedDates.remove(dateText);
            }
        }

        @Override
        public void onSuccess(String dateText, int type, List<PvrTimeItem> allItems) {
            if (!provider.isActive()) {
                return;
            }

            provider.updateTimeItems(dateText, allItems);

            synchronized (lock) {
                // The date was already marked in loadDate, so adding it again changes nothing.
                requestedDates.add(dateText);
            }
        }
    };

    public interface Provider<T extends PvrTimeItem> {
        VideoTimeItemRequestHelper<T> getHelper();

        int getItemType();

        boolean isActive();

        boolean isRequesting(String dateText);

        boolean hasCachedDate(String dateText);

        boolean isCachedInMemory(String dateText);

        PVRTimeRulerView getTimeRulerView();

        List<T> getCachedItems(String dateText);

        /** onTimeItemsUpdated and cacheItems name the same call; a provider writes one of them. */
        default void onTimeItemsUpdated(String dateText, List<T> items) {
            cacheItems(dateText, items);
        }

        default void cacheItems(String dateText, List<T> items) {
            onTimeItemsUpdated(dateText, items);
        }

        default VideoTimeItemRequestHelper<T> getRequestHelper() {
            return getHelper();
        }

        default void updateTimeItems(String dateText, List<T> items) {
            onTimeItemsUpdated(dateText, items);
        }

        /** A day already known is not requested again... */
        default boolean shouldSkipDate(String formattedDate) {
            return hasCachedDate(formattedDate);
        }

        /** ...unless a request for it is running, then the ruler is updated from the cache. */
        default boolean shouldForceRequest(String dateText) {
            return isRequesting(dateText);
        }

        default boolean hasCachedItems(String dateText) {
            return isCachedInMemory(dateText);
        }
    }

    public void stop() {
        // quit ends the worker loop and drops messages still queued; clearing the set lets every
        // date load again after a new start.
        looper.quit();
        synchronized (lock) {
            requestedDates.clear();
        }
    }

    public void start(String iotId) {
        // The thread name carries the device id; each call makes a new thread and replaces the
        // looper that stop will quit.
        HandlerThread thread = new HandlerThread("TimeRulerUpdateTask(iotId[" + iotId + "])");
        thread.start();
        this.looper = thread.getLooper();
        this.workerHandler = new WorkerHandler(looper);
    }

    public void requestDate(String dateText) {
        // This date text is dropped before anything is queued.
        if (TextUtils.equals("19700101", dateText)) {
            return;
        }

        synchronized (lock) {
            // This early check saves a message for a date already handled; loadDate checks again
            // on the worker.
            if (requestedDates.contains(dateText)) {
                return;
            }
        }

        Message message = workerHandler.obtainMessage();
        message.obj = dateText;
        workerHandler.sendMessage(message);
    }

    /*
     * The screens call these members by other names.
     */
    public void requestIfNeeded(String dateText) {
        requestDate(dateText);
    }

    public void update(String dateText) {
        requestDate(dateText);
    }

    public void setDeviceId(String iotId) {
        start(iotId);
    }

    public void cancel() {
        stop();
    }
}
