package com.zennetra.picamera.utils;

import android.graphics.Bitmap;

import com.zennetra.picamera.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Snapshots of a camera's preset positions, one JPEG per position under
 * files/preset/&lt;device id&gt;/&lt;x&gt;_&lt;y&gt;.jpg.
 */
public class PresetImageStore {
    private static final String DIR_NAME = "preset";

    /** Path of the image of position (x, y) of the device whose id the preset list is given as its base. */
    public static String getPresetImagePath(String deviceId, int x, int y) {
        File dir = new File(new File(App.getInstance().getFilesDir(), DIR_NAME), deviceId);
        return new File(dir, x + "_" + y + ".jpg").getAbsolutePath();
    }

    /** Path of the image of position (x, y) of the device; null without a device id. */
    public static String getImagePath(String deviceId, int x, int y) {
        return deviceId == null ? null : getPresetImagePath(deviceId, x, y);
    }

    /** Writes the snapshot to path as JPEG; true when written. */
    public static boolean saveImage(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteImage(String path) {
        return path != null && new File(path).delete();
    }
}
