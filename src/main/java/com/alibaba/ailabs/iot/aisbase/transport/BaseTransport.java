/*
 * Splits a byte payload into Packet frames sized from the connection's count, optionally
 * AES-encrypting it first, and holds the key, device and connection that subclasses use.
 * setConnection must come before any split method, because each one reads the connection's status
 * and count. setData installs the key and hands it to every channel named by
 * getCharacteristicNames that the connection has. Each frame takes up to mtu - 7 payload bytes and
 * a sequence wrapped at 16.
 */
package com.alibaba.ailabs.iot.aisbase.transport;

import com.alibaba.ailabs.iot.aisbase.AesHelper;
import com.alibaba.ailabs.iot.aisbase.channel.BleChannel;
import com.alibaba.ailabs.iot.aisbase.connection.BleConnection;
import com.alibaba.ailabs.iot.aisbase.exception.ConnectionException;
import com.alibaba.ailabs.iot.aisbase.spec.BluetoothDeviceWrapper;
import com.alibaba.ailabs.iot.aisbase.spec.Packet;

import base.core.common.util.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTransport implements Transport {

  private static final String TAG = "b";
  
  protected byte[] data;
  
  /**
   * Set only when the last setData key was non-null. The split methods shadow it with a local
   * array, hence this.encrypted, and flag a frame only if the caller also asked for encryption.
   */
  protected boolean encrypted = false;
  
  private AesHelper cipher;

  private BluetoothDeviceWrapper device = null;
  
  protected BleConnection connection;
  
  /**
   * Frames are numbered 0..frameCount. Example: 45 bytes at mtu 20 gives 13-byte chunks, and 45 /
   * 13 = 3 with remainder 6, so the result is four frames of 13, 13, 13 and 6 bytes. 26 bytes
   * divides evenly, so frameCount drops to 1 and two frames result. An empty payload gives -1 and
   * an empty list.
   */
  public List<Packet> splitPackets(byte errCode, byte[] payload, boolean needEncrypt) {
    byte[] encrypted = payload;
    if (needEncrypt) {
      encrypted = encrypt(payload);
    }
    List<Packet> packets = new ArrayList<>();
    // A null payload still yields one frame with zero limit, sequence and length.
    if (encrypted == null) {
      Packet p = new Packet(connection.getStatus(), errCode, (byte) 0, (byte) 0, (byte) 0, null);
      p.setEncrypted(needEncrypt && this.encrypted);
      packets.add(p);
      return packets;
    }
    int total = encrypted.length;
    // The count serves as the MTU and must exceed 7, or the chunk size is zero or negative.
    int mtu = connection.getCount();
    DebugLog.log(TAG, "transmission mtu: " + mtu);
    // each frame carries mtu - 7 bytes of payload
    // note that the maximum sequence is 15
    int frameCount = total / (mtu - 7);
    if (encrypted.length % (mtu - 7) == 0) {
      frameCount -= 1;
    }
    int sum = 0;
    for (int seq = 0; seq <= frameCount; seq++) {
      int dataLen = Math.min(encrypted.length - sum, mtu - 7);
      byte[] rawPayload = null;
      if (dataLen != 0) {
        rawPayload = new byte[dataLen];
        System.arraycopy(encrypted, sum, rawPayload, 0, dataLen);
        sum += dataLen;
      }
      // Frames in full rounds of 16 carry limit 15, and frames in the last round carry frameCount
      // % 16, their final sequence. With frameCount 20, seqs 0..15 get 15, and seqs 16..20 go out
      // as 0..4 with limit 4.
      byte frameLimit = (seq  / 16 + 1) * 16 > frameCount ? (byte) (frameCount % 16) : 15;
      Packet p = new Packet(connection.getStatus(), errCode, frameLimit, (byte) (seq % 16), (byte) dataLen, rawPayload);
      p.setEncrypted(needEncrypt && this.encrypted);
      packets.add(p);
    }
    return packets;
  }
  
  public List<Packet> splitPacketsFrom(int through, int from, byte errCode, byte[] payload, boolean needEncrypt) {
    byte[] encrypted = payload;
    if(needEncrypt) {
      encrypted = encrypt(payload);
    }
    List<Packet> packets = new ArrayList<>();
    // A start above 16 becomes 0, which skips the resumed round.
    if(from > 16) {
      from = 0;
    }
    if(encrypted == null) {
      Packet p = new Packet(connection.getStatus(),errCode, (byte)0, (byte)from, (byte)0, null);
      p.setEncrypted(needEncrypt && this.encrypted);
      packets.add(p);
      return packets;
    }
    final int total = encrypted.length;
    final int mtu = connection.getCount();
    DebugLog.log(TAG, "transmission mtu: " + mtu);
    
    int frameCount = total / (mtu - 7);
    if(encrypted.length % (mtu - 7) == 0) {
      frameCount -= 1;
    }
    int sum = 0;
    // when resuming from zero, the partial round is skipped
    if(from != 0) {
      // In the resumed round, sequences from..through all carry limit through, and each frame
      // lowers frameCount so the second pass covers only the remainder. Example: 45 bytes, mtu 20,
      // from 14, through 15 gives two 13-byte frames, then seqs 0 and 1 with 13 and 6 bytes and
      // limit 1.
      for (int seq = from; seq <= through; seq++) {
        int dataLen = Math.min(encrypted.length - sum, mtu - 7);
        byte[] rawPayload = null;
        if (dataLen != 0) {
          rawPayload = new byte[dataLen];
          System.arraycopy(encrypted, sum, rawPayload, 0, dataLen);
          sum += dataLen;
        }
        Packet p = new Packet(connection.getStatus(), errCode, (byte) through, (byte) (seq % (through + 1)), (byte) dataLen, rawPayload);
        p.setEncrypted(needEncrypt && this.encrypted);
        packets.add(p);
        frameCount -= 1;
      }
    }
    
    if(sum < encrypted.length) {
      for(int seq = 0; seq <= frameCount; seq ++) {
        int dataLen = Math.min(encrypted.length - sum, mtu - 7);
        byte[] rawPayload = null;
        if (dataLen != 0) {
          rawPayload = new byte[dataLen];
          System.arraycopy(encrypted, sum, rawPayload, 0, dataLen);
          sum += dataLen;
        }
        byte frameLimit =  (seq  / 16 + 1) * 16 > frameCount ? (byte) (frameCount % 16) : 15;
        Packet p = new Packet(connection.getStatus(), errCode, frameLimit, (byte) (seq % 16), (byte) dataLen, rawPayload);
        p.setEncrypted(needEncrypt && this.encrypted);
        packets.add(p);
        
      }
    }
    return packets;
  }
  
  @Override
  public void setConnection(BleConnection centerWrapper) throws ConnectionException {
    this.connection = centerWrapper;
  }

  @Override
  public void setDevice(BluetoothDeviceWrapper device) {
    this.device = device;
  }
  
  @Override
  public void setData(byte[] data) {
    encrypted = data != null;
    if(encrypted) {
      cipher = AesHelper.getInstance();
      cipher.setKey(data);
    }
    this.data = data;
    // Without a connection, only the local key state changes.
    if(connection == null) {
      return;
    }
    String[] names = getCharacteristicNames();
    for(String btName: names) {
      BleChannel c = connection.getChannel(btName);
      if(c == null) {
        continue;
      }
      c.setData(data);
    }
  }
  
  public List<Packet> splitPacketsRange(int through, int from, byte errCode, byte[] payload, boolean needEncrypt) {
    byte[] encrypted = payload;
    if (needEncrypt) {
      encrypted = encrypt(payload);
    }
    List<Packet> packets = new ArrayList<>();
    if(from > through) {
      from = 0;
    }
    if (encrypted == null) {
      Packet p = new Packet(connection.getStatus(), errCode, (byte) 0, (byte) from, (byte) 0, null);
      p.setEncrypted(needEncrypt && this.encrypted);
      packets.add(p);
      return packets;
    }
    int total = encrypted.length;
    int mtu = connection.getCount();
    DebugLog.log(TAG, "transmission mtu: " + mtu);
    // each frame carries mtu - 7 bytes of payload
    int sum = 0;
    // Only sequences from..through are produced, each with limit through, so bytes past those
    // frames are not emitted. Once the data runs out, the remaining sequences carry length 0 and
    // no payload. Example: 20 bytes, mtu 20, from 2, through 5 gives 13 and 7 bytes, then two
    // empty frames.
    for (int seq = from; seq <= through; seq++) {
      int dataLen = Math.min(encrypted.length - sum, mtu - 7);
      if (sum + dataLen > total) {
        break;
      }
      byte[] rawPayload = null;
      if (dataLen != 0) {
        rawPayload = new byte[dataLen];
        System.arraycopy(encrypted, sum, rawPayload, 0, dataLen);
        sum += dataLen;
      }
      Packet p = new Packet(connection.getStatus(), errCode, (byte) through, (byte) (seq % (through + 1)), (byte) dataLen,
                rawPayload);
        p.setEncrypted(needEncrypt && this.encrypted);
      packets.add(p);
    }
    return packets;
  }

  public byte[] encrypt(byte[] data) {
    // Returns data unchanged when no key is set or data is null; otherwise it uses AES/CBC with
    // PKCS7 padding via AesHelper.
    return encrypted && data != null ? cipher.encrypt("AES/CBC/PKCS7Padding", data) : data;
  }

  @Override
  public BluetoothDeviceWrapper getDevice() {
    return device;
  }
  
  /**
   * Must return a non-null array; its names pick the channels setData hands the key to.
   */
  protected abstract String[] getCharacteristicNames();
}
