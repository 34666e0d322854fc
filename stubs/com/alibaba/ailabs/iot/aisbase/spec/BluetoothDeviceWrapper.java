package com.alibaba.ailabs.iot.aisbase.spec;

// Stand-in for the BLE SDK (not served): a found device.
public class BluetoothDeviceWrapper {
}
