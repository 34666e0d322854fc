/*
 * Robolectric tests that start a StandinCloud before each test, open a LAN camera's live view
 * through LanCameraScreens, and go from there into the settings screens, the alarm motion area and
 * SD-card playback. Each test checks what those screens show or read back from the camera. Each
 * test builds its own chain of activities from the shared cloud field, so startCloud has to run
 * before every test and stopCloud after it. Answers that arrive asynchronously from the camera are
 * awaited with waitFor, which polls a condition, rather than asserted at once.
 */
package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.onvif.LanCameraScreens.click;
import static com.zennetra.picamera.onvif.LanCameraScreens.next;
import static com.zennetra.picamera.onvif.LanCameraScreens.openLiveView;
import static com.zennetra.picamera.onvif.LanCameraScreens.openStorage;
import static com.zennetra.picamera.onvif.LanCameraScreens.tap;
import static com.zennetra.picamera.onvif.LanCameraScreens.toast;
import static com.zennetra.picamera.onvif.LanCameraScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderix.jcoplus.ui.alarm.motion.MotionAreaView;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.setting.CameraOnvifSettingsActivity;
import com.zennetra.picamera.onvif.setting.OnvifAdvanceSettingsActivity;
import com.zennetra.picamera.onvif.setting.OnvifSettingDeviceInfoActivity;
import com.zennetra.picamera.onvif.setting.OnvifSoundActivity;
import com.zennetra.picamera.onvif.setting.OnvifStorageSettingActivity;
import com.zennetra.picamera.onvif.setting.alarm.OnvifMotionVideoActivity;
import com.zennetra.picamera.onvif.setting.alarm.OnvifSettingAlarmActivity;
import com.zennetra.picamera.pvr.onvif.OnvifPVRActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.IjkPlayerView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.cloud.StandinCloud;

