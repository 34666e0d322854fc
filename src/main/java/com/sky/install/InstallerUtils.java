/*
 * Diagnostic helpers for the installers. They provide a reflective int-field reader, string dumps
 * of PackageInstaller session info and parameters that handle null parts, and a debug logger that
 * prefixes each message with the calling method's name. logDebug output depends on a static flag,
 * which starts true and is not changed anywhere in this class.
 */
package com.sky.install;

import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

class InstallerUtils
{
    private static final String TAG = "f";
    private static boolean debugEnabled = true;

    /**
     * Reads a public int field, static or instance, by class name and field name; object is
     * ignored for a static field. Any lookup or access failure is logged and returns -1, so a
     * field whose real value is -1 looks the same as a failure.
     */
    public static int getReflectFieldInt(String clsName, Object object, String name)
    {
        System.out.println("MyUtils, getReflectFieldInt clsName: " + clsName + ", name: " + name);
        logDebug(TAG, "clsName: " + clsName + ", name: " + name);
        try
        {
            Field field = Class.forName(clsName).getField(name);
            field.setAccessible(true);
            return field.getInt(object);
        } catch (NoSuchFieldException e)
        {
            logDebug(TAG, "exception message: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            logDebug(TAG, "exception message: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalArgumentException e)
        {
            logDebug(TAG, "exception message: " + e.getMessage());
            e.printStackTrace();
        } catch (ClassNotFoundException e)
        {
            logDebug(TAG, "exception message: " + e.getMessage());
            e.printStackTrace();
        }

        return -1;
    }

    public static String sessionInfoToString(PackageInstaller.SessionInfo sessionInfo)
    {
        if (null == sessionInfo)
        {
            return "null";
        }
        return "{" + "sessionId: " + sessionInfo.sessionId + ", installerPackageName: " + sessionInfo.installerPackageName
                + ", resolvedBaseCodePath: " + sessionInfo.resolvedBaseCodePath + ", progress: " + sessionInfo.progress
                + ", sealed: " + sessionInfo.sealed + ", sizeBytes: " + sessionInfo.sizeBytes + ", mode: " + sessionInfo.mode
                + ", sizeBytes: " + sessionInfo.sizeBytes + ", appPackageName: " + sessionInfo.appPackageName + ", appLabel: " + sessionInfo.appLabel
                + "}";
    }

    public static String sessionParamsToString(PackageInstaller.SessionParams sessionParams)
    {
        if (null == sessionParams)
        {
            return "null";
        }
        // Nullable Uri and array members go through uriToString and arrayToString, so a missing
        // originatingUri, referrerUri or permission list prints as "null" instead of throwing.
        return "{" + "mode: " + sessionParams.mode + ", installFlags: " + sessionParams.installFlags + ", installLocation: " + sessionParams.installLocation
                + ", sizeBytes: " + sessionParams.sizeBytes + ", appPackageName: " + sessionParams.appPackageName + ", appLabel: " + sessionParams.appLabel
                + ", appIconLastModified: " + sessionParams.appIconLastModified + ", originatingUri: " + uriToString(sessionParams.originatingUri)
                + ", originatingUid: " + sessionParams.originatingUid + ", referrerUri: " + uriToString(sessionParams.referrerUri)
                + ", abiOverride: " + sessionParams.abiOverride + ", volumeUuid: " + sessionParams.volumeUuid + ", grantedRuntimePermissions: " + arrayToString(sessionParams.grantedRuntimePermissions)
                + "}";
    }

    public static String uriToString(Uri uri)
    {
        return (null == uri) ? "null" : uri.toString();
    }

    /**
     * For example, {"a", null} gives "{length: 2, [0]: a, [1]: null}", an empty array gives
     * "{length: 0}", and a null array gives "null".
     */
    public static <T> String arrayToString(T[] array)
    {
        if (null == array)
        {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("length: ");
        sb.append(array.length);
        if (array.length > 0)
        {
            for (int i = 0; i < array.length; i++)
            {
                sb.append(", [");
                sb.append(i);
                sb.append("]: ");
                sb.append((null == array[i]) ? "null" : array[i]);
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Finds the first stack frame that belongs to InstallerUtils, which is logDebug itself, and
     * uses the next frame's method name as the prefix. That name is the direct caller, even when
     * the caller is getReflectFieldInt in this same class. For example, the call in
     * InstallerNougat.install2 logs "install2  apkPath: /path". If no such frame is found, the
     * message is logged without a prefix.
     */
    public static void logDebug(String tag, String msg)
    {
        if (!debugEnabled)
        {
            return;
        }
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        String methodName = "";
        int targetIndex = -1;
        if (stackElements != null)
        {
            for (int i = 0; i < stackElements.length; i++)
            {
                if (TextUtils.equals(stackElements[i].getClassName(), InstallerUtils.class.getName()))
                {
                    targetIndex = i;
                    break;
                }
            }
        }
        if (-1 != targetIndex)
        {
            int realIndex = targetIndex + 1;
            if (realIndex < stackElements.length)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(stackElements[realIndex].getMethodName());
                sb.append("  ");
                methodName = sb.toString();
            }
        }
        Log.d(tag, methodName + msg);
    }
}
