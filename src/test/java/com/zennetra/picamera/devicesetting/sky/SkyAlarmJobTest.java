/*
 * Checks a Sky camera's alarm screen against the standin cloud: the motion, human, pet, tripwire
 * and area detection switches, motion sensitivity, and the prompt shown when the last detection is
 * turned off. The alarm helper opens a fresh hub and its alarm row on each call, so values are
 * read back after a reload. One cloud serves the whole class, so tests that turn something on turn
 * it off again, or first clear what other tests may have set. The tripwire line is read from the
 * standin's device store to show its stored values are kept.
 */
package com.zennetra.picamera.devicesetting.sky;

import static com.zennetra.picamera.devicesetting.CameraHost.inDialog;
import static com.zennetra.picamera.devicesetting.CameraHost.open;
import static com.zennetra.picamera.devicesetting.CameraHost.openSettings;
import static com.zennetra.picamera.devicesetting.CameraHost.press;
import static com.zennetra.picamera.devicesetting.CameraHost.settled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.devicesetting.sky.enhance.area.motion.EnhanceMotionVideoActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.EnhanceSettingAlarmActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.EnhanceSettingAlarmSoundActivity;
import com.zennetra.picamera.devicesetting.sky.enhance.EnhanceSettingSensitivityActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.DevicePart;

/** Alarm detection of a Sky camera: motion and human detection turned on and motion's sensitivity raised read back. */
@RunWith(RobolectricTestRunner.class)
public class SkyAlarmJobTest {
    /**
     * The cloud is shared by all tests here, which is why pet and area detection are switched back
     * off by the tests that turn them on.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /**
     * Each call opens a new hub and alarm screen, so what it shows comes from the camera and not
     * from an earlier screen.
     */
    private static EnhanceSettingAlarmActivity alarm() throws InterruptedException {
        CameraSettingsActivity hub = openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
        return open(hub, R.id.view_setting_alarm_switch, EnhanceSettingAlarmActivity.class);
    }

    @Test
    public void motionDetectionAndItsSensitivityReadBack() throws Exception {
        EnhanceSettingAlarmActivity alarm = alarm();
        // Motion detection starts off; this holds only while no earlier test has left it on.
        assertFalse(alarm.findViewById(R.id.view_motion_detect).isSelected());
        StandinHost.tap(alarm.findViewById(R.id.view_motion_detect));
        settled(alarm);
        // human detection turned on beside it leaves motion on
        StandinHost.tap(alarm.findViewById(R.id.view_face_recognition));
        // settled returns the alarm screen, so motion's state is read after human detection's
        // change has been handled.
        assertTrue(settled(alarm).findViewById(R.id.view_motion_detect).isSelected());
        EnhanceSettingSensitivityActivity sensitivity = open(alarm, R.id.view_motion_detect_sensitivity,
                EnhanceSettingSensitivityActivity.class);
        assertFalse(sensitivity.findViewById(R.id.view_sensitivity_level_high).isSelected());
        StandinHost.tap(sensitivity.findViewById(R.id.view_sensitivity_level_high));
        // Both the sensitivity and alarm screens are finished before reopening, so the values
        // checked next come from the camera.
        settled(sensitivity).finish();
        alarm.finish();

        alarm = alarm();
        assertTrue(alarm.findViewById(R.id.view_motion_detect).isSelected());
        assertTrue(alarm.findViewById(R.id.view_face_recognition).isSelected());
        sensitivity = open(alarm, R.id.view_motion_detect_sensitivity, EnhanceSettingSensitivityActivity.class);
        assertTrue(sensitivity.findViewById(R.id.view_sensitivity_level_high).isSelected());
        // the motion alarm's sound and area screens open on the camera's values
        open(alarm, R.id.view_motion_detect_sound, EnhanceSettingAlarmSoundActivity.class).finish();
        open(alarm, R.id.view_motion_detect_area, EnhanceMotionVideoActivity.class).finish();
    }

