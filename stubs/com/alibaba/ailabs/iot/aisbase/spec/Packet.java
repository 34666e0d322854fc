package com.alibaba.ailabs.iot.aisbase.spec;

// Stand-in for the BLE SDK (not served): one frame of a message sent over BLE.
public class Packet {
    private final byte status;
    private final byte errCode;
    private final byte frameLimit;
    private final byte seq;
    private final byte length;
    private final byte[] payload;
    private boolean encrypted;

    public Packet(byte status, byte errCode, byte frameLimit, byte seq, byte length, byte[] payload) {
        this.status = status;
        this.errCode = errCode;
        this.frameLimit = frameLimit;
        this.seq = seq;
        this.length = length;
        this.payload = payload;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}
