/*
 * Assigns IPv4 settings to a list of devices by multicasting one command datagram per device ID to
 * the group on `PORT`. Starting at `baseIp`, it probes upward in the last octet with
 * `IpConflictChecker` until it finds an address that is not in use. It sends the ethcfg command
 * with that address, mask and gateway, and continues one above it for the next ID. The loop stops
 * early once the last octet would pass 254. `onStart` and `onFinish` bracket the work on the
 * calling thread, and `onFinish` is still called after a socket error.
 */
package com.zennetra.picamera.onvif.discovery;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.utils.IpConflictChecker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class JcoModifyIpTask implements Runnable {
    private static final String TAG = "JcoCommandTask";

    private static final int PORT = 8002;
    private static final String MULTICAST_GROUP = "230.230.230.230";
    /**
     * A header line, then the target device ID and an ethcfg set command carrying the new address,
     * mask and gateway, each part terminated by '#'.
     */
    private static final String COMMAND_FORMAT="JCPMETHOD * HDS/1.0\r\n" +
            "ID=%s#JcpCmd=ethcfg -act set -ethip %s -ethmask %s -ethgw %s #";
    private InetAddress group;
    private MulticastSocket socket = null;
    private byte[] sendData;

    private ModifyIpListener listener;
    /**
     * The constructor copies the caller's list into this one, so later changes to the caller's
     * list do not affect the task.
     */
    private List<String> targetIds = new ArrayList<>();
    private String baseIp;
    private String mask;
    private String gateway;

    public interface ModifyIpListener{
        void onStart();
        void onFinish();
    }

    public JcoModifyIpTask(List<String> targets,String baseIp,String mask,String gateway,ModifyIpListener listener) {
        this.baseIp = baseIp;
        this.mask = mask;
        this.gateway = gateway;
        this.listener = listener;
        this.targetIds.addAll(targets);

        try {
            group = InetAddress.getByName(MULTICAST_GROUP);
        } catch (UnknownHostException e) {
            Logger.debug(TAG, "get group InetAddress error:" + e.toString());
            e.printStackTrace();
        }
    }


    private String findIdleIp(String baseIp){
        int inc = 0;
        boolean conflict = true;
        while (conflict) {
            String targetIp = offsetIp(baseIp, inc);
            if (targetIp == null) {
                // no idle ip address!!!
                Logger.info(TAG, "not found idle ip:" + baseIp);
                baseIp = null;
                break;
            }
            conflict = IpConflictChecker.isIpInUse(targetIp, 3, 4L);
            if (!conflict) {
                Logger.info(TAG, "find idle ip:" + targetIp);
                baseIp = targetIp;
                break;
            }
            inc++;
        }
        return baseIp;
    }

    private String offsetIp(String ip, int increment) {
        if (increment == 0) {
            return ip;
        }
        int posdot = ip.lastIndexOf(".");
        if (posdot < 0) {
            return null;
        }
        try {
            String head = ip.substring(0, posdot);
            String tail = ip.substring(posdot + 1);
            Integer tailNum = Integer.valueOf(tail);
            tailNum += increment;
            if (tailNum > 254) {
                // address out of range
                return null;
            }
            return head + "." + tailNum;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }


    @Override
    public void run() {
        Logger.info(TAG, "JcoModifyIpTask run");
        if (listener != null){
            listener.onStart();
        }
        try {
            socket = new MulticastSocket(PORT);
            socket.joinGroup(group);
            // 0 means no receive timeout; this task only sends on the socket.
            socket.setSoTimeout(0);
            socket.setLoopbackMode(true);
            socket.setBroadcast(true);
            for (String id : targetIds) {
                String targetIp = findIdleIp(baseIp);
                if (targetIp == null) {
                    // no idle ip address left for this device or the next ones
                    break;
                }
                sendData = String.format(COMMAND_FORMAT, id, targetIp, mask, gateway).getBytes();
                final DatagramPacket sendPacket = new DatagramPacket(sendData,
                        sendData.length,
                        group, PORT);
                socket.send(sendPacket);
                // The next ID's search starts one above the address just sent, so addresses
                // assigned within one run strictly increase and are never handed out twice.
                baseIp = offsetIp(targetIp,1);
                if (baseIp == null) {
                    // no next base ip,
                    // so we needn't try next one
                    Logger.info(TAG, "not found next baseIp:" + targetIp);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "exception:" + e.toString());
        } finally {
            try {
                if(socket!=null){
                    socket.leaveGroup(group);
                    socket.close();
                    socket = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after both normal completion and a caught exception.
        if (listener != null){
            listener.onFinish();
        }
    }
}
