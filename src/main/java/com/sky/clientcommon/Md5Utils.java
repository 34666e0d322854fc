package com.sky.clientcommon;

import java.io.File;

/**
 * The MD5 helpers under the names their callers use; {@link MD5Utils} does the work.
 */
public class Md5Utils extends MD5Utils {

    public static String getFileMd5(File file) {
        return getFileMD5(file);
    }

    public static String fileMd5(File file) {
        return getFileMD5(file);
    }

    public static String getMd5(File file) {
        return getFileMD5(file);
    }

    public static String md5(String text) {
        return getStringMD5(text);
    }
}
