/*
 * Wraps one raw command response together with the pieces a caller extracts from it. The
 * constructor keeps only the text; success, errorMsg and data start as false or null and are set
 * afterwards. Data in key=value; form is split into items by getDataItems and turned into a map by
 * toParamMap, which is empty until setData has been called.
 */
package com.zennetra.picamera.command;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JcpResult {
    private static final String TAG = "JCPResult";

    private final String content;
    // whether execute successfully
    private boolean success = false;
    // error message
    private String errorMsg = null;
    // data body
    //  key1=value1; key2=value2;...
    private String data = null;

    public JcpResult(String content) {
        this.content = content;
    }

    /**
     * Null or empty text gives false; otherwise the match ignores case, so No Such Cmd counts.
     */
    public static boolean containsNoSuchCommand(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        return text.toLowerCase(Locale.US).contains("no such cmd") ||
                text.toLowerCase(Locale.US).contains("no such command");
    }

    public String getContent() {
        return content;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Splits each item at its first '=': a=b=c gives key a with value b=c, b= gives an empty
     * value, and a bare c maps to an empty value. An item like =x is logged and skipped. A
     * repeated key keeps its last value.
     */
    public Map<String, String> toParamMap() {
        List<String> list = getDataItems();
        Map<String, String> map = new ArrayMap<>();
        for (String s : list) {
            final int idx = s.indexOf('=');
            // items without '=' or with nothing after it map to an empty value
            String key = s, value = "";

            if (-1 != idx) {
                // Only idx 0 can reach this branch, because -1 is handled by the enclosing check.
                if (idx <= 0) {
                    Logger.warn(TAG, "parse result param pair. invalid text: " + s);
                    continue;
                }
                if (idx != s.length() - 1) {
                    key = s.substring(0, idx).trim();
                    value = s.substring(idx + 1).trim();
                } else {
                    key = s.substring(0, idx).trim();
                }
            }

            map.put(key, value);
        }

        return map;
    }

    /**
     * Splits on ';', drops empty pieces and the literal text backslash-r-backslash-n, and trims
     * the rest. A whitespace-only piece survives as an empty item, so a=1; followed by a space
     * yields a=1 and an empty string.
     */
    public List<String> getDataItems() {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return list;
        }

        String[] arr = data.split(";");
        if (arr != null) {
            for (String s : arr) {
                if (!TextUtils.isEmpty(s) && !TextUtils.equals("\\r\\n", s)) {
                    list.add(s.trim());
                }
            }
        }

        return list;
    }

    /**
     * Checks the raw content, not data or errorMsg.
     */
    public boolean isNoSuchCommand() {
        return containsNoSuchCommand(content);
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "success: " + success
                + ", data: " + data
                + ", errorMsg: " + errorMsg + ", content: " + content;
    }

    public String getValue() {
        return getData();
    }
}
