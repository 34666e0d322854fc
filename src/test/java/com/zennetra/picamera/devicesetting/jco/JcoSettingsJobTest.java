package com.zennetra.picamera.devicesetting.jco;

import static com.zennetra.picamera.devicesetting.CameraHost.open;
import static com.zennetra.picamera.devicesetting.CameraHost.openSettings;
import static com.zennetra.picamera.devicesetting.CameraHost.settled;
import static com.zennetra.picamera.devicesetting.CameraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * The settings of a JCO camera: its alarm shows the detections the camera has; its time zone row
 * opens the device time, which syncs to the phone's zone.
 */
@RunWith(RobolectricTestRunner.class)
public class JcoSettingsJobTest {
    private static final String CAMERA = "iot-jco-ipc-0001";
    private final TimeZone phoneZone = TimeZone.getDefault();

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

    private static CommonSettingItemView2 zoneRow() throws InterruptedException {
        JSettingsActivity hub = openSettings(CAMERA, JSettingsActivity.class);
        return open(hub, R.id.view_setting_time_zone, JSettingDeviceTimeActivity.class).findViewById(R.id.view_setting_select_timezone);
    }

    @Test
    public void alarmShowsTheDetectionsTheCameraHas() throws Exception {
        JSettingsActivity hub = openSettings(CAMERA, JSettingsActivity.class);
        JSettingAlarmActivity alarm = open(hub, R.id.view_setting_alarm_switch, JSettingAlarmActivity.class);
        for (int row : new int[]{R.id.view_motion_detect, R.id.view_face_recognition, R.id.view_cross_border_detect,
                R.id.view_area_detect, R.id.view_alarm_sound}) {
            assertEquals(View.VISIBLE, alarm.findViewById(row).getVisibility());
        }
        assertEquals(View.GONE, alarm.findViewById(R.id.view_pet_detect).getVisibility());
    }

    @Test
    public void timeSyncedWithThePhoneReadsBack() throws Exception {
        CommonSettingItemView2 zone = zoneRow();
        assertEquals("(UTC+08:00) Beijing, Chongqing, Hong Kong, Urumqi", zone.getOptionText());

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        JSettingDeviceTimeActivity time = (JSettingDeviceTimeActivity) zone.getContext();
        time.findViewById(R.id.view_setting_synchronize).performClick();
        assertEquals(time.getString(R.string.sync_success), waitFor(StandinHost::toast));
        assertNotNull(waitFor(() -> "(UTC+09:00) Tokyo".equals(zone.getOptionText())));
        settled(time).finish();

        assertEquals("(UTC+09:00) Tokyo", zoneRow().getOptionText());
    }
}
