package com.zennetra.picamera.uploadlog.collect;

import com.zennetra.picamera.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Gathers the log of this app (the logcat buffer of its process) into a zip file in the cache
 * folder, for the log upload. Blocks; run it off the main thread.
 */
public class LogCollector {

    /**
     * Returns the path of the zip, or null when nothing could be written.
     */
    public String collect() {
        File dir = new File(App.getInstance().getCacheDir(), "uploadlog");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File zip = new File(dir, "log_" + System.currentTimeMillis() + ".zip");
        Process process = null;
        try (OutputStream fileOut = new FileOutputStream(zip); ZipOutputStream out = new ZipOutputStream(fileOut)) {
            process = new ProcessBuilder("logcat", "-d", "-v", "threadtime").redirectErrorStream(true).start();
            out.putNextEntry(new ZipEntry("logcat.txt"));
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            out.closeEntry();
        } catch (IOException e) {
            e.printStackTrace();
            zip.delete();
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return zip.getAbsolutePath();
    }
}
