package com.alibaba.ailabs.iot.aisbase.spec;

// Stand-in for the BLE SDK (not served): one scan result.
public class ScanResult2 {
}
