/*
 * Each method returns at once in test mode and otherwise passes one fixed pvr_ event id to
 * ActivityStateReporter, which counts it. Methods come in pairs that send the same id, for example
 * trackCalendarOpen and trackOpenCalendar both send pvr_calendar_click. Because the count is kept
 * per id, the two names add up to one total. trackMessageClick is the only method without a twin.
 * No method sends a value with its event.
 */
package com.zennetra.picamera.analytics;

import android.content.Context;

import com.zennetra.picamera.utils.PicameraUtils;

/**
 * Reports the user actions of the playback screens to ActivityStateReporter. The camera playback
 * and the ONVIF playback report the same action under the same event id. Like AnalyticsEvents,
 * nothing is reported in test mode.
 */
public class AnalyticsTracker {
    /**
     * Read once when the class loads; no method here changes it afterwards.
     */
    private static boolean reportDisabled = PicameraUtils.isTestMode();

    public static void trackCalendarOpen(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_calendar_click");
    }

    /**
     * Twin of trackCalendarOpen, so both clicks add to one count.
     */
    public static void trackOpenCalendar(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_calendar_click");
    }

    /**
     * Sends the speed-close id, the same one as trackCloseSpeedOptions.
     */
    public static void trackPvrClose(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_speed_close_click");
    }

    public static void trackCloseSpeedOptions(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_speed_close_click");
    }

    /**
     * Shares pvr_cloud_video_click with trackOpenCloudVideo, so the report shows one total for
     * both.
     */
    public static void trackCloudVideo(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_cloud_video_click");
    }

    public static void trackOpenCloudVideo(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_cloud_video_click");
    }

    /**
     * Same id as trackSnapPicture; a change to either id splits the count in two.
     */
    public static void trackSnapshot(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_snapshot_click");
    }

    public static void trackSnapPicture(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_snapshot_click");
    }

    /**
     * Twin of trackDateListSelect.
     */
    public static void trackDateSelect(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_date_select_click");
    }

    public static void trackDateListSelect(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_date_select_click");
    }

    /**
     * Sends the same phone-record id as trackPhoneRecord.
     */
    public static void trackRecordStart(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_phone_record_click");
    }

    public static void trackPhoneRecord(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_phone_record_click");
    }

    /**
     * Play and pause share one id, so the event does not say which state the user chose.
     */
    public static void trackPlayToggle(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_play_pause_click");
    }

    public static void trackPlayPause(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_play_pause_click");
    }

    /**
     * Twin of trackOpenFullscreen.
     */
    public static void trackFullscreenEnter(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_fullscreen_click");
    }

    public static void trackOpenFullscreen(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_fullscreen_click");
    }

    /**
     * The only method here without a twin sending the same id.
     */
    public static void trackMessageClick(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "pvr_message_click");
    }
}
