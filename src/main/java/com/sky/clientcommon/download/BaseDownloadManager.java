/*
 * Downloads files into the app's files directory, keying each download by an MD5 of its URL joined
 * to its save name. download() first checks whether the file is already present with the expected
 * MD5 and length, and if so answers the callbacks at once. Otherwise it creates, reuses or
 * replaces a DownloadTask, while holding a lock on taskMap, and runs it on the executor. Each
 * task's DownloadCallbackManager records status codes and fans events out to the attached
 * callbacks, either directly or through a main-looper Handler that carries pooled Bundles. An
 * optional listener hears about tasks being added, removed and replaced.
 */
package com.sky.clientcommon.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pools;

import com.sky.clientcommon.CommonUtils;
import com.sky.clientcommon.MD5Utils;
import com.sky.clientcommon.MLog;
import com.sky.clientcommon.PerformenceStandard;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Task status codes set here: 2 start, 3 progress, 4 success, 5 cancel, 6 failure; tasks at 5 or 6
 * are the ones download() replaces and cleanResolveIdleTasks drops.
 */
public class BaseDownloadManager {
	private static final String TAG = BaseDownloadManager.class.getSimpleName();

	protected Context context = null;
	protected ExecutorService executor = null; // 下载线程复用
	protected DownloadTaskChangeListener taskChangeListener = null;

	/**
	 * Keyed by genKey(url, saveFileName); an entry leaves on success, delete() or
	 * cleanResolveIdleTasks(), and download() locks this map so lookup and insert happen as one
	 * step.
	 */
	protected ConcurrentHashMap<String, DownloadTask> taskMap = new ConcurrentHashMap<String, DownloadTask>();

	/**
	 * Builds a private fixed pool of threadCount workers, which terminate() later shuts down.
	 */
	public BaseDownloadManager(final Context ctx, final int threadCount) {
		this(ctx, Executors.newFixedThreadPool(threadCount));
	}

	/**
	 * terminate() shuts this executor down even when it was passed in as a shared one.
	 */
	public BaseDownloadManager(final Context ctx, final ExecutorService sharedExecutor) {
		context = ctx;
		executor = sharedExecutor;

		// Bundle pool size follows memory level: 0 or 1 gives 4, 2 gives 8, any other value gives
		// 16.
		int memoryLevel = PerformenceStandard.getMemoryLevel(ctx);
		if ((0 == memoryLevel) || (1 == memoryLevel)) {
			bundlePool = new BundlePool(4);
		} else if (2 == memoryLevel) {
			bundlePool = new BundlePool(8);
		} else {
			bundlePool = new BundlePool(16);
		}
	}

	public void setOnDownloadTaskChangeListener(DownloadTaskChangeListener l) {
		taskChangeListener = l;
	}

	protected void onDownloadTaskAdd(DownloadTask newTask) {
		if (null != taskChangeListener) {
			taskChangeListener.onDownloadTaskAdd(newTask);
		}
	}

	protected void onDownloadTaskRemove(DownloadTask task) {
		if (null != taskChangeListener) {
			taskChangeListener.onDownloadTaskRemove(task);
		}
	}

	protected void onDownloadTaskReplace(DownloadTask newTask, DownloadTask oldTask) {
		if (null != taskChangeListener) {
			taskChangeListener.onDownloadTaskReplace(newTask, oldTask);
		}
	}

	/**
	 * Attaches only to a task still in taskMap, so nothing is registered for an unknown or already
	 * succeeded key. The cast holds for tasks built by download(), which always pass a
	 * DownloadCallbackManager.
	 */
	public void tryCallback(final String key, final DownloadCallback callback) {
		if (CommonUtils.isEmpty(key) || (null == callback)) {
			return;
		}

		DownloadTask task = taskMap.get(key);
		if (null != task) {
			DownloadCallbackManager callbackMgr = (DownloadCallbackManager) task.getCallback();
			callbackMgr.attachCallback(callback);
		}
	}
	public void removeCallback(final String key, final DownloadCallback callback) {
		if (CommonUtils.isEmpty(key) || (null == callback)) {
			return;
		}

		DownloadTask task = taskMap.get(key);
		if (null != task) {
			DownloadCallbackManager callbackMgr = (DownloadCallbackManager) task.getCallback();
			callbackMgr.detachCallback(callback);
		}
	}

