/*
 * Maps a wired network setting under its JCP keys: interface name, IP address, subnet mask,
 * gateway, DNS and MAC address as strings, and the ethdhcp and ipadaen values as ints. Each field
 * has a getter and a setter. The IP address is read with getIpAddress and written with setEthIp,
 * so those two names refer to the same ethIp field.
 */
package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class JCPEthConfigInfo {

    @JCPSerializedName("nic")
    private String nic;

    /**
     * Read through getIpAddress, not getEthIp; the string is stored as given, with no check of its
     * format.
     */
    @JCPSerializedName("ethip")
    private String ethIp;

    @JCPSerializedName("ethmask")
    private String ethMask;

    @JCPSerializedName("ethgw")
    private String ethGateway;

    @JCPSerializedName("ethdhcp")
    private int ethDhcp;

    /**
     * Holds the ipadaen key's value as an int, which this class does not interpret.
     */
    @JCPSerializedName("ipadaen")
    private int ipAdaEnable;

    @JCPSerializedName("dns")
    private String dns;

    @JCPSerializedName("ethmac")
    private String ethMac;

    public String getNic() {
        return nic;
    }

    public void setNic(String nic) {
        this.nic = nic;
    }

    public String getIpAddress() {
        return ethIp;
    }

    public void setEthIp(String ethIp) {
        this.ethIp = ethIp;
    }

    public String getEthMask() {
        return ethMask;
    }

    public void setEthMask(String ethMask) {
        this.ethMask = ethMask;
    }

    public String getEthGateway() {
        return ethGateway;
    }

    public void setEthGateway(String ethGateway) {
        this.ethGateway = ethGateway;
    }

    public int getEthDhcp() {
        return ethDhcp;
    }

    public void setEthDhcp(int ethDhcp) {
        this.ethDhcp = ethDhcp;
    }

    public int getIpAdaEnable() {
        return ipAdaEnable;
    }

    public void setIpAdaEnable(int ipAdaEnable) {
        this.ipAdaEnable = ipAdaEnable;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getEthMac() {
        return ethMac;
    }

    public void setEthMac(String ethMac) {
        this.ethMac = ethMac;
    }
}
