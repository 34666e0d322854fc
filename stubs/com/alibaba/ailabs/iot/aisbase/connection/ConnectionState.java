package com.alibaba.ailabs.iot.aisbase.connection;

// Stand-in for the BLE SDK (not served): state of a BLE connection.
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