	/**
	 * The task object itself serves as its status; an empty or unknown key returns null, and so
	 * does any key after success, since onSuccess removes the task.
	 */
	public DownloadStatus getDownloadStatus(final String key) {
		if (CommonUtils.isEmpty(key)) {
			return null;
		}
		return taskMap.get(key);
	}

	/**
	 * Returns a copy, so callers may change the list without touching taskMap.
	 */
	public ArrayList<DownloadTask> getDownloadTasks() {
		ArrayList<DownloadTask> result = new ArrayList<>();
		Set<Map.Entry<String,DownloadTask>> entrySet = taskMap.entrySet();
		for (Map.Entry<String,DownloadTask> entry : entrySet) {
			result.add(entry.getValue());
		}
		return result;
	}

	/**
	 * Recomputes the same key and path that download() uses; for name N and key K the path is
	 * filesDir, a separator, N without its extension, "_", K and N's extension.
	 */
	public boolean isDownloadComplete(String url, String saveFileName, String md5sum, long length) {
		String key = genKey(url, saveFileName);
		String savePath = getDownloadDir() + File.separator + makeFileName(saveFileName, key);
		return DownloadUtils.checkMd5sum(savePath, md5sum, length);
	}

	/**
	 * onCancel is reported here only while the status is still 1, a value no callback in this
	 * class assigns. The task stays in taskMap, and once it reaches status 5 a later download()
	 * for the key replaces it.
	 */
	public void stop(String key) {
		DownloadTask task = taskMap.get(key);
		if (null != task) {
			task.cancel();
			if (task.getStatus() == 1) {
				task.getCallback().onCancel(task, task.getUrl());
			}
		}
	}

	/**
	 * Unlike stop(), this also drops the entry and tells the listener; the file on disk is left
	 * alone.
	 */
	public void delete(String key) {
		DownloadTask task = taskMap.get(key);
		if (null != task) {
			task.cancel();
			taskMap.remove(key);
			onDownloadTaskRemove(task);
		}
	}

	/**
	 * Idle entries are cleared before shutdown; after shutdown the executor rejects new work, so
	 * download() must not be called again.
	 */
	public void terminate() {
		cleanResolveIdleTasks();
		if (!executor.isShutdown()) {
			executor.shutdown();
		}
	}

	/**
	 * Keys are gathered in a first pass and removed afterwards, and each removed task is passed to
	 * onDownloadTaskRemove.
	 */
	public void cleanResolveIdleTasks() {
		Stack<String> stack = new Stack<>();
		Set<Map.Entry<String,DownloadTask>> entrySet = taskMap.entrySet();
		for (Map.Entry<String,DownloadTask> entry : entrySet) {
			DownloadTask task = entry.getValue();
			if ((5 == task.getStatus()) || (6 == task.getStatus())) {
				stack.add(entry.getKey());
			}
		}
		while (!stack.isEmpty()) {
			onDownloadTaskRemove(taskMap.remove(stack.pop()));
		}
	}

