/*
 * Gives the app one static method per tracked user action or add-device outcome, each sending a
 * fixed event id through ActivityStateReporter.reportEvent. Every method except trackNoEvent first
 * checks the shared reportDisabled flag and returns without reporting when it is set, so test mode
 * sends nothing. Events carry no payload, or a single string value from the three-argument
 * reportEvent, or a string map built per call. The class keeps no state besides that flag, and the
 * methods do not depend on one another or on call order. Callers only need a Context to pass
 * through.
 */
package com.zennetra.picamera.analytics;

import android.content.Context;
import android.util.ArrayMap;

import com.zennetra.calendarview.Calendar;
import com.zennetra.picamera.utils.PicameraUtils;

import java.util.List;
import java.util.Map;

/**
 * Holds only static members and declares no constructor, so callers use the methods directly on
 * the class; the methods run independently and share nothing beyond the flag below.
 */
public class AnalyticsEvents {
    /**
     * Evaluated once when the class is first initialised, from PicameraUtils.isTestMode(), so a
     * test-mode change made after that point is not seen by any tracker; no method in this class
     * assigns it again.
     */
    private static boolean reportDisabled = PicameraUtils.isTestMode();
    private static final String tag = "UmengReportUtils";


    /**
     * Every tracker follows this shape: return early when reporting is disabled, otherwise send
     * one hard-coded event id. The id string is what gets reported, so renaming a method leaves
     * the reported id unchanged, while editing the string starts a new event.
     */
    public static void trackAppStartPicture(Context context) {
        if (reportDisabled) return;
        // The two-argument reportEvent form sends only the event id, with no value or attribute
        // map attached.
        ActivityStateReporter.reportEvent(context, "app_start_picture_click");
    }

