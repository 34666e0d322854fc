/*
 * Performs one WS-Discovery search from a single local IPv4 address. run loads the probe message
 * from assets, binds a UDP socket on a random high port, and starts a helper thread that
 * multicasts the probe every 5 seconds. It then receives replies until the time limit, an
 * interrupt or a socket error ends the search. Each reply is parsed as XML into an OnvifDevice and
 * passed to the listener, and the listener hears finished after the socket is closed. The sender
 * thread shares the socket and ends once it is closed.
 */
package com.zennetra.picamera.onvif.discovery;

import android.text.TextUtils;
import android.util.Xml;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.OnvifDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;

import org.xmlpull.v1.XmlPullParser;

/**
 * ONVIF协议搜索线程类
 *
 */
public class DiscoveryTask implements Runnable {

    private static final String TAG = "DiscoveryTask";
    /**
     * The standard WS-Discovery multicast group and port that probes are sent to.
     */
    private static final String MULTICAST_ADDRESS = "239.255.255.250";
    private static final int MULTICAST_PORT = 3702;

    /**
     * Set true only after setup succeeds and false after the finished callback; stays false when
     * run returns early.
     */
    private boolean running = false;
    private int timeoutMs;
    private byte[] probeMessage;
    private DiscoveryListener listener;
    /**
     * May be null; run then falls back to the first non-loopback IPv4 address.
     */
    private InetAddress localAddress = null; // 本地IP地址

    public DiscoveryTask(InetAddress inetAddress, int timeoutMs, DiscoveryListener listener) {
        this.localAddress = inetAddress;
        this.timeoutMs = timeoutMs;
        this.listener = listener;
    }

    /**
     * Builds a device at document start and fills the address from XAddrs text and the uuid from
     * Address text, matching element names exactly as the parser reports them; a later match
     * overwrites an earlier one. Malformed XML throws to the caller. Example: an XAddrs value
     * holding two URLs separated by a space keeps only the first.
     */
    private OnvifDevice parseProbeMatch(String data) throws Exception {
        OnvifDevice device = null;
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(new ByteArrayInputStream(data.getBytes()), "UTF-8");
        int event = pullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    device = new OnvifDevice("");
                    break;
                case XmlPullParser.START_TAG:
                    if (pullParser.getName().equals("XAddrs") && device != null) {
                        String url = pullParser.nextText();
                        device.setAddress(url.split(" ")[0]);
                    }else if (pullParser.getName().equals("Address") && device != null) {
                        String uuid = pullParser.nextText();
                        device.setUuid(uuid);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            event = pullParser.next();
        }
        // A reply without an XAddrs value yields null.
        if (device == null || TextUtils.isEmpty(device.getAddress())) {
            device = null;
        }
        return device;
    }

    /**
     * The thread is not tracked. It sends at once and then every 5 seconds, and it ends when it
     * sees the socket closed or when send throws after run has closed it.
     */
    private void startSendThread(final DatagramSocket udpSocket, final DatagramPacket sendpacket) {

        //开启线程发送探测包
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        if (udpSocket.isClosed()) {
                            Logger.info(TAG, "startSendThread udpSocket is closed.");
                            break;
                        }
                        Logger.debug(TAG, "startSendThread: send packet.");
                        udpSocket.send(sendpacket);
                        //每5秒重新发送一次
                        Thread.sleep(5000);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    Logger.warn(TAG, "startSendThread. send thread has been interrupted." +
                                        "Usually is a normal business and will finish discovery task.");
                }
            }
        }).start();
    }

    /**
     * Used only when the constructor got no address; returns the first non-loopback IPv4 address
     * in enumeration order, or null.
     */
    private InetAddress findLocalInetAddress() {
        try {
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
            while (nifs.hasMoreElements()) {
                NetworkInterface nif = nifs.nextElement();
                Enumeration<InetAddress> addresses = nif.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
                        return address;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Reads the whole asset into probeMessage, with the buffer sized by available(); true when the
     * single read returned at least one byte. Any failure is logged and gives false.
     */
    private boolean loadProbeXml() {
        boolean result = false;
        InputStream is = null;
        try {
            is = App.getInstance().getAssets().open("onvif/probe.xml");
            probeMessage = new byte[is.available()];
            int length = is.read(probeMessage);
            if (length > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public void run() {
        // Without a listener nothing can be reported, so the task exits before touching the
        // network.
        if (listener == null) {
            Logger.error(TAG, "listener not allow null");
            return;
        }
        if (localAddress == null) {
            localAddress = findLocalInetAddress();
            if (localAddress == null) {
                listener.onDiscoveryError(App.getInstance().getString(R.string.get_ip_address_failed));
                return;
            }
        }
        Logger.info(TAG, "inetAddress:" + localAddress.getHostName());

        if (!loadProbeXml()) {
            Logger.error(TAG, "read probe.xml error");
            listener.onDiscoveryError(App.getInstance().getString(R.string.read_probe_failed));
            return;
        }
        running = true;
        DatagramSocket udpSocket = null;
        byte[] buffer = new byte[16 * 1024];
        try {
            //设置本地任意一个40000至60000之间的端口号并与本地Ip进行绑定
            SecureRandom random = new SecureRandom();
            // nextInt(20000) gives 0 to 19999, so the port falls in 40000 to 59999; for example,
            // 1234 gives port 41234. A port already in use makes the constructor throw, which ends
            // the search through the outer catch.
            int port = random.nextInt(20000) + 40000;
            udpSocket = new DatagramSocket(port, localAddress);
            // Each receive waits at most timeoutMs; a timeout throws out of the loop, so a quiet
            // network ends the search after one silent period.
            udpSocket.setSoTimeout(timeoutMs);//设置接受数据超时时间
            udpSocket.setBroadcast(true);//使用广播
            //发送数据包给组播组
            DatagramPacket sendPacket = new DatagramPacket(probeMessage, probeMessage.length, InetAddress.getByName(MULTICAST_ADDRESS), MULTICAST_PORT);
            // Started only after the socket is bound, since it sends through the same socket.
            startSendThread(udpSocket, sendPacket);
            DatagramPacket recPacket = new DatagramPacket(buffer, buffer.length);
            long startTime = System.currentTimeMillis();
            // Total duration is checked only between packets; Thread.interrupted clears the flag
            // as it reads it.
            while (System.currentTimeMillis() - startTime < timeoutMs && !Thread.interrupted()) {
                udpSocket.receive(recPacket);
                String dataString = new String(recPacket.getData(), 0, recPacket.getLength());
                Logger.debug(TAG, "find device:" + dataString);
                OnvifDevice device;
                try {
                    device = parseProbeMatch(dataString);
                } catch (Exception e) {
                    Logger.debug(TAG, "parse reply failed:" + e.toString());
                    // An unparseable reply is skipped and receiving goes on.
                    continue;
                }
                listener.onDeviceFound(device);
            }
        } catch (Exception e) {
            // A receive timeout, the usual way a search ends, lands here.
            e.printStackTrace();
            Logger.debug(TAG,"exception:" + e.toString());
        } finally {
            if (udpSocket != null) {
                // Closing the socket also makes the sender thread stop.
                udpSocket.close();
            }
        }
        // Reached after the loop ends normally or through a caught exception.
        listener.onDiscoveryFinished();
        running = false;
    }
}
