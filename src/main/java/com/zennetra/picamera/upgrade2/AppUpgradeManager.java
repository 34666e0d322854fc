/*
 * Process-wide singleton that starts the app-version check and remembers its result.
 * checkApkVersion keeps at most one CheckApkVersionTask alive and decides from that task's status
 * and its requesting flag whether to start another. When the task finds a newer version, it stores
 * the AppDetails here through setPendingDetails.
 */
package com.zennetra.picamera.upgrade2;

import android.os.AsyncTask;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;

public class AppUpgradeManager {

    private String tag = "AppUpgradeManager";
    private static AppUpgradeManager instance;
    private AppDetails pendingDetails;
    private CheckApkVersionTask checkTask = null;

    private AppUpgradeManager() {
    }


    /**
     * Double-checked lazy creation: the class lock is taken only while instance is still null.
     */
    public static AppUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (AppUpgradeManager.class) {
                if (instance == null) {
                    instance = new AppUpgradeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Decision table: with no network, do nothing. With no task, start one. With a finished task
     * that never reached the network (requesting false), start a new one. With a finished task
     * that did reach the network, do nothing, so a completed check is not repeated. A running task
     * only logs, and a PENDING task is left alone.
     */
    public void checkApkVersion() {
        if (!App.getInstance().getStorage().isConnected()) {
            Logger.i(tag, "checkApkVersion network is not available.");
            return;
        }

        if (checkTask == null) {
            Logger.i(tag, "checkApkVersion new Task. globalCheckApkVersionTask is null.");
            checkTask = new CheckApkVersionTask();
            checkTask.execute();
            return;
        }

        if (AsyncTask.Status.FINISHED == checkTask.getStatus()) {
            // requesting goes back to false only on the task's no-network path, so only a check
            // that found no network is retried here.
            if (!checkTask.isRequesting()) {
                Logger.i(tag, "checkApkVersion new Task. globalCheckApkVersionTask hasRequestVersion: false.");
                checkTask = new CheckApkVersionTask();
                checkTask.execute();
                return;
            }
            Logger.i(tag, "checkApkVersion hasRequestVersion: true. globalCheckApkVersionTask already request.");
            return;
        }

        if (AsyncTask.Status.RUNNING == checkTask.getStatus()) {
            Logger.i(tag, "checkApkVersion new Task. globalCheckApkVersionTask is on RUNNING now.");
        }
    }

    /**
     * Guarded by the manager's monitor, together with getPendingDetails.
     */
    public synchronized void setPendingDetails(AppDetails details) {
        pendingDetails = details;
    }


    public synchronized AppDetails getPendingDetails() {
        return pendingDetails;
    }

    /**
     * Returns null until checkApkVersion first starts a task, and may be replaced by a new task on
     * later checks.
     */
    public CheckApkVersionTask getCheckTask() {
        return checkTask;
    }
}
