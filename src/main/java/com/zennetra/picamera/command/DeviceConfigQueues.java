/*
 * Keeps one GenericValue holder per bean type, sixteen fields in all, each created empty on first
 * read and then reused. Every getter checks its field for null, stores a new GenericValue if
 * needed and returns the stored one. As a result, all callers of one getter share the same
 * instance until a setter replaces it. Field names do not follow the element types or getter
 * names: getAreaDetectConfig reads storageInfos and getLightConfig reads factoryResets, which
 * matters when pairing a setter with a getter. The methods at the end only forward to these
 * getters under other names.
 */
package com.zennetra.picamera.command;

import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.jco.bean.JCPAreaDetectInfo;
import com.zennetra.picamera.jco.bean.JCPAudioConfigInfo;
import com.zennetra.picamera.jcp.bean.CarDetectAlarmInfo;
import com.zennetra.picamera.jcp.bean.CarDetectConfig;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectLinkageInfo;

import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectLinkageInfo;


import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectInfo;
import com.zennetra.picamera.jco.bean.JCPFillLightInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.jco.bean.JCPVideoConfigInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectLinkageInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;
import com.zennetra.picamera.jco.bean.JCPSdcardInfo;

/**
 * No constructor is declared, so a new object starts with every holder null, and only holders that
 * are actually read get created.
 */
public class DeviceConfigQueues {

    /**
     * Each field pairs with one lazy getter and one setter below; the type argument, not the field
     * name, tells what the holder carries.
     */
    private GenericValue<JCPSdcardInfo> videoConfigs;
    private GenericValue<JCPMotionDetectInfo> audioConfigs;
    private GenericValue<JCPPeopleDetectInfo> ptzControls;
    /**
     * storageInfos and motionDetects share the element type JCPAreaDetectInfo but are separate
     * holders. getAreaDetectConfig and its aliases use storageInfos, while getMotionDetects uses
     * motionDetects.
     */
    private GenericValue<JCPAreaDetectInfo> storageInfos;
    private GenericValue<JCPCrossBorderDetectInfo> networkConfigs;
    private GenericValue<CarDetectAlarmInfo> systemStatuses;
    private GenericValue<CarDetectConfig> osdConfigs;
    private GenericValue<JCPPeopleDetectLinkageInfo> recordConfigs;
    private GenericValue<JCPAreaDetectInfo> motionDetects;
    /**
     * humanDetects, timeConfigs and deviceUpgrades all carry JCPCrossBorderDetectLinkageInfo, each
     * in its own holder, so a value put in one is not seen through the others.
     */
    private GenericValue<JCPCrossBorderDetectLinkageInfo> humanDetects;
    private GenericValue<JCPMotionDetectLinkageInfo> lightControls;
    private GenericValue<JCPCrossBorderDetectLinkageInfo> timeConfigs;
    private GenericValue<JCPCrossBorderDetectLinkageInfo> deviceUpgrades;
    private GenericValue<JCPFillLightInfo> factoryResets;
    private GenericValue<JCPAudioConfigInfo> diskConfigs;
    private GenericValue<JCPVideoConfigInfo> speakerControls;

    /**
     * Creates the holder on the first call and returns that same object afterwards;
     * getAreaDetectProperty and getAreaDetect return it too.
     */
    public GenericValue<JCPAreaDetectInfo> getAreaDetectConfig() {

        if (storageInfos == null) {
            storageInfos = new GenericValue<>();
        }

        return storageInfos;
    }

    /**
     * As with every setter here, replacing the holder leaves objects already handed out by the
     * getter unchanged. Passing null makes the next get create a fresh empty holder.
     */
    public void setStorageInfos(GenericValue<JCPAreaDetectInfo> storageInfos) {
        this.storageInfos = storageInfos;
    }

    /**
     * Separate from storageInfos even though the type matches, and no alias method points here.
     */
    public GenericValue<JCPAreaDetectInfo> getMotionDetects() {

        if (motionDetects == null) {
            motionDetects = new GenericValue<>();
        }

        return motionDetects;
    }

