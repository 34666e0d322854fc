/*
 * Checks that a certificate path names a usable file and copies a folder of bundled assets onto
 * the file system. Both methods are static and share no state. Copy failures are logged under TAG
 * rather than thrown, so a caller can only learn of them by checking the files, for example with
 * isValidFile.
 */
package cloud.valradex.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the client's certificate files.
 */
public class FileUtils2 {
    private static final String TAG = "FileUtils2";

    /** True for an existing, non-empty plain file. */
    public static boolean isValidFile(String path) {
        // A null or empty path is rejected before any File is built.
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        // A directory fails isFile and a zero-byte file fails the length test, so only a plain
        // file with content passes.
        return file.isFile() && file.length() > 0;
    }

    /**
     * Copies every file of the assets folder assetDir into destDir, creating destDir. Files that
     * fail to copy are logged and skipped.
     */
    public static void copyFromAssets(Context context, String assetDir, String destDir) {
        AssetManager assets = context.getAssets();
        String[] names;
        try {
            names = assets.list(assetDir);
        } catch (IOException e) {
            Log.w(TAG, "list assets failed: " + assetDir, e);
            return;
        }
        // An empty or missing asset folder returns before destDir is created, so nothing is made
        // on disk.
        if (names == null || names.length == 0) {
            return;
        }
        File dir = new File(destDir);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + destDir);
            return;
        }
        // One buffer serves every file; each read fills at most 8192 bytes, and only len of them
        // are written.
        byte[] buffer = new byte[8192];
        for (String name : names) {
            // Try-with-resources closes both streams even when the copy fails; a file of the same
            // name in destDir is overwritten.
            try (InputStream in = assets.open(assetDir + "/" + name);
                 OutputStream out = new FileOutputStream(new File(dir, name))) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                Log.w(TAG, "copy asset failed: " + name, e);
            }
        }
    }
}
