/*
 * Carries one discovered device's identity and display data between the scanning list and its
 * callers. It is built empty for setters, or from a provisioning DeviceInfo. Identity is the pair
 * deviceName and productKey: equals and hashCode use exactly those two. So hash sets treat beans
 * with the same pair as one device, whatever their names, status or token. Sorting follows
 * deviceName alone.
 */
package com.zennetra.picamera.newcamera;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.Objects;

public class DeviceBean implements Comparable<DeviceBean> {

    private String deviceModel;
    private String chineseName;

    private String englishName;

    private String productKey;
    private String deviceName;

    private String deviceStatus;
    private String deviceCategory;

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    private String token;

    public DeviceBean() {
    }

    /**
     * Copies only name, product key and token; model, display names, status and category stay null
     * until their setters run.
     */
    public DeviceBean(DeviceInfo deviceInfo) {
        this.deviceName = deviceInfo.deviceName;
        this.productKey = deviceInfo.productKey;
        this.token = deviceInfo.token;
    }

    /**
     * Orders by deviceName with String's lexicographic comparison, so "cam10" sorts before "cam2";
     * productKey plays no part.
     */
    @Override
    public int compareTo(DeviceBean o) {
        return deviceName.compareTo(o.deviceName);
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    public void setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceBean)) {
            return false;
        }
        DeviceBean deviceBean = (DeviceBean) o;
        return Objects.equals(deviceName, deviceBean.deviceName) &&
                Objects.equals(productKey, deviceBean.productKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceName, productKey);
    }

    /**
     * Renders the bean's properties as a JSON string through fastjson.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
