package com.zennetra.picamera.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Saves captured pictures as JPEG files in the app's picture directory and lists them for the
 * gallery.
 */
public class BitmapFileSaver {
    private static final String DIR_NAME = "pictures";
    private static BitmapFileSaver instance;

    private final File directory;

    private BitmapFileSaver(Context context) {
        directory = new File(context.getApplicationContext().getFilesDir(), DIR_NAME);
    }

    public static synchronized BitmapFileSaver getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapFileSaver(context);
        }
        return instance;
    }

    /** Makes sure the picture directory exists. */
    public void init() {
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /** Writes the picture to a new time-named file; its path, or null when writing failed. */
    public String save(Bitmap bitmap) {
        init();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        file.delete();
        return null;
    }

    public List<File> getSavedFiles() {
        File[] files = directory.listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }
}
