/*
 * Finds devices on the local network over UDP. `run` builds a search datagram from the first
 * non-loopback IPv4 address on the host and that interface's hardware address, opens a multicast
 * socket on `DISCOVERY_PORT` that joins the group, and starts a receiver thread. It then sends the
 * datagram once to the multicast group and once to the limited broadcast address, both on
 * `MULTICAST_PORT`. The receiver turns each reply into a `JcoDevice` for the listener until a
 * receive fails or times out, then closes the shared `socket` field and reports discovery
 * finished.
 */
package com.zennetra.picamera.onvif.discovery;

import android.text.TextUtils;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.command.JcpUtils;
import com.zennetra.picamera.onvif.bean.JcoDevice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Map;

public class JcoDiscoveryTask implements Runnable {
    private static final String TAG = "JcoDiscoveryTask";
    private static final int DISCOVERY_PORT = 2010;
    private static final int MULTICAST_PORT = 8002;
    private static final String MULTICAST_GROUP = "230.230.230.230";
    private static final String BROADCAST_ADDRESS = "255.255.255.255";

    /**
     * Fields are terminated by '#'; `buildSearchString` fills in the local IPv4 address,
     * `DISCOVERY_PORT` as the reply port, and the interface's MAC string.
     */
    private static final String SEARCH_FORMAT = "SEARCH * HDS/1.0 " +
            "LOCALIP=%s#" +
            "LOCALPORT=%d#" +
            "LOCALMAC=%s#";

    private DiscoveryListener listener;
    private MulticastSocket socket = null;
    private InetAddress group;
    /**
     * Passed to `setSoTimeout`, so it bounds the wait for each next reply rather than the whole
     * discovery: every received packet starts a fresh wait, and 0 means wait forever.
     */
    private int timeout;
    private byte[] buildSearchMessage;