	public String download(final String url, String saveFileName, String md5sum, long length, final DownloadCallback... callbacks) {
		return download(url, saveFileName, md5sum, false, length, callbacks);
	}
	/**
	 * Returns the key, or "" when url or saveFileName is empty, in which case nothing is started.
	 */
	public String download(final String url, String saveFileName, String md5sum, boolean postToSub, long length, final DownloadCallback... callbacks) {
		String key = genKey(url, saveFileName);
		if (CommonUtils.isEmpty(key)) {
			Log.w(TAG, "download(), genKey failed. url or file name invalid. url: " + url + ", fileName: " + saveFileName);
			return "";
		}
		String savePath = getDownloadDir() + File.separator + makeFileName(saveFileName, key);
		MLog.d(TAG, "key: " + key + ", filePath: " + savePath);

		if (isDownloadComplete(url, saveFileName, md5sum, length)) {
			MLog.i(TAG, "download(), file already download complete. url: " + url + ", fileName: " + saveFileName);
			// Completion is delivered without creating a task, so nothing is added to taskMap or
			// reported to the listener.
			onDownloadCompleteBeforeDownloadTask(url, savePath, callbacks);
			return key;
		}

		synchronized (taskMap) {
		DownloadTask currentTask = taskMap.get(key);
		if (null == currentTask) { // 该下载任务不存在
			DownloadCallbackManager callbackMgr = new DownloadCallbackManager(callbacks);
			// checkConcernObject runs before put(), so if it throws, no task is left in the map.
			DownloadTask downTask = new DownloadTask(key, url, savePath, md5sum, postToSub, length, callbackMgr);
			checkConcernObject(downTask, callbacks);

			taskMap.put(key, downTask);
			onDownloadTaskAdd(downTask);
			executor.execute(downTask);
		} else {
			DownloadTask targetTask = null;
			// A cancelled (5) or failed (6) task is rebuilt from the old one, while a task at any
			// other status is reused and only gets the new callbacks.
			if (5 == currentTask.getStatus()) {
				targetTask = new DownloadTask(currentTask);
			} else if (6 == currentTask.getStatus()) {
				targetTask = new DownloadTask(currentTask);
			} else {
				targetTask = currentTask;
			}

			DownloadCallbackManager callbackMgr = (DownloadCallbackManager) targetTask.getCallback();
			if (null != callbacks) {
				for (int i = 0; i < callbacks.length; ++i) {
					callbackMgr.attachCallback(callbacks[i]);
				}
			}

			// The callbacks are already attached when this check runs, so its exception leaves
			// them on the task.
			checkConcernObject(targetTask, callbacks);
			// Only a rebuilt task is stored, run and reported as a replacement; a reused task is
			// already queued or running.
			if (targetTask != currentTask) {
				taskMap.put(key, targetTask);
				executor.execute(targetTask);
				onDownloadTaskReplace(targetTask, currentTask);
			}
		}
		}

		return key;
	}

	/**
	 * Returns an empty string when either part is empty, which download() treats as invalid input.
	 */
	protected String genKey(String url, String saveFileName) {
		String result = "";
		if ((!CommonUtils.isEmpty(url)) && (!CommonUtils.isEmpty(saveFileName))) {
			result = MD5Utils.getStringMD5(url + saveFileName);
		}
		return result;
	}

	/**
	 * Picks the thread by caller and callback. On the main thread, main-thread callbacks run
	 * inline and the rest go to the executor. Off the main thread, main-thread callbacks are
	 * posted through the handler and the rest run inline.
	 */
	private void onDownloadCompleteBeforeDownloadTask(final String url, final String filePath, final DownloadCallback... callbacks) {
		MLog.i(TAG, "onDownloadCompleteBeforeDownloadTask, url: " + url + ", filePath: " + filePath + ", callbacks: " + (null != callbacks ? callbacks.length : "null"));

		if (null == callbacks) {
			return;
		}
		if (callbacks.length <= 0) {
			return;
		}

		for (int i = 0; i < callbacks.length; ++i) {
			final DownloadCallback callback = callbacks[i];
			if (null != callback) {
				if (Looper.myLooper() == Looper.getMainLooper()) {
					if (callback.isPostToMainThread()) {
						callback.onDownloadComplete(url, filePath);
					} else {
						executor.execute(new SubDownloadCompleteTask(url, filePath, callback));
					}
				} else {
					if (callback.isPostToMainThread()) {
						Message msg = handler.obtainMessage(MSG_POST_CALLBACK);
						msg.obj = callback;
						Bundle bundle = bundlePool.obtain();
						bundle.putString(EXTRA_METHOD, METHOD_DOWNLOAD_COMPLETE);
						bundle.putString(EXTRA_URL, url);
						bundle.putString(EXTRA_FILE_PATH, filePath);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						callback.onDownloadComplete(url, filePath);
					}
				}
			}
		}
	}

