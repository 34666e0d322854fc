/*
 * AsyncTask that asks the store API for this package's latest release on a worker thread. It then
 * validates the reply in onPostExecute through a chain of early-return checks: HTTP status, body
 * code, details, package name and version code. A newer version is stored on AppUpgradeManager.
 * The update dialog is shown on a started, registered activity, unless ApkDownloadTask reports a
 * download already running for those details. Activities are held through weak references, and
 * dead references are pruned on each register and unregister.
 */
package com.zennetra.picamera.upgrade2;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.skyhttp.RetrofitProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Response;

public class CheckApkVersionTask extends AsyncTask<Object, Integer, Response<ApiResponse>> {

    /**
     * Becomes true once a network call is attempted and returns to false only on the no-network
     * path. AppUpgradeManager reads it to decide whether a finished task should be replaced.
     */
    private boolean requesting = false;
    /**
     * Weak references, so a registered activity can still be garbage-collected; cleared entries
     * are skipped when showing and dropped on register/unregister.
     */
    private List<WeakReference<BaseActivity>> activities = new ArrayList<>();
    private static final String LOG_TAG = "GlobalCheckApkVersionTask";


    @Override
    protected Response<ApiResponse> doInBackground(Object... par) {
        // Checked again because the task runs after AppUpgradeManager's own check and the network
        // may have dropped in between.
        if (!App.getInstance().getStorage().isConnected()) {
            Logger.i(LOG_TAG, "doInBackground network is not available.");
            requesting = false;
            return null;
        }

        try {
            requesting = true;
            String packageName = "com.zennetra.picamera";
            Call<ApiResponse> call = RetrofitProvider.createStoreApi().queryAppByPackageName(packageName);
            // A blocking call, which is why it sits in doInBackground. Non-2xx HTTP replies still
            // return a Response; only an IOException yields null.
            return call.execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Response<ApiResponse> response) {
        // Null means either no network or an IOException in doInBackground.
        if (response == null) {
            Logger.w(LOG_TAG,
                    "onPostExecute request apk update version failed. response: null");
            return;
        }

        // Only exactly 200 continues; other success codes such as 204 are rejected as well.
        if (HttpURLConnection.HTTP_OK != response.code()) {
            Logger.w(LOG_TAG,
                    "onPostExecute request apk update version failed. response code: " + response.code() + ", message: " + response.message());
            return;
        }

        ApiResponse responseInfo = response.body();
        if (responseInfo == null) {
            Logger.w(LOG_TAG,
                    "onPostExecute request apk update version failed. responseInfo: null");
            return;
        }
        // A body code of 0 is the only value treated as success.
        if (responseInfo.getCode() != 0) {
            Logger.w(LOG_TAG,
                    "onPostExecute request apk update version failed. responseInfo code: " + responseInfo.getCode() + ", msg: " + responseInfo.getMessage());
            return;
        }

        AppDetails appDetails = responseInfo.getAppDetails();
        if (appDetails == null) {
            Logger.w(LOG_TAG, "onPostExecute request apk update version failed. appDetails is null");
            return;
        }

        AppVersion appVersion = appDetails.getVersion();
        if (appVersion == null) {
            Logger.w(LOG_TAG, "onPostExecute request apk update version failed. appVersion is null");
            return;
        }

        if (appDetails.getApp() == null) {
            Logger.w(LOG_TAG, "onPostExecute request apk update version failed. appDetails.app is null");
            return;
        }

        String packageName = "com.zennetra.picamera";
        // Rejects a record that belongs to a different package, even though the query named this
        // one.
        if (!TextUtils.equals(packageName, appDetails.getApp().getPackageName())) {
            Logger.w(LOG_TAG,
                    "onPostExecute request apk update version failed. packageName not match. app.getPackageName: " + appDetails.getApp().getPackageName());
            return;
        }

        // 22307 is the current version code, per the log text. For example, a server value of
        // 22307 stops here, while 22308 continues.
        if (appVersion.getVersionCode() <= 22307) {
            Logger.i(LOG_TAG,
                    "onPostExecute request apk update version success. not need to update. curVersionCode: 22307, newVersionCode: " + appVersion.getVersionCode());
            return;
        }


        // Stored before the running-download check, so the manager holds the details even when no
        // dialog is shown.
        AppUpgradeManager.getInstance().setPendingDetails(appDetails);

        boolean isRun = ApkDownloadTask.isRunning(appDetails);
        if (isRun) {
            Logger.i(LOG_TAG, "onPostExecute request apk update version success. already on running task");
            return;
        }

        showUpdateDialog(appDetails);
    }


    /**
     * 根据是否前台来决策是否弹框
     */
    private void showUpdateDialog(final AppDetails appDetails) {

        BaseActivity activity = null;
        // The loop does not break, so if several registered activities are started, the last one
        // in the list is chosen.
        for (WeakReference<BaseActivity> p : activities) {
            BaseActivity parent = p.get();
            if (parent != null && parent.isStartedState()) {
                activity = parent;

            }
        }

        if (activity == null) {
            Logger.i(LOG_TAG, "showUpdateDialog there is no activity now. ignore show update dialog.");
            return;
        }

        UpgradeDialogHelper.showUpgradeDialog(appDetails, activity);

    }

    public void registerActivity(BaseActivity act) {

        // Dead references are collected first and removed after the loop, because removing during
        // the for-each would throw ConcurrentModificationException.
        Stack<WeakReference<BaseActivity>> destroyedActs = new Stack<>();
        boolean exists = false;

        for (WeakReference<BaseActivity> p : activities) {
            BaseActivity parent = p.get();
            if (parent != null) {
                if (parent == act) {
                    exists = true;
                }
            } else {
                destroyedActs.add(p);
            }
        }

        while (!destroyedActs.isEmpty()) {
            activities.remove(destroyedActs.pop());
        }

        // Identity comparison (==) prevents the same activity instance from being registered
        // twice.
        if (!exists) {
            activities.add(new WeakReference<>(act));
        }
    }

    public void unregisterActivity(BaseActivity act) {

        // Removes every reference to act, plus any references already cleared.
        Stack<WeakReference<BaseActivity>> destroyedActs = new Stack<>();

        for (WeakReference<BaseActivity> p : activities) {
            BaseActivity parent = p.get();
            if (parent != null) {
                if (parent == act) {
                    destroyedActs.add(p);
                }
            } else {
                destroyedActs.add(p);
            }
        }

        while (!destroyedActs.isEmpty()) {
            activities.remove(destroyedActs.pop());
        }
    }

    public boolean isRequesting() {
        return requesting;
    }

}
