/*
 * Sends one or more text commands as UDP datagrams to a fixed multicast group on port 8002. The
 * group address is resolved in the constructor. run joins the group, sends each command in list
 * order with a 100 ms pause after each, then leaves the group and closes the socket whether or not
 * sending failed.
 */
package com.zennetra.picamera.onvif.discovery;

import com.sky.clientcommon.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * JCO协议命令发送线程类
 *
 */
public class JcoCommandTask implements Runnable {

    private static final String TAG = "JcoCommandTask";

    private MulticastSocket socket = null;
    private InetAddress group;
    /**
     * Commands in send order; the list constructor copies the caller's elements.
     */
    private List<String> commands = new ArrayList<>();
    private byte[] buffer;

    private static final String MULTICAST_GROUP = "230.230.230.230";
    private static final int COMMAND_PORT = 8002;

    public JcoCommandTask(String command) {
        commands.add(command);
        try {
            // A numeric address like this is parsed rather than looked up.
            group = InetAddress.getByName(MULTICAST_GROUP);
        } catch (UnknownHostException e) {
            Logger.debug(TAG, "get group InetAddress error:" + e.toString());
            e.printStackTrace();
        }
    }

    public JcoCommandTask(List<String> commands) {
        this.commands.addAll(commands);
        try {
            group = InetAddress.getByName(MULTICAST_GROUP);
        } catch (UnknownHostException e) {
            Logger.debug(TAG, "get group InetAddress error:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Logger.info(TAG, "JcoCommandTask run");
        try {
            // Binds the same port the commands are sent to.
            socket = new MulticastSocket(COMMAND_PORT);
            socket.joinGroup(group);
            socket.setSoTimeout(5*1000);//设置接受数据超时时间为5s
            // Passing true asks the socket to disable local loopback of its own multicast packets.
            socket.setLoopbackMode(true);
            socket.setBroadcast(true);
            for (String command : commands) {
                Logger.debug(TAG, "command:" + command);
                // Bytes use the platform default charset.
                buffer = command.getBytes();
                //发送命令包
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length, group, COMMAND_PORT);
                socket.send(packet);
                // An interrupt during this pause throws InterruptedException, ending the loop with
                // the remaining commands unsent.
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "exception:" + e.toString());
        } finally {
            if (socket != null) {
                try {
                    // The nested try makes close run even if leaveGroup throws; an IOException
                    // from either is only logged.
                    try {
                        socket.leaveGroup(group);
                    } finally {
                        socket.close();
                        socket = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
