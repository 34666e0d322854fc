/*
 * Each method returns at once in test mode and otherwise passes one fixed camera_live_ event id to
 * ActivityStateReporter, which counts it. Fourteen methods send only the id. trackPhoneCall and
 * trackSoundMute also send a value, "on" or "off", taken from their boolean argument. That value
 * is only logged and is not part of the count key, so on and off clicks add up under the same id.
 */
package com.zennetra.picamera.analytics;

import android.content.Context;

import com.zennetra.picamera.utils.PicameraUtils;

/**
 * Reports the user actions of the live screen to ActivityStateReporter, one fixed event id each.
 * Nothing is reported in test mode.
 */
public class UsageTracker {

    /**
     * Fixed when the class loads; every method checks it before reporting.
     */
    private static boolean reportDisabled = PicameraUtils.isTestMode();

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private UsageTracker() {
    }

    public static void trackAddFavorite(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_add_favorite_click");
    }

    public static void trackCruise(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_cruise_click");
    }

    public static void trackDeletePreset(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_delete_preset_click");
    }

    public static void trackEditFavorites(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_edit_favorites_click");
    }

    public static void trackFaceMark(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_face_mark_click");
    }

    public static void trackHumanDetect(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_human_detect_click");
    }

    public static void trackHumanTrack(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_human_track_click");
    }

    public static void trackIntercomSwitch(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_intercom_switch_click");
    }

    public static void trackLocationTab(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_location_tab_click");
    }

    public static void trackMoveToPreset(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_move_to_preset_click");
    }

    public static void trackPtzCalibrate(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_ptz_calibrate_click");
    }

    public static void trackTalkbackHandoff(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_talkback_handoff_click");
    }

    public static void trackWdr(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_wdr_click");
    }

    /**
     * One id for every resolution change; the chosen resolution is not sent.
     */
    public static void trackResolutionChange(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "camera_live_resolution_click");
    }

    /**
     * value is "on" or "off".
     */
    public static void trackPhoneCall(Context context, boolean start) {
        if (reportDisabled) return;
        // For example, start=true logs "camera_live_phone_call_click on" and raises that id's
        // count by one.
        ActivityStateReporter.reportEvent(context, "camera_live_phone_call_click", start ? "on" : "off");
    }

    public static void trackSoundMute(Context context, boolean mute) {
        if (reportDisabled) return;
        // mute=true sends "on", so here "on" means the sound is muted.
        ActivityStateReporter.reportEvent(context, "camera_live_sound_mute_click", mute ? "on" : "off");
    }
}
