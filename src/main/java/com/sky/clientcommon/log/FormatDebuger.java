/*
 * Sends debug text to logcat under a tag taken from the calling class, a given class or object, or
 * a plain string, and can also write a message or a throwable's stack to a file through Okio.
 * Logcat output needs both the static global switch, shared by every instance, and the
 * per-instance local switch, while debug2file checks only the global one. Every logcat path ends
 * in the four-argument debug, which splits text over 3000 characters into numbered pieces between
 * begin and end markers. Caller lookup walks the current thread's stack past the frames of this
 * class.
 */
package com.sky.clientcommon.log;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

@Deprecated
public class FormatDebuger {

    /**
     * Fixed at construction; every instance method logs under this tag unless a call passes its
     * own.
     */
    private final String TAG;

    private boolean mIsDebugLocal = true;
    /**
     * Static, so enableGlobalDebug turns logcat and file output off for all instances at once,
     * including ones already created.
     */
    private static boolean mIsDebugGlobal = true;

    // 单条日志的最大长度, 超出时分段输出
    private static final int LOG_MAX = 3000;

    /**
     * Shared default writer that sends each piece at the debug level.
     */
    private static final IWriter mDefaultWriter = new IWriter() {
        @Override
        public void write(String tag, String msg) {
            Log.d(tag, msg);
        }
    };

    /**
     * The tag is the simple name of the class whose code constructed this instance, with
     * inner-class parts dropped: a call from com.app.Main$1 gives Main.
     */
    public FormatDebuger() {
        TAG = closelyCallOuterClassName();
    }

    public <T> FormatDebuger(Class<T> clazz) {
        TAG = clazz.getSimpleName();
    }

    /**
     * Uses the runtime class, so a subclass instance yields the subclass name.
     */
    public FormatDebuger(Object object) {
        TAG = object.getClass().getSimpleName();
    }

    public FormatDebuger(String TAG) {
        this.TAG = TAG;
    }

    /**
     * Cuts the caller's class name between the last dot and the first '$': com.app.Main$Inner
     * gives Main, and a name with neither, such as Main, is kept whole.
     */
    public static String closelyCallOuterClassName() {
        StackTraceElement stackTraceElement = closelyCallStackTraceElement();
        String className = stackTraceElement.getClassName();
        int indexOfLastDot = className.lastIndexOf('.');
        int indexOfClassInnerSeparator = className.indexOf('$');
        indexOfLastDot = (-1 == indexOfLastDot) ? 0 : indexOfLastDot + 1;
        indexOfClassInnerSeparator = (-1 == indexOfClassInnerSeparator) ? className.length() : indexOfClassInnerSeparator;
        className = className.substring(indexOfLastDot, indexOfClassInnerSeparator);
        return className;
    }

