package com.zennetra.picamera.tvtelephonecall;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.AuthLoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.VideoCallPart;

/**
 * A call to a TV: the TV logs in to the account by QR, Home lists it as a call row, and its
 * picture places the call; the TV takes it, its video shows, and hanging up closes the room.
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

    @Test
    public void callToTheTvIsPlacedShownAndHungUp() throws Exception {
        HomeActivity home = StandinHost.loginBySms("13800000020");
        String code = StandinHost.accounts().tvLoginRequest("tvbox20", 60000);
        AuthLoginActivity.start(home, code, false);
        next(home, AuthLoginActivity.class).findViewById(R.id.view_right).performClick();
        await(() -> StandinHost.accounts().tvLoggedInAs(code));

        HomeActivity.launchWithCamera(home, true);
        HomeActivity again = next(home, HomeActivity.class);
        View row = await(() -> again.findViewById(R.id.view_player_placeholder));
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
}
