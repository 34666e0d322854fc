/*
 * Receives BLE events: connect, disconnect and bond results with status codes, raw incoming data,
 * and notifications tagged with a command byte.
 */
package com.alibaba.ailabs.iot.aisbase.callback;

import android.bluetooth.BluetoothDevice;

public interface BleCallback {

    void onDeviceConnected(BluetoothDevice device, int status);

    void onDeviceDisconnected(BluetoothDevice device, int status);

    void onDeviceBonded(BluetoothDevice device, int status);

    void onDataReceived(byte[] data);

    void onNotify(byte cmd, byte[] data);
}