    public void setMotionDetects(GenericValue<JCPAreaDetectInfo> motionDetects) {
        this.motionDetects = motionDetects;
    }

    /**
     * Backed by diskConfigs, whose element type is JCPAudioConfigInfo.
     */
    public GenericValue<JCPAudioConfigInfo> getDiskConfigs() {

        if (diskConfigs == null) {
            diskConfigs = new GenericValue<>();
        }

        return diskConfigs;
    }

    public void setDiskConfigs(GenericValue<JCPAudioConfigInfo> diskConfigs) {
        this.diskConfigs = diskConfigs;
    }

    /**
     * osdConfigs carries CarDetectConfig; getCarDetectConfig, getCarDetectProperty and
     * getCarDetect all return this holder.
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

    public GenericValue<JCPCrossBorderDetectLinkageInfo> getDeviceUpgrades() {

        if (deviceUpgrades == null) {
            deviceUpgrades = new GenericValue<>();
        }

        return deviceUpgrades;
    }

    public void setDeviceUpgrades(GenericValue<JCPCrossBorderDetectLinkageInfo> deviceUpgrades) {
        this.deviceUpgrades = deviceUpgrades;
    }

    /**
     * Backed by networkConfigs; both getCrossBorderDetect aliases return it, and setNetworkConfigs
     * replaces it.
     */
    public GenericValue<JCPCrossBorderDetectInfo> getCrossBorderDetectInfo() {

        if (networkConfigs == null) {
            networkConfigs = new GenericValue<>();
        }

        return networkConfigs;
    }

    public void setNetworkConfigs(GenericValue<JCPCrossBorderDetectInfo> networkConfigs) {
        this.networkConfigs = networkConfigs;
    }

    public GenericValue<JCPCrossBorderDetectLinkageInfo> getHumanDetects() {

        if (humanDetects == null) {
            humanDetects = new GenericValue<>();
        }

        return humanDetects;
    }

    public void setHumanDetects(GenericValue<JCPCrossBorderDetectLinkageInfo> humanDetects) {
        this.humanDetects = humanDetects;
    }

    /**
     * Returns the factoryResets holder, typed for JCPFillLightInfo; setFactoryResets replaces it,
     * and getFillLightProperty forwards here.
     */
    public GenericValue<JCPFillLightInfo> getLightConfig() {

        if (factoryResets == null) {
            factoryResets = new GenericValue<>();
        }

        return factoryResets;
    }

    public void setFactoryResets(GenericValue<JCPFillLightInfo> factoryResets) {
        this.factoryResets = factoryResets;
    }

    /**
     * Backed by audioConfigs; setAudioConfigs replaces it, and getMotionDetectProperty and
     * getMotionDetect both return it.
     */
    public GenericValue<JCPMotionDetectInfo> getMotionDetectInfo() {

        if (audioConfigs == null) {
            audioConfigs = new GenericValue<>();
        }

        return audioConfigs;
    }

    public void setAudioConfigs(GenericValue<JCPMotionDetectInfo> audioConfigs) {
        this.audioConfigs = audioConfigs;
    }

    public GenericValue<JCPMotionDetectLinkageInfo> getLightControls() {

        if (lightControls == null) {
            lightControls = new GenericValue<>();
        }

        return lightControls;
    }

    public void setLightControls(GenericValue<JCPMotionDetectLinkageInfo> lightControls) {
        this.lightControls = lightControls;
    }

    /**
     * Backed by ptzControls and replaced through setPtzControls. The getHumanDetect aliases land
     * here, not on humanDetects, which holds a linkage bean.
     */
    public GenericValue<JCPPeopleDetectInfo> getHumanDetectConfig() {

        if (ptzControls == null) {
            ptzControls = new GenericValue<>();
        }

        return ptzControls;
    }

    public void setPtzControls(GenericValue<JCPPeopleDetectInfo> ptzControls) {
        this.ptzControls = ptzControls;
    }

    public GenericValue<JCPPeopleDetectLinkageInfo> getRecordConfigs() {

        if (recordConfigs == null) {
            recordConfigs = new GenericValue<>();
        }

        return recordConfigs;
    }

