/*
 * Stateless static helpers for closing streams quietly, reading a stream into a UTF-8 string, URL
 * encoding, parsing numbers with -1 as the failure value, building a colored text span, hex
 * formatting, reading Android system properties by reflection, looking up classes, splitting file
 * names at the last dot and checking for confirm keys. The number parsers and file-name helpers
 * use isStringInvalid, so null and blank input are handled the same way.
 */
package com.sky.shadowui;

import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    private static final String SCHEMA_HTTP = "http://";

    /**
     * Ignores null and logs an IOException instead of throwing it, so it can run inside finally
     * blocks; the "" prefix turns a null message into the text "null".
     */
    public static void silentClose(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }

    /**
     * 格式化当前的SDK的版本号
     */
    public static String formatSdkLevel() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * 检测字符串是否为空，null或者去除首尾空白后长度为0则返回true
     */
    public static boolean isStringInvalid(String input) {
        // trim strips characters up to the space character from both ends, so "   " and "\n" are
        // invalid but " a " is not.
        return null == input || input.trim().length() <= 0;
    }

    /**
     * Always closes the stream and turns an IOException into "", so an empty stream and a failed
     * read look the same to the caller.
     */
    public static String readStream(InputStream inputStream) {
        try {
            return readStream(inputStream, true);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 将输入数据流转化为字符串
     *
     * @param inputStream      输入数据流
     * @param closeInputStream 读取完成后是否关闭流
     * @return 将流中数据转化为字符串并返回
     */
    public static String readStream(InputStream inputStream, boolean closeInputStream) throws IOException {
        if (null == inputStream) {
            return "";
        }
        BufferedSource bufferedSource = null;
        try {
            bufferedSource = Okio.buffer(Okio.source(inputStream));
            // Reads to the end of the stream and holds all of it in memory. A null stream has
            // already returned "" above, without entering the finally block.
            return bufferedSource.readUtf8();
        } finally {
            // Closing the Okio source also closes the wrapped InputStream; when closeInputStream
            // is false the stream stays open but has already been read to its end.
            if (closeInputStream) {
                silentClose(bufferedSource);
            }
        }
    }

    /**
     * 对指定的字符串片段进行utf-8编码
     *
     * @param strSegment 字符串片段
     * @return utf-8编码后的字符串片段
     */
    public static String encodeUrlSegment(String strSegment) {
        String strResult = strSegment;
        try {
            // Uses form encoding, so "a b/c" becomes "a+b%2Fc" and a space turns into "+", not
            // "%20". If the charset is rejected, the input comes back unchanged.
            strSegment = URLEncoder.encode(strSegment, "utf-8");
        } catch (UnsupportedEncodingException e) {
            strSegment = strResult;
        }
        return strSegment;
    }

    /**
     * 将指定的字符串转化为Integer的数字
     *
     * @param strNum 指定的字符串
     * @return 转化后的数字，-1表示转化失败
     */
    public static int parseInt(String strNum) {
        // -1 is both the failure value and a real result, so "-1", "abc" and "" all give -1. The
        // check trims the input but the parse does not, so " 12" also gives -1.
        int nRetValue = -1;
        if (isStringInvalid(strNum)) {
            return nRetValue;
        }
        try {
            nRetValue = Integer.parseInt(strNum, 10);
        } catch (NumberFormatException e) {
            nRetValue = -1;
        }
        return nRetValue;
    }

    /**
     * 将指定的字符串转化为long类型的数字
     *
     * @param strNum 待转化的字符串
     * @return -1表示转化失败，否则表示转化成功
     */
    public static long parseLong(String strNum) {
        // Follows the same rules as parseInt in base 10, including -1 for untrimmed or
        // out-of-range input.
        if (isStringInvalid(strNum)) {
            return -1;
        }
        long lRet = -1;
        try {
            lRet = Long.parseLong(strNum);
        } catch (NumberFormatException e) {
            lRet = -1;
        }
        return lRet;
    }

    /**
     * 生产高亮文本
     *
     * @param strContent 原文
     * @param nStartPos  文本起始位置
     * @param nEndPos    高亮文本的长度
     * @param nTxtColor  文本的前景色
     * @return 返回高亮文本
     */

    public static SpannableStringBuilder genHightlightText(String strContent,
                                                           int nStartPos, int nEndPos, int nTxtColor) {
        SpannableStringBuilder spanReturnBuilder = new SpannableStringBuilder(
                strContent);

        // nEndPos is used as a length, so start 2 with 3 colors characters 2 to 4.
        // SPAN_INCLUSIVE_INCLUSIVE lets text inserted at either edge take the color; a range past
        // the end of the text makes setSpan throw IndexOutOfBoundsException.
        spanReturnBuilder.setSpan(new ForegroundColorSpan(nTxtColor),
                nStartPos, nStartPos + nEndPos,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spanReturnBuilder;
    }

    /**
     * 将指定数字转化为16进制的显示格式
     *
     * @param number 待转换的数字
     */
    public static <T> String toHexString(T number) {
        String result = null;
        if (null == number) {
            result = "null";
        } else if (number instanceof Integer) {
            // 8 is only a minimum width: 255 gives "0x000000ff" and -1 gives "0xffffffff", while a
            // Long such as -1L below gives sixteen digits, "0xffffffffffffffff". Other types use
            // toString with no prefix.
            result = String.format("0x%08x", (Integer) number);
        } else if (number instanceof Long) {
            result = String.format("0x%08x", (Long) number);
        } else {
            result = number.toString();
        }
        return result;
    }

    /**
     * 得到系统属性的Int值
     */
    public static int getSystemPropertiesInt(String prop, int def) {
        int ret = def;
        try {
            // Reaches a hidden platform class by reflection; getInt is static, so the receiver
            // passed to invoke is ignored. Each of the four caught failures prints a stack trace
            // and leaves def as the result; unchecked exceptions still propagate.
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getDeclaredMethod("getInt", new Class[]{String.class, Integer.TYPE});
            method.setAccessible(true);
            Integer res = (Integer) method.invoke(SystemProperties, new Object[]{prop, def});
            if (res != null) {
                ret = res.intValue();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 得到系统属性值
     */
    public static String getSystemProperties(String prop, String defaultValue) {
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getDeclaredMethod("get", new Class[]{String.class, String.class});
            get.setAccessible(true);
            // defaultValue is replaced only when invoke returns, so a caught failure returns the
            // caller's default.
            defaultValue = (String) get.invoke(SystemProperties, new Object[]{prop, defaultValue});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * 类是否存在
     */
    public static boolean isClassExists(String clazz) {
        try {
            // forName also initializes the class and runs its static initializers; only
            // ClassNotFoundException is turned into false.
            Class.forName(clazz);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    /**
     * 获取给定文件的扩展名
     *
     * @return 如果文件名有效并包含扩展名，那么就返回扩展名；如果存在文件名，但是不带有扩展名，那么就返回""
     */
    public static String getFileExtension(String strFileName) {
        if (isStringInvalid(strFileName)) {
            return "";
        }
        String strExt = "";
        // The last dot decides, so "a.tar.gz" gives ".gz", with the dot kept.
        int pos = strFileName.lastIndexOf(".");
        if (-1 == pos) {
            //未找到扩展名
        } else {
            if (0 == pos || strFileName.length() == pos + 1) {
                //文件名的形式:  .dfa, dfas.
            } else {
                strExt = strFileName.substring(pos);
            }
        }
        return strExt;
    }

    /**
     * 获取给定文件的文件名（不带有扩展名的形式）
     */
    public static String getFileNameWithoutExtension(String strFileName) {
        if (isStringInvalid(strFileName)) {
            return "";
        }
        String strName = strFileName;
        // Splits at the same last dot as getFileExtension, so for non-blank input the two results
        // join back into the name: "a.tar.gz" gives "a.tar" and ".gz".
        int pos = strFileName.lastIndexOf(".");
        if (-1 == pos) {
            //未找到扩展名
        } else {
            if (0 == pos || strFileName.length() == pos + 1) {
                //文件名的形式:  .dfa, dfas.
            } else {
                strName = strFileName.substring(0, pos);
            }
        }
        return strName;
    }

    /**
     * 按键是否为ＯＫ键
     */
    public static boolean isKeyEventOk(KeyEvent keyEvent) {
        // Checks only the key code, not the action, so both the down and the up event of one press
        // count; keyEvent must not be null.
        int keyCode = keyEvent.getKeyCode();
        if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode) {
            return true;
        }
        return false;
    }

}
