/*
 * Collects the apps to check from the package manager and asks the update service about them in
 * batches of ten, sending one AppUpdateRequest per batch through directSend, one batch after
 * another. Upgrade entries from each batch are gathered into one list in batch order. Batches
 * whose server code is not HTTP 200 are counted and logged, and the loop carries on. Helper checks
 * decide whether a package is this app, has a launcher entry, or is a system app.
 */
package com.sky.clientcommon.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.sky.clientcommon.MLog;
import com.sky.clientcommon.bean.CommonAppInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private final static int MAX_NUM = 10; //每次请求最大应用数
    private Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * Example with 23 apps: batches 0–10, 10–20 and 20–23, so three requests. A failed batch adds
     * nothing and does not stop later ones.
     */
    public List<CommonAppInfo> fetchTotalUpgradeApps() {
        List<CommonAppInfo> list = getInstalledAppList();
        List<CommonAppInfo> newlist = new ArrayList<CommonAppInfo>();
        int serverErrorCount = 0;  //记录请求服务器失败的次数
        int size = list.size();
        int ct = 0;

        while (ct < size) {
            List<CommonAppInfo> subList = null;
            if ((ct + MAX_NUM) > size) {
                // subList returns views of list, so the batches share its entries without copying
                // them.
                subList = list.subList(ct, size);
            } else {
                subList = list.subList(ct, ct + MAX_NUM);
            }

            AppUpdateResult result = new AppUpdateResult(context);
            AppUpdateRequest request = new AppUpdateRequest(context, result, subList);
            if (request.directSend()) {
                AppsUpdateInfo updateInfo = result.getAppsUpdateInfo();
                List<CommonAppInfo> updateList = updateInfo.getAppList();
                if (updateList != null && updateList.size() > 0) {
                    newlist.addAll(updateList);
                }
            }

            // The server code is checked whether or not directSend succeeded; the count is only
            // logged.
            if (HttpURLConnection.HTTP_OK != result.getServerCode()) {
                Log.w(TAG, "request app update info failed! serverCode: " + result.getServerCode());
                ++serverErrorCount;
            }

            // Each batch holds at least one app while ct < size, so ct always moves forward and
            // the loop ends.
            ct += subList.size();
        }
        MLog.d(TAG, "failedCount: " + serverErrorCount);

        return newlist;
    }

    /**
     * Matches are gathered during the scan and removed afterwards, so removals do not shift the
     * indexes still being read; remove(Object) drops the first equal element for each popped
     * entry. A null list is left alone.
     */
    private void filterIgnoreUpdateApp(List<CommonAppInfo> totalApps) {
        if (totalApps == null) {
            return;
        }
        Stack<CommonAppInfo> filterApps = new Stack<>();
        for (int i = 0; i < totalApps.size(); i++) {
            CommonAppInfo app = totalApps.get(i);
            if (isIgnoreApp(app.getPackageName())) {
                Log.w(TAG, "filterIgnoreUpdateApp before request. package: " + app.getPackageName()
                        + ", name: " + app.getName() + ", is on ignore list.");
                filterApps.add(app);
            }
        }

        while (!filterApps.isEmpty()) {
            totalApps.remove(filterApps.pop());
        }
    }

    /**
     * Checks run in order: this app itself, then a package with no launch intent, then a system
     * app; the first match decides.
     */
    private boolean isIgnoreApp(String packageName) {
        if (TextUtils.equals(packageName, context.getPackageName())) {
            Log.i(TAG, "isIgnoreApp packageName:" + packageName + ", ignore self");
            return true;
        }
        if (!isLaunchApp(packageName)) {
            Log.i(TAG, "isIgnoreApp packageName:" + packageName + " is not a launch app");
            return true;
        }
        if (isSystemApp(packageName)) {
            return true;
        }

        return false;
    }

    /**
     * Reads the FLAG_SYSTEM bit; a package that cannot be looked up, or any other exception,
     * yields false.
     */
    public boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private boolean isLaunchApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // getLaunchIntentForPackage returns null when the package has no launcher entry, and that
        // counts as not launchable.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return launchIntent != null;
    }

    public List<CommonAppInfo> getInstalledAppList() {
        List<CommonAppInfo> appInfoList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

        for (PackageInfo packageInfo : packageInfos) {
            // Keeps only packages whose name equals this app's own, ignoring case, so the other
            // installed packages are left out of the result.
            if (context.getPackageName().equalsIgnoreCase(packageInfo.packageName)) {
                CommonAppInfo appInfo = new CommonAppInfo();
                appInfo.setPackageName(packageInfo.packageName);
                appInfo.setVersionCode(packageInfo.versionCode);
                appInfo.setVersionName(packageInfo.versionName);
                CharSequence nameCs = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                // Name fields are set only when the label is a plain String; a styled label such
                // as a Spanned leaves them unset.
                if (nameCs instanceof String) {
                    String appName = nameCs.toString();
                    appInfo.setName(appName);
                    appInfo.setApkName(appName);
                }
                appInfoList.add(appInfo);
            }
        }

        return appInfoList;
    }
}
