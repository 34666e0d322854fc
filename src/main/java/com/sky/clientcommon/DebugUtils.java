package com.sky.clientcommon;

/**
 * Describes any object for a log line: its class and its JSON.
 */
public class DebugUtils {

    public static String dumpObject(Object object) {
        if (object == null) {
            return "null";
        }
        if (object instanceof java.lang.reflect.Type || object instanceof CharSequence) {
            return object.toString();
        }
        return object.getClass().getName() + " " + JsonUtil.toJson(object);
    }
}
