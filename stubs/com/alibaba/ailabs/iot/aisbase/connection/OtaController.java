package com.alibaba.ailabs.iot.aisbase.connection;

// Stand-in for the BLE SDK (not served): controls a running OTA.
public interface OtaController {
}
