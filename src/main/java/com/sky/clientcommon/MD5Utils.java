/*
 * Computes MD5 digests of files and strings and SHA-256 digests of strings, each returned as
 * lowercase hex. Both digest paths feed their raw bytes through one shared hex encoder. Every
 * failure is logged or printed and turned into an empty string.
 */
package com.sky.clientcommon;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    private static final String DIGEST_ALGORITHM_MD5 = "MD5";

    private static final String[] hexDigits = {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b",
            "c", "d", "e", "f"
    };

    /**
     * Streams the file in 1024-byte chunks into the digest, so the whole file is never held in
     * memory. A null or missing file, or any open, read or algorithm error, yields an empty
     * string, and the stream is closed in every case.
     */
    public static String getFileMD5(File file) {
        if (file == null || !file.exists()) {
            return "";
        }

        FileInputStream filein = null;
        try {
            filein = new FileInputStream(file);
            MessageDigest messagedigest = MessageDigest.getInstance(DIGEST_ALGORITHM_MD5);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = filein.read(buffer, 0, 1024)) != -1) {
                messagedigest.update(buffer, 0, len);
            }
            byte[] digest = messagedigest.digest();
            return byteArrayToHexString(digest);
        } catch (FileNotFoundException e) {
            Log.w("ContentValues", "get file md5 failed. error: " + e.getMessage());

        } catch (NoSuchAlgorithmException e) {
            Log.w("ContentValues", "get file md5 failed. error: " + e.getMessage());

        } catch (IOException e) {
            Log.w("ContentValues", "get file md5 failed. error: " + e.getMessage());
        } finally {
            CommonUtils.closeQuietly(filein);
        }

        return "";

    }

    public static String getStringMD5(String str) {

        if (CommonUtils.isEmpty(str)) {
            return "";
        }

        try {
            MessageDigest messagedigest = MessageDigest.getInstance(DIGEST_ALGORITHM_MD5);
            // getBytes() here uses the platform default charset, so non-ASCII text may hash
            // differently from getStringSha256, which always encodes as UTF-8.
            byte[] digest = messagedigest.digest(str.getBytes());
            return byteArrayToHexString(digest);

        } catch (NoSuchAlgorithmException e) {
            Log.w("ContentValues", "get file md5 failed. error: " + e.getMessage());
        }

        return "";
    }

    private static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    /**
     * Maps a signed byte to two hex digits. For example, -1 becomes 255, giving 255/16 = 15 and
     * 255%16 = 15, so "ff". The value 10 becomes "0a" because the high digit is always written.
     */
    private static String byteToHexString(byte b) {
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    /**
     * There is no empty check here: an empty string is hashed normally, and a null input throws
     * NullPointerException instead of returning an empty string.
     */
    public static String getStringSha256(String input) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(input.getBytes(Charset.forName("UTF-8")));
            byte[] result = md.digest();
            return byteArrayToHexString(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
