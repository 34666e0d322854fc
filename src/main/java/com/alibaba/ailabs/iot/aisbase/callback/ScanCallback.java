/*
 * Receives scan lifecycle events, when scanning starts and stops, and each discovered matching BLE
 * device as a wrapped device with its scan result.
 */
package com.alibaba.ailabs.iot.aisbase.callback;

import com.alibaba.ailabs.iot.aisbase.spec.BluetoothDeviceWrapper;
import com.alibaba.ailabs.iot.aisbase.spec.ScanResult2;

public interface ScanCallback {
    /**
     * 当开始扫描时
     */
    void onStartScan();

    /**
     * 当停止扫描时
     */
    void onStopScan();

    /**
     * 当发现阿里BLE设备的回调
     *
     * @param bluetoothDeviceWrapper 封装后的Device对象
     * @param scanResult2            扫描结果
     */
    void onAliBLEDeviceFound(BluetoothDeviceWrapper bluetoothDeviceWrapper, ScanResult2 scanResult2);
}
