/*
 * Static logging front end for logcat, with one printer per level and short aliases such as d, i,
 * w and e. Verbose and debug calls are dropped when the shared volatile switch is off, while info,
 * warn and error always print. Each path ends in compatableDebug, which sends text of up to 3000
 * characters in one write and longer text as numbered 3000-character pieces between begin and end
 * markers. The class-based debug first prefixes the location of the code that called into the
 * given class.
 */
package com.sky.clientcommon.log;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    private static final int LOG_MAX = 3000;

    /**
     * Each printer only maps write to one logcat level, so the splitting logic is shared.
     */
    public static final IPrinter mVerbosePrinter = new IPrinter() {
        @Override
        public void write(String TAG, String msg) {
            Log.v(TAG, msg);
        }
    };

    public static final IPrinter mDebugPrinter = new IPrinter() {
        @Override
        public void write(String TAG, String msg) {
            Log.d(TAG, msg);
        }
    };

    public static final IPrinter mInfoPrinter = new IPrinter() {
        @Override
        public void write(String TAG, String msg) {
            Log.i(TAG, msg);
        }
    };

    public static final IPrinter mWarnPrinter = new IPrinter() {
        @Override
        public void write(String TAG, String msg) {
            Log.w(TAG, msg);
        }
    };

    public static final IPrinter mErrorPrinter = new IPrinter() {
        @Override
        public void write(String TAG, String msg) {
            Log.e(TAG, msg);
        }
    };

    /**
     * The switch is checked before the stack walk, so the stack is not read when debug output is
     * off.
     */
    public static <T> void debug(Class<T> clazz, String tag, String msg) {
        if (sDebuggable) {
            debug(clazz, tag, msg, mDebugPrinter);
        }
    }

    /** When false, the debug and verbose levels print nothing. */
    private static volatile boolean sDebuggable = true;

    /**
     * volatile makes a change visible to other threads on their next log call.
     */
    public static void setDebuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

    public static void verbose(String tag, String msg) {
        if (sDebuggable) {
            compatableDebug(tag, msg, mVerbosePrinter);
        }
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (sDebuggable) {
            compatableDebug(tag, msg, mDebugPrinter);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * Alias of debug, so the switch silences it as well.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    /** Critical: goes out at the error level whatever the debug switch says. */
    public static void c(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * Not gated by the debug switch.
     */
    public static <T> void info(String tag, String msg) {
        compatableDebug(tag, msg, mInfoPrinter);
    }

    public static <T> void warn(String tag, String msg) {
        compatableDebug(tag, msg, mWarnPrinter);
    }

    public static <T> void error(String tag, String msg) {
        compatableDebug(tag, msg, mErrorPrinter);
    }

    private static <T> void debug(final Class<T> clazz, final String tag, String msg, final IPrinter printer) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        boolean isService = false;
        for (int i = 0; i < elements.length; ++i) {
            StackTraceElement element = elements[i];
            boolean isEqual = TextUtils.equals(element.getClassName(), clazz.getName());
            if (isEqual) {
                isService = true;
            }
            if (isService && !isEqual) {
                String className = element.getClassName();
                int indexOfDot = className.lastIndexOf(".");
                // The package is dropped only when a dot exists and is not the last character;
                // inner-class parts remain, so com.app.Main$1 gives Main$1.
                if (-1 != indexOfDot && indexOfDot != className.length() - 1) {
                    className = className.substring(indexOfDot + 1);
                }
                msg = className + "::" + element.getMethodName() + "(" + element.getLineNumber() + ")  " + msg;
                break;
            }
        }
        compatableDebug(tag, msg, printer);
    }

    /**
     * Splits like FormatDebuger: 7000 characters give begin, line[0] 0–3000, line[1] 3000–6000,
     * line[2] 6000–7000, end. msg must not be null.
     */
    private static void compatableDebug(final String tag, String msg, final IPrinter printer) {
        int length = msg.length();
        if (length < LOG_MAX + 1) {
            printer.write(tag, msg);
        } else {
            printer.write(tag, "max length ==begin==");
            int i = 0;
            int lineNo = 0;
            while (i + LOG_MAX < length) {
                printer.write(tag, "line[" + lineNo + "]: " + msg.substring(i, i + LOG_MAX));
                lineNo++;
                i += LOG_MAX;
            }
            if (i < length) {
                printer.write(tag, "line[" + lineNo + "]: " + msg.substring(i, length));
            }
            printer.write(tag, "max length ==end==");
        }
    }

    private interface IPrinter {
        void write(String TAG, String msg);
    }

}