    /**
     * Skips frames until the first one belonging to this class, passes over the run of this
     * class's frames, and returns the first frame after that run, which is the code that called
     * in. A nested class name such as FormatDebuger$1 differs from this class's name, so it also
     * ends the run. If nothing follows the run, the last frame examined is returned.
     */
    private static StackTraceElement closelyCallStackTraceElement() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        StackTraceElement selfStackTraceElement = null;
        int aIndex = 0;
        for (int i = 0; i < elements.length; ++i) {
            selfStackTraceElement = elements[i];
            if (TextUtils.equals(FormatDebuger.class.getName(), selfStackTraceElement.getClassName())) {
                ++aIndex;
            } else if (aIndex > 0) {
                break;
            }
        }
        return selfStackTraceElement;
    }

    public static synchronized void enableGlobalDebug(boolean isDebugGlobal) {
        mIsDebugGlobal = isDebugGlobal;
    }

    public void enableLocalDebug(boolean isDebug) {
        mIsDebugLocal = isDebug;
    }

    public void debug(String msg) {
        debug(TAG, msg, mDefaultWriter, false);
    }

    /**
     * Same as debug, but prefixes the caller's method and line, giving for example onCreate()<42>
     * text.
     */
    public void debug2(String msg) {
        debug(TAG, msg, mDefaultWriter, true);
    }

    /**
     * The string is formatted before the switches are checked, so a format that does not match
     * args throws even when logging is off.
     */
    public void debug3(String format, Object... args) {
        String msg = String.format(format, args);
        debug(TAG, msg, mDefaultWriter, false);
    }

    public void debug(String TAG, String msg) {
        debug(TAG, msg, mDefaultWriter, false);
    }

    /**
     * The global switch is checked first, then the local one, and either being off drops the
     * message. msg must not be null, since its length is read.
     */
    public void debug(String TAG, String msg, IWriter writer, boolean isShowFormatDebug) {
        if (!mIsDebugGlobal) {
            return;
        }
        if (!mIsDebugLocal) {
            return;
        }

        // The stack is read from inside this class, so the frame found is the first caller outside
        // it.
        if (isShowFormatDebug) {
            StackTraceElement stackTraceElement = closelyCallStackTraceElement();
            msg = stackTraceElement.getMethodName() + "()<" + stackTraceElement.getLineNumber() + ">  " + msg;
        }

        int length = msg.length();
        // Example with 7000 characters: begin marker, line[0] for 0–3000, line[1] for 3000–6000,
        // then the loop stops because 9000 is not below 7000, line[2] takes 6000–7000, and the end
        // marker follows. Exactly 3000 characters go out in one write.
        if (length < LOG_MAX + 1) {
            writer.write(TAG, msg);
        } else {
            writer.write(TAG, "max length ==begin==");
            int i = 0;
            int lineNo = 0;
            while (i + LOG_MAX < length) {
                writer.write(TAG, "line[" + lineNo + "]: " + msg.substring(i, i + LOG_MAX));
                lineNo++;
                i += LOG_MAX;
            }
            // Writes the remainder; when the length is a multiple of 3000, such as 6000, the loop
            // leaves the last full piece to this branch.
            if (i < length) {
                writer.write(TAG, "line[" + lineNo + "]: " + msg.substring(i, length));

            }
            writer.write(TAG, "max length ==end==");
        }
    }

    interface IWriter {
        void write(String TAG, String msg);
    }

    /**
     * 输出到外存  文件名为 external/log1.txt
     */
    public void debug2file(String msg) {
        // Only the global switch gates file output; the local one is ignored here.
        if (!mIsDebugGlobal) {
            return;
        }

        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "log1.txt";
        debug2file(filePath, TAG, msg);
    }

    /**
     * 输出到指定文件
     *
     * @param filePath 路径 含文件名
     */
    public static void debug2file(String filePath, String tag, String msg) {

        // A failed create is only printed; the open below then fails and is caught too, so no
        // IOException leaves this method.
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedSink sink = null;
        try {
            // Okio.sink(File) opens without appending, so each call replaces the file's contents
            // with one "tag   msg" entry and no trailing newline.
            sink = Okio.buffer(Okio.sink(file));
            sink.writeUtf8(String.format("%s   %s", tag, msg));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // sink stays null if opening failed, so close is tried only on an opened sink; closing
            // also flushes the buffered text.
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 输出throwable异常到文件
     *
     * @param filePath  文件的路径
     * @param throwable 异常
     */
    public static void saveThrowable2File(String filePath, Throwable throwable) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        BufferedSink sink = null;
        try {
            sink = Okio.buffer(Okio.sink(file));
            // A throwable without a message still gets a first line, so stack lines always start
            // on the second line.
            if (throwable.getMessage() != null) {
                sink.writeUtf8(throwable.getMessage());
            } else {
                sink.writeUtf8("error message null");
            }
            sink.writeUtf8("\n");

            // Only this throwable's own frames are written, one per line; causes and suppressed
            // exceptions are not.
            StackTraceElement[] elements = throwable.getStackTrace();
            for (StackTraceElement element : elements) {
                sink.writeUtf8(element.toString());
                sink.writeUtf8("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
