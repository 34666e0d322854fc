package com.alibaba.ailabs.iot.aisbase.exception;

// Stand-in for the BLE SDK (not served): a BLE operation failed.
public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