    public void setRecordConfigs(GenericValue<JCPPeopleDetectLinkageInfo> recordConfigs) {
        this.recordConfigs = recordConfigs;
    }

    /**
     * Backed by systemStatuses; the getPetDetect methods below return this same CarDetectAlarmInfo
     * holder.
     */
    public GenericValue<CarDetectAlarmInfo> getCarDetectAlarm() {

        if (systemStatuses == null) {
            systemStatuses = new GenericValue<>();
        }

        return systemStatuses;
    }

    public void setSystemStatuses(GenericValue<CarDetectAlarmInfo> systemStatuses) {
        this.systemStatuses = systemStatuses;
    }

    public GenericValue<JCPCrossBorderDetectLinkageInfo> getTimeConfigs() {

        if (timeConfigs == null) {
            timeConfigs = new GenericValue<>();
        }

        return timeConfigs;
    }

    public void setTimeConfigs(GenericValue<JCPCrossBorderDetectLinkageInfo> timeConfigs) {
        this.timeConfigs = timeConfigs;
    }

    /**
     * Backed by videoConfigs, which holds JCPSdcardInfo and is replaced with setVideoConfigs.
     */
    public GenericValue<JCPSdcardInfo> getRecordConfigValue() {

        if (videoConfigs == null) {
            videoConfigs = new GenericValue<>();
        }

        return videoConfigs;
    }

    public void setVideoConfigs(GenericValue<JCPSdcardInfo> videoConfigs) {
        this.videoConfigs = videoConfigs;
    }

    /**
     * Backed by speakerControls, which carries JCPVideoConfigInfo.
     */
    public GenericValue<JCPVideoConfigInfo> getSpeakerControls() {

        if (speakerControls == null) {
            speakerControls = new GenericValue<>();
        }

        return speakerControls;
    }

    public void setSpeakerControls(GenericValue<JCPVideoConfigInfo> speakerControls) {
        this.speakerControls = speakerControls;
    }

    // The names the settings screens read the entries under.

    public GenericValue<JCPMotionDetectInfo> getMotionDetectProperty() {
        // Each alias below only calls a lazy getter, so the first alias call also creates the
        // holder, and an alias and its target return the same object.
        return getMotionDetectInfo();
    }

    public GenericValue<JCPMotionDetectInfo> getMotionDetect() {
        return getMotionDetectInfo();
    }

    public GenericValue<JCPPeopleDetectInfo> getHumanDetectProperty() {
        return getHumanDetectConfig();
    }

    public GenericValue<JCPPeopleDetectInfo> getHumanDetect() {
        return getHumanDetectConfig();
    }

    public GenericValue<JCPAreaDetectInfo> getAreaDetectProperty() {
        return getAreaDetectConfig();
    }

    public GenericValue<JCPAreaDetectInfo> getAreaDetect() {
        return getAreaDetectConfig();
    }

    public GenericValue<JCPCrossBorderDetectInfo> getCrossBorderDetectProperty() {
        return getCrossBorderDetectInfo();
    }

    public GenericValue<JCPCrossBorderDetectInfo> getCrossBorderDetect() {
        return getCrossBorderDetectInfo();
    }

    public GenericValue<CarDetectConfig> getCarDetectConfig() {
        return getOsdConfigs();
    }

    public GenericValue<CarDetectConfig> getCarDetectProperty() {
        return getOsdConfigs();
    }

    public GenericValue<CarDetectConfig> getCarDetect() {
        return getOsdConfigs();
    }

    /**
     * The pet-detect aliases share the CarDetectAlarmInfo holder with getCarDetectAlarm, so values
     * set through either name are seen through both.
     */
    public GenericValue<CarDetectAlarmInfo> getPetDetectConfig() {
        return getCarDetectAlarm();
    }

    public GenericValue<CarDetectAlarmInfo> getPetDetectProperty() {
        return getCarDetectAlarm();
    }

    /**
     * Forwards to getLightConfig, which is backed by the factoryResets field.
     */
    public GenericValue<JCPFillLightInfo> getFillLightProperty() {
        return getLightConfig();
    }
}
