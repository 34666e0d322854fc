package org.elderen.client;

import android.util.Log;

/**
 * Log tags and log lines of the push client.
 */
public class LogUtil {
    private static final String PREFIX = "elderen_";
    /** android.util.Log tags longer than this are refused on older systems. */
    private static final int MAX_TAG_LENGTH = 23;

    public static String makeLogTag(Class<?> cls) {
        String tag = PREFIX + cls.getSimpleName();
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static void writeLog(String tag, String msg) {
        Log.i(tag, msg);
    }
}
