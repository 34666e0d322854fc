package ble.io;

// Stand-in for the BLE SDK (not served): writes packets to a device.
public interface Writer {
}
