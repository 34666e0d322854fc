/*
 * Answers capability questions for one device (productKey plus iotId) by looking up fixed keys
 * through DeviceStateBase's getBooleanProperty and getIntProperty. Many accessors are aliases that
 * read the same key, so a change to one key's meaning changes every alias that reads it. A few
 * neighbouring features use distinct keys, such as storage "sd" versus "tf", detection versus
 * tracking, and alarm sound versus alarm light. initialize only raises the ready flag, and
 * isCapabilitySupported only tells whether any capability entry was loaded at all.
 */
package com.zennetra.picamera.iotdevice.control;

import com.zennetra.picamera.bean.NamedItem;
import com.zennetra.picamera.iotdevice.DeviceStateBase;

import java.util.List;

/**
 * Capabilities of an IP camera, each read from its capability properties by the key it passes to
 * DeviceStateBase; several accessor names read the same key.
 */
public class IotDevice extends DeviceStateBase {

    /**
     * The productKey goes to the base constructor and the iotId is set afterwards, so the base
     * constructor runs before the iotId is known.
     */
    public IotDevice(String productKey, String iotId) {
        super(productKey);
        setIotId(iotId);
    }

    /**
     * Marks the capabilities as read, so the settings screens can rely on them.
     */
    public void initialize() {
        // Loads nothing itself, so the flag only means something once the properties have been
        // filled.
        setReady(true);
    }

    public int getSimCount() {
        // Returned exactly as getIntProperty yields it; no range check is made here.
        return getIntProperty("sim_count");
    }

    public boolean isWifiSupported() {
        // True if either band key is set. For example, a device reporting only "wifi_5G" as true
        // gives true here and also from supports5g.
        return getBooleanProperty("wifi_2.4G") || getBooleanProperty("wifi_5G");
    }

    /**
     * All four cloud accessors read "cloud_rec", so being able to buy, having and supporting cloud
     * recording are not told apart here.
     */
    public boolean canBuyCloudService() {
        return getBooleanProperty("cloud_rec");
    }

    public boolean hasCloudService() {
        return getBooleanProperty("cloud_rec");
    }

    public boolean isCloudServiceSupported() {
        return getBooleanProperty("cloud_rec");
    }

    public boolean supportsCloudStorage() {
        return getBooleanProperty("cloud_rec");
    }

    /**
     * hasMic, hasMicrophone and isAudioInSupported all read "mic".
     */
    public boolean hasMic() {
        return getBooleanProperty("mic");
    }

    public boolean hasMicrophone() {
        return getBooleanProperty("mic");
    }

    public boolean isAudioInSupported() {
        return getBooleanProperty("mic");
    }

    /**
     * "speaker" is separate from the "intercom" key read by the talk accessors, so a device can
     * report one without the other.
     */
    public boolean hasSpeaker() {
        return getBooleanProperty("speaker");
    }

    public boolean isSpeakerSupported() {
        return getBooleanProperty("speaker");
    }

    public boolean is4gSupported() {
        return getBooleanProperty("cell");
    }

    public boolean isCellularDevice() {
        return getBooleanProperty("cell");
    }

    /**
     * Alarm sound and manual alarm both read "buzzer"; the alarm light uses its own "alarm_light"
     * key.
     */
    public boolean isAlarmSoundSupported() {
        return getBooleanProperty("buzzer");
    }

    public boolean isSupportManualAlarm() {
        return getBooleanProperty("buzzer");
    }

    /**
     * Area detection reads "vgrect", while cross-border detection reads the separate "vgline" key.
     */
    public boolean isAreaDetectSupported() {
        return getBooleanProperty("vgrect");
    }

    public boolean isSupportAreaDetect() {
        return getBooleanProperty("vgrect");
    }

    public boolean supportsAreaDetect() {
        return getBooleanProperty("vgrect");
    }

    public boolean isCrossBorderDetectSupported() {
        return getBooleanProperty("vgline");
    }

    public boolean isSupportCrossDetect() {
        return getBooleanProperty("vgline");
    }

    public boolean supportsCrossBorderDetect() {
        return getBooleanProperty("vgline");
    }

    /**
     * Car detection ("car_detect") and vehicle tracking ("car_track") are separate keys.
     */
    public boolean isCarDetectSupported() {
        return getBooleanProperty("car_detect");
    }

    public boolean supportsCarDetect() {
        return getBooleanProperty("car_detect");
    }

    public boolean isVehicleTrackSupported() {
        return getBooleanProperty("car_track");
    }

    public boolean isCruiseSupported() {
        return getBooleanProperty("cruise");
    }

    /**
     * Reads "sd", while isStorageSupported and supportsLocalStorage read "tf". A device may report
     * one key and not the other, giving different answers.
     */
    public boolean isExtendedStorageSupported() {
        return getBooleanProperty("sd");
    }

    public boolean isStorageSupported() {
        return getBooleanProperty("tf");
    }

    public boolean supportsLocalStorage() {
        return getBooleanProperty("tf");
    }

