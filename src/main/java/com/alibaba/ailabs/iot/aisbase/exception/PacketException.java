/*
 * Checked exception that carries a message along with an integer sequence number and an integer
 * code, both of which can be read and replaced after construction.
 */
package com.alibaba.ailabs.iot.aisbase.exception;

public class PacketException extends Exception {
  
  private int seq;

  private int code;
  
  public PacketException(String message, int seq, int code) {
    super(message);
    this.seq = seq;
    this.code = code;
  }
  
  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public int getSeq() {
    return seq;
  }

  public void setSeq(int seq) {
    this.seq = seq;
  }
  
}
