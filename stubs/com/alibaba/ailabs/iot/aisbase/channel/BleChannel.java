package com.alibaba.ailabs.iot.aisbase.channel;

// Stand-in for the BLE SDK (not served): one GATT characteristic channel; keeps the session key it is given.
public class BleChannel {
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }
}
