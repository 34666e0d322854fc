/*
 * Holds ten string fields about OTA information: device class, CPU, flash, version, compile date,
 * customer, DDR, device type, Wi-Fi and upgrade time. Each field is tagged with its lowercase
 * JCPSerializedName key. Getters and setters only read and assign, every field stays null until
 * set, and nothing here is converted to a number or date.
 */
package com.zennetra.picamera.jco.bean.nvr;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class JCPOtaInfoConfig {
    @JCPSerializedName("devclass")
    private String devclass;

    @JCPSerializedName("cpu")
    private String cpu;

    @JCPSerializedName("flash")
    private String flash;

    @JCPSerializedName("version")
    private String version;

    /**
     * Kept as raw text, so any date format is left to the code that reads it.
     */
    @JCPSerializedName("compiledate")
    private String compiledate;

    @JCPSerializedName("customer")
    private String customer;

    @JCPSerializedName("ddr")
    private String ddr;

    @JCPSerializedName("devtype")
    private String devtype;

    @JCPSerializedName("wifi")
    private String wifi;

    /**
     * The only snake_case key in this class; the field is named upgradeTime, so its key cannot be
     * read off the field name.
     */
    @JCPSerializedName("upgrade_time")
    private String upgradeTime;



    public String getDevclass() {
        return devclass;
    }

    public void setDevclass(String devclass) {
        this.devclass = devclass;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getFlash() {
        return flash;
    }

    public void setFlash(String flash) {
        this.flash = flash;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCompiledate() {
        return compiledate;
    }

    public void setCompiledate(String compiledate) {
        this.compiledate = compiledate;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getDdr() {
        return ddr;
    }

    public void setDdr(String ddr) {
        this.ddr = ddr;
    }

    public String getDevtype() {
        return devtype;
    }

    public void setDevtype(String devtype) {
        this.devtype = devtype;
    }

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    /**
     * Returns the text as it was set, with no time conversion.
     */
    public String getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(String upgradeTime) {
        this.upgradeTime = upgradeTime;
    }
}
