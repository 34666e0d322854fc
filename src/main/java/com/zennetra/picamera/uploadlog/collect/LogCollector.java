package com.zennetra.picamera.uploadlog.collect;

import com.zennetra.picamera.App;
import com.zennetra.picamera.account.OperationLogEntity;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbOperationLogDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Gathers the log of this app into a zip file in the cache folder, for the log upload: the logcat
 * buffer of its process, or, on a host without logcat, the app's own operation log. Blocks; run it
 * off the main thread.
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
            out.putNextEntry(new ZipEntry("app.log"));
            try {
                process = new ProcessBuilder("logcat", "-d", "-v", "threadtime").redirectErrorStream(true).start();
            } catch (IOException noLogcat) {
                out.write(operationLog().getBytes(StandardCharsets.UTF_8));
            }
            if (process != null) {
                try (InputStream in = process.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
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

    /** The operation log (what was done with the account and devices), oldest first, a line each. */
    private static String operationLog() {
        StringBuilder text = new StringBuilder();
        DaoSession session = App.getInstance().getDbSession();
        if (session != null) {
            for (OperationLogEntity entry : session.getTbOperationLogDao().queryBuilder()
                    .orderAsc(TbOperationLogDao.Properties.Time).list()) {
                text.append(String.format(Locale.US, "%tF %<tT %s %s %s%n",
                        entry.getTime(), entry.getModel(), entry.getIp(), entry.getDesc()));
            }
        }
        return text.toString();
    }
}
