package com.zennetra.picamera.pvr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinCamera;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.ServerSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.cloud.DevicePart;
import standin.cloud.StandinCloud;

/**
 * SD-card playback of a camera of the stand-in cloud that has been recording for the last hour (since
 * just past midnight early in the day): the screen lists the day's recordings and plays from the
 * first, and a later time picked by dragging the ruler plays from there, and again from about there
 * after the screen was in the background; its full-screen control, apart from the mute control, turns
 * it to landscape with the title and the ruler in the window, the back key turns it upright again to
 * the portrait screen, and the title's back leaves it (no channel menu shows);
 * yesterday, picked in the date list, has none and shows the camera's picture.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardPlaybackJobTest {
    private static final String CAMERA = "iot-sky-ipc-0001";
    private StandinCloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = StandinCloud.start(0);
        System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
        cloud.state.device(CAMERA).owner = cloud.state.newAccount("13800000001").id;
        cloud.part(DevicePart.class).recordingSince(CAMERA, StandinHost.earlierToday(60 * 60 * 1000L));
    }

    @After
    public void stopCloud() {
        System.clearProperty(ServerSetting.PROPERTY);
        cloud.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    /** SD-card playback of the camera, opened and playing the day's first recording. */
    private static ActivityController<PVRActivity> openPlaying() throws Exception {
        CameraInfo camera = StandinCamera.storeRow("Door");

        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        PVRActivity.launch(live, camera);
        Intent intent = shadowOf(live).getNextStartedActivity();
        ActivityController<PVRActivity> screen = Robolectric.buildActivity(PVRActivity.class, intent).setup();
        waitFor(() -> screen.get().getPlayer().isPlaying());
        return screen;
    }

    @Test
    public void recordingPickedOnTheRulerPlays() throws Exception {
        ActivityController<PVRActivity> screen = openPlaying();
        PVRActivity activity = screen.get();
        assertTrue(!activity.getPlayer().getTimeItemList().isEmpty());

        PVRTimeRulerView ruler = activity.findViewById(R.id.view_time_ruler);
        long before = ruler.getCurrentTimeMillSec();
        // half-way to now (recorded for two minutes at least; the ruler snaps to the minute): for an
        // hour about a quarter of the ruler
        float ahead = ruler.getWidth() * (System.currentTimeMillis() - before) / 2f
                / (ruler.getRightTime() - ruler.getLeftTime());
        drag(ruler, ruler.getWidth() / 2f, ruler.getWidth() / 2f - ahead);
        long picked = ruler.getCurrentTimeMillSec();
        assertTrue(picked > before);
        waitFor(() -> activity.getPlayer().isPlaying()
                && Math.abs(activity.getPlayer().getCurrentPosition() - picked) < 5000);
        View failed = activity.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.view_failed);
        assertTrue(failed.getVisibility() != View.VISIBLE);

        // sent to the background and back, it plays on from about where it was; then it is left
        long left = activity.getPlayer().getCurrentPosition();
        screen.pause().stop().restart().resume();
        waitFor(() -> activity.getPlayer().isPlaying()
                && Math.abs(activity.getPlayer().getCurrentPosition() - left) < 5000);
        assertTrue(failed.getVisibility() != View.VISIBLE);

        // full screen and, by the back key, upright again
        View portrait = activity.findViewById(R.id.layout_portrait_presenter_root);
        View landscape = activity.findViewById(R.id.layout_landscape_presenter_root);
        View mute = portrait.findViewById(R.id.view_sound_mute);
        View full = portrait.findViewById(R.id.view_open_fullscreen);
        assertTrue(mute.getWidth() > 0 && full.getWidth() > 0 && mute.getRight() <= full.getLeft());
        tap(full);
        turnAsAsked(screen);
        assertTrue(landscape.isShown() && !portrait.isShown());
        assertTrue(bounds(landscape).contains(bounds(landscape.findViewById(R.id.layout_title)))
                && bounds(landscape).contains(bounds(landscape.findViewById(R.id.view_time_ruler))));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        turnAsAsked(screen);
        assertTrue(portrait.isShown() && !landscape.isShown());
        View title = portrait.findViewById(R.id.layout_title);
        assertTrue(title.findViewById(R.id.view_title_layout_menu_icon).getVisibility() != View.VISIBLE);
        title.findViewById(R.id.view_title_layout_back_icon).performClick();
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void dayWithoutRecordingsPickedInTheDateListShowsNoVideo() throws Exception {
        ActivityController<PVRActivity> screen = openPlaying();
        PVRActivity activity = screen.get();

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String label = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(yesterday.getTime());
        ViewGroup dates = activity.findViewById(R.id.view_horizontal_date_list);
        for (int i = 0; i < dates.getChildCount(); i++) {
            if (label.equals(((TextView) dates.getChildAt(i)).getText().toString())) {
                dates.getChildAt(i).performClick();
            }
        }
        View root = activity.findViewById(R.id.layout_portrait_presenter_root);
        waitFor(() -> root.findViewById(R.id.view_no_video).getVisibility() == View.VISIBLE);
        assertTrue(root.findViewById(R.id.view_failed).getVisibility() != View.VISIBLE);
        screen.pause().stop().destroy();
    }

    /** The device, auto-rotate on, turned as the screen asks. */
    private static void turnAsAsked(ActivityController<PVRActivity> screen) {
        StandinHost.turn(screen,
                screen.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the view lies in the window. */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** A finger tapping the middle of the view, through the window. */
    private static void tap(View view) {
        Rect at = bounds(view);
        long down = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger dragging along the ruler from one x to another. */
    public static void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
