/*
 * Chooses the recordings folder: the app-specific external movies folder, or a "record" folder in
 * internal files when that is unavailable. createRecordFile makes empty, timestamped .mp4 files
 * there for recordings. getSavedFiles lists the non-empty .mp4 files in the same folder, newest
 * first.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sky.clientcommon.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Files of the videos recorded from the players, kept in the app's movies folder as
 * "<camera name>_<yyyyMMddHHmmss>.mp4" (the player adds the duration when recording ends).
 */
public class RecordFileCreator {

    private static final String TAG = "RecordFileCreator";
    private static final String SUFFIX = ".mp4";

    private final Context context;

    public RecordFileCreator(Context context) {
        // Keeps the application context so a held creator does not keep an activity alive, falling
        // back to the given context when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public File getRecordDir() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // getExternalFilesDir returns null when shared storage is not available.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "record");
        }
        return dir;
    }

    /**
     * Creates an empty file for a new recording of the named camera; null when it cannot be made.
     */
    public File createRecordFile(String cameraName) {
        File dir = getRecordDir();
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.warn(TAG, "createRecordFile, mkdirs failed: " + dir.getAbsolutePath());
            return null;
        }
        // Characters not allowed in file names become underscores, e.g. "Door/Yard" gives
        // "Door_Yard"; a null or empty name becomes "camera".
        String name = TextUtils.isEmpty(cameraName) ? "camera" : cameraName.replaceAll("[\\\\/:*?\"<>|]", "_");
        // Locale.US keeps the digits ASCII. With one-second resolution, a second call within the
        // same second for the same camera builds the same name.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File file = new File(dir, name + "_" + time + SUFFIX);
        try {
            // An already present file is returned as it is instead of failing.
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            Logger.warn(TAG, "createRecordFile failed: " + e.getMessage());
        }
        return null;
    }

    public File createFile(String cameraName) {
        return createRecordFile(cameraName);
    }

    /**
     * The recorded videos, newest first.
     */
    public List<File> getSavedFiles() {
        File[] files = getRecordDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Zero-length files, such as ones created but never recorded into, are left out.
                return file.isFile() && file.getName().endsWith(SUFFIX) && file.length() > 0;
            }
        });
        // listFiles returns null when the folder is missing or unreadable. Copying into an
        // ArrayList gives a list that can be sorted.
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Comparing o2 to o1 gives descending order, so the latest modification time comes
                // first.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        return list;
    }
}
