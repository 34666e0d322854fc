package com.zennetra.picamera.tvtelephonecall;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.AuthLoginActivity;
import com.zennetra.picamera.newcamera.common.TvNamedDeviceActivity;
import com.zennetra.picamera.setting.TvVideoCallSettingActivity;
import com.zennetra.picamera.videorecord.VideoRecordActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.cloud.VideoCallPart;

/**
 * Calls with a TV that logged in to the account by QR: Home lists it as a call row whose picture
 * places the call; the TV takes it, its video shows, and hanging up closes the room. The TV's own
 * call reaches the phone over push and opens the incoming call screen, where it is answered. A video
 * message recorded from the row reaches the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class TvCallJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /** Home again once the TV logged in to the phone's account. */
    private static HomeActivity homeWithTv(String phone, String tv) throws Exception {
        HomeActivity home = StandinHost.loginBySms(phone);
        String code = StandinHost.accounts().tvLoginRequest(tv, "Bedroom", 60000);
        AuthLoginActivity.start(home, code, false);
        next(home, AuthLoginActivity.class).findViewById(R.id.view_right).performClick();
        await(() -> StandinHost.accounts().tvLoggedInAs(code));
        HomeActivity.launchWithCamera(home, true);
        return next(home, HomeActivity.class);
    }

    @Test
    public void callToTheTvIsPlacedShownAndHungUp() throws Exception {
        HomeActivity again = homeWithTv("13800000020", "tvbox20");
        View row = await(() -> again.findViewById(R.id.view_player_placeholder));
        // the TV is listed by the name it asked to log in with
        assertEquals("Bedroom", ((TextView) again.findViewById(R.id.view_title_text)).getText().toString());
        row.performClick();
        VideoCallingActivity call = next(again, VideoCallingActivity.class);
        ImageView video = call.findViewById(R.id.view_call_video);
        await(() -> video.getDrawable() != null && call.findViewById(R.id.view_call_state).getVisibility() == View.GONE);
        VideoCallPart.Room room = StandinHost.cloud.part(VideoCallPart.class).rooms()[0];
        assertEquals("tvbox20", room.deviceId);
        assertTrue(room.open);

        call.findViewById(R.id.view_hang_up).performClick();
        assertTrue(call.isFinishing());
        assertEquals(Boolean.TRUE, await(() -> !room.open));
        assertFalse(room.open);
    }

    @Test
    public void callFromTheTvOpensTheIncomingCallScreen() throws Exception {
        HomeActivity home = homeWithTv("13800000021", "tvbox21");
        // the phone's top task is Home (the push service looks at it before it opens a call)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = home.getComponentName();
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // the TV rings each second until the phone's push service, connecting meanwhile (slower on
        // a busy machine), takes the call
        VideoCallPart.Room room = null;
        Intent incoming = null;
        long end = System.currentTimeMillis() + 30000;
        for (int i = 0; incoming == null && System.currentTimeMillis() < end; i++) {
            if (i % 10 == 0) {
                room = StandinHost.cloud.part(VideoCallPart.class).ring("tvbox21");
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(VideoInActivity.class.getName(), incoming.getComponent().getClassName());
        VideoInActivity screen = Robolectric.buildActivity(VideoInActivity.class, incoming).setup().get();
        assertEquals("tvbox21", room.deviceId);
        // answered: the TV's video shows
        screen.findViewById(R.id.view_answer).performClick();
        ImageView video = screen.findViewById(R.id.view_call_video);
        assertNotNull(await(video::getDrawable));
        assertTrue(room.answered);
        screen.findViewById(R.id.view_hang_up).performClick();
        VideoCallPart.Room call = room;
        assertEquals(Boolean.TRUE, await(() -> !call.open));
    }

    @Test
    public void callFromTheTvWithNoTaskInFrontStillOpensTheIncomingCallScreen() throws Exception {
        HomeActivity home = homeWithTv("13800000024", "tvbox24");
        // the phone reports no task in front (the push service looks at it before it opens a call)
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent incoming = null;
        long end = System.currentTimeMillis() + 30000;
        for (int i = 0; incoming == null && System.currentTimeMillis() < end; i++) {
            if (i % 10 == 0) {
                StandinHost.cloud.part(VideoCallPart.class).ring("tvbox24");
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(incoming);
        assertEquals(VideoInActivity.class.getName(), incoming.getComponent().getClassName());
    }

    @Test
    public void aVideoMessageIsRecordedAndSentToTheTv() throws Exception {
        HomeActivity home = homeWithTv("13800000023", "tvbox23");
        View send = await(() -> home.findViewById(R.id.view_icon_send_video));
        send.performClick();
        VideoRecordActivity record = next(home, VideoRecordActivity.class);
        ImageView video = record.findViewById(R.id.view_call_video);
        record.findViewById(R.id.view_record).performClick();
        assertNotNull(await(video::getDrawable));
        record.findViewById(R.id.view_record).performClick();
        assertNotNull(await(record::isFinishing));
        VideoCallPart.VideoMessage message = StandinHost.cloud.part(VideoCallPart.class).messages()[0];
        assertEquals("tvbox23", message.deviceId);
        assertTrue(message.durationMs > 0);
    }

    @Test
    public void theTvIsRenamedFromItsSettings() throws Exception {
        HomeActivity home = homeWithTv("13800000022", "tvbox22");
        View setting = await(() -> home.findViewById(R.id.view_icon_setting));
        setting.performClick();
        TvVideoCallSettingActivity settings = next(home, TvVideoCallSettingActivity.class);
        StandinHost.tap(settings.findViewById(R.id.view_device_manager));
        TvNamedDeviceActivity naming = next(settings, TvNamedDeviceActivity.class);
        ((EditText) naming.findViewById(R.id.view_device_name)).setText("Den");
        naming.findViewById(R.id.view_complete).performClick();
        assertNotNull(await(naming::isFinishing));
        // Home, opened again, lists the TV by its new name (from the account's detail)
        HomeActivity.launchWithCamera(naming, true);
        HomeActivity again = next(naming, HomeActivity.class);
        assertNotNull(await(() -> "Den".contentEquals(((TextView) again.findViewById(R.id.view_title_text)).getText())));
    }
}
