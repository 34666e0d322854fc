package com.zennetra.picamera.uploadlog.util;

import com.sky.clientcommon.MD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.ResponseBody;

/**
 * File helpers of the log upload and the downloads: save a response body, read a file, the MD5
 * of a file and the signature of request parameters.
 */
public class FileSaver {

    private FileSaver() {
    }

    /**
     * Writes the body to the path, making the parent folders. Returns false on any failure; the
     * partial file is then removed.
     */
    public static boolean save(ResponseBody body, String path) {
        if (body == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    public static byte[] readFile(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
        return data;
    }

    public static String hashFile(String path) {
        return path == null ? "" : MD5Utils.getFileMD5(new File(path));
    }

    /**
     * MD5 of the parameters sorted by name as name=value joined by '&', followed by the key.
     */
    public static String createSign(String key, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        builder.append(key);
        return MD5Utils.getStringMD5(builder.toString());
    }
}
