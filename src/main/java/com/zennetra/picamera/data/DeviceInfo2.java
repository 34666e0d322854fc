/*
 * Gson-mapped description of one device: protocol, internal model, port, IP, model, serial number,
 * version and MAC address, each under the key on its @SerializedName. Plain getters and setters
 * hold the values. Three extra getters return the version, IP and serial number again under other
 * names, and toString prints all eight fields.
 */
package com.zennetra.picamera.data;

import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.TargetJsonORM;

/**
 * 设备信息
 */
@TargetJsonORM
public class DeviceInfo2 {
    //协议
    @SerializedName("protocol")
    private String protocol;
    //内部型号
    @SerializedName("insideModel")
    private String insideModel;
    //端口
    @SerializedName("port")
    private int port;
    //IP
    @SerializedName("ip")
    private String ip;
    //型号
    @SerializedName("model")
    private String model;
    //序列号
    @SerializedName("sn")
    private String sn;
    //版本号
    @SerializedName("version")
    private String version;
    //mac地址
    @SerializedName("mac")
    private String mac;

    public String getInsideModel() {
        return insideModel;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setInsideModel(String insideModel) {
        this.insideModel = insideModel;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Reads 0 when the JSON has no port key, because an int cannot be null; 0 therefore also
     * stands for a missing value.
     */
    public int getPort() {
        return port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the port is not, so a device with no IP
        // prints as ip='null' next to port=0.
        return "DeviceInfo{" +
                "protocol='" + protocol + '\'' +
                ", insideModel='" + insideModel + '\'' +
                ", port=" + port +
                ", ip='" + ip + '\'' +
                ", model='" + model + '\'' +
                ", sn='" + sn + '\'' +
                ", version='" + version + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }

    // The names the channel information screen reads the values under.

    public String getFirmwareVersion() {
        // Returns the same string as getVersion; no separate field backs it.
        return getVersion();
    }

    public String getIpAddress() {
        return getIp();
    }

    public String getSerialNumber() {
        return getSn();
    }
}
