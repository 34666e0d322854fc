/*
 * Loads the time item list for one date and item type through a DataSource2 and reports the result
 * to callbacks. requestTimeItems runs each fetch on the source's executor as a RequestRunnable and
 * joins a caller to a fetch already running for the same date and type, so one fetch serves all
 * their callbacks. A response with code 200 is sorted and saved through the source before any
 * callback hears of it; each callback then gets a pooled CallbackRunnable, which is posted to the
 * main thread or run on the fetching thread. queryTimeItemListSync fetches on the caller's thread
 * and is tracked in pendingRequests, async fetches are tracked in runningRequests, and
 * isRequesting looks at both lists.
 */
package com.zennetra.picamera.pvr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.analytics.ActivityStateReporter;
import com.zennetra.picamera.data.ApiResponse;
import com.zennetra.picamera.model.Result;
import com.zennetra.picamera.utils.PicameraUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class VideoTimeItemRequestHelper<T extends PVRTimeItem> {
    private static final String TAG = "VideoTimeItemRequestHelper";

    private DataSource2<T> dataSource = null;

    /**
     * Keys of synchronous queries in progress; a key appears more than once when the same query
     * runs on two threads.
     */
    private List<RequestKey> pendingRequests = new ArrayList<>();

    /**
     * Holds each async fetch from its creation until its callbacks have been dispatched; guarded
     * by its own monitor.
     */
    private List<RequestRunnable> runningRequests = new ArrayList<>();

    public VideoTimeItemRequestHelper(DataSource2<T> dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The TV playback screens' data source.
     */
    public VideoTimeItemRequestHelper(final Callback<T> source) {
        // Wraps a Callback as the data source, so its getExecutorService, queryTimeItemListSync
        // and updateVideoDataManager serve as the executor, the fetch and the save.
        this(new DataSource2<T>() {
            @Override
            public ExecutorService getExecutor() {
                return source.getExecutorService();
            }

            @Override
            public ApiResponse<List<T>> fetchItems(String dateText, int type) {
                ApiResponse<List<T>> response = source.queryTimeItemListSync(dateText, type);
                // A null answer becomes a failed response with code -1, so callbacks never receive
                // a null response from this source.
                if (response == null) {
                    response = new ApiResponse<>();
                    response.setSuccess(false);
                    response.setCode(-1);
                }
                return response;
            }

            @Override
            public void saveItems(String dateText, List<T> allItems) {
                source.updateVideoDataManager(dateText, allItems);
            }
        });
    }

    public void request(String dateText, int type, ResultCallback<T> callback) {
        requestTimeItems(dateText, type, callback);
    }

    public void queryTimeItemList(String dateText, int type, ResultCallback<T> callback) {
        requestTimeItems(dateText, type, callback);
    }

    /**
     * Delivers the empty-date failure the same way as a real result: a pooled CallbackRunnable on
     * the callback's chosen thread, with code -1 and a key that holds the empty date text.
     */
    private void reportInvalidArgument(String dateText,
                                       int type,
                                       ResultCallback<T> callback) {
        ApiResponse<List<T>> errorResponse = new ApiResponse<>();
        errorResponse.setSuccess(false);
        errorResponse.setCode(-1);
        errorResponse.setMessage("invalid Argument, dateText: null");

        // The exception is reported only outside test mode; the callback gets the failure either
        // way.
        if (!PicameraUtils.isTestMode()) {
            IllegalArgumentException exception = new IllegalArgumentException("processInvalidArgument, failed. invalid Argument, dateText: null");
            ActivityStateReporter.reportException(App.getInstance(), exception);
        }

        RequestKey requestKey = new RequestKey(dateText, type);
        CallbackRunnable callbackRunnable = callbackPool.acquire();
        if (callbackRunnable == null) {
            callbackRunnable = new CallbackRunnable();
        }
        callbackRunnable.set(callback, requestKey, errorResponse);

        if (callback.runOnMainThread()) {
            mainHandler.post(callbackRunnable);
        } else {
            callbackRunnable.run();
        }
    }


    public void requestTimeItems(String dateText,
                                 int type,
                                 ResultCallback<T> callback) {
        Logger.log(TAG, "dateText: " + dateText + ", type: " + type);
        // For this date text the JsonUtil level of this tag is changed, and the request still goes
        // on.
        if (TextUtils.equals("19700101", dateText)) {
            JsonUtil.setLevel(TAG, 7);
        }

        // TextUtils.isEmpty is also true for null, so a missing date ends in the failure callback
        // and no fetch starts.
        if (TextUtils.isEmpty(dateText)) {
            reportInvalidArgument(dateText, type, callback);
            return;
        }

        RequestRunnable newRequestRunnable = null;
        synchronized (runningRequests) {
            RequestRunnable requestRunnable = null;
            for (RequestRunnable runnable : runningRequests) {
                RequestKey key = runnable.getKey();
                if (TextUtils.equals(key.getDateText(), dateText)
                        && key.getType() == type) {
                    requestRunnable = runnable;
                    break;
                }
            }

            // Three cases: with no fetch for the key, one is started; a finished fetch has already
            // flushed its callbacks, so a new fetch is started; a fetch still running takes the
            // callback. Example: two screens asking for the same date and type while its fetch
            // runs get one fetch and two results.
            if (requestRunnable == null) {
                newRequestRunnable = new RequestRunnable(dateText, type);
                newRequestRunnable.addCallback(callback);
                runningRequests.add(newRequestRunnable);
            } else {
                // Holding this runnable's monitor stops run from setting done while the callback
                // is added, so a callback added while done is false is in the list that run
                // dispatches afterwards.
                synchronized (requestRunnable) {
                    if (requestRunnable.isDone()) {
                        newRequestRunnable = new RequestRunnable(dateText, type);
                        newRequestRunnable.addCallback(callback);
                        runningRequests.add(newRequestRunnable);
                    } else {
                        requestRunnable.addCallback(callback);
                    }
                }
            }
        }

        Logger.log(TAG, "##dateText: " + dateText);
        // Only a newly made runnable is executed, and outside the lock, so a caller that joined a
        // running fetch never starts a second one.
        if (newRequestRunnable != null) {
            dataSource.getExecutor().execute(newRequestRunnable);
        }
    }

    /**
     * True while a synchronous query or an unfinished async fetch exists for this date and type.
     */
    public boolean isRequesting(String dateText, int type) {
        synchronized (pendingRequests) {
            for (RequestKey key : pendingRequests) {
                if (TextUtils.equals(key.getDateText(), dateText)
                        && key.getType() == type) {
                    return true;
                }
            }
        }

        synchronized (runningRequests) {
            for (RequestRunnable runnable : runningRequests) {
                // A finished run can still be in the list until its callbacks are dispatched, so
                // it is skipped here.
                if (!runnable.isDone()) {
                    RequestKey key = runnable.getKey();
                    if (TextUtils.equals(key.getDateText(), dateText)
                            && key.getType() == type) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean isQueryPending(String dateText, int type) {
        synchronized (pendingRequests) {
            for (RequestKey key : pendingRequests) {
                if (TextUtils.equals(key.getDateText(), dateText)
                        && key.getType() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Blocks the calling thread for the fetch and joins no async request; the key stays in
     * pendingRequests only while fetchItems runs.
     */
    public ApiResponse<List<T>> queryTimeItemListSync(@NonNull String dateText,
                                                      int type) {
        Logger.log(TAG, "dateText: " + dateText + ", type: " + type);
        if (TextUtils.equals("19700101", dateText)) {
            JsonUtil.setLevel(TAG, 7);
        }

        // An empty date gets a failed response with code -1 and no fetch; no callback is involved
        // here.
        if (TextUtils.isEmpty(dateText)) {
            ApiResponse<List<T>> errorResponse = new ApiResponse<>();
            errorResponse.setSuccess(false);
            errorResponse.setCode(-1);
            errorResponse.setMessage("invalid Argument, dateText: null");

            if (!PicameraUtils.isTestMode()) {
                IllegalArgumentException exception = new IllegalArgumentException("queryTimeItemListSync, failed. invalid Argument, dateText: null");
                ActivityStateReporter.reportException(App.getInstance(), exception);
            }

            return errorResponse;
        }

        synchronized (pendingRequests) {
            RequestKey key2 = new RequestKey(dateText, type);
            pendingRequests.add(key2);
        }

        ApiResponse<List<T>> response = dataSource.fetchItems(dateText, type);

        synchronized (pendingRequests) {
            RequestKey key2 = null;
            // Only the first matching key is removed, so a concurrent query for the same key keeps
            // its own entry.
            for (RequestKey key : pendingRequests) {
                if (TextUtils.equals(key.getDateText(), dateText)
                        && key.getType() == type) {
                    key2 = key;
                    break;
                }
            }

            if (key2 != null) {
                pendingRequests.remove(key2);
            }

            return response;
        }
    }

    public interface ResultCallback<T extends PVRTimeItem> {
        boolean runOnMainThread();

        void onFailure(String dateText, int type, int errorCode, String errorMsg);

        void onSuccess(String dateText, int type, List<T> allItems);
    }

    /**
     * The SD-card screen's name for a result callback (isEnabled answers runOnMainThread). The
     * TV playback screens hand the same type in as their data source; each screen writes the
     * calls of its own use.
     */
    public interface Callback<T extends PVRTimeItem> extends ResultCallback<T> {
        /**
         * Left as they are, the defaults send results to the main thread, ignore success and
         * failure, and return null for the executor and the fetch.
         */
        default boolean isEnabled() {
            return true;
        }

        default void onFailed(String dateText, int type, int errorCode, String errorMsg) {
        }

        @Override
        default boolean runOnMainThread() {
            return isEnabled();
        }

        @Override
        default void onFailure(String dateText, int type, int errorCode, String errorMsg) {
            onFailed(dateText, type, errorCode, errorMsg);
        }

        @Override
        default void onSuccess(String dateText, int type, List<T> allItems) {
        }

        default ExecutorService getExecutorService() {
            return null;
        }

        default ApiResponse<List<T>> queryTimeItemListSync(String dateText, int type) {
            return null;
        }

        default void updateVideoDataManager(String dateText, List<T> items) {
        }
    }

    /**
     * The TV playback screens' name for a result callback.
     */
    public interface VideoTimeItemResponseCallback<T extends PVRTimeItem> extends ResultCallback<T> {
        boolean isPostToMainThread();

        void onFailed(String dateText, int type, int errorCode, String errorMsg);

        @Override
        default boolean runOnMainThread() {
            return isPostToMainThread();
        }

        @Override
        default void onFailure(String dateText, int type, int errorCode, String errorMsg) {
            onFailed(dateText, type, errorCode, errorMsg);
        }
    }

    /**
     * The SD-card screen's name for a data source.
     */
    public interface Source<T extends PVRTimeItem> extends DataSource2<T> {
        Result<List<T>> queryTimeItemListSync(String dateText, int type);

        void onTimeItemsLoaded(String dateText, List<T> items);

        @Override
        default ApiResponse<List<T>> fetchItems(String dateText, int type) {
            return queryTimeItemListSync(dateText, type);
        }

        @Override
        default void saveItems(String dateText, List<T> allItems) {
            onTimeItemsLoaded(dateText, allItems);
        }
    }

    /**
     * The cloud video screen's name for a data source.
     */
    public interface DataSource<T extends PVRTimeItem> extends DataSource2<T> {
        /**
         * Only saving is renamed here; getExecutor and fetchItems must still be written.
         */
        void onItemsFetched(String dateText, List<T> items);

        @Override
        default void saveItems(String dateText, List<T> allItems) {
            onItemsFetched(dateText, allItems);
        }
    }

    public interface DataSource2<T extends PVRTimeItem> {
        ExecutorService getExecutor();

        ApiResponse<List<T>> fetchItems(String dateText, int type);

        void saveItems(String dateText, List<T> allItems);
    }

    /**
     * Has no equals or hashCode, so every lookup compares the date text and the type field by
     * field.
     */
    private static class RequestKey {
        private String dateText;
        private int type;

        public RequestKey(String dateText, int type) {
            this.dateText = dateText;
            this.type = type;
        }

        public String getDateText() {
            return dateText;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setDateText(String dateText) {
            this.dateText = dateText;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return "dateText: " + dateText + ", type: " + type;
        }
    }

    private class RequestRunnable implements Runnable {
        private RequestKey key = null;
        private List<ResultCallback<? extends PVRTimeItem>> callbacks = new ArrayList<>();
        /**
         * Set under this runnable's monitor after the fetch and the save, and before any callback
         * is dispatched.
         */
        private volatile boolean done = false;

        public RequestRunnable(String dateText, int type) {
            key = new RequestKey(dateText, type);
        }

        public RequestKey getKey() {
            return key;
        }

        public void addCallback(@NonNull ResultCallback<? extends PVRTimeItem> callback) {
            synchronized (callbacks) {
                // The same callback object is added only once, so it hears the result only once.
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }

        public void removeCallback(@NonNull ResultCallback<? extends PVRTimeItem> callback) {
            synchronized (callbacks) {
                callbacks.remove(callback);
            }
        }

        public synchronized boolean isDone() {
            return done;
        }

        @Override
        public void run() {
            ApiResponse<List<T>> response = dataSource.fetchItems(key.getDateText(), key.getType());

            Logger.log(TAG, "requestInfo: {" + key + "}, respData: " + response);

            // Only code 200 is sorted with PvrTimeItem.COMPARATOR and saved; any other code
            // reaches the callbacks as a failure and nothing is saved.
            if (200 == response.getCode()) {
                Collections.sort(response.getData(), PvrTimeItem.COMPARATOR);
                dataSource.saveItems(key.getDateText(), response.getData());
            }

            synchronized (this) {
                done = true;
            }

            // Each callback is either posted to the main thread or run here on the executor thread
            // while the list is locked; the list is then cleared so no callback is called twice.
            synchronized (callbacks) {
                for (ResultCallback callback : callbacks) {
                    CallbackRunnable callbackRunnable = callbackPool.acquire();
                    if (callbackRunnable == null) {
                        callbackRunnable = new CallbackRunnable();
                    }
                    callbackRunnable.set(callback, key, response);

                    if (callback.runOnMainThread()) {
                        mainHandler.post(callbackRunnable);
                    } else {
                        callbackRunnable.run();
                    }
                }
                callbacks.clear();
            }

            // Removed last, so between done and this step a new request for the key sees a
            // finished run and starts its own fetch.
            synchronized (runningRequests) {
                runningRequests.remove(this);
            }
        }
    }

    private class CallbackRunnable implements Runnable {
        private ResultCallback<T> callback;
        private RequestKey key;
        private ApiResponse<List<T>> response;

        public void reset() {
            callback = null;
            key = null;
            response = null;
        }

        public void set(ResultCallback<T> callback, RequestKey key, ApiResponse<List<T>> response) {
            this.callback = callback;
            this.key = key;
            this.response = response;
        }

        @Override
        public void run() {
            // Code 200 goes to onSuccess with the data; any other code goes to onFailure with the
            // response's code and message.
            if (200 == response.getCode()) {
                callback.onSuccess(key.getDateText(), key.getType(), response.getData());
            } else {
                callback.onFailure(key.getDateText(), key.getType(), response.getCode(), response.getMessage());
            }

            // Cleared before release, so a pooled runnable holds no callback or response.
            reset();
            callbackPool.release(this);
        }
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keeps at most ten idle runnables; acquire returns null when the pool is empty, and callers
     * then make a new one.
     */
    private Pools.SynchronizedPool<CallbackRunnable> callbackPool = new Pools.SynchronizedPool<>(10);
}
