package com.zennetra.picamera.camera;

import static com.zennetra.picamera.StandinHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinCamera;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.utils.BitmapFileSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.cloud.DevicePart;

/**
 * Live view of a camera of the stand-in cloud: in portrait the picture replaces "Connecting" and
 * the row under it works (snapshot, mute, talk, SD-card playback); turning the phone shows the landscape
 * controls and turning it back the portrait ones. SD-card playback opened from there plays the
 * card's recording with its controls.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveControlsJobTest {
    private ActivityController<CameraActivity> screen;
    private View portrait;
    private View landscape;

    @Before
    public void openLiveView() throws Exception {
        StandinHost.startCloud();
        StandinHost.cloud.part(DevicePart.class).recordingSince(StandinCamera.IOT_ID,
                System.currentTimeMillis() - 60 * 60 * 1000L);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(home, StandinCamera.bindAndSignIn());
        screen = Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        portrait = screen.get().findViewById(R.id.layout_portrait_presenter_root);
        landscape = screen.get().findViewById(R.id.layout_landscape_presenter_root);
        await(() -> portrait.findViewById(R.id.view_control_snap_picture).isEnabled());
    }

    @After
    public void stopCloud() {
        StandinHost.stopCloud();
    }

    private void turn(String qualifier, int orientation) {
        RuntimeEnvironment.setQualifiers(qualifier);
        Configuration config = new Configuration(screen.get().getResources().getConfiguration());
        config.orientation = orientation;
        screen.configurationChange(config);
    }

    @Test
    public void playsInBothOrientationsWithTheirControls() throws Exception {
        assertEquals(View.INVISIBLE, portrait.findViewById(R.id.view_connecting).getVisibility());
        int pictures = BitmapFileSaver.getInstance(App.getInstance()).getSavedFiles().size();
        portrait.findViewById(R.id.view_control_snap_picture).performClick();
        assertEquals(pictures + 1, BitmapFileSaver.getInstance(App.getInstance()).getSavedFiles().size());
        View mute = portrait.findViewById(R.id.view_sound_mute);
        boolean muted = mute.isSelected();
        mute.performClick();
        assertNotEquals(muted, mute.isSelected());
        assertEquals(!muted, screen.get().getMuteSetting().getEnabled());

        turn("+land", Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.VISIBLE, landscape.getVisibility());
        assertEquals(View.INVISIBLE, portrait.getVisibility());
        assertTrue(landscape.findViewById(R.id.view_control_phone_video_record).isShown());

        turn("+port", Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, portrait.getVisibility());
        assertEquals(View.INVISIBLE, landscape.getVisibility());
    }

    /** The state of the camera's voice call: 1 talking, 2 ended. */
    private static int callStatus() {
        return StandinHost.cloud.part(DevicePart.class).property(StandinCamera.IOT_ID, "VoiceCallStatus")
                .getAsJsonObject().get("status").getAsInt();
    }

    @Test
    public void talkCallsTheCameraAndHangsUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View talk = portrait.findViewById(R.id.view_speaking_panel_opener);
        talk.performClick();
        assertNotNull(await(() -> callStatus() == 1));
        assertTrue(talk.isSelected());
        talk.performClick();
        assertNotNull(await(() -> callStatus() == 2));
        assertFalse(talk.isSelected());
    }

    @Test
    public void sdCardPlaybackOpensFromLiveViewAndPlays() throws Exception {
        portrait.findViewById(R.id.view_control_open_pvr).performClick();
        PVRActivity playback = Robolectric.buildActivity(PVRActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        View controls = playback.findViewById(R.id.layout_portrait_presenter_root);
        await(() -> playback.getPlayer().isPlaying() && controls.findViewById(R.id.view_control_snap_picture).isEnabled());
        assertTrue(playback.getPlayer().isPlaying());
        assertTrue(controls.findViewById(R.id.view_control_player_start).isEnabled());
        assertTrue(controls.findViewById(R.id.view_control_snap_picture).isEnabled());
        assertTrue(controls.findViewById(R.id.view_control_open_pvr).isEnabled());
    }
}
