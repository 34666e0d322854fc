package com.zennetra.picamera.pvr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinCamera;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Playback of the records of a camera the phone still lists while the stand-in cloud has it
 * unbound: the SD card screen asks the camera for the day's record list and the cloud screen asks
 * the cloud for the day's files, and neither answers them. After the screens' own retries the
 * player shows the failure with a replay offer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /** Runs the main looper on (half a second a step) while the platform's answers come in. */
    private static void runUntilShown(View view) {
        long end = System.currentTimeMillis() + 15000;
        while (!view.isShown() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    private static void assertFailedWithReplay(Activity activity) {
        View failed = activity.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.view_failed);
        View message = failed.findViewById(R.id.view_error_message);
        runUntilShown(message);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.click_replay),
                ((TextView) failed.findViewById(R.id.view_retry)).getText().toString());
    }

    @Test
    public void sdCardPlaybackShowsFailedDayRequest() {
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        PVRActivity.launch(live, StandinCamera.storeRow("Door"));
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(PVRActivity.class.getName(), intent.getComponent().getClassName());

        PVRActivity activity = Robolectric.buildActivity(PVRActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        TextView retry = activity.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.view_retry);
        // the day's list is not there yet: nothing to play
        assertEquals(activity.getString(R.string.click_play), retry.getText().toString());
        assertFailedWithReplay(activity);

        // replay asks for the day again: nothing to play until it answers, then the same failure
        retry.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.click_play), retry.getText().toString());
        assertFailedWithReplay(activity);
    }

    @Test
    public void cloudPlaybackShowsFailedDayRequest() {
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        CloudVideoActivity.launch(live, StandinCamera.storeRow("Door"));
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(CloudVideoActivity.class.getName(), intent.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(CloudVideoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFailedWithReplay(activity);
    }
}
