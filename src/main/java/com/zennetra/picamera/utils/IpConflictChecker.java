package com.zennetra.picamera.utils;

import com.sky.clientcommon.Logger;

import java.io.Closeable;
import java.net.InetAddress;

/**
 * Tells whether an IPv4 address already answers on the LAN, before it is given to a camera.
 */
public class IpConflictChecker {
    private static final String TAG = "IpConflictChecker";

    private IpConflictChecker() {
    }

    /**
     * Pings ip count times within deadlineSeconds; an answer means the address is taken. When
     * ping cannot run, falls back to InetAddress.isReachable with the same deadline. Blocking.
     */
    public static boolean isIpInUse(String ip, int count, long deadlineSeconds) {
        try {
            Process process = new ProcessBuilder("ping", "-c", String.valueOf(count),
                    "-w", String.valueOf(deadlineSeconds), ip).redirectErrorStream(true).start();
            try {
                int exit = process.waitFor();
                Logger.debug(TAG, "ping " + ip + " exit:" + exit);
                return exit == 0;
            } finally {
                closeQuietly(process.getOutputStream());
                closeQuietly(process.getInputStream());
                closeQuietly(process.getErrorStream());
                process.destroy();
            }
        } catch (Exception e) {
            Logger.warn(TAG, "ping failed:" + e);
        }
        try {
            return InetAddress.getByName(ip).isReachable((int) (deadlineSeconds * 1000));
        } catch (Exception e) {
            Logger.warn(TAG, "isReachable failed:" + e);
            return false;
        }
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
