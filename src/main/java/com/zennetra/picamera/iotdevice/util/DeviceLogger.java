/*
 * Writes one warning through Logger.w for each call, in the form "<where>: <phrase> <class name>",
 * with a null object shown as "null". The methods differ only in the phrase they use. For example,
 * logUnsupported("X", null, "onCreate") logs "onCreate: unsupported device null". log and
 * logUnsupported produce identical text.
 */
package com.zennetra.picamera.iotdevice.util;

import com.sky.clientcommon.Logger;

/**
 * Logs a device or property object that a screen did not expect, with its class and where it was
 * seen.
 */
public class DeviceLogger {

    private static String describe(Object object) {
        // getName gives the fully qualified class name, so a nested class appears with a "$" in
        // it.
        return object == null ? "null" : object.getClass().getName();
    }

    public static void log(String tag, Object device, String where) {
        Logger.w(tag, where + ": unsupported device " + describe(device));
    }

    public static void logUnsupported(String tag, Object device, String where) {
        Logger.w(tag, where + ": unsupported device " + describe(device));
    }

    public static void logDeviceType(String tag, Object device, String where) {
        Logger.w(tag, where + ": unexpected device type " + describe(device));
    }

    public static void logTypeMismatch(String tag, Object property, String where) {
        Logger.w(tag, where + ": property type mismatch " + describe(property));
    }

    public static void logUnexpectedProperty(String tag, Object property, String where) {
        Logger.w(tag, where + ": unexpected property " + describe(property));
    }

    public static void logInvalidProperty(String tag, Object property, String where) {
        Logger.w(tag, where + ": invalid property " + describe(property));
    }

    public static void logFailure(String tag, Object property, String where) {
        Logger.w(tag, where + ": failed with property " + describe(property));
    }

    public static void logWarning(String tag, Object property, String where) {
        Logger.w(tag, where + ": property " + describe(property));
    }
}
