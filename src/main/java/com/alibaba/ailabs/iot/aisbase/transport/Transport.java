/*
 * Declares the operations of a transport: setting a key, MTU, device and connection, starting,
 * resetting, stopping and releasing it, sending bytes through a Writer with a Callback, and
 * building one Packet from an error code and data.
 */
package com.alibaba.ailabs.iot.aisbase.transport;

import com.alibaba.ailabs.iot.aisbase.connection.BleConnection;
import com.alibaba.ailabs.iot.aisbase.exception.ConnectionException;
import com.alibaba.ailabs.iot.aisbase.spec.BluetoothDeviceWrapper;
import com.alibaba.ailabs.iot.aisbase.spec.Packet;

import ble.io.Callback;
import ble.io.Writer;

public interface Transport {
  
  void setData(byte[] data);
  
  void setMtu(int mtu);
  
  void setDevice(BluetoothDeviceWrapper device);
  
  BluetoothDeviceWrapper getDevice();
  
  void setConnection(BleConnection center) throws ConnectionException;
  
  void start();
  
  void send(byte[] data, Writer writer, Callback callback);
  
  void reset();
  
  void stop();
  
  void release();
  
  Packet createPacket(byte errCode, byte[] data, Writer writer, Callback callback);
  
}