    public static void trackAppStartPictureSkip(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "app_start_picture_skip_click");
    }

    public static void trackHomeDeviceListAddDevice(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_device_list_add_device_click");
    }

    public static void trackHomeDeviceListWatchHelp(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_device_list_watch_help_click");
    }

    public static void trackHomeDeviceListBanner(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_device_list_banner_click");
    }

    public static void trackHomeDeviceListScan(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_device_list_scan_click");
    }

    /**
     * Unlike most ids here, this one has no "_click" suffix, so the id names the gesture itself;
     * keep the string as written when touching this method.
     */
    public static void trackHomeDeviceListDragDown(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_device_list_drag_down");
    }

    public static void trackHomeDeviceListItemMessage(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_device_list_item_message_click");
    }

    public static void trackHomeDeviceListItemPvr(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_device_list_item_pvr_click");
    }

    public static void trackHomeDeviceListItemSetting(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_device_list_item_setting_click");
    }

    public static void trackHomeMessageCalendar(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_message_calendar_click");
    }

    public static void trackHomeMessageDelete(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_message_delete_click");
    }

    public static void trackHomeMessageEdit(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_message_edit_click");
    }

    public static void trackHomeMessageItem(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_message_item_click");
    }

    /**
     * The id ends in "_click" even though the method tracks a left drag on a message item; the
     * reported string is what matters, not the method name.
     */
    public static void trackHomeMessageItemDragLeft(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_message_item_drag_left_click");
    }

    public static void trackHomeMessageSelectAll(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_message_select_all_click");
    }

    public static void trackHomeSettingAvatar(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_avatar_click");
    }

    public static void trackHomeSettingBanner(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_banner_click");
    }

    public static void trackHomeSettingCloudMarket(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_cloud_market_click");
    }

    public static void trackHomeSettingCommonSetting(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_common_setting_click");
    }

    public static void trackHomeSettingFriendManage(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_friend_manage_click");
    }

    public static void trackHomeSettingGalleryPictureDelete(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_gallery_picture_delete_click");
    }

    public static void trackHomeSettingGalleryPictureDownload(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_gallery_picture_download_click");
    }

    public static void trackHomeSettingGalleryPictureItem(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_gallery_picture_item_click");
    }

    /**
     * The method name says LongPress, but the reported id uses "long_click"; searches over
     * reported data must use the id string, not the method name.
     */
    public static void trackHomeSettingGalleryPictureItemLongPress(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_gallery_picture_item_long_click");
    }

    public static void trackHomeSettingGalleryPictureShare(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_gallery_picture_share_click");
    }

    public static void trackHomeSettingGalleryVideoDelete(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_gallery_video_delete_click");
    }

    public static void trackHomeSettingGalleryVideoDownload(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_gallery_video_download_click");
    }

    public static void trackHomeSettingGalleryVideoItem(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_gallery_video_item_click");
    }

    /**
     * Same naming split as the picture long-press tracker: the method says LongPress while the id
     * says "long_click".
     */
    public static void trackHomeSettingGalleryVideoItemLongPress(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_gallery_video_item_long_click");
    }

    public static void trackHomeSettingGalleryVideoShare(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_gallery_video_share_click");
    }

    public static void trackHomeSettingMyGallery(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_my_gallery_click");
    }

    public static void trackHomeSettingMyShare(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_my_share_click");
    }

    /**
     * Logout and nickname events share the "home_setting_personal_profile_" prefix, which groups
     * them under the profile page in the reported ids.
     */
    public static void trackHomeSettingPersonalProfileLogout(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_personal_profile_logout_click");
    }

    public static void trackHomeSettingPersonalProfileNickname(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_personal_profile_nickname_click");
    }

    public static void trackHomeSettingSystemNotification(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_system_notification_click");
    }

    public static void trackHomeSettingTab(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "home_setting_tab_click");
    }

    // Only reads the flag; no event is reported.
    public static void trackNoEvent(Context context) {
        boolean disabled = reportDisabled;
    }

    /**
     * Login-page events share the "login_page_" prefix; the two protocol trackers below differ
     * only in their ids.
     */
    public static void trackLoginPageLogin(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "login_page_login_click");
    }

    public static void trackLoginPagePrivacyProtocol(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "login_page_privacy_protocol_click");
    }

    public static void trackLoginPageUserServiceProtocol(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "login_page_user_service_protocol_click");
    }

    public static void trackSkyIpcSettingAdvantage(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_advantage_click");
    }

    public static void trackSkyIpcSettingAlarm(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_alarm_click");
    }

    public static void trackSkyIpcSettingAlarmPlanAllDay(Context context) {
        if (reportDisabled) return;
        // The id spells "allday" as one word, unlike the method name, which splits it into AllDay.
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_alarm_plan_allday_click");
    }

    public static void trackSkyIpcSettingCloud(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_cloud_click");
    }

    public static void trackSkyIpcSettingCover(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_cover_click");
    }

    /**
     * Add-device events use the "app_adddevice_" prefix; this one and the bind-failure,
     * retry-acoustic and retry-qrcode events carry no "_click" suffix because they record outcomes
     * rather than taps.
     */
    public static void trackAddDeviceBindTimeout(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "app_adddevice_bind_timeout");
    }

    /**
     * Sends the interval as the single event value using its decimal text, so an interval of 30 is
     * reported as "30" and a negative int keeps its minus sign.
     */
    public static void trackSkyIpcSettingCruiseInterval(Context context, int interval) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_cruise_interval_click", String.valueOf(interval));
    }

    /**
     * Builds a two-entry attribute map, so the failure code and message travel as separate keys of
     * one event instead of being joined into the id.
     */
    public static void trackAddDeviceBindFailed(Context context, int code, String msg) {
        if (reportDisabled) return;
        Map<String, String> map = new ArrayMap<>();
        // The code is stored as decimal text, so code 1001 becomes "1001" under the key "code".
        map.put("code", String.valueOf(code));
        // The message is stored as given; ArrayMap accepts a null value, so a null msg still
        // produces a "msg" entry with no value.
        map.put("msg", msg);
        ActivityStateReporter.reportEvent(context, "app_adddevice_bind_failed", map);
    }

    /**
     * Unlike the snake_case ids elsewhere, this event id is the class-style name
     * "BasePlayerLayout", and whatever string the caller passes is forwarded unchanged as its
     * value.
     */
    public static void trackBasePlayerLayout(Context context, String value) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "BasePlayerLayout", value);
    }

    /**
     * Reports which devices and which calendar day a message filter used; a null argument for
     * either one means no restriction and is reported as the word "all".
     */
    public static void trackHomeMessageFilter(Context context, List<String> iotIds, Calendar calendar) {
        if (reportDisabled) return;
        Map<String, String> map = new ArrayMap<>();
        // A non-null list is rendered with List.toString, so ids "a" and "b" become "[a, b]", and
        // an empty list is reported as "[]" rather than "all".
        if (iotIds != null)
            map.put("iotIds", iotIds.toString());
        else
            map.put("iotIds", "all");

        // A non-null calendar is reported through its own toString, so the text sent depends on
        // the Calendar class from the calendar view library.
        if (calendar != null)
            map.put("calendar", calendar.toString());
        else
            map.put("calendar", "all");

        ActivityStateReporter.reportEvent(context, "home_message_filter_click", map);
    }

    /**
     * Records the user's choice in the upgrade dialog: true is sent as "yes" and false as "cancel"
     * under the key "normal".
     */
    public static void trackUpgradeDialog(Context context, boolean normal) {
        if (reportDisabled) return;
        Map<String, String> map = new ArrayMap<>();
        map.put("normal", normal ? "yes" : "cancel");
        // This id is shared with trackUpgradeForce; the two are told apart only by the map key,
        // "normal" here and "force" there.
        ActivityStateReporter.reportEvent(context, "app_upgrade_dialog_click", map);
    }

    public static void trackSkyIpcSettingCoverCustom(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_cover_custom_click");
    }

    public static void trackAddDeviceNoSeeGreenlight(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "app_adddevice_no_see_greenlight_click");
    }

    public static void trackSkyIpcSettingSpeakVolume(Context context, int volume) {
        if (reportDisabled) return;
        // The volume int is sent as decimal text, so a volume of 80 is reported as "80"; compare
        // the mic-volume tracker, which sends an on/off value instead.
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_speak_volume_click", String.valueOf(volume));
    }

    /**
     * The event id is not fixed here but built from the caller's code, so code 404 reports an
     * event named "404", and the message becomes the event value.
     */
    public static void trackDynamicEvent(Context context, int code, String msg) {
        if (reportDisabled) return;
        // String.valueOf on a String argument resolves to the Object overload, so a null msg is
        // sent as the text "null" rather than as a null value.
        ActivityStateReporter.reportEvent(context, String.valueOf(code), String.valueOf(msg));
    }

    /**
     * The sensitivity string is forwarded unchanged as the value; this class does not check or
     * normalise it.
     */
    public static void trackSkyIpcSettingAlarmSensitivity(Context context, String value) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_alarm_sensitivity_click", value);
    }

    public static void trackSkyIpcSettingAlarmCry(Context context, boolean onOff) {
        if (reportDisabled) return;
        // Boolean switches are sent as "on" or "off", so true reports "on"; the other on/off
        // trackers below use the same two strings.
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_alarm_cry_click", onOff ? "on" : "off");
    }

    public static void trackSkyIpcSettingCruise(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_cruise_click");
    }

    public static void trackAddDeviceResendAcoustic(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "app_adddevice_resend_acoustic_click");
    }

    public static void trackSkyIpcSettingAlarmSound(Context context, String value) {
        if (reportDisabled) return;
        // The alarm-sound choice is passed through as given, so the reported value is exactly
        // whatever string the caller supplies.
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_alarm_sound_click", value);
    }

    public static void trackSkyIpcSettingAlarmHuman(Context context, boolean onOff) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_alarm_human_click", onOff ? "on" : "off");
    }

    public static void trackSkyIpcSettingDeleteDevice(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_delete_device_click");
    }

    public static void trackAddDeviceRetryAcoustic(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "app_adddevice_retry_acoustic");
    }

    /**
     * Takes a string value rather than a boolean, so the reported auto-cruise value is whatever
     * text the caller supplies, not the on/off pair.
     */
    public static void trackSkyIpcSettingCruiseAuto(Context context, String value) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_cruise_auto_click", value);
    }

    public static void trackSkyIpcSettingFlip(Context context, boolean onOff) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_flip_click", onOff ? "on" : "off");
    }

    public static void trackSkyIpcSettingDeviceInfo(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_deviceinfo_click");
    }

    public static void trackAddDeviceRetryQrcode(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "app_adddevice_retry_qrcode");
    }

    /**
     * The infrared mode is passed through as a free string, unlike the boolean switches that
     * report only "on" or "off".
     */
    public static void trackSkyIpcSettingInfrared(Context context, String value) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_infrared_click", value);
    }

    public static void trackSkyIpcSettingHumanTracking(Context context, boolean onOff) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_human_tracking_click", onOff ? "on" : "off");
    }

    public static void trackSkyIpcSettingDeviceInfoReboot(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_deviceinfo_reboot_click");
    }

    /**
     * Reports a forced upgrade under the same id as the dialog click, with a single "force" entry
     * that is always "yes" and no "normal" entry.
     */
    public static void trackUpgradeForce(Context context) {
        if (reportDisabled) return;
        Map<String, String> map = new ArrayMap<>();
        map.put("force", "yes");
        ActivityStateReporter.reportEvent(context, "app_upgrade_dialog_click", map);
    }

    /**
     * The record-type string is forwarded unchanged as the single event value.
     */
    public static void trackSkyIpcSettingStorageRecordType(Context context, String value) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_storage_record_type_click", value);
    }

    public static void trackSkyIpcSettingMarkFace(Context context, boolean onOff) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_mark_face_click", onOff ? "on" : "off");
    }

    public static void trackSkyIpcSettingDeviceInfoVersion(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_deviceinfo_version_click");
    }

    /**
     * Common-setting events use the "common_setting_" prefix, separate from the "home_setting_"
     * ids above.
     */
    public static void trackCommonSettingNewNotification(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "common_setting_new_notification_click");
    }

    /**
     * Although named for volume, this tracker takes a boolean and reports only "on" or "off", not
     * a level.
     */
    public static void trackSkyIpcSettingMicVolume(Context context, boolean onOff) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_mic_volume_click", onOff ? "on" : "off");
    }

    public static void trackSkyIpcSettingImage(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_image_click");
    }

    public static void trackCommonSettingUnregisterAccount(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "common_setting_unregister_account_click");
    }

    /**
     * Pet tracking uses the same "on"/"off" value pair as human tracking, under its own event id.
     */
    public static void trackSkyIpcSettingPetTracking(Context context, boolean onOff) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_pet_tracking_click", onOff ? "on" : "off");
    }

    public static void trackSkyIpcSettingNetwork(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_network_click");
    }

    /**
     * Wide dynamic range is reported as "on" or "off" from the boolean switch state.
     */
    public static void trackSkyIpcSettingWideDynamic(Context context, boolean onOff) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_wide_dynamic_click", onOff ? "on" : "off");
    }

    public static void trackSkyIpcSettingShare(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_share_click");
    }

    /**
     * Shutdown, sound, storage, timezone and upgrade-check below are plain tap events with no
     * value, each differing only in its "sky_ipc_setting_" id.
     */
    public static void trackSkyIpcSettingShutdown(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_shutdown_click");
    }

    public static void trackSkyIpcSettingSound(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_sound_click");
    }

    public static void trackSkyIpcSettingStorage(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_storage_click");
    }

    public static void trackSkyIpcSettingTimezone(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_timezone_click");
    }

    /**
     * Last tracker in the class; like the others it sends nothing when reportDisabled was true at
     * class initialisation.
     */
    public static void trackSkyIpcSettingUpgradeCheck(Context context) {
        if (reportDisabled) return;
        ActivityStateReporter.reportEvent(context, "sky_ipc_setting_upgrade_check_click");
    }


}
