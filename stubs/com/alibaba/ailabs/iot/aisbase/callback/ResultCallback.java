package com.alibaba.ailabs.iot.aisbase.callback;

// Stand-in for the BLE SDK (not served): told the result of one operation.
public interface ResultCallback {
}
