package com.zennetra.picamera.command;

import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.device.model.AreaDetectConfig;
import com.zennetra.picamera.device.model.AudioConfig;
import com.zennetra.picamera.device.model.CarDetectAlarmInfo;
import com.zennetra.picamera.device.model.CarDetectConfig;
import com.zennetra.picamera.device.model.CaHumanDetectConfig;
import com.zennetra.picamera.device.model.CaVgLineConfig;
import com.zennetra.picamera.device.model.CaVgLineInfo;
import com.zennetra.picamera.device.model.CaVgLineList;
import com.zennetra.picamera.device.model.CaVgRectList;
import com.zennetra.picamera.device.model.CrossBorderDetectInfo;
import com.zennetra.picamera.device.model.FillLightInfo;
import com.zennetra.picamera.device.model.HumanDetectConfig;
import com.zennetra.picamera.device.model.ImageSettingResponse;
import com.zennetra.picamera.device.model.LightControl;
import com.zennetra.picamera.device.model.MotionDetectInfo;
import com.zennetra.picamera.device.model.RecordConfig;

/**
 * Holds one GenericValue per entry. Each getter creates its value on first use, so getters never
 * return null.
 */
public class DeviceConfigQueues {

    private GenericValue<RecordConfig> videoConfigs;
    private GenericValue<MotionDetectInfo> audioConfigs;
    private GenericValue<HumanDetectConfig> ptzControls;
    private GenericValue<AreaDetectConfig> storageInfos;
    private GenericValue<CrossBorderDetectInfo> networkConfigs;
    private GenericValue<CarDetectAlarmInfo> systemStatuses;
    private GenericValue<CarDetectConfig> osdConfigs;
    private GenericValue<CaHumanDetectConfig> recordConfigs;
    private GenericValue<CaVgRectList> motionDetects;
    private GenericValue<CaVgLineInfo> humanDetects;
    private GenericValue<LightControl> lightControls;
    private GenericValue<CaVgLineList> timeConfigs;
    private GenericValue<CaVgLineConfig> deviceUpgrades;
    private GenericValue<FillLightInfo> factoryResets;
    private GenericValue<AudioConfig> diskConfigs;
    private GenericValue<ImageSettingResponse> speakerControls;

    /**
     * Later calls return the same instance, so every caller shares it until a setter replaces it.
     */
    public GenericValue<AreaDetectConfig> getStorageInfos() {

        if (storageInfos == null) {
            storageInfos = new GenericValue<>();
        }

        return storageInfos;
    }

    /**
     * References taken before this call keep the old instance. Passing null makes the next get
     * create a fresh, empty GenericValue.
     */
    public void setStorageInfos(GenericValue<AreaDetectConfig> storageInfos) {
        this.storageInfos = storageInfos;
    }

    /**
     * Same rule as getStorageInfos: created once, then shared.
     */
    public GenericValue<CaVgRectList> getMotionDetects() {

        if (motionDetects == null) {
            motionDetects = new GenericValue<>();
        }

        return motionDetects;
    }

    /**
     * Same rule as setStorageInfos: earlier references keep the replaced instance.
     */
    public void setMotionDetects(GenericValue<CaVgRectList> motionDetects) {
        this.motionDetects = motionDetects;
    }

    /**
     * Lazily created and shared, like the other getters.
     */
    public GenericValue<AudioConfig> getDiskConfigs() {

        if (diskConfigs == null) {
            diskConfigs = new GenericValue<>();
        }

        return diskConfigs;
    }

    public void setDiskConfigs(GenericValue<AudioConfig> diskConfigs) {
        this.diskConfigs = diskConfigs;
    }

    /**
     * Lazily created and shared, like the other getters.
     */
    public GenericValue<CarDetectConfig> getOsdConfigs() {

        if (osdConfigs == null) {
            osdConfigs = new GenericValue<>();
        }

        return osdConfigs;
    }

    public void setOsdConfigs(GenericValue<CarDetectConfig> osdConfigs) {
        this.osdConfigs = osdConfigs;
    }

