/*
 * Checks that settings changed on a Sky camera's cruise, regular reboot and sound screens survive
 * closing and reopening those screens, and that a refused reboot save leaves the old plan in
 * place. The hub and advanced helpers open a fresh settings hub, and from it the advanced screen,
 * so each read-back goes through screens that load the camera again. Three tests clear the
 * device's online flag in the standin state to make the camera unreachable, and restore it in a
 * finally block. Volume is checked in the standin's device store rather than on screen.
 */
package com.zennetra.picamera.devicesetting.sky;

import static com.zennetra.picamera.devicesetting.CameraHost.open;
import static com.zennetra.picamera.devicesetting.CameraHost.openSettings;
import static com.zennetra.picamera.devicesetting.CameraHost.settled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.DevicePart;

/** A Sky camera's cruise and its interval, its advanced screens (regular reboot, sound, speaker): each change reads back. */
@RunWith(RobolectricTestRunner.class)
public class SkyAdvancedJobTest {
    /**
     * One standin cloud serves every test in the class, so a test that takes the camera offline
     * must put it back online for the ones after it.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    private static CameraSettingsActivity hub() throws InterruptedException {
        return openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
    }

    /**
     * A new hub is opened on each call, so each use of the advanced screen starts from the
     * camera's current values.
     */
    private static AdvanceSettingsActivity advanced() throws InterruptedException {
        return open(hub(), R.id.view_setting_advance, AdvanceSettingsActivity.class);
    }

    @Test
    public void cruiseTurnedOnReadsBack() throws Exception {
        SettingCruiseActivity cruise = open(hub(), R.id.view_setting_cruise, SettingCruiseActivity.class);
        TurnOnOffSettingItemView2 auto = cruise.findViewById(R.id.view_cruise_auto);
        assertFalse(auto.isChecked());
        StandinHost.tap(auto);
        settled(cruise);
        ((Spinner) cruise.findViewById(R.id.view_spinner)).setSelection(2);
        // settled returns the activity, so the screen is finished only after the selection has
        // been handled.
        settled(cruise).finish();

        cruise = open(hub(), R.id.view_setting_cruise, SettingCruiseActivity.class);
        assertTrue(((TurnOnOffSettingItemView2) cruise.findViewById(R.id.view_cruise_auto)).isChecked());
        assertEquals("30 min", ((Spinner) cruise.findViewById(R.id.view_spinner)).getSelectedItem());
    }

    @Test
    public void regularRebootTurnedOnReadsBack() throws Exception {
        SettingRegularRebootActivity reboot = open(advanced(), R.id.view_regular_reboot, SettingRegularRebootActivity.class);
        TurnOnOffSettingItemView2 timing = reboot.findViewById(R.id.view_timing_reboot);
        assertFalse(timing.isChecked());
        StandinHost.tap(timing);
        settled(reboot).finish();

        reboot = open(advanced(), R.id.view_regular_reboot, SettingRegularRebootActivity.class);
        assertTrue(((TurnOnOffSettingItemView2) reboot.findViewById(R.id.view_timing_reboot)).isChecked());
        // the week's days, Monday first, by name
        ViewGroup week = reboot.findViewById(R.id.view_week);
        assertEquals(7, week.getChildCount());
        assertEquals(reboot.getString(R.string.monday), ((TextView) week.getChildAt(0)).getText().toString());
    }

    @Test
    public void regularRebootSaveRefusedShowsThePlanStillHeld() throws Exception {
        SettingRegularRebootActivity reboot = open(advanced(), R.id.view_regular_reboot, SettingRegularRebootActivity.class);
        WheelView hour = reboot.findViewById(R.id.view_start_hour);
        // The start-hour wheel opens on item 3, the hour the camera holds; it is moved to 5 only
        // after the camera is taken offline.
        assertEquals(3, hour.getCurrentItem());
        // While the device's online flag is false the test expects the save to be refused and the
        // wheel to fall back to item 3.
        StandinHost.cloud.state.device(SkyHubJobTest.CAMERA).info.addProperty("online", false);
        try {
            hour.setCurrentItem(5);
            StandinHost.tap(reboot.findViewById(R.id.view_save));
            settled(reboot);
            assertEquals(3, hour.getCurrentItem());
        } finally {
            // Restored in finally, so a failed assertion does not leave the camera offline for the
            // other tests.
            StandinHost.cloud.state.device(SkyHubJobTest.CAMERA).info.addProperty("online", true);
        }
    }

