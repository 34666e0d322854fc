package cn.beevideo;

// Stand-in for the native log watcher (not served): names the app's log folder; this build has no native watcher, so watching reports -1 (not started).

import android.content.Context;

import java.io.File;

public class WatchLog {

    public static String getLogPath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static int native_watch(String path, String name, int fileSizeLimit, long totalSizeLimit) {
        return -1;
    }
}
