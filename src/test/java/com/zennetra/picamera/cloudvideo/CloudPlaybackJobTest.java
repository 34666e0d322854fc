package com.zennetra.picamera.cloudvideo;

import static com.zennetra.picamera.StandinHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinCamera;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.pvr.view.PVRTimeRulerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Cloud playback of a camera whose cloud storage the test's own call paid (billing answers unpaid
 * otherwise): the day's two recordings, one for each alarm event, are on the screen's ruler and it
 * goes to the first. Turned on its side, the screen shows its landscape layout,
 * turned upright its portrait one again, and back then leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudPlaybackJobTest {

    @After
    public void stopCloud() {
        StandinHost.stopCloud();
    }

    /** The paid camera with two recordings, the first at the given time, open on its cloud screen. */
    private static ActivityController<CloudVideoActivity> openPaid(long first) throws Exception {
        StandinHost.startCloud();
        CameraInfo camera = StandinCamera.bindAndSignIn();
        StandinCamera.report("event", "{\"title\":\"Motion detected\",\"alarmType\":1,\"time\":" + first + "}");
        StandinCamera.report("event", "{\"title\":\"Motion detected\",\"alarmType\":1}");
        StandinHost.accounts().setPaid(StandinCamera.IOT_ID, System.currentTimeMillis() + 30 * 86400000L);

        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        PVRActivity.launch(live, camera);
        // reached from SD card playback, which stops once the cloud screen has started
        ActivityController<PVRActivity> sdCard = Robolectric.buildActivity(PVRActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().pause();
        CloudVideoActivity.launch(sdCard.get(), camera);
        ActivityController<CloudVideoActivity> screen = StandinHost.setup(Robolectric.buildActivity(
                CloudVideoActivity.class, shadowOf(sdCard.get()).getNextStartedActivity()));
        sdCard.stop();
        return screen;
    }

    @Test
    public void paidCameraListsItsRecordings() throws Exception {
        long first = StandinHost.earlierToday(60 * 60 * 1000L);
        ActivityController<CloudVideoActivity> cloud = openPaid(first);
        CloudVideoActivity screen = cloud.get();
        await(() -> screen.getPlayer().getFileList().size() == 2);
        assertEquals(2, screen.getPlayer().getFileList().size());
        // the first recording plays
        assertTrue(await(() -> screen.getPlayer().isPlaying()) != null);
        PVRTimeRulerView ruler = screen.findViewById(R.id.view_time_ruler);
        long at = ruler.getCurrentTimeMillSec();
        // the first recording plays from its start, so the ruler may have moved on a second or two; it
        // works its time out from where it draws, so it may also read a millisecond before the start
        assertTrue((at - first) + "", at > first - 1000 && at < first + 10_000L);
        String shown = ((TextView) screen.findViewById(R.id.view_time)).getText().toString();
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        long off = clock.parse(shown).getTime() - clock.parse(clock.format(first)).getTime();
        assertTrue(shown, off >= -1000 && off < 10_000L);

        // the phone turned on its side and upright again; then back leaves
        StandinHost.turn(cloud, true);
        assertTrue(screen.findViewById(R.id.layout_landscape_presenter_root).isShown());
        StandinHost.turn(cloud, false);
        assertTrue(screen.findViewById(R.id.layout_portrait_presenter_root).isShown());
        assertFalse(screen.findViewById(R.id.layout_landscape_presenter_root).isShown());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lostNetworkShowsNoNetworkNote() throws Exception {
        CloudVideoActivity screen = openPaid(StandinHost.earlierToday(60 * 60 * 1000L)).get();
        assertTrue(await(() -> screen.getPlayer().isPlaying()) != null);
        ConnectivityManager connectivity = screen.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TextView note = screen.findViewById(R.id.view_no_network);
        assertTrue(await(note::isShown) != null);
        assertEquals(screen.getString(R.string.has_no_network), note.getText().toString());
        // the network back: the note goes and the video plays on
        shadowOf(connectivity).setActiveNetworkInfo(network);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(() -> !note.isShown() && screen.getPlayer().isPlaying()) != null);
    }
}
