/*
 * Process-wide dispatcher that runs HttpTask objects on a thread pool. It keeps each task in a map
 * by id so it can be looked up or cancelled, and it offers a main-thread Handler for posting work.
 * A task is bound to this dispatcher and registered before it is submitted, and removal from the
 * map goes through remove. One shared OkHttpClient carries a 15 s connect timeout and 20 s read
 * and write timeouts.
 */
package com.sky.clientcommon;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class TaskDispatcher {

    private static final String TAG = TaskDispatcher.class.getSimpleName();

    private static TaskDispatcher mInstance = null;
    private Handler handler = null;
    protected ThreadPoolExecutor threadPool = null;
    private OkHttpClient okHttpClient = null;

    private SparseArray<HttpTask> taskMap;

    private TaskDispatcher() {
        handler = new Handler(Looper.getMainLooper());
        taskMap = new SparseArray<>();

        // With an unbounded LinkedBlockingQueue, the executor only starts threads up to the core
        // size of 10 and further tasks wait in the queue. The maximum of 64 and the 12 s idle
        // timeout for threads above the core are therefore never used.
        threadPool = new ThreadPoolExecutor(10, 64, 12, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)//timeout for connect
                .readTimeout(20000L, TimeUnit.MILLISECONDS)//timeout for read
                .writeTimeout(20000L, TimeUnit.MILLISECONDS)//timeout for write
                .build();
    }


    /**
     * The whole lookup runs under the class lock, so concurrent first calls create exactly one
     * instance.
     */
    public static TaskDispatcher getInstance() {
        synchronized (TaskDispatcher.class) {
            if (mInstance != null) return mInstance;

            if (mInstance == null) {
                mInstance = new TaskDispatcher();
            }

            return mInstance;
        }
    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    public OkHttpClient httpClient() {
        return okHttpClient;
    }

    /**
     * The task is put in the map before it is handed to the pool, so get and cancel can find it as
     * soon as it can start. A task whose id is already present replaces the earlier entry.
     */
    public void dispatch(final HttpTask task) {
        synchronized (taskMap) {
            task.setDispatcher(this);
            taskMap.put(task.id, task);
        }
        //提交到线程池处理
        threadPool.execute(task);
    }

    public void postToHandler(final Runnable r) {
        handler.post(r);
    }

    /**
     * An unknown or already removed id is ignored.
     */
    public void cancel(int httpId) {
        HttpTask task = get(httpId);
        if (task != null) task.cancel();
    }


    protected void remove(int id) {
        synchronized (taskMap) {
            taskMap.remove(id);
        }
    }

    public HttpTask get(int id) {
        synchronized (taskMap) {
            return taskMap.get(id);
        }
    }

    /**
     * Reads the size without taking the taskMap lock, so the logged count may be slightly out of
     * date.
     */
    public void dump() {
        MLog.d(TAG, "taskMap size: " + taskMap.size());
    }
}
