package com.zennetra.picamera.utils;

import android.os.Build;

import com.zennetra.picamera.App;
import com.zennetra.picamera.account.OperationLogEntity;
import com.zennetra.picamera.greendao.database.DaoSession;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Records the user's account and device operations in the operation log table (shown by
 * OperationLogActivity): time, phone model, the phone's IP address and the description.
 */
public class ActionLogger {

    public static void log(final String description) {
        final long time = System.currentTimeMillis();
        App.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DaoSession session = App.getInstance().getDbSession();
                if (session == null) {
                    return;
                }
                session.getTbOperationLogDao().insert(
                        new OperationLogEntity(null, time, Build.MODEL, getIpAddress(), description));
            }
        });
    }

    public static void logAction(String description) {
        log(description);
    }

    public static void record(String description) {
        log(description);
    }

    /** The first IPv4 address of an active, non-loopback interface, or "" when there is none. */
    private static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
