/*
 * Checks the home device list, device search and the saved row order, for an account whose devices
 * are set in StandinHost.cloud.state. Rows are read by scrolling to a position, idling the main
 * looper and reading view_title_text; both the name lookup and the order checks depend on this.
 * Position 0 is skipped because it holds the banner header. The drag helper sends a long press
 * followed by stepped moves so that the list's reorder handling runs, and a new HomeActivity is
 * then read to show the order was kept.
 */
package com.zennetra.picamera.home;

import static com.zennetra.picamera.StandinHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.camera.CameraActivity;
import com.zennetra.picamera.home.search.SearchDeviceActivity;
import com.zennetra.picamera.home.tabcamera.CameraItemView;
import com.zennetra.picamera.nvr.NVRActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.cloud.CloudState;

/**
 * Home lists the account's camera and recorder from the stand-in cloud and a row opens its live
 * view; search finds a device by its name and keeps the keyword; the order rows are dragged into is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    @Test
    @Config(qualifiers = "h1600dp") // the two rows on the screen at once, for the drag
    public void listedDevicesOpenTheirLiveViewsAndSearchFindsOne() throws Exception {
        CloudState state = StandinHost.cloud.state;
        CloudState.Account me = state.newAccount("13800000031");
        // One camera and one recorder, each given this account as owner and a nickname that
        // becomes its row title.
        state.device("iot-sky-ipc-0001").owner = me.id;
        state.device("iot-sky-ipc-0001").nickName = "Porch";
        state.device("iot-nvr-0001").owner = me.id;
        state.device("iot-nvr-0001").nickName = "Garage";
        HomeActivity home = StandinHost.loginBySms(me.phone);

        // the banner header and the two devices
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        // Three items: the banner header plus the two devices.
        assertNotNull(await(() -> list.getAdapter().getItemCount() == 3));
        CameraItemView camera = row(list, "Porch");
        CameraItemView recorder = row(list, "Garage");
        // A tap on a row's cover starts a screen chosen by device kind: CameraActivity for the
        // camera and NVRActivity for the recorder, each with the device's id in extra_iot_id.
        camera.findViewById(R.id.view_cover).performClick();
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("iot-sky-ipc-0001", live.getStringExtra("extra_iot_id"));
        recorder.findViewById(R.id.view_cover).performClick();
        Intent nvr = shadowOf(home).getNextStartedActivity();
        assertEquals(NVRActivity.class.getName(), nvr.getComponent().getClassName());
        assertEquals("iot-nvr-0001", nvr.getStringExtra("extra_iot_id"));

        // Search is built on its own rather than from home; "gar" matches only "Garage", so the
        // match ignores case.
        SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.view_search)).setText("gar");
        RecyclerView found = search.findViewById(R.id.view_device_list);
        // Scrolling and idling lays the list out so that position 0 has a view holder to click.
        found.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, found.getAdapter().getItemCount());
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("iot-nvr-0001", shadowOf(search).getNextStartedActivity().getStringExtra("extra_iot_id"));
        // the keyword is kept and offered on the next search
        search.finish();
        // A fresh search screen shows one history entry, the keyword typed before.
        SearchDeviceActivity again = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) again.findViewById(R.id.view_flex_history)).getChildCount());

        // the recorder held and dragged to the top stays there on the next Home
        String first = title(list, 1);
        // first and second are the titles at positions 1 and 2 before the drag; row 2 is dragged
        // onto row 1, so the two must appear swapped on the next Home.
        String second = title(list, 2);
        drag(list, list.findViewHolderForAdapterPosition(2).itemView, list.findViewHolderForAdapterPosition(1).itemView);
        // Starts a new HomeActivity from home; its list is read once it has loaded its three
        // items.
        HomeActivity.launchWithBanner(home, true, null);
        RecyclerView next = StandinHost.next(home, HomeActivity.class).findViewById(R.id.layout_vertical_view);
        assertNotNull(await(() -> next.getAdapter().getItemCount() == 3));
        assertEquals(second, title(next, 1));
        assertEquals(first, title(next, 2));
    }

    private static String title(RecyclerView list, int position) {
        // Scrolls first because findViewHolderForAdapterPosition only returns holders for laid-out
        // rows.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.view_title_text))
                .getText().toString();
    }

    /** A finger holding a row until it lifts, then moving it onto another row's place. */
    private static void drag(RecyclerView list, View row, View onto) {
        // from is the dragged row's centre and to lies a quarter of the way into the target row.
        // For example, 200 px rows with tops at 200 and 0 give from 300 and to 50.
        float x = row.getWidth() / 2f;
        float from = row.getTop() + row.getHeight() / 2f;
        float to = onto.getTop() + onto.getHeight() / 4f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, from, 0));
        // The finger is held past the long-press timeout plus 100 ms, so the hold registers before
        // any move.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // Ten MOVE events step evenly from from to to, 20 ms apart; with the numbers above the y
        // values run 275, 250 and so on down to 50.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, from + (to - from) * i / 10, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        // Idling a full second after UP lets delayed work from the drop run before Home is opened
        // again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The row of the list whose title is the device's name. */
    private static CameraItemView row(RecyclerView list, String name) {
        // Starts at 1 to skip the header at position 0; if no title matches, it throws an
        // AssertionError naming the device.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            if (name.equals(title(list, i))) {
                return (CameraItemView) list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