    public JcoDiscoveryTask(int timeout, DiscoveryListener listener) {
        this.timeout = timeout;
        this.listener = listener;
        try {
            // If resolution fails, `group` stays null and is still passed to `joinGroup` and used
            // as the send target in `run`.
            group = InetAddress.getByName(MULTICAST_GROUP);
        } catch (UnknownHostException e) {
            Logger.debug(TAG, "get group InetAddress error:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the first match in the order the interfaces are enumerated. It returns null if no
     * interface has a non-loopback IPv4 address or if enumeration throws, which `run` reports as
     * an address failure.
     */
    private String buildSearchString() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                // The MAC is read per interface before scanning its addresses, so the reported MAC
                // belongs to the same interface as the reported IP.
                String macAddress = getMacAddress(intf);
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        String searchString = String.format(SEARCH_FORMAT, inetAddress.getHostAddress(),
                                DISCOVERY_PORT,
                                macAddress);
                        return searchString;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats the hardware address as uppercase hex pairs joined by colons, e.g. bytes {0x0A,
     * 0xB1} give "0A:B1". It falls back to the fixed default when the interface is null, has no
     * hardware address, or `getHardwareAddress` throws; in that last case `bytes` stays empty.
     */
    private String getMacAddress(NetworkInterface intf) {
        byte[] bytes;
        String address = "02:00:00:00:00:00";
        if (intf != null) {
            bytes = new byte[0];
            try {
                bytes = intf.getHardwareAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (bytes == null) {
                return address;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // `Formatter` adds 256 to a negative byte for `%X`, so 0xB1 prints as "B1", not
                // with a sign or extra digits.
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
                // Drops the trailing colon left by the last pair.
                sb.deleteCharAt(sb.length() - 1);
                address = sb.toString();
            }
        }
        return address;
    }

    private void startReceiver() {
        byte[] buf = new byte[1024 * 16];
        final DatagramPacket receivePacket = new DatagramPacket(buf, buf.length);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(TAG, "receive start");
                    // The loop only ends through an `IOException`, normally a
                    // `SocketTimeoutException` once no reply arrives within `timeout`, or an error
                    // after the socket is closed.
                    while (true) {
                        socket.receive(receivePacket);
                        String data = new String(receivePacket.getData(), 0, receivePacket.getLength());
                        Logger.debug(TAG, "find device:" + data);
                        // A reply that yields no key/value pairs is logged and skipped. Keys
                        // missing from a non-empty map leave the matching device fields null.
                        Map<String, String> resultMap = JcpUtils.parseKeyValuePairs(data, "\n");
                        if (resultMap == null || resultMap.isEmpty()) {
                            Logger.error(TAG, "resultMap:" + resultMap);
                            continue;
                        }
                        JcoDevice jcoDevice = new JcoDevice();
                        jcoDevice.setAddress(resultMap.get("Device-IP"));
                        jcoDevice.setSubMask(resultMap.get("Device-SubMask"));
                        jcoDevice.setGateway(resultMap.get("Device-GateWay"));
                        jcoDevice.setId(resultMap.get("Device-ID"));
                        jcoDevice.setModel(resultMap.get("Device-DevType"));
                        jcoDevice.setFirmwareVersion(resultMap.get("Device-VerServer"));
                        synchronized (JcoDiscoveryTask.this) {
                            listener.onDeviceFound(jcoDevice);
                        }
                    }
                } catch (IOException e) {
                    Logger.error(TAG, "receiver error:" + e.toString());
                    e.printStackTrace();
                } finally {
                    try {
                        if (socket != null) {
                            socket.leaveGroup(group);
                            socket.close();
                            socket = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on the receiver thread, not the thread that called `run`, so the listener
                // must handle its own thread switching.
                listener.onDiscoveryFinished();
            }
        }).start();

    }

    @Override
    public void run() {
        // When the listener is null or no address is found, `run` returns without calling
        // `onDiscoveryFinished`; the second case calls `onDiscoveryError` instead.
        if (listener == null) {
            Logger.error(TAG, "listener not allow null");
            return;
        }
        String searchString = buildSearchString();
        Logger.debug(TAG, "data:" + searchString);
        if (TextUtils.isEmpty(searchString)) {
            Logger.error(TAG, App.getInstance().getString(R.string.get_ip_address_failed));
            listener.onDiscoveryError(App.getInstance().getString(R.string.get_ip_address_failed));
            return;
        }
        buildSearchMessage = searchString.getBytes();
        boolean receiverStarted = false;
        try {
            // Binds the same port advertised as `LOCALPORT` in the search message, so replies
            // arrive on this socket.
            socket = new MulticastSocket(DISCOVERY_PORT);
            socket.joinGroup(group);
            // Set before the receiver starts, so its first `receive` already honours the timeout.
            socket.setSoTimeout(timeout);
            // In `MulticastSocket`, passing true disables loopback of outgoing multicast datagrams
            // to this host.
            socket.setLoopbackMode(true);
            socket.setBroadcast(true);

            // Started before anything is sent, so a device that answers immediately is not missed.
            startReceiver();
            receiverStarted = true;

            Logger.debug(TAG, "jcp discovery, send multicast");
            final DatagramPacket sendPacket = new DatagramPacket(buildSearchMessage,
                    buildSearchMessage.length,
                    group, MULTICAST_PORT);
            socket.send(sendPacket);
            Logger.debug(TAG, "jcp discovery, send broadcast");
            final DatagramPacket broadcastPacket = new DatagramPacket(buildSearchMessage,
                    buildSearchMessage.length,
                    InetAddress.getByName(BROADCAST_ADDRESS),
                    MULTICAST_PORT);
            socket.send(broadcastPacket);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "exception:" + e.toString());
            // Once the receiver is running, a send failure leaves closing and the finished
            // callback to the receiver after its timeout. This way `onDiscoveryFinished` is
            // reported once either way.
            if (!receiverStarted && socket != null) {
                socket.close();
                socket = null;
            }
            if (!receiverStarted) {
                listener.onDiscoveryFinished();
            }
        }
    }

}
