/*
 * Holds a device's network setup description read from JSON: a version, default and available
 * setup modes, the device network type, a timeout, several image strings and a list of network
 * capabilities. The capability list is the only input to the three supports methods, which test it
 * against the string constants declared at the top of the class.
 */
package com.zennetra.picamera.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NetworkConfig {

    /**
     * These strings are compared by exact, case-sensitive equality through List.contains, so a
     * capability spelled differently in the JSON, such as wifi5g, matches none of them.
     */
    public static final String WIFI_2_4G = "Wifi2.4G";
    public static final String WIFI_5G = "Wifi5G";
    public static final String WIRED = "Wired";
    /**
     * ETHERNET and CELLULAR are not checked by any supports method in this class.
     */
    public static final String ETHERNET = "Ethernet";
    public static final String CELLULAR = "Cellular";

    @SerializedName("ver")
    private String ver;

    /**
     * The JSON uses snake_case keys; the SerializedName values, not the field names, decide what
     * is read.
     */
    @SerializedName("default_network_config_mode")
    private String defaultNetworkConfigMode;

    @SerializedName("device_network_type")
    private String deviceNetworkType;

    /**
     * An int, so a missing key reads as 0.
     */
    @SerializedName("qrcode_config_timeout")
    private int qrcodeConfigTimeout;

    @SerializedName("camera_reset_image")
    private String cameraResetImage;

    @SerializedName("soundwave_wifi_config_image")
    private String soundwaveWifiConfigImage;

    @SerializedName("qrcode_wifi_config_image")
    private String qrcodeWifiConfigImage;

    @SerializedName("camera_status_light_image")
    private String cameraStatusLightImage;

    /**
     * Null when the JSON has no network_capability key; each supports method checks for null
     * before calling contains.
     */
    @SerializedName("network_capability")
    private List<String> networkCapability;

    @SerializedName("network_config_mode")
    private List<String> networkConfigMode;

    public String getCameraResetImage() {
        return cameraResetImage;
    }

    public void setQrcodeConfigTimeout(int qrcodeConfigTimeout) {
        this.qrcodeConfigTimeout = qrcodeConfigTimeout;
    }

    public void setCameraResetImage(String cameraResetImage) {
        this.cameraResetImage = cameraResetImage;
    }

    public void setNetworkCapability(List<String> networkCapability) {
        this.networkCapability = networkCapability;
    }

    public String getCameraStatusLightImage() {
        return cameraStatusLightImage;
    }

    public void setCameraStatusLightImage(String cameraStatusLightImage) {
        this.cameraStatusLightImage = cameraStatusLightImage;
    }

    public void setNetworkConfigMode(List<String> networkConfigMode) {
        this.networkConfigMode = networkConfigMode;
    }

    public String getDefaultNetworkConfigMode() {
        return defaultNetworkConfigMode;
    }

    public void setDefaultNetworkConfigMode(String defaultNetworkConfigMode) {
        this.defaultNetworkConfigMode = defaultNetworkConfigMode;
    }

    public String getDeviceNetworkType() {
        return deviceNetworkType;
    }

    public void setDeviceNetworkType(String deviceNetworkType) {
        this.deviceNetworkType = deviceNetworkType;
    }

    public List<String> getNetworkCapability() {
        return networkCapability;
    }

    public void setQrcodeWifiConfigImage(String qrcodeWifiConfigImage) {
        this.qrcodeWifiConfigImage = qrcodeWifiConfigImage;
    }

    public List<String> getNetworkConfigMode() {
        return networkConfigMode;
    }

    public void setSoundwaveWifiConfigImage(String soundwaveWifiConfigImage) {
        this.soundwaveWifiConfigImage = soundwaveWifiConfigImage;
    }

    public int getQrcodeConfigTimeout() {
        return qrcodeConfigTimeout;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getQrcodeWifiConfigImage() {
        return qrcodeWifiConfigImage;
    }

    public String getSoundwaveWifiConfigImage() {
        return soundwaveWifiConfigImage;
    }

    public String getVer() {
        return ver;
    }

    /**
     * Example: ["Wifi2.4G", "Wifi5G"] gives true, ["Wifi2.4G"] gives false, and a null list gives
     * false.
     */
    public boolean supports5GWifi(){
        return networkCapability != null && networkCapability.contains(WIFI_5G);
    }

    /**
     * True if either Wi-Fi band is listed; ["Wifi2.4G"] alone gives true, ["Wired"] alone gives
     * false.
     */
    public boolean supportsWifi(){
        return networkCapability != null && (networkCapability.contains(WIFI_2_4G) || networkCapability.contains(WIFI_5G));
    }

    /**
     * Looks only for WIRED, so a list holding just "Ethernet" returns false.
     */
    public boolean supportsWired(){
        return networkCapability != null && networkCapability.contains(WIRED);
    }

    /**
     * Lists are printed through their own toString, and null fields appear as the text null.
     */
    @Override
    public String toString() {
        return "NetworkConfig{" +
                "ver='" + ver + '\'' +
                ", defaultNetworkConfigMode='" + defaultNetworkConfigMode + '\'' +
                ", deviceNetworkType='" + deviceNetworkType + '\'' +
                ", qrcodeConfigTimeout=" + qrcodeConfigTimeout +
                ", cameraResetImage='" + cameraResetImage + '\'' +
                ", soundwaveWifiConfigImage='" + soundwaveWifiConfigImage + '\'' +
                ", qrcodeWifiConfigImage='" + qrcodeWifiConfigImage + '\'' +
                ", cameraStatusLightImage='" + cameraStatusLightImage + '\'' +
                ", networkCapability=" + networkCapability +
                ", networkConfigMode=" + networkConfigMode +
                '}';
    }
}
