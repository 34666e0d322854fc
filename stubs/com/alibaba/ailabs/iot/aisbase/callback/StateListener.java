package com.alibaba.ailabs.iot.aisbase.callback;

// Stand-in for the BLE SDK (not served): told of connection state changes.
public interface StateListener {
}
