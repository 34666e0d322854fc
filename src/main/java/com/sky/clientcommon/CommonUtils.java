/*
 * Static helpers for network type codes, reflective reads of Android system properties, reading
 * streams through Okio, parsing strings and file paths, and memory and key-event queries. The
 * methods share no state. Most report failure through a fallback value such as -1, the given
 * default, false or an empty string instead of throwing. readStream(is, closeSource) is the only
 * one that declares IOException.
 */
package com.sky.clientcommon;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import okio.BufferedSource;
import okio.Okio;

public class CommonUtils
{
    private static final String LOG_TAG     = "CommonUtils";

    private static final String HTTP_PREFIX = "http://";

    /**
     * Maps the active network to a small code: 2 for mobile, 1 for Wi-Fi and 0 for Ethernet. It
     * returns -1 when there is no connectivity service, no active network, or any other type such
     * as Bluetooth.
     */
    public static int getNetworkType(Context context)
    {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
        {
            return -1;
        }
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null)
        {
            return -1;
        }
        switch (activeNetInfo.getType())
        {
        case ConnectivityManager.TYPE_MOBILE:
            return 2;
        case ConnectivityManager.TYPE_WIFI:
            return 1;
        case ConnectivityManager.TYPE_ETHERNET:
            return 0;
        default:
            return -1;
        }
    }

    /**
     * Reads an int system property by reflection on the hidden android.os.SystemProperties.getInt.
     * def is passed on to getInt, and it is also kept as the result when any reflective step
     * throws.
     */
    public static int getSystemPropertyInt(String key, int def)
    {
        int result = def;
        try
        {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Class<?>[] paramTypes = new Class<?>[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            Method getMethod = cls.getDeclaredMethod("getInt", paramTypes);
            getMethod.setAccessible(true);
            Object[] arr = new Object[2];
            arr[0] = key;
            arr[1] = def;
            // getInt is static, so invoke ignores the receiver argument and cls only fills that
            // slot.
            Object ret = getMethod.invoke(cls, arr);
            if (ret != null)
            {
                result = (Integer) ret;
            }
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Colors len characters starting at begin, e.g. ("Hello", 1, 3, c) colors "ell".
     * INCLUSIVE_INCLUSIVE makes text later inserted at either edge take the color too. setSpan
     * throws if begin + len runs past the text.
     */
    public static SpannableStringBuilder colorText(String text, int begin, int len, int color)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new ForegroundColorSpan(color), begin, begin + len,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ssb;
    }

    public static String getSdkVersion()
    {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Closes the stream after reading and turns a read failure into "", so callers cannot tell an
     * empty body from an error.
     */
    public static String readStream(InputStream is)
    {
        try
        {
            return readStream(is, true);
        }
        catch (IOException e)
        {
            return "";
        }
    }

    /**
     * Decodes the whole stream as UTF-8 through an Okio buffer, and a null stream gives "". With
     * closeSource false the caller keeps ownership of is and must close it. Read errors propagate
     * after the finally block runs.
     */
    public static String readStream(InputStream is, boolean closeSource) throws IOException
    {

        if (is == null)
        {
            return "";
        }

        BufferedSource source = null;

        try
        {
            source = Okio.buffer(Okio.source(is));
            return source.readUtf8();
        }
        finally
        {
            if (closeSource)
            {
                // Closing the BufferedSource also closes the wrapped InputStream. source is still
                // null if wrapping threw, and closeQuietly ignores null.
                CommonUtils.closeQuietly(source);
            }
        }
    }

    /**
     * Integers and Longs render as hex padded to at least eight digits, e.g. 255 -> "0x000000ff".
     * A negative Integer shows its 32 bits, so -1 -> "0xffffffff", while a negative Long shows all
     * 64 bits.
     */
    public static <T> String toDisplayString(T value)
    {

        if (value == null)
        {
            return "null";
        }

        if (value instanceof Integer)
        {
            return String.format("0x%08x", value);
        }
        else if (value instanceof Long)
        {
            return String.format("0x%08x", value);
        }
        else
        {
            return value.toString();
        }
    }

    /**
     * Form-encodes as UTF-8, e.g. "a b&c" -> "a+b%26c". Every Java platform must support UTF-8, so
     * returning url unchanged is only a formal fallback.
     */
    public static String urlEncode(String url)
    {
        try
        {
            return URLEncoder.encode(url, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return url;
        }
    }

    /**
     * Uses the same reflection as getSystemPropertyInt but calls SystemProperties.get(String,
     * String). On success its return value is passed through as it is, and def is returned only
     * when a reflective step throws.
     */
    public static String getSystemProperty(String key, String def)
    {
        String result = def;
        try
        {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Class<?>[] paramTypes = new Class<?>[2];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            Method getMethod = cls.getDeclaredMethod("get", paramTypes);
            getMethod.setAccessible(true);
            Object[] arr = new Object[2];
            arr[0] = key;
            arr[1] = def;
            Object ret = getMethod.invoke(cls, arr);
            return (String) ret;
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null is a no-op and close failures are logged instead of thrown, so it can sit in finally
     * blocks without replacing the exception already in flight.
     */
    public static void closeQuietly(Closeable c)
    {
        if (c == null)
        {
            return;
        }
        try
        {
            c.close();
        }
        catch (IOException e)
        {
            // Appending "" turns a null exception message into the text "null".
            Log.e(LOG_TAG, e.getMessage() + "");
        }
    }

    /**
     * Treats D-pad center and Enter as the same confirm key; event must not be null.
     */
    public static boolean isEnterKey(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        return (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER);
    }

    public static long getTotalMemory(Context context)
    {
        // ActivityManager.MemoryInfo.totalMem exists only from API 16, so older levels report -1.
        if (android.os.Build.VERSION.SDK_INT < 16)
        {
            Logger.info(LOG_TAG, "getMemoryTotalSize not support current android sdk level: "
                    + android.os.Build.VERSION.SDK_INT);
            return -1;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);

        return info.totalMem;
    }

    /**
     * Returns the last extension with its dot, e.g. "a.tar.gz" -> ".gz". A blank path, a path with
     * no dot, or a last dot that is first (".bashrc") or last ("a.") gives "".
     */
    public static String getFileExtension(String path)
    {
        if (isEmpty(path))
        {
            return "";
        }

        int start = path.lastIndexOf(".");
        if (-1 == start)
        {
            return "";
        }
        else
        {
            if ((0 == start) || (path.length() == start + 1))
            {
                return "";
            }
            else
            {
                return path.substring(start);
            }
        }
    }

    /**
     * Uses the same last-dot rules as getFileExtension: "a.tar.gz" -> "a.tar". Blank input gives
     * "", and a path whose last dot is first or last, e.g. "a.", comes back unchanged.
     */
    public static String removeExtension(String path)
    {
        if (isEmpty(path))
        {
            return "";
        }

        int offset = path.lastIndexOf(".");
        if (-1 == offset)
        {
            return path;
        }
        else
        {
            if ((0 == offset) || (path.length() == offset + 1))
            {
                return path;
            }
            else
            {
                return path.substring(0, offset);
            }
        }
    }

    /**
     * Class.forName also initializes the class, so a successful probe runs its static
     * initializers. Only ClassNotFoundException maps to false.
     */
    public static boolean isClassAvailable(String className)
    {
        try
        {
            Class.forName(className);
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Whitespace-only strings count as empty, e.g. "  " -> true. trim removes only characters up
     * to U+0020, so a string of U+00A0 is not empty.
     */
    public static boolean isEmpty(String str)
    {
        if (str == null || str.trim().length() <= 0)
            return true;
        return false;
    }

    /**
     * -1 doubles as the failure value, so a parsed "-1" cannot be told apart from blank or
     * non-numeric input. Surrounding spaces, e.g. " 5", pass the blank check but fail parsing, so
     * they also give -1.
     */
    public static int toInt(String str)
    {
        if (isEmpty(str))
            return -1;
        try
        {
            return Integer.parseInt(str, 10);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /**
     * Uses the same -1 convention as toInt. Out-of-range input such as "9223372036854775808" also
     * gives -1.
     */
    public static long toLong(String str)
    {
        if (isEmpty(str))
            return -1;
        try
        {
            return Long.parseLong(str);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

}
