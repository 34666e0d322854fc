/*
 * Opens a Sky camera's settings hub under Robolectric and checks three things: which rows its
 * capabilities show, that moving tracking turned on reads back after the hub is reopened, and that
 * a hub left while still loading finishes loading once the user returns. The second test logs in a
 * new owner and opens the hub from Home through the intent Home starts. It builds the activity by
 * hand so it can pause, stop and restart it while the camera's reply is held back. CAMERA is
 * shared with the other Sky test classes.
 */
package com.zennetra.picamera.devicesetting.sky;

import static com.zennetra.picamera.devicesetting.CameraHost.openSettings;
import static com.zennetra.picamera.devicesetting.CameraHost.press;
import static com.zennetra.picamera.devicesetting.CameraHost.settled;
import static com.zennetra.picamera.devicesetting.CameraHost.waitFor;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.view.TurnOnOffSettingItemView4;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import androidx.recyclerview.widget.RecyclerView;

import standin.cloud.DevicePart;

/** The settings hub of a Sky camera, opened from Home: its rows follow the camera's capabilities, its switch reads back. */
@RunWith(RobolectricTestRunner.class)
public class SkyHubJobTest {
    /**
     * Package-visible so the other Sky test classes drive the same camera, each against its own
     * standin cloud.
     */
    static final String CAMERA = "iot-sky-ipc-0001";

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    @Test
    public void movingTrackingTurnedOnReadsBackAndRowsFollowCapabilities() throws Exception {
        CameraSettingsActivity hub = openSettings(CAMERA, CameraSettingsActivity.class);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.view_setting_storage).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.view_setting_cruise).getVisibility());
        // Storage and cruise show for this camera while SIM management stays hidden.
        assertEquals(View.GONE, hub.findViewById(R.id.view_setting_sim_manage).getVisibility());
        TurnOnOffSettingItemView4 tracking = hub.findViewById(R.id.view_moving_track);
        assertFalse(tracking.isChecked());

        StandinHost.tap(tracking);
        // The right button is pressed to accept the prompt the tracking tap opens.
        press(hub, R.id.view_right); // human detection is turned on with it
        // 3.5 seconds leaves half a second after the later re-read before the hub is settled.
        Thread.sleep(3500); // the hub reads the camera again after one and three seconds
        settled(hub);
        hub.finish();

        CameraSettingsActivity again = openSettings(CAMERA, CameraSettingsActivity.class);
        assertTrue(((TurnOnOffSettingItemView4) again.findViewById(R.id.view_moving_track)).isChecked());
    }

    @Test
    public void hubLeftWhileItLoadsIsReadyOnReturn() throws Exception {
        // A new account is made the camera's owner, so logging in with that number lists the
        // camera on Home.
        StandinHost.cloud.state.device(CAMERA).owner = StandinHost.cloud.state.newAccount("13900009901").id;
        HomeActivity home = StandinHost.loginBySms("13900009901");
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        // Adapter position 1 is where the test expects the camera's card. Its settings button
        // starts the hub through an intent, which the shadow records instead of launching.
        waitFor(() -> list.findViewHolderForAdapterPosition(1)).itemView.findViewById(R.id.view_setting).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<CameraSettingsActivity> hub;
        // the camera is slow to tell its capacity: the user leaves meanwhile, and comes back once it has
        synchronized (StandinHost.cloud.part(DevicePart.class).camera(CAMERA)) {
            hub = Robolectric.buildActivity(CameraSettingsActivity.class, intent).setup();
            hub.pause().stop();
        }
        // Once the block ends the reply can go out; the sleep and the main-looper idle let it
        // reach the stopped hub before it is restarted.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        hub.restart().start().resume();
        // After the return the loading view must become hidden.
        assertTrue(waitFor(() -> !hub.get().findViewById(R.id.view_loading).isShown()) != null);
    }
}