    /**
     * Fill light, light and light mode all read "fill_light".
     */
    public boolean isFillLightSupported() {
        return getBooleanProperty("fill_light");
    }

    public boolean isLightSupported() {
        return getBooleanProperty("fill_light");
    }

    public boolean supportsFillLight() {
        return getBooleanProperty("fill_light");
    }

    public boolean supportsLightMode() {
        return getBooleanProperty("fill_light");
    }

    /**
     * Human detection reads "pd", motion detection reads "md" and human tracking reads
     * "human_track"; these are three independent keys.
     */
    public boolean isHumanDetectSupported() {
        return getBooleanProperty("pd");
    }

    public boolean isSupportHumanDetect() {
        return getBooleanProperty("pd");
    }

    public boolean isInfraredSupported() {
        return getBooleanProperty("ir_cutter");
    }

    /**
     * Face marking and face recognition share "fd"; face enhancement uses its own
     * "face_enhancement" key.
     */
    public boolean isMarkFaceSupported() {
        return getBooleanProperty("fd");
    }

    public boolean isSupportFaceMark() {
        return getBooleanProperty("fd");
    }

    public boolean supportsFaceRecognition() {
        return getBooleanProperty("fd");
    }

    public boolean isSupportFaceEnhance() {
        return getBooleanProperty("face_enhancement");
    }

    public boolean isMotionDetectSupported() {
        return getBooleanProperty("md");
    }

    public boolean isSupportMotionDetect() {
        return getBooleanProperty("md");
    }

    public boolean isMovingTrackSupported() {
        return getBooleanProperty("human_track");
    }

    public boolean isSupportHumanTrack() {
        return getBooleanProperty("human_track");
    }

    public boolean supportsMovingTrack() {
        return getBooleanProperty("human_track");
    }

    /**
     * Pet detection and pet tracking are independent keys.
     */
    public boolean isPetDetectSupported() {
        return getBooleanProperty("pet_detect");
    }

    public boolean supportsPetDetect() {
        return getBooleanProperty("pet_detect");
    }

    public boolean isPetTrackSupported() {
        return getBooleanProperty("pet_track");
    }

    /**
     * The three PTZ accessors read "mot"; zoom is the separate "zoom" key.
     */
    public boolean isPtzSupported() {
        return getBooleanProperty("mot");
    }

    public boolean isSupportPtz() {
        return getBooleanProperty("mot");
    }

    public boolean isSupportPtzControl() {
        return getBooleanProperty("mot");
    }

    public boolean isStatusLightSupported() {
        return getBooleanProperty("status_led");
    }

    public boolean isSupportVoiceIntercom() {
        return getBooleanProperty("intercom");
    }

    public boolean isTalkSupported() {
        return getBooleanProperty("intercom");
    }

    public boolean isSupportWdr() {
        return getBooleanProperty("wdr");
    }

    public boolean isWdrSupported() {
        return getBooleanProperty("wdr");
    }

    public boolean isSupportZoom() {
        return getBooleanProperty("zoom");
    }

    public boolean isUnattendedSupported() {
        return getBooleanProperty("unattended");
    }

    public boolean isVideoEncoderSupported() {
        return getBooleanProperty("video_encoder");
    }

    public boolean isVideoMirrorSupported() {
        return getBooleanProperty("mirror");
    }

    public boolean isWiredSupported() {
        return getBooleanProperty("ethernet");
    }

    public boolean supportsChildCryDetect() {
        return getBooleanProperty("cry_detect");
    }

    /** The device reported its capability list (an empty config means it did not answer one). */
    public boolean isCapabilitySupported() {
        // True for any non-empty config, even one whose only entry is false. For example, a config
        // holding just "mic" set to false still counts as a reported list.
        return !getProperties().isEmpty();
    }

    public boolean isSupportAlarmLight() {
        return getBooleanProperty("alarm_light");
    }

    public boolean isSupportOcclusionDetect() {
        return getBooleanProperty("occlusion_detect");
    }

    public boolean isCslCapable() {
        return getBooleanProperty("csl");
    }

    /**
     * Read from the same property store as the capability keys, so it reflects whatever that store
     * held when it was last filled.
     */
    public boolean isCslEnabled() {
        return getBooleanProperty("csl_enable");
    }

    /**
     * Narrower than isWifiSupported, which also accepts "wifi_2.4G".
     */
    public boolean supports5g() {
        return getBooleanProperty("wifi_5G");
    }

    public boolean supportsFactoryReset() {
        return getBooleanProperty("factory_reset");
    }

    public boolean supportsRegularReboot() {
        return getBooleanProperty("reboot_plan");
    }

    public boolean supportsSoundSetting() {
        return getBooleanProperty("sound_setting");
    }

    public boolean supportsVolumeSetting() {
        return getBooleanProperty("volume");
    }

    /** Hour of the day the cruise starts. */
    public int getCruiseStartHour() {
        // The hour is returned as stored, with no range check here.
        return getIntProperty("cruise_start_hour");
    }

    public List<NamedItem> getResolutionList() {
        // Only forwards to the base class's getResolutionOptions.
        return getResolutionOptions();
    }
}
