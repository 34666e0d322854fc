/*
 * Tests the SD card screen of SkyHubJobTest.CAMERA, which openStorage reaches through a fresh hub
 * each time, along with one path that goes from the alarm screen to storage. The first test checks
 * the card's usage text and reads back the intelligent record mode. The second turns motion
 * detection on and then picture change, and checks the app's cached camera state. The third
 * confirms a format and waits for the status to go through formatting and back to normal.
 */
package com.zennetra.picamera.devicesetting.sky;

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

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.devicesetting.sky.enhance.EnhanceSettingAlarmActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SD card screen of a Sky camera: the space used of the card shows, the record mode chosen reads back, a format runs to its end. */
@RunWith(RobolectricTestRunner.class)
public class SkyStorageJobTest {
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    private static SettingStorageActivity openStorage() throws InterruptedException {
        // A new hub is opened on each call, so a second call shows what the camera holds, not the
        // earlier screen's views.
        CameraSettingsActivity hub = openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
        return open(hub, R.id.view_setting_storage, SettingStorageActivity.class);
    }

    @Test
    public void intelligentRecordModeReadsBack() throws Exception {
        SettingStorageActivity storage = openStorage();
        // The usage text is built from the card's used and total sizes, and nothing is used at the
        // start.
        assertEquals("0B used of 29.72GB", ((TextView) storage.findViewById(R.id.view_progress_text)).getText().toString());
        // Intelligent recording starts off, so the selected state seen after reopening comes from
        // the tap.
        assertFalse(storage.findViewById(R.id.view_record_intelligent).isSelected());
        StandinHost.tap(storage.findViewById(R.id.view_record_intelligent));
        settled(storage);
        storage.finish();

        // The storage screen is opened anew, so the selection is read back from the camera.
        assertTrue(openStorage().findViewById(R.id.view_record_intelligent).isSelected());
    }

    @Test
    public void pictureChangeBesideMotionDetectionLeavesHumanDetectionOff() throws Exception {
        CameraSettingsActivity hub = openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
        EnhanceSettingAlarmActivity alarm = open(hub, R.id.view_setting_alarm_switch, EnhanceSettingAlarmActivity.class);
        // Motion detection is turned on first, so that the picture change below is sent beside it.
        StandinHost.tap(alarm.findViewById(R.id.view_motion_detect));
        settled(alarm).finish();
        SettingStorageActivity storage = open(hub, R.id.view_setting_storage, SettingStorageActivity.class);
        StandinHost.tap(storage.findViewById(R.id.view_picture_change));
        settled(storage).finish();
        // no HumanDetect went to the camera beside motion detection, so the app keeps it off
        CameraProperties state = (CameraProperties) App.getInstance().getDeviceStore().getCameraInfo(SkyHubJobTest.CAMERA).getDeviceState();
        // This reads the app's cached camera state rather than the cloud; an enable value of 0
        // means human detection stayed off.
        assertEquals(0, state.getHumanDetect().getValue().getEnable());
    }

    @Test
    public void formatRunsUntilTheCardIsNormalAgain() throws Exception {
        SettingStorageActivity storage = openStorage();
        // The format row's right title carries the card's status text.
        TextView state = storage.findViewById(R.id.view_sdcard_format).findViewById(R.id.view_right_title);
        String normal = storage.getString(R.string.sdcard_status_normal);
        assertEquals(normal, state.getText().toString());

        storage.findViewById(R.id.view_format).performClick();
        // The dialog's cancel id is the button that confirms the format.
        press(storage, R.id.view_cancel); // the dialog's confirm
        // The formatting text is awaited first; checking for "normal" first would pass at once,
        // before the format had begun.
        assertNotNull(waitFor(() -> storage.getString(R.string.hint_formatting_sdcard).contentEquals(state.getText())));
        // The status must then come back to normal on its own as the camera finishes.
        assertNotNull(waitFor(() -> normal.contentEquals(state.getText())));
    }
}
