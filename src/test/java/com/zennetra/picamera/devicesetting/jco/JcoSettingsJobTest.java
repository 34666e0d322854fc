/*
 * Starts one cloud for the whole class through StandinHost and drives the screens with CameraHost.
 * openSettings binds CAMERA to a new account and opens its settings from Home, open taps a row and
 * waits until the next screen has loaded, and settled and waitFor pump the looper. The camera's
 * state in that cloud carries over from test to test, so several tests flip a switch relative to
 * its current value or turn a detection on only when it is off. Each test changes a setting,
 * leaves or reopens its screen and checks that the value comes back. jcp sends a raw JCP command
 * to set or read the camera directly.
 */
package com.zennetra.picamera.devicesetting.jco;

import static com.zennetra.picamera.devicesetting.CameraHost.open;
import static com.zennetra.picamera.devicesetting.CameraHost.openSettings;
import static com.zennetra.picamera.devicesetting.CameraHost.press;
import static com.zennetra.picamera.devicesetting.CameraHost.settled;
import static com.zennetra.picamera.devicesetting.CameraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import android.view.MotionEvent;
import android.view.View;

import com.evderix.jcoplus.alarm.util.HumanAreaCodec;
import com.evderix.jcoplus.setting.util.DeviceAlarmUtil;
import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.human.JHumanSensitiveActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.human.JHumanVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.pet.JPetVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgrect.JVGRectTriggerModeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgrect.JVGRectVideoActivity;
import com.zennetra.picamera.jco.bean.JCPFillLightInfo;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * The settings of a JCO camera: its alarm shows the detections the camera has, those turned on show on again (the face
 * sensitivity set on its screen too) and turn off; its time zone row opens the device time, which syncs to the phone's
 * zone; the infrared mode and the card's record mode chosen read back; the card's capacity shows and
 * a format runs to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class JcoSettingsJobTest {
    /**
     * The same iot id as DeviceSettingsJobTest.CAMERA; each openSettings call binds it to another
     * new account.
     */
    private static final String CAMERA = "iot-jco-ipc-0001";
    /**
     * Captures the default zone when the instance is made, so restoreZone can put it back after
     * the time sync test changes it.
     */
    private final TimeZone phoneZone = TimeZone.getDefault();

    /**
     * One cloud serves every test in the class, so settings one test leaves on the camera are what
     * the next test finds.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(phoneZone);
    }

    /**
     * Each call goes through openSettings, giving a new account and a freshly loaded device time
     * screen; the returned row's context is that screen.
     */
    private static CommonSettingItemView2 zoneRow() throws InterruptedException {
        JSettingsActivity hub = openSettings(CAMERA, JSettingsActivity.class);
        return open(hub, R.id.view_setting_time_zone, JSettingDeviceTimeActivity.class).findViewById(R.id.view_setting_select_timezone);
    }

    @Test
    public void alarmShowsTheDetectionsTheCameraHas() throws Exception {
        JSettingsActivity hub = openSettings(CAMERA, JSettingsActivity.class);
        JSettingAlarmActivity alarm = open(hub, R.id.view_setting_alarm_switch, JSettingAlarmActivity.class);
        // These five detection rows must be visible for this camera, while pet detection is
        // expected to be GONE.
        for (int row : new int[]{R.id.view_motion_detect, R.id.view_face_recognition, R.id.view_cross_border_detect,
                R.id.view_area_detect, R.id.view_alarm_sound}) {
            assertEquals(View.VISIBLE, alarm.findViewById(row).getVisibility());
        }
        assertEquals(View.GONE, alarm.findViewById(R.id.view_pet_detect).getVisibility());

        // settled between the two taps lets the motion detection change be answered before face
        // recognition is tapped; the alarm screen is then reopened from hub so both values are
        // read back from the camera.
        StandinHost.tap(alarm.findViewById(R.id.view_motion_detect));
        StandinHost.tap(settled(alarm).findViewById(R.id.view_face_recognition));
        settled(alarm).finish();
        alarm = open(hub, R.id.view_setting_alarm_switch, JSettingAlarmActivity.class);
        assertTrue(alarm.findViewById(R.id.view_motion_detect).isSelected());
        assertTrue(alarm.findViewById(R.id.view_face_recognition).isSelected());
        // the face sensitivity set high on its screen shows on its row
        JSettingSensitivityActivity level = open(alarm, R.id.view_face_recognition_sensitivity, JSettingSensitivityActivity.class);
        StandinHost.tap(level.findViewById(R.id.view_sensitivity_level_high));
        settled(level).finish();
        // The alarm screen is reopened from hub rather than reusing the finished one, so the
        // sensitivity row shows the level as read again.
        alarm = open(hub, R.id.view_setting_alarm_switch, JSettingAlarmActivity.class);
        assertEquals(alarm.getString(R.string.level_high),
                ((CommonSettingItemView2) alarm.findViewById(R.id.view_face_recognition_sensitivity)).getOptionText());
        // the face area's sensitivity row shows the camera's level (2), then the one set on its screen
        JHumanVideoActivity area = open(alarm, R.id.view_face_recognition_area, JHumanVideoActivity.class);
        assertEquals("Medium", ((CommonSettingItemView2) area.findViewById(R.id.view_setting_sensitivity)).getOptionText());
        JHumanSensitiveActivity human = open(area, R.id.view_setting_sensitivity, JHumanSensitiveActivity.class);
        StandinHost.tap(human.findViewById(R.id.view_sensitivity_level_high));
        settled(human).finish();
        // The area screen is opened again from alarm, which is still live; the earlier area screen
        // was finished after its sensitivity screen closed.
        area = open(alarm, R.id.view_face_recognition_area, JHumanVideoActivity.class);
        assertEquals("High", ((CommonSettingItemView2) area.findViewById(R.id.view_setting_sensitivity)).getOptionText());
        StandinHost.tap(alarm.findViewById(R.id.view_face_recognition)); // sends enable=0
        settled(alarm).finish();
        alarm = open(hub, R.id.view_setting_alarm_switch, JSettingAlarmActivity.class);
        assertFalse(alarm.findViewById(R.id.view_face_recognition).isSelected());
        assertTrue(alarm.findViewById(R.id.view_motion_detect).isSelected());
    }

    @Test
    public void aFaceAreaStrokeRunningPastTheTopMarksOnlyTheCellsTouched() throws Exception {
        JSettingsActivity hub = openSettings(CAMERA, JSettingsActivity.class);
        JSettingAlarmActivity alarm = open(hub, R.id.view_setting_alarm_switch, JSettingAlarmActivity.class);
        // Remembers the switch state so face recognition can be turned back off at the end if this
        // test turned it on.
        boolean faceWasOn = alarm.findViewById(R.id.view_face_recognition).isSelected();
        if (!faceWasOn) {
            StandinHost.tap(alarm.findViewById(R.id.view_face_recognition));
            settled(alarm);
        }
        JHumanVideoActivity area = open(alarm, R.id.view_face_recognition_area, JHumanVideoActivity.class);
        HumanView grid = area.findViewById(R.id.view_human);
        // waitFor treats false as not there yet, so this returns null only if the grid has not
        // laid out within 10 s; the cell sizes below need its width and height.
        assertNotNull(waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getWidth() > 0 && grid.getHeight() > 0));
        // Clearing the grid first means the only cells marked after saving are those this stroke
        // touches.
        area.findViewById(R.id.view_clean).performClick();
        // a finger down on the cell of row 5, column 5, sliding up off the picture
        float cellWidth = grid.getWidth() / (float) DeviceAlarmUtil.COL_NUM;
        float cellHeight = grid.getHeight() / (float) DeviceAlarmUtil.ROW_NUM;
        float x = 5.5f * cellWidth;
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5.5f * cellHeight, 0));
        grid.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, -cellHeight / 2, 0));
        grid.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, -cellHeight / 2, 0));
        area.findViewById(R.id.view_save).performClick();
        settled(area).finish();

        // The cells are read from a newly opened area screen, so they are what the camera holds
        // after the save.
        char[][] cells = ((HumanView) open(alarm, R.id.view_face_recognition_area, JHumanVideoActivity.class)
                .findViewById(R.id.view_human)).getRectData();
        // The switch is put back before the assertions run, so a failing check still leaves face
        // recognition as it was found.
        if (!faceWasOn) {
            StandinHost.tap(alarm.findViewById(R.id.view_face_recognition));
            settled(alarm);
        }
        assertEquals('1', cells[5][5]);
        // Row 0 of the same column stays clear, so the point above the picture is not taken as a
        // touch on the top row.
        assertEquals('0', cells[0][5]);
    }

    @Test
    public void theFaceAreaShowsItsGlintSwitchedOnWhenItComesBack() throws Exception {
        JSettingAlarmActivity alarm = open(openSettings(CAMERA, JSettingsActivity.class), R.id.view_setting_alarm_switch, JSettingAlarmActivity.class);
        JHumanVideoActivity area = open(alarm, R.id.view_face_recognition_area, JHumanVideoActivity.class);
        TurnOnOffSettingItemView2 glint = area.findViewById(R.id.view_setting_glint);
        // The expected value is the opposite of what the camera holds now, so the test works from
        // either starting state.
        boolean on = !glint.isSwitchOn();
        glint.performClick();
        settled(area);
        // After StandinHost.away, settled lets the area screen's requests finish before the glint
        // switch is read again.
        StandinHost.away(area);
        assertEquals(on, settled(area).<TurnOnOffSettingItemView2>findViewById(R.id.view_setting_glint).isSwitchOn());
    }

    @Test
    public void theAreaShowsItsBlinkAndTheTriggerModeSetOnItsScreenWhenItComesBack() throws Exception {
        JSettingAlarmActivity alarm = open(openSettings(CAMERA, JSettingsActivity.class), R.id.view_setting_alarm_switch, JSettingAlarmActivity.class);
        // Turns area detection on only when it is off; it is left on afterwards for later tests on
        // the same camera.
        if (!alarm.findViewById(R.id.view_area_detect).isSelected()) {
            StandinHost.tap(alarm.findViewById(R.id.view_area_detect));
            settled(alarm);
        }
        JVGRectVideoActivity area = open(alarm, R.id.view_area_detect_area, JVGRectVideoActivity.class);
        TurnOnOffSettingItemView2 blink = area.findViewById(R.id.view_setting_blink);
        boolean on = !blink.isChecked();
        blink.performClick();
        // The trigger mode is changed on a child screen that back closes, and then the area screen
        // goes away and returns, so both the blink toggle and the exit direction have to survive
        // that return.
        JVGRectTriggerModeActivity trigger = open(area, R.id.view_setting_trigger_mode, JVGRectTriggerModeActivity.class);
        StandinHost.tap(trigger.findViewById(R.id.view_detect_direction_exit));
        StandinHost.back(settled(trigger));
        StandinHost.away(area);
        assertEquals(area.getString(R.string.direction_exit),
                ((CommonSettingItemView2) settled(area).findViewById(R.id.view_setting_trigger_mode)).getOptionText());
        // The blink check uses the same view object as before, so it checks what the returned
        // screen shows on it.
        assertEquals(on, blink.isChecked());
    }

    @Test
    public void theAreaSoundSetOnTheAlarmShowsWhenItComesBack() throws Exception {
        JSettingsActivity hub = openSettings(CAMERA, JSettingsActivity.class);
        JSettingAlarmActivity alarm = open(hub, R.id.view_setting_alarm_switch, JSettingAlarmActivity.class);
        if (!alarm.findViewById(R.id.view_area_detect).isSelected()) {
            StandinHost.tap(alarm.findViewById(R.id.view_area_detect));
            settled(alarm);
        }
        TurnOnOffSettingItemView sound = alarm.findViewById(R.id.view_area_detect_sound);
        // The expected value is the opposite of the current sound setting, whatever an earlier
        // test left behind.
        boolean on = !sound.isChecked();
        StandinHost.tap(sound);
        settled(alarm).finish();
        alarm = open(hub, R.id.view_setting_alarm_switch, JSettingAlarmActivity.class);
        assertEquals(on, ((TurnOnOffSettingItemView) alarm.findViewById(R.id.view_area_detect_sound)).isChecked());
    }

    /** What the camera answers the JCP command sent to it through the cloud. */
    private static String jcp(String params) throws java.io.IOException {
        // Posts to the cloud's invokeService route for the camera with the DataServicesByJCP
        // identifier and returns the reply as text; params are placed inside the JSON string
        // unescaped, so they must not contain quotes or backslashes.
        return StandinHost.post("/panel/" + CAMERA + "/invokeService",
                "{\"identifier\":\"DataServicesByJCP\",\"args\":{\"jcpParams\":\"" + params + "\"}}").toString();
    }

    @Test
    public void thePetAreaSavedUnchangedKeepsTheAreaTheCameraHolds() throws Exception {
        String area = HumanAreaCodec.encodeMotionArea(1, 1, 3, 3);
        // The area is set directly on the camera by command before any screen opens, so the value
        // the screen saves can be compared with it.
        jcp("mdmbcfg -act set -mbdesc " + area);
        JSettingsActivity hub = openSettings(CAMERA, JSettingsActivity.class);
        // Started by its own start method from hub, with the camera that openSettings caused the
        // device store to hold.
        JPetVideoActivity.start(hub, App.getInstance().getDeviceStore().getCameraInfo(CAMERA));
        JPetVideoActivity pet = settled(StandinHost.next(hub, JPetVideoActivity.class));
        pet.findViewById(R.id.view_save).performClick();
        settled(pet);
        // The list reply still contains the same mbdesc, so saving without any edit wrote back the
        // area that was read.
        assertTrue(jcp("mdmbcfg -act list").contains("mbdesc=" + area));
    }

    @Test
    public void timeSyncedWithThePhoneReadsBack() throws Exception {
        CommonSettingItemView2 zone = zoneRow();
        assertEquals("(UTC+08:00) Beijing, Chongqing, Hong Kong, Urumqi", zone.getOptionText());

        // The phone's zone becomes Tokyo, UTC+09:00, so a sync has to change the camera's zone;
        // restoreZone puts the original back afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // The row's context is the device time screen that zoneRow opened, so the sync button is
        // pressed on that screen.
        JSettingDeviceTimeActivity time = (JSettingDeviceTimeActivity) zone.getContext();
        time.findViewById(R.id.view_setting_synchronize).performClick();
        // waitFor returns the first toast that is not null, which must be the sync success text.
        assertEquals(time.getString(R.string.sync_success), waitFor(StandinHost::toast));
        assertNotNull(waitFor(() -> "(UTC+09:00) Tokyo".equals(zone.getOptionText())));
        settled(time).finish();

        // A new account and a whole new settings path read the zone back from the camera.
        assertEquals("(UTC+09:00) Tokyo", zoneRow().getOptionText());
    }

    /**
     * Goes from a newly opened settings screen through the image screen to the infrared screen,
     * each step waiting for the screen to load.
     */
    private static JSettingInfraredActivity infrared() throws InterruptedException {
        JSettingImageActivity image = open(openSettings(CAMERA, JSettingsActivity.class), R.id.view_setting_image, JSettingImageActivity.class);
        return open(image, R.id.view_setting_infrared, JSettingInfraredActivity.class);
    }

    @Test
    public void infraredAutoReadsBack() throws Exception {
        JSettingInfraredActivity infrared = infrared();
        StandinHost.tap(infrared.findViewById(R.id.view_infrared_auto));
        settled(infrared).finish();

        infrared = infrared();
        assertTrue(infrared.findViewById(R.id.view_infrared_auto).isSelected());
        // Auto is selected while the infrared-on switch is not, so choosing auto does not leave
        // both modes shown as on.
        assertFalse(infrared.findViewById(R.id.view_infrared_on_switch).isSelected());
    }

    @Test
    public void infraredKeepsTheLightSettingsItReads() throws Exception {
        JSettingInfraredActivity infrared = infrared();
        StandinHost.tap(infrared.findViewById(R.id.view_infrared_auto));
        settled(infrared).finish();

        // The infrared screen is opened again for the reading it makes of the camera; the check
        // then looks at the fill light config that reading leaves in the device store.
        infrared();
        JCPFillLightInfo light = App.getInstance().getDeviceStore().getCameraInfo(CAMERA).getMediaConfig().getLightConfig().getValue();
        assertEquals(1, light.getLightMode());
    }

    private static JSettingStorageActivity storage() throws InterruptedException {
        return open(openSettings(CAMERA, JSettingsActivity.class), R.id.view_setting_storage, JSettingStorageActivity.class);
    }

    @Test
    public void storageShowsItsCapacityKeepsItsRecordModeAndFormats() throws Exception {
        JSettingStorageActivity storage = storage();
        assertEquals("0B used of 29.72GB",
                ((TextView) storage.findViewById(R.id.view_progress_text)).getText().toString());
        // All-day recording is the starting mode, so selecting picture change and reopening shows
        // a real change.
        assertTrue(storage.findViewById(R.id.view_record_all_day).isSelected());
        StandinHost.tap(storage.findViewById(R.id.view_picture_change));
        settled(storage).finish();

        JSettingStorageActivity again = storage();
        assertTrue(again.findViewById(R.id.view_picture_change).isSelected());
        TextView state = again.findViewById(R.id.view_sdcard_format).findViewById(R.id.view_right_title);
        String normal = again.getString(R.string.sdcard_status_normal);
        assertEquals(normal, state.getText().toString());
        StandinHost.tap(again.findViewById(R.id.view_sdcard_format));
        // The format row's tap opens a confirm dialog; press clicks its confirm button and waits
        // for the screen to settle.
        press(again, R.id.view_confirm);
        // The status must first show the formatting text and then return to normal, and each
        // change is waited for up to 10 s.
        assertNotNull(waitFor(() -> again.getString(R.string.hint_formatting_sdcard).contentEquals(state.getText())));
        assertNotNull(waitFor(() -> normal.contentEquals(state.getText())));
    }
}
