package com.zennetra.picamera.message;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinCamera;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.camera.phonecall.PhoneCallActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabmessage.HomeMessageFragment;
import com.zennetra.picamera.nvr.NvrLiveJobTest;
import com.zennetra.picamera.push.MqttService;
import com.zennetra.picamera.pvr.PVRActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

import standin.cloud.DevicePart;

/**
 * Home's message tab with an event the camera reported: a call from the camera is answered from
 * its row, its picture shows, the camera talks and hanging up ends the call; in edit mode the
 * selected messages are marked read or deleted, and the title's button marks all read. Under all
 * devices, a recorder's channel's message is listed before Home has the recorder's channels,
 * and its row opens the channel's SD card playback.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabJobTest {

    @Before
    public void startCloud() throws Exception {
        StandinHost.startCloud();
        StandinCamera.bindAndSignIn();
    }

    @After
    public void stopCloud() {
        StandinHost.stopCloud();
    }

    /** Home's message tab once the event is listed. */
    private static HomeActivity messageTab(String event) throws Exception {
        StandinCamera.report("event", event);
        Application app = RuntimeEnvironment.getApplication();
        MqttService push = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), push.onBind(null));
        HomeActivity.launchWithBanner(app, true, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        await(() -> App.getInstance().getDeviceStore().getCamera(StandinCamera.IOT_ID) != null);
        home.findViewById(R.id.view_message).performClick();
        RecyclerView list = home.findViewById(R.id.view_message_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return home;
    }

    /** The account's unread messages, as the cloud counts them. */
    private static String unread() {
        try {
            return count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String count() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandinHost.cloud.baseUrl()
                + "/iot/message/center/record/messagetype/count").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Iot-Identity", StandinCamera.account.identityId);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"params\":{\"requestDTO\":{\"isRead\":0}}}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void callFromTheCameraIsAnsweredFromItsRow() throws Exception {
        String call = App.getInstance().getString(R.string.alarm_phone_call);
        HomeActivity home = messageTab("{\"title\":\"" + call + "\",\"alarmType\":0}");
        RecyclerView list = home.findViewById(R.id.view_message_list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        PhoneCallActivity screen = next(home, PhoneCallActivity.class);
        assertNotNull(await(screen::captureFrame));
        // the frame is read from the player, and its "dialing" status hides once the screen is told
        assertNotNull(await(() -> screen.findViewById(R.id.view_call_status).getVisibility() == View.GONE));
        assertEquals("Hall", ((TextView) screen.findViewById(R.id.view_camera_name)).getText().toString());
        // the call connects: the camera talks, and hanging up ends its call and the screen
        assertNotNull(await(() -> screen.isCallConnected() && callStatus() == 1));
        screen.findViewById(R.id.view_call_hangup).performClick();
        assertNotNull(await(() -> callStatus() == 2));
        assertTrue(screen.isFinishing());
    }

    /** The state of the camera's voice call: 1 talking, 2 ended. */
    private static int callStatus() {
        return StandinHost.cloud.part(DevicePart.class).property(StandinCamera.IOT_ID, "VoiceCallStatus")
                .getAsJsonObject().get("status").getAsInt();
    }

    @Test
    public void selectedMessagesAreMarkedRead() throws Exception {
        HomeActivity home = messageTab("{\"title\":\"Motion detected\",\"alarmType\":1}");
        assertTrue(unread().contains("\"device\":1"));
        home.findViewById(R.id.view_title_second_right).performClick();
        home.findViewById(R.id.view_check_all).performClick();
        assertTrue(home.findViewById(R.id.view_mark_read).isShown());
        home.findViewById(R.id.view_mark_read).performClick();
        await(() -> {
            try {
                return unread().contains("\"device\":0");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(unread().contains("\"device\":0"));
    }

    @Test
    public void selectedMessageIsDeletedAndAllAreMarkedRead() throws Exception {
        StandinCamera.report("event", "{\"title\":\"Person detected\",\"alarmType\":2}");
        HomeActivity home = messageTab("{\"title\":\"Motion detected\",\"alarmType\":1}");
        RecyclerView list = home.findViewById(R.id.view_message_list);
        await(() -> list.getAdapter().getItemCount() == 2);
        home.findViewById(R.id.view_title_second_right).performClick();
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        home.findViewById(R.id.view_delete).performClick();
        assertNotNull(await(() -> list.getAdapter().getItemCount() == 1 && unread().contains("\"device\":1")));

        home.findViewById(R.id.view_title_right_text).performClick();
        home.findViewById(R.id.view_title_clean).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment ask = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("mark_all_message_fragment");
        ask.getView().findViewById(R.id.view_right).performClick();
        assertNotNull(await(() -> unread().contains("\"device\":0")));
    }

    @Test
    public void messagesOfACameraBoundLaterAreListed() throws Exception {
        HomeActivity home = messageTab("{\"title\":\"Motion detected\",\"alarmType\":1}");
        home.getSupportFragmentManager().findFragmentByTag(HomeMessageFragment.class.getName()).getView()
                .findViewById(R.id.view_title_left).performClick(); // the device filter, with the one camera
        // a second camera is bound and reports an event; Home is opened again, as binding ends
        StandinHost.cloud.state.device("iot-jco-ipc-0001").owner = StandinCamera.account.id;
        StandinCamera.report("iot-jco-ipc-0001", "event", "{\"title\":\"Person\",\"alarmType\":1}");
        // so is a recorder whose channel reported one; offline, Home does not ask it for its
        // channels, so the device filter holds the recorder without them
        for (String id : new String[]{NvrLiveJobTest.NVR, NvrLiveJobTest.NVR + "-ch1", NvrLiveJobTest.NVR + "-ch2"}) {
            StandinHost.cloud.state.device(id).owner = StandinCamera.account.id;
        }
        StandinCamera.report(NvrLiveJobTest.NVR, "status", "{\"online\":false}");
        StandinCamera.report(NvrLiveJobTest.NVR + "-ch1", "event", "{\"title\":\"Channel motion\",\"alarmType\":1}");
        HomeActivity.launchWithCamera(home, true);
        HomeActivity again = next(home, HomeActivity.class);
        await(() -> App.getInstance().getDeviceStore().getCamera(NvrLiveJobTest.NVR + "-ch2") != null);
        // both Homes' message tabs list the new cameras' messages too, the channel's among them
        for (HomeActivity screen : new HomeActivity[]{again, home}) {
            screen.findViewById(R.id.layout_tab).findViewById(R.id.view_message).performClick();
            RecyclerView list = screen.findViewById(R.id.view_message_list);
            assertNotNull(await(() -> list.getAdapter().getItemCount() == 3));
        }
        // the channel's row opens its SD card playback, as a single camera while its recorder is unknown
        RecyclerView list = again.findViewById(R.id.view_message_list);
        ArrayList<View> rows = new ArrayList<>();
        list.findViewsWithText(rows, "Channel motion", View.FIND_VIEWS_WITH_TEXT);
        list.findContainingItemView(rows.get(0)).performClick();
        PVRActivity playback = next(again, PVRActivity.class);
        assertEquals(NvrLiveJobTest.NVR + "-ch1", playback.getIntent().getStringExtra("extra_iot_id"));
        assertTrue(playback.findViewById(R.id.layout_title).isShown());
    }
}
