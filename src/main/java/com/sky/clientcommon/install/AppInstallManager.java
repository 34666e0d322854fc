/*
 * Queues APK installs and runs them one at a time on a single-thread executor, then reports each
 * outcome to its registered callbacks. install records an InstallAppInfo in appQueue and submits
 * an InstallTask. The task calls installSync, then under the appQueue lock removes its entry and
 * collects its callbacks, so isOnInstalling and tryCallback only see installs that are pending or
 * running. Callbacks that ask for the main thread receive a Message through the main-looper
 * handler; the rest run on the executor thread. A result code of 1 means success throughout, and
 * after a success the APK file is deleted.
 */
package com.sky.clientcommon.install;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sky.clientcommon.CommonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class AppInstallManager {
    private static final String TAG = AppInstallManager.class.getSimpleName();
    private static final String APK_PATH = "apkPath";
    private static final String PACKAGE_NAME = "packageName";
    private static final String FAIL_MESSAGE = "failMessage";

    private Context context = null;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private LinkedBlockingQueue<InstallAppInfo> appQueue = new LinkedBlockingQueue<>();
    /**
     * Unpacks a result posted by InstallTask: msg.obj carries the callback and arg1 the result
     * code. A code of 1 selects onInstallSuccess; any other code is passed to onInstallFailed
     * together with the stored failure text.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String apkPath = data.getString(APK_PATH);
            String packageName = data.getString(PACKAGE_NAME);
            InstallCallback callback = (InstallCallback) msg.obj;
            if (1 == msg.arg1) {
                callback.onInstallSuccess(apkPath, packageName);
            } else {
                String failMessage = data.getString(FAIL_MESSAGE);
                callback.onInstallFailed(apkPath, packageName, msg.arg1, failMessage);
            }
        }
    };

    private BeeInstallationCompat compatInstalltion = null;

    /**
     * Only the application context is kept, so the manager does not hold on to an Activity or
     * other short-lived context.
     */
    public AppInstallManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public ExecutorService getExecutorService() {
        return this.executor;
    }

    /**
     * Once shut down, the executor rejects new tasks, so install must not be called after this;
     * tasks already queued still run.
     */
    public void terminate() {
        if (!this.executor.isShutdown()) {
            this.executor.shutdown();
        }
    }

    /**
     * Returns the APK path of the first queued entry with this package name, or an empty string
     * when there is none or the name is empty; install compares this with its own path to detect a
     * repeated request.
     */
    public String isOnInstalling(String packageName) {
        if (CommonUtils.isEmpty(packageName)) {
            return "";
        }
        synchronized (this.appQueue) {
            for (InstallAppInfo info : this.appQueue) {
                if (TextUtils.equals(info.packageName, packageName)) {
                    return info.apkPath;
                }
            }
            return "";
        }
    }

    /**
     * Attaches the callback to every queued entry with a matching package name; addCallback skips
     * duplicates, so repeating the call adds nothing.
     */
    public void tryCallback(String packageName, InstallCallback callback) {
        for (InstallAppInfo info : this.appQueue) {
            if (TextUtils.equals(info.packageName, packageName)) {
                info.addCallback(callback);
            }
        }
    }

    /**
     * Detaches the callback from every queued entry, whichever package that entry belongs to.
     */
    public void removeCallback(String packageName, InstallCallback callback) {
        for (InstallAppInfo info : this.appQueue) {
            info.removeCallback(callback);
        }
    }

    public void install(String apkPath, String packageName, InstallCallback... callbacks) {
        if (CommonUtils.isEmpty(apkPath)) {
            Log.w(TAG, "install apk path is invalid., packageName: " + packageName);
            return;
        }
        // An empty package name is only logged; the install still goes ahead.
        if (CommonUtils.isEmpty(packageName)) {
            Log.w(TAG, "install apk packageName is invalid. apkPath: " + apkPath);
        }
        // If the same path for this package is already queued, the callbacks join that entry
        // instead of starting a second install. For example, calling install("/a.apk", "com.x")
        // twice adds the second call's callbacks to the first entry. The check and the joining
        // share the appQueue lock, so the running task cannot remove the entry in between.
        synchronized (this.appQueue) {
            if (null != callbacks && TextUtils.equals(apkPath, isOnInstalling(packageName))) {
                Log.w(TAG, "install on installing. apkPath: " + apkPath + ", packageName: " + packageName);
                for (int i = 0; i < callbacks.length; ++i) {
                    tryCallback(packageName, callbacks[i]);
                }
                return;
            }
        }
        // The entry is queued before the task is submitted, so isOnInstalling sees it as soon as
        // install returns.
        InstallAppInfo app = new InstallAppInfo(apkPath, packageName, callbacks);
        this.appQueue.add(app);
        this.executor.execute(new InstallTask(app));
    }

    private class InstallTask implements Runnable {
        private InstallAppInfo app = null;

        public InstallTask(InstallAppInfo app) {
            this.app = app;
        }

        @Override
        public void run() {
            int resultCode = installSync(this.app.apkPath);
            String failMessage = null;
            // Any code other than 1 is turned into readable text by PackageUtils; a success
            // carries an empty message.
            if (1 != resultCode) {
                failMessage = PackageUtils.installFailureToString(resultCode);
            } else {
                failMessage = "";
            }
            ArrayList<InstallCallback> callbackList = new ArrayList<InstallCallback>();
            // Removing the entry and copying its callbacks happen under one lock. A callback added
            // through install either lands in this copy or, once the entry is gone, finds no
            // match, and install then queues a fresh install.
            synchronized (appQueue) {
                appQueue.remove(this.app);
                this.app.fetchCallbackList(callbackList);
            }
            for (int i = 0; i < callbackList.size(); ++i) {
                InstallCallback callback = callbackList.get(i);
                if (null == callback) {
                    continue;
                }
                // Main-thread callbacks get a Message through handler; all others are called
                // directly on the executor thread.
                if (callback.isPostToMainThread()) {
                    Message msg = handler.obtainMessage();
                    msg.obj = callback;
                    Bundle data = msg.getData();
                    data.putString(APK_PATH, this.app.apkPath);
                    data.putString(PACKAGE_NAME, this.app.packageName);
                    data.putString(FAIL_MESSAGE, failMessage);
                    msg.arg1 = resultCode;
                    handler.sendMessage(msg);
                } else {
                    if (1 == resultCode) {
                        callback.onInstallSuccess(this.app.apkPath, this.app.packageName);
                    } else {
                        callback.onInstallFailed(this.app.apkPath, this.app.packageName, resultCode, failMessage);
                    }
                }
            }
            this.app.clearCallback();
            callbackList.clear();
            // On success the APK file is deleted and a failed delete is only logged; after a
            // failure the file is kept.
            if (1 == resultCode) {
                File file = new File(this.app.apkPath);
                if (!file.delete()) {
                    Log.w(TAG, "InstallTask install \""
                            + this.app.packageName + "\" success, but delete apk file: \"" + this.app.apkPath + "\" failed.");
                }
            } else {
                Log.w(TAG, "InstallTask install \""
                        + this.app.packageName + "\" failed, apkPath: \"" + this.app.apkPath + "\", resultCode: "
                        + resultCode + ", failMessage: " + failMessage);
            }
        }
    }

    private static class InstallAppInfo {
        /**
         * Sorts main-thread callbacks first, so their messages are posted before the direct calls
         * run on the executor thread; ties are ordered by hashCode.
         */
        private static class InstallCallbackComparator implements Comparator<InstallCallback> {
            @Override
            public int compare(InstallCallback o1, InstallCallback o2) {
                if (o1.isPostToMainThread() && o2.isPostToMainThread()) {
                    return o1.hashCode() - o2.hashCode();
                }
                if (o1.isPostToMainThread()) {
                    return -1;
                }
                if (o2.isPostToMainThread()) {
                    return 1;
                }
                return o1.hashCode() - o2.hashCode();
            }
        }

        String apkPath = null;
        String packageName = null;
        InstallCallbackComparator callbackComparator = new InstallCallbackComparator();
        /**
         * Ordinary callbacks are held weakly, so one whose owner has been collected is silently
         * dropped. StrongInstallCallback instances go into strongCallbackList and stay reachable
         * until the install finishes.
         */
        CopyOnWriteArrayList<WeakReference<InstallCallback>> callbackList = new CopyOnWriteArrayList<>();
        CopyOnWriteArrayList<InstallCallback> strongCallbackList = new CopyOnWriteArrayList<>();

        InstallAppInfo() {
        }

        InstallAppInfo(String apkPath, String packageName, InstallCallback... callbacks) {
            this.apkPath = apkPath;
            this.packageName = packageName;
            if (null == callbacks) {
                return;
            }
            for (int i = 0; i < callbacks.length; ++i) {
                addCallback(callbacks[i]);
            }
        }

        private void clearCallback() {
            this.callbackList.clear();
            this.strongCallbackList.clear();
        }

        /**
         * Appends the weakly held callbacks that are still live, then all strong ones, and sorts
         * the whole output list with the comparator.
         */
        private void fetchCallbackList(List<InstallCallback> outList) {
            InstallCallback callback = null;
            for (int i = 0; i < this.callbackList.size(); ++i) {
                callback = this.callbackList.get(i).get();
                if (null == callback) {
                    continue;
                }
                outList.add(callback);
            }
            outList.addAll(this.strongCallbackList);
            Collections.sort(outList, this.callbackComparator);
        }

        /**
         * Duplicates are detected by identity for weak entries and by equals (via contains) for
         * strong ones.
         */
        private void addCallback(InstallCallback callback) {
            if (callback == null) {
                Log.w(TAG, "install add callback. the callback is null.");
                return;
            }
            synchronized (this.callbackList) {
                if (!(callback instanceof StrongInstallCallback)) {
                    boolean isExist = false;
                    for (int i = 0; i < this.callbackList.size(); ++i) {
                        if (this.callbackList.get(i).get() == callback) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        this.callbackList.add(new WeakReference<InstallCallback>(callback));
                    }
                } else {
                    if (!this.strongCallbackList.contains(callback)) {
                        this.strongCallbackList.add(callback);
                    }
                }
            }
        }

        /**
         * Only the first matching weak reference is removed; that is enough because addCallback
         * never stores the same callback twice.
         */
        private void removeCallback(InstallCallback callback) {
            if (null == callback) {
                return;
            }
            if (!(callback instanceof StrongInstallCallback)) {
                int index = -1;
                for (int i = 0; i < this.callbackList.size(); ++i) {
                    if (this.callbackList.get(i).get() == callback) {
                        index = i;
                        break;
                    }
                }
                if (0 <= index) {
                    this.callbackList.remove(index);
                }
            } else {
                this.strongCallbackList.remove(callback);
            }
        }
    }

    /**
     * Returns 0 when the SDK level is below 14, because no branch runs.
     */
    private int installSync(String apkPath) {
        int result = 0;
        // r: read w: write x: execute
        File file = new File(apkPath);
        // ownerOnly is false, so read and execute permission is granted to everyone, not just to
        // this app's user.
        file.setReadable(true, false);
        file.setExecutable(true, false);

        // From SDK 24 on, a failed platform install falls back to the loaded-jar installer. The
        // fallback's success becomes 1 and its failure becomes -1000000, replacing the platform
        // result code.
        if (Build.VERSION.SDK_INT >= 24) {
            result = PlatformInstall.installPackageLolli(this.context, apkPath);
            if (1 != result) {
                if (installAsLoadJar(apkPath)) {
                    result = 1;
                } else {
                    result = -1000000;
                }
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            result = PlatformInstall.installPackageLolli(this.context, apkPath);
        } else if (Build.VERSION.SDK_INT >= 14) {
            result = PlatformInstall.installPackageIce(this.context, apkPath);
        }
        return result;
    }

    /**
     * The compat installer is created on the first fallback and reused afterwards; it is only
     * reached from installSync, which runs on the executor thread.
     */
    private boolean installAsLoadJar(String apkPath) {
        if (this.compatInstalltion == null) {
            this.compatInstalltion = new BeeInstallationCompat(this.context);
            Log.w(TAG, "installAsLoadJar. init BeeInstallationCompat");
        }
        return (1 == this.compatInstalltion.installApp(apkPath));
    }
}
