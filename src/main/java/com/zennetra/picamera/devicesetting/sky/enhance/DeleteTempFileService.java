/*
 * Clears "temp_" files from the "record" folder in the app's external cache. Each start request
 * spawns one worker thread, which deletes the matching files and then calls stopSelf with that
 * request's id.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sky.clientcommon.Logger;

import java.io.File;

/**
 * Deletes the voice recordings that were never uploaded ("temp_" files in the record folder of the
 * external cache), off the main thread, then stops.
 */
public class DeleteTempFileService extends Service {
    private static final String TAG = "DeleteTempFileService";
    private static final String TEMP_PREFIX = "temp_";

    public static void start(Context context) {
        context.startService(new Intent(context, DeleteTempFileService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // getExternalCacheDir can return null when external storage is unavailable; the null dir
        // then makes deleteTempFiles return at once.
        final File recordDir = getExternalCacheDir() == null ? null : new File(getExternalCacheDir(), "record");
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteTempFiles(recordDir);
                // stopSelf(startId) stops the service only if no newer start request has arrived
                // since.
                stopSelf(startId);
            }
        }, TAG).start();
        // If the process is killed, the service is not restarted to finish the job.
        return START_NOT_STICKY;
    }

    private static void deleteTempFiles(File dir) {
        // listFiles returns null when the folder is missing or cannot be read.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only plain files with the prefix are deleted; subfolders and other files stay.
            if (file.isFile() && file.getName().startsWith(TEMP_PREFIX)) {
                Logger.info(TAG, "delete " + file.getName() + ": " + file.delete());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
