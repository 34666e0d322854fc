package ble.io;

// Stand-in for the BLE SDK (not served): told the outcome of one send.
public interface Callback {
}
