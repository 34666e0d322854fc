/*
 * Keeps one process-wide boolean, false until setFlag changes it, read back through getFlag.
 */
package com.zennetra.picamera;

public class LoginFlag {
    private static boolean flag = false;

    public static void setFlag(boolean isFlag) {
        flag = isFlag;
    }
    public static boolean getFlag() {
        return flag;
    }
}
