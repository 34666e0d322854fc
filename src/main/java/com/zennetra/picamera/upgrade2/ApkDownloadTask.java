/*
 * Fetches an app version's apk into the "apk" folder of the app's external files directory, checks
 * it against the store's MD5 and opens the system installer with it. A static set of version codes
 * lets isRunning report a download in progress and lets run refuse a second one for the same
 * version. run adds the code before any work and removes it in finally, so the entry is freed on
 * success, on MD5 mismatch and on exception. download writes to a ".part" sibling and renames it,
 * so the final name appears only once the whole body is written. run blocks on the network and the
 * disk.
 */
package com.zennetra.picamera.upgrade2;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the apk of a new app version and hands it to the package installer. One download per
 * version code runs at a time; a file whose MD5 does not match the store's is thrown away.
 */
public class ApkDownloadTask implements Runnable {
    private static final String TAG = "ApkDownloadTask";

    /**
     * Version codes of downloads in progress, shared by all instances; every access here is
     * synchronized on the set itself.
     */
    private static final Set<Integer> RUNNING = new HashSet<>();

    private final FragmentActivity activity;
    private final AppDetails appDetails;

    public ApkDownloadTask(FragmentActivity activity, AppDetails appDetails) {
        this.activity = activity;
        this.appDetails = appDetails;
    }

    /**
     * Returns false for null details or a missing version, since there is then no code to look up.
     */
    public static boolean isRunning(AppDetails appDetails) {
        if (appDetails == null || appDetails.getVersion() == null) {
            return false;
        }
        synchronized (RUNNING) {
            return RUNNING.contains(appDetails.getVersion().getVersionCode());
        }
    }

    @Override
    public void run() {
        AppVersion version = appDetails.getVersion();
        if (version == null) {
            return;
        }
        int versionCode = version.getVersionCode();
        synchronized (RUNNING) {
            // add returns false when the code is already present, so a second task for the same
            // version logs and exits. This return sits before the try, so it does not remove the
            // first task's entry.
            if (!RUNNING.add(versionCode)) {
                Logger.i(TAG, "download of " + versionCode + " already running");
                return;
            }
        }
        try {
            // Example: with CDN enabled but an empty CDN url, the plain apk url is used.
            String url = version.isUseCdnDownloadHost() && !TextUtils.isEmpty(version.getApkCdnUrl())
                    ? version.getApkCdnUrl() : version.getApkUrl();
            // Without a name from the store, version code 42 gives "app_42.apk".
            String name = TextUtils.isEmpty(version.getApkName()) ? ("app_" + versionCode + ".apk") : version.getApkName();
            File dir = new File(activity.getExternalFilesDir(null), "apk");
            // This return is inside the try, so finally still clears the running entry.
            if (!dir.exists() && !dir.mkdirs()) {
                Logger.w(TAG, "cannot create " + dir);
                return;
            }
            File apk = new File(dir, name);
            // An existing file whose MD5 matches, or any existing file when the store gave no MD5,
            // is reused without downloading.
            if (!apk.exists() || !matches(apk, version.getApkMd5())) {
                download(url, apk);
            }
            // Checked again after the download; with an empty store MD5 every file passes.
            if (!matches(apk, version.getApkMd5())) {
                Logger.w(TAG, "md5 mismatch, apk dropped: " + apk);
                apk.delete();
                return;
            }
            install(apk);
        } catch (Exception e) {
            Logger.w(TAG, "download failed: " + e);
        } finally {
            synchronized (RUNNING) {
                RUNNING.remove(versionCode);
            }
        }
    }

    /**
     * Returns true when the store gave no MD5; otherwise it compares without case, so upper- and
     * lower-case hex both match.
     */
    private static boolean matches(File file, String md5) {
        return TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(MD5Utils.getFileMD5(file));
    }

    private static void download(String url, File target) throws Exception {
        Request request = new Request.Builder().url(url).build();
        // A new client is made per call; execute blocks, and try-with-resources closes the
        // response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-2xx status or a missing body becomes an exception, which run logs before
            // ending.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IllegalStateException("http " + response.code());
            }
            File part = new File(target.getPath() + ".part");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(target)) {
                throw new IllegalStateException("cannot rename " + part);
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName(), apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