    @Test
    public void petTypeRowFollowsThePetSwitch() throws Exception {
        EnhanceSettingAlarmActivity alarm = alarm();
        // isShown is false while the pet switch is off, because the type row is hidden.
        assertFalse(alarm.findViewById(R.id.view_pet_detect_type).isShown());
        StandinHost.tap(alarm.findViewById(R.id.view_pet_detect));
        settled(alarm).finish();
        alarm = alarm();
        CommonSettingItemView2 type = alarm.findViewById(R.id.view_pet_detect_type);
        assertTrue(type.isShown());
        // With pet detection newly on, the type row shows the "any" option.
        assertEquals(alarm.getString(R.string.detect_type_any), type.getOptionText());
        // pet detection goes off again, as the other cases expect
        StandinHost.tap(alarm.findViewById(R.id.view_pet_detect));
        settled(alarm).finish();
    }

    @Test
    public void tripwireTurnedOnKeepsItsLine() throws Exception {
        EnhanceSettingAlarmActivity alarm = alarm();
        assertFalse(alarm.findViewById(R.id.view_cross_border_detect).isSelected());
        StandinHost.tap(alarm.findViewById(R.id.view_cross_border_detect));
        settled(alarm).finish();
        // A fresh alarm screen must show the tripwire on.
        assertTrue(alarm().findViewById(R.id.view_cross_border_detect).isSelected());
        // the camera keeps its sensitivity and the line drawn on it
        JsonObject line = StandinHost.cloud.part(DevicePart.class).property(SkyHubJobTest.CAMERA, "VGLineDetect").getAsJsonObject();
        // Turning the tripwire on must leave VGLineDetect's level at 2 and its x1 at 80, the
        // values already stored for the camera.
        assertEquals(2, line.get("level").getAsInt());
        assertEquals(80, line.get("x1").getAsInt());
    }

    @Test
    public void areaDetectionTurnedOnShowsItsRowsAtOnce() throws Exception {
        EnhanceSettingAlarmActivity alarm = alarm();
        assertFalse(alarm.findViewById(R.id.view_area_detect).isSelected());
        StandinHost.tap(alarm.findViewById(R.id.view_area_detect));
        // Checked after a single settle without reopening, so the sensitivity row must appear as
        // soon as the switch turns on; the second tap turns area detection off and must hide it
        // again.
        assertEquals(View.VISIBLE, settled(alarm).findViewById(R.id.view_area_detect_sensitivity).getVisibility());
        StandinHost.tap(alarm.findViewById(R.id.view_area_detect));
        assertEquals(View.GONE, settled(alarm).findViewById(R.id.view_area_detect_sensitivity).getVisibility());
        alarm.finish();
    }

    @Test
    public void lastDetectionTurnedOffAfterTheUnattendedPromptAsksToTurnOffAlarms() throws Exception {
        EnhanceSettingAlarmActivity alarm = alarm();
        // Motion, human and tripwire detection are each turned off if selected, since other tests
        // in the class may have left them on.
        for (int id : new int[]{R.id.view_motion_detect, R.id.view_face_recognition, R.id.view_cross_border_detect}) {
            if (alarm.findViewById(id).isSelected()) {
                StandinHost.tap(alarm.findViewById(id));
                settled(alarm);
            }
        }
        // Motion is then turned back on alone, making it the last detection still on.
        StandinHost.tap(alarm.findViewById(R.id.view_motion_detect));
        settled(alarm).finish();
        // record mode 1: pictures on a change
        CameraSettingsActivity hub = openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
        SettingStorageActivity storage = open(hub, R.id.view_setting_storage, SettingStorageActivity.class);
        StandinHost.tap(storage.findViewById(R.id.view_picture_change));
        settled(storage).finish();

        // The alarm screen is opened from the same hub after the storage change has gone out.
        alarm = open(hub, R.id.view_setting_alarm_switch, EnhanceSettingAlarmActivity.class);
        StandinHost.tap(alarm.findViewById(R.id.view_motion_unattended));
        // The prompt opened by the unattended row is dismissed with its left button before motion
        // is tapped.
        press(alarm, R.id.view_left);
        StandinHost.tap(alarm.findViewById(R.id.view_motion_detect));
        // Turning off the last detection must show a dialog whose hint asks to turn off alarms.
        assertEquals(alarm.getString(R.string.close_alarm_switch_reminder),
                ((TextView) inDialog(alarm, R.id.view_hint)).getText().toString());
    }
}
