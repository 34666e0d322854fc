/*
 * Drives the NVR settings screens under Robolectric against a StandinCloud server, whose base URL
 * reaches the app through the ServerSetting system property, with the recorder "iot-nvr-0002"
 * given to a new account before each test. settle alternates real sleeps with draining the main
 * looper, so replies from the app's background threads reach the screens. tap sends a down/up
 * pair, and next checks which screen was started and builds it from that intent. openReboot walks
 * from a bare host activity through settings and advanced to the reboot screen, checking row
 * titles on the way. The tests switch the timed reboot on and read it back on a fresh screen, and
 * stop and restart the settings screen while its load is held back.
 */
package com.zennetra.picamera.nvrsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.ServerSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.cloud.DevicePart;
import standin.cloud.StandinCloud;

/**
 * NVR settings opened from the recorder as the app does, the recorder bound to an account of the
 * stand-in cloud, each row saying what it opens and the lowest one reached by scrolling; in the
 * advanced part the timed reboot is switched on, which sends the JCP command to the recorder, and
 * the reboot screen opened again reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class NvrSettingsJobTest {
    private StandinCloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = StandinCloud.start(0);
        // Set before any screen is built, so every request the app makes during the test goes to
        // this server; stopCloud clears it again.
        System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
        // Owning the recorder by the new account's id is what makes it count as bound to that
        // account.
        cloud.state.device("iot-nvr-0002").owner = cloud.state.newAccount("13800000001").id;
    }

    @After
    public void stopCloud() {
        System.clearProperty(ServerSetting.PROPERTY);
        cloud.stop();
    }

    private static void settle() throws InterruptedException {
        // 25 rounds of 20 ms give the app's threads about half a second of real time; each idle
        // then runs what they posted to the main thread.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger tap on the row, as the setting rows take their clicks from touch events. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // The point (1, 1) lies inside any laid-out row, and the up comes 50 ms later, well short
        // of a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The titles a user reads on the rows, in order. */
    private static String titles(Activity screen, int... rows) {
        StringBuilder words = new StringBuilder();
        for (int row : rows) {
            // Each row is a compound view, so its own view_main_title is looked up inside it
            // rather than on the whole screen.
            TextView title = screen.findViewById(row).findViewById(R.id.view_main_title);
            // The separator goes only before the second and later titles, giving for example
            // "Alarm, Device password".
            words.append(words.length() > 0 ? ", " : "").append(title.getText());
        }
        return words.toString();
    }

    private static CameraInfo nvr() {
        DeviceInfo2 info = new DeviceInfo2();
        info.setIotId("iot-nvr-0002");
        info.setProductKey("pkJcoNvr");
        info.setDeviceName("JCO22NVR0001");
        info.setNickName("Shop NVR");
        info.setNetType("GATEWAY");
        info.setStatus(1);
        info.setOwned((byte) 1);
        TbDeviceProductInfo product = new TbDeviceProductInfo();
        product.setDeviceType("NVR");
        product.setManufacturerCode("22");
        product.setProductKey("pkJcoNvr");
        CameraInfo camera = new CameraInfo(info);
        camera.setDeviceProductInfo(product);
        return camera;
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the same intent hands the new screen the extras the app put on it, such as
        // the chosen camera.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static NvrSettingRebootActivity openReboot(CameraInfo recorder) throws InterruptedException {
        // A bare activity is enough as the screen that openDeviceSettings starts from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PicameraUtils.openDeviceSettings(host, recorder);
        NvrSettingsActivity settings = next(host, NvrSettingsActivity.class);
        settle();
        assertEquals("Alarm, Device password, Name, Camera settings, Advanced", titles(settings, R.id.view_setting_alarm_switch,
                R.id.view_setting_password, R.id.view_setting_name, R.id.view_setting_ipc, R.id.view_setting_advance));
        // the lowest row, below the fold of a small screen, is scrolled to and then shown whole
        View advanced = settings.findViewById(R.id.view_setting_advance);
        // With immediate set to true the scroll happens at once rather than animated, so the next
        // line can measure it.
        advanced.requestRectangleOnScreen(new Rect(0, 0, advanced.getWidth(), advanced.getHeight()), true);
        Rect shown = new Rect();
        // A visible height equal to the full height means the row is not clipped at the screen's
        // edge.
        assertTrue(advanced.getGlobalVisibleRect(shown) && shown.height() > 0 && shown.height() == advanced.getHeight());

        tap(advanced);
        NvrSettingAdvanceActivity advance = next(settings, NvrSettingAdvanceActivity.class);
        settle();
        assertEquals("Time settings", titles(advance, R.id.view_time_setting));

        tap(advance.findViewById(R.id.view_shutdown_setting));
        NvrSettingRebootActivity reboot = next(advance, NvrSettingRebootActivity.class);
        settle();
        return reboot;
    }

    @Test
    public void timedRebootSwitchedOnIsReadBackFromTheRecorder() throws Exception {
        CameraInfo recorder = nvr();
        // The recorder is put in the app's device store before any screen opens, as the app's own
        // list would hold it.
        App.getInstance().getDeviceStore().setCameraList(Collections.singletonList(recorder));

        NvrSettingRebootActivity reboot = openReboot(recorder);
        TurnOnOffSettingItemView timedReboot = reboot.findViewById(R.id.view_timing_reboot);
        assertFalse(timedReboot.isChecked());

        tap(timedReboot);
        settle();
        assertTrue(timedReboot.isChecked());
        // The app's toast has its own layout, so its text is read from toast_msg inside that view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        assertEquals(reboot.getString(R.string.setting_success), toast.getText().toString());
        // Finishing the screen makes the second openReboot below start from a new host, so the
        // checked state it shows must come back from the recorder.
        reboot.finish();

        assertTrue(((TurnOnOffSettingItemView) openReboot(recorder).findViewById(R.id.view_timing_reboot)).isChecked());
    }

    @Test
    public void alarmRowOpensWhenTheScreenWasLeftWhileLoading() throws Exception {
        CameraInfo recorder = nvr();
        App.getInstance().getDeviceStore().setCameraList(Collections.singletonList(recorder));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PicameraUtils.openDeviceSettings(host, recorder);
        ActivityController<NvrSettingsActivity> screen;
        // the recorder is slow to tell its capacity: the user leaves meanwhile, and comes back once it has
        synchronized (cloud.part(DevicePart.class).camera("iot-nvr-0002")) {
            screen = Robolectric.buildActivity(NvrSettingsActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            screen.pause().stop();
        }
        settle();
        // Restart, start and resume run in the order Android uses when a user returns to a stopped
        // screen.
        screen.restart().start().resume();
        settle();
        tap(screen.get().findViewById(R.id.view_setting_alarm_switch));
        // next fails unless a tap on the alarm row has started the alarm screen after the reload.
        next(screen.get(), NvrSettingAlarmActivity.class);
    }
}