	/**
	 * Each ConcernObjectDownloadCallback sets its target on the task, so with two of them the
	 * second target is set and then IllegalStateException is thrown.
	 */
	private void checkConcernObject(DownloadTask task, DownloadCallback... callbacks) {
		if (null != callbacks) {
			int count = 0;
			for (int i = 0; i < callbacks.length; ++i) {
				DownloadCallback callback = callbacks[i];
				if (callback instanceof ConcernObjectDownloadCallback) {
					task.setConcernObject(((ConcernObjectDownloadCallback) callback).getTarget());
					++count;
				}
			}
			if (count > 1) {
				throw new IllegalStateException("too many concern object in callbacks. count: " + count);
			}
		}
	}

	/**
	 * For name N and key K the result is N without its extension, then "_", then K, then N's
	 * extension, which keeps the same name from different URLs apart.
	 */
	protected static String makeFileName(final String name, final String key) {
		return CommonUtils.removeExtension(name) + "_" + key + CommonUtils.getFileExtension(name);
	}
	/**
	 * Returns the absolute files directory path, and changes the directory's permission bits on
	 * every call.
	 */
	protected String getDownloadDir() {
		File file = context.getFilesDir();
		// Grants execute on the files directory to all users, so the installer can reach a
		// downloaded APK by its path; reading (listing) the directory stays the owner's.
		file.setReadable(true, true);
		file.setExecutable(true, false);
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Ordinary callbacks are held through WeakReference, so they stop receiving events once
	 * collected, while StrongDownloadCallback instances are kept alive. Attach, detach and fetch
	 * share one lock.
	 */
	public class DownloadCallbackManager implements DownloadTask.DownloadCallback, DownloadTask.TaskLifecycleListener, Comparator<DownloadCallback> {
		protected Object lock = new Object();
		protected CopyOnWriteArrayList<DownloadCallback> strongCallbacks = new CopyOnWriteArrayList<>();
		protected CopyOnWriteArrayList<WeakReference<DownloadCallback>> callbacks = new CopyOnWriteArrayList<>();

		/**
		 * Per-manager pool holding up to 4 reusable lists for event dispatch.
		 */
		protected DownloadCallbackListPool callbackListPool = new DownloadCallbackListPool(4);

		public DownloadCallbackManager() {
			super();
		}
		/**
		 * Null entries are skipped. The TreeSet check treats two callbacks as duplicates when they
		 * are the same object or share a hashCode, and a duplicate throws
		 * IllegalArgumentException.
		 */
		public DownloadCallbackManager(final DownloadCallback... callbacks) {
			this();
			if (null == callbacks) {
				return;
			}

			Set<DownloadCallback> setCheck = new TreeSet<>(new Comparator<DownloadCallback>() {
				final int positive = 1;
				@Override
				public int compare(DownloadCallback first, DownloadCallback second) {
					if (first == second) {
						return 0;
					}
					if (null == first) {
						return positive;
					}
					if (null == second) {
						return -positive;
					}
					return first.hashCode() - second.hashCode();
				}
			});

			for (int i = 0; i < callbacks.length; ++i) {
				DownloadCallback callback = callbacks[i];
				if (null == callback) {
					continue;
				}
				if (!setCheck.add(callback)) {
					throw new IllegalArgumentException("duplicate download callback. " + callback);
				}

				if (callback instanceof StrongDownloadCallback) {
					strongCallbacks.add(callback);
				} else {
					this.callbacks.add(new WeakReference<DownloadCallback>(callback));
				}
			}
			setCheck.clear();
		}

		/**
		 * Appends the live weak callbacks, then the strong ones, and sorts so that main-thread
		 * callbacks come first. Callers pass a freshly cleared pooled list.
		 */
		public void fetchCallbackList(List<DownloadCallback> list) {
			synchronized (lock) {
				DownloadCallback callback;
				for (int i = 0; i < callbacks.size(); ++i) {
					callback = callbacks.get(i).get();
					if (null != callback) {
						list.add(callback);
					}
				}
				list.addAll(strongCallbacks);
				Collections.sort(list, this);
			}
		}

		/**
		 * Example: main-thread A (hash 5) against background B (hash 1) returns -1, so A comes
		 * first; inside each group the order is by hashCode difference.
		 */
		@Override
		public int compare(DownloadCallback first, DownloadCallback second) {
			if (first.isPostToMainThread() && second.isPostToMainThread()) {
				return first.hashCode() - second.hashCode();
			} else if (first.isPostToMainThread()) {
				return -1;
			} else if (second.isPostToMainThread()) {
				return 1;
			} else {
				return first.hashCode() - second.hashCode();
			}
		}

		/**
		 * A null callback throws. Strong callbacks are deduplicated by contains(), weak ones by
		 * identity, and cleared weak references are not pruned here.
		 */
		public void attachCallback(DownloadCallback callback) {
			if (null == callback) {
				throw new NullPointerException("callback is null");
			}

			synchronized (lock) {
				if (callback instanceof StrongDownloadCallback) {
					if (!strongCallbacks.contains(callback)) {
						strongCallbacks.add(callback);
					}
				} else {
					for (int i = 0; i < callbacks.size(); ++i) {
						if (callbacks.get(i).get() == callback) {
							return;
						}
					}
					callbacks.add(new WeakReference<>(callback));
				}
			}
		}
		/**
		 * Removes only the first weak reference whose referent is this exact object.
		 */
		public void detachCallback(DownloadCallback callback) {
			if (null == callback) {
				throw new NullPointerException("callback is null");
			}

			synchronized (lock) {
				if (callback instanceof StrongDownloadCallback) {
					strongCallbacks.remove(callback);
				} else {
					WeakReference<DownloadCallback> reference = null;
					boolean find = false;
					for (int i = 0; i < callbacks.size(); ++i) {
						reference = callbacks.get(i);
						if (reference.get() == callback) {
							find = true;
							break;
						}
					}
					if (find) {
						callbacks.remove(reference);
					}
				}
			}
		}

		/**
		 * Dispatch pattern shared by all events: take a snapshot, send main-thread callbacks a
		 * Message whose Bundle postToMainThread recycles, and call the others on the reporting
		 * thread.
		 */
		@Override
		public void onStart(BaseDownloadTask status, String url) {
			status.setStatus(2);
			ArrayList<DownloadCallback> list = callbackListPool.obtain();
			fetchCallbackList(list);
			for (int i = 0; i < list.size(); ++i) {
				final DownloadCallback callback = list.get(i);
				if (callback.isPostToMainThread()) {
					Message msg = handler.obtainMessage(MSG_POST_CALLBACK);
					msg.obj = callback;
					Bundle bundle = bundlePool.obtain();
					bundle.putString(EXTRA_METHOD, METHOD_DOWNLOAD_START);
					bundle.putString(EXTRA_URL, url);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					callback.onDownloadStart(url);
				}
			}
			callbackListPool.recycle(list);
		}

		@Override
		public void onTaskStart(BaseDownloadTask status, String url) {
			// DownloadManager don't use onTaskStart
		}

		/**
		 * Drops every callback, so any later event from this manager reaches no one.
		 */
		@Override
		public void onTaskFinish(BaseDownloadTask status, String url) {
			callbacks.clear();
			strongCallbacks.clear();
		}

		@Override
		public void onProgress(BaseDownloadTask status, String url, long downloadedSize, long totalSize) {
			// Status and size are stored before dispatch, so getDownloadStatus shows them while
			// callbacks run.
			status.setStatus(3);
			status.setDownloadedSize(downloadedSize);
			ArrayList<DownloadCallback> list = callbackListPool.obtain();
			fetchCallbackList(list);
			for (int i = 0; i < list.size(); ++i) {
				final DownloadCallback callback = list.get(i);
				if (callback.isPostToMainThread()) {
					Message msg = handler.obtainMessage(MSG_POST_CALLBACK);
					msg.obj = callback;
					Bundle bundle = bundlePool.obtain();
					bundle.putString(EXTRA_METHOD, METHOD_DOWNLOAD_PROGRESS);
					bundle.putString(EXTRA_URL, url);
					bundle.putLong(EXTRA_DOWNLOADED_SIZE, downloadedSize);
					bundle.putLong(EXTRA_TOTAL_SIZE, totalSize);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					callback.onDownloadProgress(url, downloadedSize, totalSize);
				}
			}
			callbackListPool.recycle(list);
		}

		@Override
		public void onSuccess(BaseDownloadTask status, String url, String filePath) {
			status.setStatus(4);
			status.setSuccess(true);

			// The task is removed, under the key returned by getName2, before callbacks run, so
			// getDownloadStatus already returns null inside onDownloadComplete.
			if (status instanceof DownloadTask) {
				DownloadTask task = (DownloadTask) status;
				BaseDownloadManager.this.onDownloadTaskRemove(task);
				taskMap.remove(task.getName2());
			}

			ArrayList<DownloadCallback> list = callbackListPool.obtain();
			fetchCallbackList(list);
			for (int i = 0; i < list.size(); ++i) {
				final DownloadCallback callback = list.get(i);
				if (callback.isPostToMainThread()) {
					Message msg = handler.obtainMessage(MSG_POST_CALLBACK);
					msg.obj = callback;
					Bundle bundle = bundlePool.obtain();
					bundle.putString(EXTRA_METHOD, METHOD_DOWNLOAD_COMPLETE);
					bundle.putString(EXTRA_URL, url);
					bundle.putString(EXTRA_FILE_PATH, filePath);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					callback.onDownloadComplete(url, filePath);
				}
			}
			callbackListPool.recycle(list);
		}

		@Override
		public void onCancel(BaseDownloadTask status, String url) {
			// Status 5 makes the task eligible for replacement by download() and for removal by
			// cleanResolveIdleTasks().
			status.setStatus(5);
			ArrayList<DownloadCallback> list = callbackListPool.obtain();
			fetchCallbackList(list);
			for (int i = 0; i < list.size(); ++i) {
				final DownloadCallback callback = list.get(i);
				if (callback.isPostToMainThread()) {
					Message msg = handler.obtainMessage(MSG_POST_CALLBACK);
					msg.obj = callback;
					Bundle bundle = bundlePool.obtain();
					bundle.putString(EXTRA_METHOD, METHOD_DOWNLOAD_CANCEL);
					bundle.putString(EXTRA_URL, url);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					callback.onDownloadCancel(url);
				}
			}
			callbackListPool.recycle(list);
		}

		@Override
		public void onFailure(BaseDownloadTask status, String url, String errorMsg) {
			// The error message is kept on the task, so getDownloadStatus can report it after the
			// callbacks have run.
			status.setStatus(6);
			status.setSuccess(false);
			status.setErrorMsg(errorMsg);
			ArrayList<DownloadCallback> list = callbackListPool.obtain();
			fetchCallbackList(list);
			for (int i = 0; i < list.size(); ++i) {
				final DownloadCallback callback = list.get(i);
				if (callback.isPostToMainThread()) {
					Message msg = handler.obtainMessage(MSG_POST_CALLBACK);
					msg.obj = callback;
					Bundle bundle = bundlePool.obtain();
					bundle.putString(EXTRA_METHOD, METHOD_DOWNLOAD_FAILED);
					bundle.putString(EXTRA_URL, url);
					bundle.putString(EXTRA_ERROR_MESSAGE, errorMsg);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					callback.onDownloadFailed(url, errorMsg);
				}
			}
			callbackListPool.recycle(list);
		}
	}

	/**
	 * Synchronized so that different download threads can share it; recycle clears each list, and
	 * a full pool drops the extra list.
	 */
	static class DownloadCallbackListPool {
		private Pools.Pool<ArrayList<DownloadCallback>> pool;

		public DownloadCallbackListPool(int maxPoolSize) {
			pool = new Pools.SynchronizedPool<>(maxPoolSize);
		}

		ArrayList<DownloadCallback> obtain() {
			ArrayList<DownloadCallback> instance = pool.acquire();
			if (null == instance) {
				instance = new ArrayList<DownloadCallback>();
			}
			return instance;
		}

		void recycle(ArrayList<DownloadCallback> instance) {
			instance.clear();
			pool.release(instance);
		}
	}

	protected BundlePool bundlePool = null;
	/**
	 * Bundles are obtained on any thread and returned by postToMainThread on the main thread, and
	 * recycle clears them before reuse.
	 */
	protected static class BundlePool {
		// SynchronizedPool for UI Handler and Sub Threads using the same pool
		private Pools.SynchronizedPool<Bundle> pool;

		public BundlePool(int maxPoolSize) {
			pool = new Pools.SynchronizedPool<Bundle>(maxPoolSize);
		}

		public Bundle obtain() {
			Bundle instance = pool.acquire();
			if (null == instance) {
				instance = new Bundle();
			}
			return instance;
		}

		public void recycle(Bundle instance) {
			instance.clear();
			pool.release(instance);
		}
	}

	/**
	 * Bundle keys and method names are written by the dispatchers and read back by
	 * postToMainThread.
	 */
	private static final int MSG_POST_CALLBACK = 1;
	private static final String EXTRA_METHOD = "extra_method";
	private static final String EXTRA_URL = "extra_url";
	private static final String EXTRA_FILE_PATH = "extra_filePath";
	private static final String EXTRA_TOTAL_SIZE = "extra_totalSize";
	private static final String EXTRA_DOWNLOADED_SIZE = "extra_downloadedSize";
	private static final String EXTRA_ERROR_MESSAGE = "extra_errorMsg";
	private static final String METHOD_DOWNLOAD_START = "onDownloadStart";
	private static final String METHOD_DOWNLOAD_PROGRESS = "onDownloadProgress";
	private static final String METHOD_DOWNLOAD_COMPLETE = "onDownloadComplete";
	private static final String METHOD_DOWNLOAD_CANCEL = "onDownloadCancel";
	private static final String METHOD_DOWNLOAD_FAILED = "onDownloadFailed";

	/**
	 * Bound to the main looper, so every MSG_POST_CALLBACK message runs its callback on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (MSG_POST_CALLBACK == msg.what) {
				postToMainThread(msg);
			}
		}
	};
	/**
	 * Reads every field first, then detaches and recycles the Bundle before calling the callback,
	 * so the Bundle is free for reuse even if the callback throws. Keys that were not set read
	 * back as null or 0, and an unknown method throws on the main thread.
	 */
	private void postToMainThread(Message msg) {
		DownloadCallback callback = (DownloadCallback) msg.obj;
		Bundle bundle = msg.getData();
		String url = bundle.getString(EXTRA_URL);
		String filePath = bundle.getString(EXTRA_FILE_PATH);
		long totalSize = bundle.getLong(EXTRA_TOTAL_SIZE);
		long downloadedSize = bundle.getLong(EXTRA_DOWNLOADED_SIZE);
		String errorMsg = bundle.getString(EXTRA_ERROR_MESSAGE);
		String method = bundle.getString(EXTRA_METHOD);

		msg.setData(null);
		bundlePool.recycle(bundle);
		if (TextUtils.equals(method, METHOD_DOWNLOAD_START)) {
			callback.onDownloadStart(url);
		} else if (TextUtils.equals(method, METHOD_DOWNLOAD_PROGRESS)) {
			callback.onDownloadProgress(url, downloadedSize, totalSize);
		} else if (TextUtils.equals(method, METHOD_DOWNLOAD_COMPLETE)) {
			callback.onDownloadComplete(url, filePath);
		} else if (TextUtils.equals(method, METHOD_DOWNLOAD_CANCEL)) {
			callback.onDownloadCancel(url);
		} else if (TextUtils.equals(method, METHOD_DOWNLOAD_FAILED)) {
			callback.onDownloadFailed(url, errorMsg);
		} else {
			throw new RuntimeException("postToMainThread not match method: " + method);
		}
	}

	/**
	 * Carries an already-complete result to a non-main callback on an executor thread.
	 */
	private static class SubDownloadCompleteTask implements Runnable {
		private String url;
		private String filePath;
		private DownloadCallback callback;

		public SubDownloadCompleteTask(String url, String filePath, DownloadCallback callback) {
			this.url = url;
			this.filePath = filePath;
			this.callback = callback;
		}

		@Override
		public void run() {
			if (null != callback) {
				callback.onDownloadComplete(url, filePath);
			}
		}
	}
}