    @Test
    public void regularRebootSavedWhileTheCameraIsAwayIsRefused() throws Exception {
        StandinHost.cloud.state.device(SkyHubJobTest.CAMERA).info.addProperty("online", false);
        try {
            SettingRegularRebootActivity reboot = open(advanced(), R.id.view_regular_reboot, SettingRegularRebootActivity.class);
            // The first child of the week row is Monday, as the reboot read-back test checks; it
            // is tapped before saving while the camera is offline.
            StandinHost.tap(((ViewGroup) reboot.findViewById(R.id.view_week)).getChildAt(0));
            StandinHost.tap(reboot.findViewById(R.id.view_save));
            settled(reboot);
            assertEquals(reboot.getString(R.string.setting_failed), StandinHost.toast());
        } finally {
            StandinHost.cloud.state.device(SkyHubJobTest.CAMERA).info.addProperty("online", true);
        }
    }

    @Test
    public void microphoneTurnedOffReadsBack() throws Exception {
        SettingSoundActivity sound = open(advanced(), R.id.view_sound_volume, SettingSoundActivity.class);
        TurnOnOffSettingItemView mic = sound.findViewById(R.id.view_mic_switch);
        // The microphone starts on; after one tap the reopened screen must show it off.
        assertTrue(mic.isChecked());
        StandinHost.tap(mic);
        settled(sound).finish();

        sound = open(advanced(), R.id.view_sound_volume, SettingSoundActivity.class);
        assertFalse(((TurnOnOffSettingItemView) sound.findViewById(R.id.view_mic_switch)).isChecked());
    }

    @Test
    public void volumeSetOnceTheCameraIsBackReachesIt() throws Exception {
        StandinHost.cloud.state.device(SkyHubJobTest.CAMERA).info.addProperty("online", false);
        SettingSoundActivity sound;
        try {
            // The sound screen loads while the camera is offline, and online is restored in
            // finally before any volume is set, so the volume goes out to a reachable camera.
            sound = open(advanced(), R.id.view_sound_volume, SettingSoundActivity.class);
        } finally {
            StandinHost.cloud.state.device(SkyHubJobTest.CAMERA).info.addProperty("online", true);
        }
        SeekBar bar = sound.findViewById(R.id.view_speaker_volume).findViewById(R.id.seek_bar);
        bar.setProgress(40);
        // setProgress alone does not call onStopTrackingTouch, so the listener the screen
        // registered is fetched through the Robolectric shadow and called by hand, as the end of a
        // drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settled(sound);
        // Read from the standin's device store, not the screen: 40 set on the bar must arrive as
        // SpeakerVolume 40.
        assertEquals(40, StandinHost.cloud.part(DevicePart.class).property(SkyHubJobTest.CAMERA, "SpeakerVolume").getAsInt());
    }

    @Test
    public void speakerInsideChosenReadsBack() throws Exception {
        SettingSoundActivity sound = open(advanced(), R.id.view_sound_volume, SettingSoundActivity.class);
        SettingAudioModeActivity output = open(sound, R.id.view_audio_out, SettingAudioModeActivity.class);
        // Outside output is selected at first; choosing inside must survive closing and reopening
        // both the sound and output screens.
        assertTrue(output.findViewById(R.id.view_output_outside).isSelected());
        StandinHost.tap(output.findViewById(R.id.view_output_inside));
        settled(output).finish();

        sound = open(advanced(), R.id.view_sound_volume, SettingSoundActivity.class);
        output = open(sound, R.id.view_audio_out, SettingAudioModeActivity.class);
        assertTrue(output.findViewById(R.id.view_output_inside).isSelected());
    }
}