    /**
     * Lazily created and shared, like the other getters.
     */
    public GenericValue<CaVgLineConfig> getDeviceUpgrades() {

        if (deviceUpgrades == null) {
            deviceUpgrades = new GenericValue<>();
        }

        return deviceUpgrades;
    }

    public void setDeviceUpgrades(GenericValue<CaVgLineConfig> deviceUpgrades) {
        this.deviceUpgrades = deviceUpgrades;
    }

    public GenericValue<CrossBorderDetectInfo> getNetworkConfigs() {

        if (networkConfigs == null) {
            networkConfigs = new GenericValue<>();
        }

        return networkConfigs;
    }

    public void setNetworkConfigs(GenericValue<CrossBorderDetectInfo> networkConfigs) {
        this.networkConfigs = networkConfigs;
    }

    public GenericValue<CaVgLineInfo> getHumanDetects() {

        if (humanDetects == null) {
            humanDetects = new GenericValue<>();
        }

        return humanDetects;
    }

    public void setHumanDetects(GenericValue<CaVgLineInfo> humanDetects) {
        this.humanDetects = humanDetects;
    }

    /**
     * Lazily created and shared, like the other getters.
     */
    public GenericValue<FillLightInfo> getFactoryResets() {

        if (factoryResets == null) {
            factoryResets = new GenericValue<>();
        }

        return factoryResets;
    }

    public void setFactoryResets(GenericValue<FillLightInfo> factoryResets) {
        this.factoryResets = factoryResets;
    }

    public GenericValue<MotionDetectInfo> getAudioConfigs() {

        if (audioConfigs == null) {
            audioConfigs = new GenericValue<>();
        }

        return audioConfigs;
    }

    public void setAudioConfigs(GenericValue<MotionDetectInfo> audioConfigs) {
        this.audioConfigs = audioConfigs;
    }

    public GenericValue<LightControl> getLightControls() {

        if (lightControls == null) {
            lightControls = new GenericValue<>();
        }

        return lightControls;
    }

    public void setLightControls(GenericValue<LightControl> lightControls) {
        this.lightControls = lightControls;
    }

    public GenericValue<HumanDetectConfig> getPtzControls() {

        if (ptzControls == null) {
            ptzControls = new GenericValue<>();
        }

        return ptzControls;
    }

    public void setPtzControls(GenericValue<HumanDetectConfig> ptzControls) {
        this.ptzControls = ptzControls;
    }

    public GenericValue<CaHumanDetectConfig> getRecordConfigs() {

        if (recordConfigs == null) {
            recordConfigs = new GenericValue<>();
        }

        return recordConfigs;
    }

    public void setRecordConfigs(GenericValue<CaHumanDetectConfig> recordConfigs) {
        this.recordConfigs = recordConfigs;
    }

    public GenericValue<CarDetectAlarmInfo> getSystemStatuses() {

        if (systemStatuses == null) {
            systemStatuses = new GenericValue<>();
        }

        return systemStatuses;
    }

    public void setSystemStatuses(GenericValue<CarDetectAlarmInfo> systemStatuses) {
        this.systemStatuses = systemStatuses;
    }

    public GenericValue<CaVgLineList> getTimeConfigs() {

        if (timeConfigs == null) {
            timeConfigs = new GenericValue<>();
        }

        return timeConfigs;
    }

    public void setTimeConfigs(GenericValue<CaVgLineList> timeConfigs) {
        this.timeConfigs = timeConfigs;
    }

    /**
     * Lazily created and shared, like the other getters.
     */
    public GenericValue<RecordConfig> getVideoConfigs() {

        if (videoConfigs == null) {
            videoConfigs = new GenericValue<>();
        }

        return videoConfigs;
    }

    public void setVideoConfigs(GenericValue<RecordConfig> videoConfigs) {
        this.videoConfigs = videoConfigs;
    }

    /**
     * Lazily created and shared, like the other getters.
     */
    public GenericValue<ImageSettingResponse> getSpeakerControls() {

        if (speakerControls == null) {
            speakerControls = new GenericValue<>();
        }

        return speakerControls;
    }

    public void setSpeakerControls(GenericValue<ImageSettingResponse> speakerControls) {
        this.speakerControls = speakerControls;
    }
}
