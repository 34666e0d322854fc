package com.alibaba.ailabs.iot.aisbase.exception;

// Stand-in for the BLE SDK (not served): a connection could not be used.
public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
