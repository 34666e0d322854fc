/*
 * Defines one BLE device connection: connecting with a result callback, writing commands and raw
 * data, managing named channels, and starting or cancelling OTA over a given transport. Events go
 * to a BleCallback and registered state listeners; onDestroy ends the connection.
 */
package com.alibaba.ailabs.iot.aisbase.connection;

import android.bluetooth.BluetoothDevice;

import com.alibaba.ailabs.iot.aisbase.callback.BleCallback;
import com.alibaba.ailabs.iot.aisbase.callback.DataCallback;
import com.alibaba.ailabs.iot.aisbase.callback.StateListener;
import com.alibaba.ailabs.iot.aisbase.channel.BleChannel;
import com.alibaba.ailabs.iot.aisbase.exception.BleException;
import com.alibaba.ailabs.iot.aisbase.transport.Transport;

public interface BleConnection {

    /**
     * As an interface field this is implicitly public, static and final, shared by all
     * implementations.
     */
    int KEY_SIZE = 16;

    void connect(BluetoothDevice device, DataCallback<BluetoothDevice> callback);

    void setTransport(Transport transport);

    void setDeviceListener(DataCallback<BluetoothDevice> listener);

    BluetoothDevice getDevice();

    void setCallback(BleCallback callback);

    BleCallback getCallback();

    OtaController getOtaListener();

    /**
     * Both OTA methods declare BleException so implementations can report failure to start or
     * cancel.
     */
    void startOtaTask(Transport transport) throws BleException;

    void cancelOta(Transport transport) throws BleException;

    void addStateListener(StateListener listener);

    void removeStateListener(StateListener listener);

    ConnectionState getState();

    BleChannel getChannel(String name);

    void releaseChannel(String name);

    byte getStatus();

    void writeCommand(byte cmd, byte[] data);

    void writeData(byte[] data);

    int getCount();

    void onDestroy();
}
