/*
 * Reads the device model and a 22-digit serial number from system properties, and slices fixed
 * fields out of that serial. getSerialNumber tries three properties in order and returns the first
 * all-digit 22-character value. The device type ID and customer ID getters take substrings of it
 * and return an empty string when no valid serial is found.
 */
package com.sky.clientcommon;

import android.os.Build;

public class SkyDeviceHelper {

    private static final String TAG = SkyDeviceHelper.class.getSimpleName();

    // valid SerialNumber length
    private static final int SERIAL_NUMBER_LENGTH = 22;

    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * For the serial "0012345678901234567890", the characters at offsets 2 to 5 give "1234".
     */
    public static String getDeviceTypeId() {
        String id = getSerialNumber();
        if (CommonUtils.isEmpty(id)) {
            return "";
        }

        // A serial from getSerialNumber is already 22 digits or empty. This length check also
        // keeps the substring calls within bounds if a shorter value ever arrives.
        if (id.length() < SERIAL_NUMBER_LENGTH) {
            return "";
        }

         /*range:
                  
        +--------+------------------------------+----------------------------------+
        | offset | description                  | length                           |
        +--------+------------------------------+----------------------------------+
        |   2    | Device Type ID               | 4                                |
        +--------+------------------------------+----------------------------------+
        |   6    | Customer ID                  | 5                                |
        +--------+------------------------------+----------------------------------+
        */

        return id.substring(2, 6);
    }

    public static String getCustomerid() {

        String id = getSerialNumber();
        if (CommonUtils.isEmpty(id)) {
            return "";
        }

        if (id.length() < SERIAL_NUMBER_LENGTH) {
            return "";
        }

        // For the serial "0012345678901234567890", offsets 6 to 10 give "56789".
        return id.substring(6, 6 + 5);
    }

    public static String getSerialNumber() {
        // Properties are checked in this order and the first valid one wins. Each is read with an
        // empty default, which fails validation, so the loop moves on to the next property.
        String[] systemProperties = {"persist.sys.hwconfig.seq_id", "ro.boot.serialno", "ro.serialno"};
        for (int i = 0; i < systemProperties.length; i++) {
            String serial = CommonUtils.getSystemProperty(systemProperties[i], "");
            if (isValidSerialNumber(serial)) {
                return serial;
            }
        }

        return "";
    }


    private static boolean isValidSerialNumber(String serialNumber) {
        if (CommonUtils.isEmpty(serialNumber)) {
            return false;
        }

        // Surrounding whitespace is ignored for validation, so exactly 22 digits must remain after
        // trimming; any letter or any other length is rejected.
        String trim = serialNumber.trim();

        // check length: digits only
        return trim.matches("\\d{" + SERIAL_NUMBER_LENGTH + "}");
    }
}