/** The camera's settings, alarm settings and SD-card playback, opened from its live view. */
@RunWith(RobolectricTestRunner.class)
public class OnvifSettingsJobTest {
    /**
     * Server started fresh for each test and stopped after it; the live view, and through it every
     * screen opened here, reaches the camera through this instance.
     */
    private StandinCloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = LanCameraScreens.startCloud();
    }

    @After
    public void stopCloud() {
        LanCameraScreens.stopCloud(cloud);
    }

    /**
     * Opens the live view on the current cloud and then the settings screen from it, so each test
     * that calls this gets a new chain of activities.
     */
    private CameraOnvifSettingsActivity openSettings() {
        return LanCameraScreens.openSettings(openLiveView(cloud));
    }

    @Test
    public void theRecordModeChosenOnTheStorageScreenIsReadBack() {
        CameraOnvifSettingsActivity settings = openSettings();
        OnvifStorageSettingActivity storage = openStorage(settings);
        // The used space varies, so only its shape is matched (digits, a point, two decimals)
        // against a fixed capacity of 29.12GB.
        assertTrue(((TextView) storage.findViewById(R.id.view_progress_text)).getText().toString().matches("\\d+\\.\\d\\dGB used of 29\\.12GB"));
        // Record-all-day is the mode the camera starts in, and picture change is not selected.
        assertTrue(storage.findViewById(R.id.view_record_all_day).isSelected());
        assertFalse(storage.findViewById(R.id.view_picture_change).isSelected());

        // The new mode is not checked on this screen but only by reopening it, so the assertion
        // covers the camera's stored value.
        tap(storage.findViewById(R.id.view_picture_change));

        // the screen opened again reads the mode back from the camera
        OnvifStorageSettingActivity[] again = new OnvifStorageSettingActivity[1];
        // A lambda cannot assign a local variable, so the one-element array keeps the screen from
        // the poll that succeeded; each poll opens a fresh storage screen until one shows picture
        // change selected.
        waitFor("the mode read back", () -> (again[0] = openStorage(settings)).findViewById(R.id.view_picture_change).isSelected());
        // The two modes exclude each other, so once picture change reads back, record-all-day must
        // be off.
        assertFalse(again[0].findViewById(R.id.view_record_all_day).isSelected());
    }

    @Test
    public void theInformationScreenShowsTheCamerasAddress() {
        CameraOnvifSettingsActivity settings = openSettings();
        tap(settings.findViewById(R.id.view_setting_name));
        // next returns the activity that the tap started, built as the given class.
        OnvifSettingDeviceInfoActivity info = next(settings, OnvifSettingDeviceInfoActivity.class);
        // the camera answers on this machine, at 127.0.0.1 (an address with a zero in it)
        assertEquals("127.0.0.1", ((TextView) info.findViewById(R.id.view_ip_address)
                .findViewById(R.id.view_right_title)).getText().toString());
    }

    /**
     * Dispatches one synthesized touch event, with the current uptime as both the down time and
     * the event time and no meta state. It returns whether the view consumed the event, which the
     * motion-area test uses to tell where a draggable corner lies.
     */
    private static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Opens the motion-area screen and waits until the area view is visible and laid out with a
     * nonzero width, because callers derive touch coordinates from its size.
     */
    private static OnvifMotionVideoActivity openMotionArea(OnvifSettingAlarmActivity alarm) {
        click(alarm.findViewById(R.id.view_onvif_alarm_motion_area));
        OnvifMotionVideoActivity area = next(alarm, OnvifMotionVideoActivity.class);
        MotionAreaView view = area.findViewById(R.id.view_motion_area);
        waitFor("the picture under the area", () -> view.getVisibility() == View.VISIBLE && view.getWidth() > 0);
        return area;
    }

    @Test
    public void aMotionAreaDrawnOnThePictureIsSavedAndKept() {
        CameraOnvifSettingsActivity settings = openSettings();
        tap(settings.findViewById(R.id.view_setting_alarm_switch));
        OnvifSettingAlarmActivity alarm = next(settings, OnvifSettingAlarmActivity.class);
        // The motion section becomes visible only after the alarm settings have loaded, so nothing
        // is tapped before then.
        waitFor("the alarm settings", () -> alarm.findViewById(R.id.layout_onvif_alarm_motion).getVisibility() == View.VISIBLE);

        OnvifMotionVideoActivity area = openMotionArea(alarm);
        MotionAreaView view = area.findViewById(R.id.view_motion_area);
        // The size is taken from the first view and reused on the reopened one, so the same
        // coordinates address the same points on both.
        float w = view.getWidth();
        float h = view.getHeight();
        // the whole picture at first: its lower right corner is dragged to the middle
        assertTrue(touch(view, MotionEvent.ACTION_DOWN, w, h));
        // The move and the up drag the corner to the view's centre; on a 400×300 view, for
        // example, the corner ends at (200, 150).
        touch(view, MotionEvent.ACTION_MOVE, w / 2, h / 2);
        touch(view, MotionEvent.ACTION_UP, w / 2, h / 2);
        click(area.findViewById(R.id.view_save));
        // Success is shown as a toast, so the wait compares the latest toast with the
        // setting_success string.
        waitFor("the area saved", () -> area.getString(R.string.setting_success).equals(toast()));
        area.finish();

        // shown again, from the camera: the corner is where it was left
        alarm.finish();
        tap(settings.findViewById(R.id.view_setting_alarm_switch));
        OnvifSettingAlarmActivity alarmAgain = next(settings, OnvifSettingAlarmActivity.class);
        waitFor("the alarm settings", () -> alarmAgain.findViewById(R.id.layout_onvif_alarm_motion).getVisibility() == View.VISIBLE);
        MotionAreaView kept = openMotionArea(alarmAgain).findViewById(R.id.view_motion_area);
        // (w - 1, h - 1) lies inside the view but at the old corner, which no longer takes a
        // touch.
        assertFalse(touch(kept, MotionEvent.ACTION_DOWN, w - 1, h - 1));
        // The corner's saved position at the centre does take the down event, which shows the area
        // was read back as it was left.
        assertTrue(touch(kept, MotionEvent.ACTION_DOWN, w / 2, h / 2));
    }

    @Test
    public void sdCardPlaybackOpensPlayingTheRecordings() {
        CameraOnvifActivity live = openLiveView(cloud);
        click(live.findViewById(R.id.view_control_open_pvr));
        // peekNextStartedActivity leaves the intent in place, so next can still take it on the
        // following line.
        waitFor("the playback screen", () -> org.robolectric.Shadows.shadowOf(live).peekNextStartedActivity() != null);
        OnvifPVRActivity playback = next(live, OnvifPVRActivity.class);
        // the date arrow shows today (the day the screen plays from)
        ViewGroup date = playback.findViewById(R.id.view_date);
        // Child 1 of the date group holds the text, compared with today's date formatted as
        // yyyy-MM-dd; the test therefore assumes the day does not change while it runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ((TextView) date.getChildAt(1)).getText().toString());
        IjkPlayerView player = playback.findViewById(R.id.view_player);
        // Playback starts asynchronously, so the test waits for the player to report that it is
        // playing.
        waitFor("the recordings playing", player::isPlaying);
    }

    /**
     * Each call opens a new settings chain, so the two advanced-settings tests do not share
     * screens.
     */
    private OnvifAdvanceSettingsActivity openAdvance() {
        CameraOnvifSettingsActivity settings = openSettings();
        tap(settings.findViewById(R.id.view_setting_advance));
        return next(settings, OnvifAdvanceSettingsActivity.class);
    }

    @Test
    public void theSoundRowOfTheAdvancedSettingsShowsTheCamerasSound() {
        OnvifAdvanceSettingsActivity advance = openAdvance();
        tap(advance.findViewById(R.id.view_sound_volume));
        OnvifSoundActivity sound = next(advance, OnvifSoundActivity.class);
        CommonSettingItemView2 encoder = sound.findViewById(R.id.view_audio_encoder);
        // The encoder row is filled only after the camera answers, so the test waits for the text
        // G711A instead of reading it at once.
        waitFor("the camera's audio encoder", () -> "G711A".equals(encoder.getOptionText()));
    }

    @Test
    public void theStatusLightSwitchOfTheLanCameraIsRefusedAndGoesBack() {
        OnvifAdvanceSettingsActivity advance = openAdvance();
        TurnOnOffSettingItemView light = advance.findViewById(R.id.view_status_light);
        // The refusal is asserted right after the click with no wait: the switch is back off and
        // the setting_failed toast is showing.
        click(light);
        assertFalse(light.isChecked());
        assertEquals(advance.getString(R.string.setting_failed), toast());
    }
}
