/*
 * Carries six text fields that describe a device: serial number, device type, hardware, software
 * and GUI versions, and customer. Each field is tagged with a snake_case JCPSerializedName key,
 * getters and setters only read and assign, and every field stays null until it is set.
 */
package com.zennetra.picamera.jco.bean.nvr;

import com.zennetra.picamera.annotation.JCPSerializedName;

public class JCPDeviceInfo {

    /**
     * The annotation key (serial_no) differs from the field name (serialNo), so renaming the field
     * keeps the key, while editing the key string changes the name attached to this field.
     */
    @JCPSerializedName(value = "serial_no")
    private String serialNo;

    @JCPSerializedName(value = "dev_type")
    private String devType;

    @JCPSerializedName(value = "ver_hardware")
    private String verHardware;

    @JCPSerializedName(value = "ver_software")
    private String verSoftware;

    @JCPSerializedName(value = "ver_gui")
    private String verGui;

    @JCPSerializedName(value = "customer")
    private String customer;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getVerHardware() {
        return verHardware;
    }

    public void setVerHardware(String verHardware) {
        this.verHardware = verHardware;
    }

    public String getVerSoftware() {
        return verSoftware;
    }

    public void setVerSoftware(String verSoftware) {
        this.verSoftware = verSoftware;
    }

    public String getVerGui() {
        return verGui;
    }

    public void setVerGui(String verGui) {
        this.verGui = verGui;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }
}
