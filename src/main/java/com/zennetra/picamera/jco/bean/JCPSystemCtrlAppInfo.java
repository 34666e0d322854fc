/*
 * Maps the Eth_ip and Dns_Server keys, capitalised unlike the lowercase keys of the other settings
 * here, to two strings with getters and setters.
 */
package com.zennetra.picamera.jco.bean;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class JCPSystemCtrlAppInfo {

    @JCPSerializedName("Eth_ip")
    private String ethIp;

    @JCPSerializedName("Dns_Server")
    private String dnsServer;

    public String getDnsServer() {
        return dnsServer;
    }

    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public String getEthIp() {
        return ethIp;
    }

    public void setEthIp(String ethIp) {
        this.ethIp = ethIp;
    }
}
