/*
 * Runs LAN device searches on background threads and relays their results to one caller-supplied
 * listener on the main thread. A one-shot search starts a DiscoveryTask for each local IPv4
 * address and, optionally, a JcoDiscoveryTask. A continuous probe starts DiscoveryTasks with a
 * very long timeout. Every task reports to the inner listener, which drops JCO devices on the
 * phone's own subnet and posts everything else through the main Handler. The two thread lists are
 * kept apart so stopping one kind of search leaves the other running, and each start method first
 * interrupts and clears only its own list.
 */
package com.zennetra.picamera.onvif.discovery;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.JcoDevice;
import com.zennetra.picamera.iot.IoTRequestUtils;
import com.zennetra.picamera.utils.NetworkUtils2;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * WS-Discovery和JCO-Dicovery设备搜索管理类
 *
 */
public class DiscoveryManager {

    private static final String TAG = "DiscoveryManager";

    // 用于ONVIF设备和JCO设备搜索的线程列表
    private List<Thread> discoveryThreads = new ArrayList<>();

    // 用于连续WS-Discovery搜索的线程列表
    private List<Thread> probeThreads = new ArrayList<>();
    /**
     * Main-thread handler taken in the constructor; each relayed callback is posted through it, so
     * the caller's listener never runs on a search thread.
     */
    private Handler mainHandler;
    /**
     * May be null; each posted Runnable then skips the call and the result is dropped.
     */
    private DiscoveryListener callback;
    /**
     * Given to every task, which call it from their own threads. onDeviceFound is synchronized, so
     * concurrent tasks run the subnet check one at a time.
     */
    private DiscoveryListener listener = new DiscoveryListener() {
        @Override
        public synchronized void onDeviceFound(final BaseDevice device) {
            // 过滤与本机在同一子网的JCO设备
            if (device instanceof JcoDevice) {
                if (isInLocalSubnet((JcoDevice) device)) {
                    return;
                }
            }
            // Reached by ONVIF devices and by JCO devices that match no local subnet.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDeviceFound(device);
                    }
                }
            });
        }

        @Override
        public void onDiscoveryFinished() {
            // Each DiscoveryTask that gets past its setup calls this once, so a search over
            // several addresses reports finished several times.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDiscoveryFinished();
                    }
                }
            });
        }

        @Override
        public void onDiscoveryError(final String error) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onDiscoveryError(error);
                    }
                }
            });
        }
    };

    /**
     * A null listener is allowed; searches still run, but nothing is delivered.
     */
    public DiscoveryManager(@Nullable DiscoveryListener listener) {
        mainHandler = IoTRequestUtils.getHandlerHelper().getMainHandler();
        callback = listener;
    }

    private void startJcoDiscovery(int timeout, @Nullable DiscoveryListener listener) {
        // The JCO thread joins the one-shot list, so stopDiscoveryThreads interrupts it along with
        // the ONVIF probes.
        JcoDiscoveryTask jcoTask = new JcoDiscoveryTask(timeout, listener);
        Thread thread = new Thread(jcoTask);
        thread.start();
        discoveryThreads.add(thread);
    }

    /**
     * 判断JCO得到的IP和当前手机是否在同一个子网中
     */
    private boolean isInLocalSubnet(JcoDevice device) {
        String deviceIp = device.getAddress();
        int maskLength = NetworkUtils2.getPrefixLength(device.getSubMask());
        List<InetAddress> localAddrList = getLocalIpv4Addresses();
        if (localAddrList != null && !localAddrList.isEmpty()) {
            for (InetAddress address : localAddrList) {
                Logger.debug(TAG, "device ip:" + deviceIp + ", mask:" + maskLength + ",InetAddress:" + address);
                if (NetworkUtils2.isSameSubnet(address.getHostAddress(), deviceIp, maskLength)) {
                    return true;
                }
            }
        }
        // With no local IPv4 address the device is never filtered.
        return false;
    }

    /**
     * 为本机每个IPv4地址启动一个WS-Discovery搜索线程
     *
     * @param timeoutMs  搜索setSoTimeout,单位毫秒
     * @param listener   结果监听器
     * @return 有搜索线程启动返回true, 否则返回false
     */
    private boolean startOnvifProbes(int timeoutMs, @Nullable DiscoveryListener listener) {
        // One thread per address, each bound to that address, so every interface sends its own
        // probe.
        List<InetAddress> addressList = getLocalIpv4Addresses();
        Logger.info(TAG, "addressList:" + (addressList != null ? addressList.size() : -1));
        if (addressList != null && !addressList.isEmpty()) {
            for (InetAddress address : addressList) {
                DiscoveryTask task = new DiscoveryTask(address, timeoutMs, listener);
                Thread thread = new Thread(task);
                thread.start();
                discoveryThreads.add(thread);
            }
        }
        // startSearch clears the list just before, so this is true only if at least one probe
        // thread was started here.
        return !discoveryThreads.isEmpty();
    }

    /**
     * 获取本机所有非回环的IPv4地址列表
     */
    public static List<InetAddress> getLocalIpv4Addresses() {
        List<InetAddress> localIpAddresses = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
            while (nifs.hasMoreElements()) {
                NetworkInterface nif = nifs.nextElement();
                Enumeration<InetAddress> addresses = nif.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
                        localIpAddresses.add(address);
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return localIpAddresses;
    }

    /**
     * interrupt only sets a flag, which a DiscoveryTask checks before each receive, so a thread
     * can keep running until its next packet or socket timeout.
     */
    private void stopDiscoveryThreads() {
        Logger.info(TAG, "reset");
        for (Thread thread : discoveryThreads) {
            if (thread != null && !thread.isInterrupted()) {
                thread.interrupt();
            }
        }
        // Cleared so the next start and its non-empty check see only new threads.
        discoveryThreads.clear();
    }


    /**
     * 开始搜索,可以反复调用,每次会先中断上一次未完成的任务
     *
     * @param timeoutMs     搜索setSoTimeout,单位毫秒
     * @param supportedJco  是否支持并行Jco搜索
     */
    public synchronized void startSearch(int timeoutMs, boolean supportedJco) {
        // Earlier one-shot threads are interrupted first; continuous probe threads are left alone.
        stopDiscoveryThreads();
        // With no probe started, finished is called directly on the calling thread rather than
        // posted, and the JCO search below may still start.
        if (!startOnvifProbes(timeoutMs, listener)) {
            if (callback != null) {
                callback.onDiscoveryFinished();
            }
        }
        // JCO设备
        if (supportedJco) {
            startJcoDiscovery(timeoutMs, listener);
        }
    }

    /**
     * 连续WS-Discovery搜索
     *
     * @return true连续搜索启动成功, 否则返回false
     */
    public synchronized boolean startContinuousProbe() {
        // Restarting replaces any earlier continuous probes.
        stopProbeThreads();
        List<InetAddress> addressList = getLocalIpv4Addresses();
        Logger.info(TAG, "addressList:" + (addressList != null ? addressList.size() : -1));
        if (addressList != null && !addressList.isEmpty()) {
            for (InetAddress address : addressList) {
                // Integer.MAX_VALUE is used both as the socket timeout and as the loop limit,
                // which is about 24.8 days, so these threads effectively run until interrupted
                // between packets or stopped by a socket error.
                DiscoveryTask task = new DiscoveryTask(address, Integer.MAX_VALUE, listener);
                Thread thread = new Thread(task);
                thread.start();
                probeThreads.add(thread);
            }
        }
        return !probeThreads.isEmpty();
    }

    /**
     * 停止所有的搜索线程
     */
    public void stopAll() {
        // Stops both one-shot and continuous searches.
        stopDiscoveryThreads();
        stopProbeThreads();
    }

    /**
     * 停止所有连续WS-Discovery搜索线程
     */
    public void stopProbeThreads() {
        // Same interrupt-and-clear as stopDiscoveryThreads, for the continuous list only.
        Logger.info(TAG, "reset");
        for (Thread thread : probeThreads) {
            if (thread != null && !thread.isInterrupted()) {
                thread.interrupt();
            }
        }
        probeThreads.clear();
    }
}
