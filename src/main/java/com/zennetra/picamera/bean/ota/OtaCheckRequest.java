/*
 * A plain holder that callers fill through setters before it is turned into JSON; hwVersion is the
 * only field that can be read back.
 */
package com.zennetra.picamera.bean.ota;

/**
 * Body of the OTA version check, sent as Base64 of its JSON. The reserved fields go out empty.
 */
public class OtaCheckRequest {

    /**
     * An unset field stays null, so to send a reserved field as empty, set it to an empty string
     * rather than leaving it unset.
     */
    private String firstReserved;
    private String secondReserved;
    private String thirdReserved;
    private String fourthReserved;
    /**
     * No field carries a serialized name, so with Gson the JSON keys are these field names as
     * written, such as chipCode and hwVersion.
     */
    private String chipCode;
    private String hwVersion;
    private String sn;
    private String devicePort;
    private String deviceIdentity;

    public void setFirstReserved(String firstReserved) {
        this.firstReserved = firstReserved;
    }

    public void setSecondReserved(String secondReserved) {
        this.secondReserved = secondReserved;
    }

    public void setThirdReserved(String thirdReserved) {
        this.thirdReserved = thirdReserved;
    }

    public void setFourthReserved(String fourthReserved) {
        this.fourthReserved = fourthReserved;
    }

    public void setChipCode(String chipCode) {
        this.chipCode = chipCode;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setDevicePort(String devicePort) {
        this.devicePort = devicePort;
    }

    public void setDeviceIdentity(String deviceIdentity) {
        this.deviceIdentity = deviceIdentity;
    }
}
