/*
 * Drives the settings screens of the camera SkyHubJobTest.CAMERA under Robolectric, against the
 * cloud that StandinHost starts once for the class and stops after it. Most tests change a
 * setting, finish the screen, and open it again from a fresh hub, so the assertion reads the value
 * back from the camera rather than from the view that was tapped. Two tests cover refusals: a
 * face-marking switch declined while the app's cached state has no switch value, and a wide
 * dynamic switch tapped while the cloud reports the camera offline. One test holds a lock on the
 * cloud's camera object so that a reply stays pending while the image screen is stopped.
 */
package com.zennetra.picamera.devicesetting.sky;

import static com.zennetra.picamera.devicesetting.CameraHost.open;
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
import android.widget.EditText;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.DevicePart;

/** The picture of a Sky camera: the image flipped and the main stream's frame rate changed read back. */
@RunWith(RobolectricTestRunner.class)
public class SkyPictureJobTest {
    @BeforeClass
    public static void startCloud() throws Exception {
        // Runs once for the class, so every test shares this cloud state, and a setting changed by
        // one test stays changed for the rest.
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    private static CameraSettingsActivity hub() throws InterruptedException {
        // Each call builds a new hub through openSettings, so the screens opened from it read the
        // camera's current values.
        return openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
    }

    @Test
    public void imageFlippedReadsBack() throws Exception {
        SettingImageActivity image = open(hub(), R.id.view_setting_image, SettingImageActivity.class);
        TurnOnOffSettingItemView flip = image.findViewById(R.id.view_image_flip);
        // The switch starts off in the camera's initial state, which the read-back below relies
        // on.
        assertFalse(flip.isChecked());
        StandinHost.tap(flip);
        // The screen is finished only after settled returns, so the reopened screen below can show
        // what the camera holds.
        settled(image).finish();

        // A new hub and a new image screen, so the checked state comes from the camera and not
        // from the tapped view.
        image = open(hub(), R.id.view_setting_image, SettingImageActivity.class);
        assertTrue(((TurnOnOffSettingItemView) image.findViewById(R.id.view_image_flip)).isChecked());
    }

    @Test
    public void mainStreamFrameRateReadsBack() throws Exception {
        CameraSettingsActivity hub = hub();
        // The video row has to be visible for this camera before it can be opened.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.view_setting_video).getVisibility());
        SettingVideoEncoderActivity video = open(hub, R.id.view_setting_video, SettingVideoEncoderActivity.class);
        View fps = video.findViewById(R.id.view_fps);
        // The current frame rate shows as the input's hint, not its text, so both this check and
        // the read-back look at the hint.
        assertEquals("15", ((TextView) fps.findViewById(R.id.view_input)).getHint().toString());
        ((EditText) fps.findViewById(R.id.view_input)).setText("20");
        // Typing alone sends nothing; the save button is what submits the new rate.
        video.findViewById(R.id.view_save).performClick();
        settled(video).finish();

        video = open(hub(), R.id.view_setting_video, SettingVideoEncoderActivity.class);
        assertEquals("20", ((TextView) video.findViewById(R.id.view_fps).findViewById(R.id.view_input)).getHint().toString());
    }

    @Test
    public void markFaceDeclinedWithoutItsSwitchValueTurnsBackOff() throws Exception {
        SettingImageActivity image = open(hub(), R.id.view_setting_image, SettingImageActivity.class);
        // the camera's state holds no face frame switch value
        ((CameraProperties) App.getInstance().getDeviceStore().getCameraInfo(SkyHubJobTest.CAMERA).getDeviceState()).setFaceFrameSwitch(null);
        TurnOnOffSettingItemView markFace = image.findViewById(R.id.view_mark_face);
        StandinHost.tap(markFace);
        press(image, R.id.view_left); // human detection is not turned on with it
        // Once the dialog is declined with no stored switch value, the switch must fall back to
        // off.
        assertFalse(markFace.isChecked());
    }

    @Test
    public void imageScreenLeftWhileItLoadsIsReadyOnReturn() throws Exception {
        // A new account is made owner of the camera so that the login below gets it in the app's
        // device store.
        StandinHost.cloud.state.device(SkyHubJobTest.CAMERA).owner = StandinHost.cloud.state.newAccount("13900009902").id;
        HomeActivity home = StandinHost.loginBySms("13900009902");
        // the screen comes back on its own, as Android restores it, before the hub asked the camera's capacity
        SettingImageActivity.start(home, App.getInstance().getDeviceStore().getCameraInfo(SkyHubJobTest.CAMERA));
        // This takes the intent that SettingImageActivity.start issued from home, so the screen
        // can be built by hand with Robolectric.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<SettingImageActivity> image;
        // the camera is slow to tell its capacity: the user leaves meanwhile, and comes back once it has
        synchronized (StandinHost.cloud.part(DevicePart.class).camera(SkyHubJobTest.CAMERA)) {
            // While the lock is held, the screen is set up and then paused and stopped, so it
            // leaves the foreground before the camera's capacity can come back.
            image = Robolectric.buildActivity(SettingImageActivity.class, intent).setup();
            image.pause().stop();
        }
        // After the lock is released, the cloud gets a second to answer; idling the main looper
        // then runs the reply's callbacks while the screen is still stopped.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // The screen is brought back the way Android would bring it back, and it must then finish
        // loading rather than stay on the loading view.
        image.restart().start().resume();
        assertTrue(waitFor(() -> !image.get().findViewById(R.id.view_loading).isShown()) != null);
    }

    @Test
    public void wideDynamicTheCameraRefusesTurnsBackOff() throws Exception {
        CameraSettingsActivity hub = hub();
        WideDynamicActivity.start(hub, App.getInstance().getDeviceStore().getCameraInfo(SkyHubJobTest.CAMERA));
        // The screen started from the hub is taken up with StandinHost.next and settled before its
        // switch is read.
        WideDynamicActivity wdr = settled(StandinHost.next(hub, WideDynamicActivity.class));
        TurnOnOffSettingItemView auto = wdr.findViewById(R.id.view_auto);
        // The camera is marked offline in the cloud before the tap, so the change is refused.
        StandinHost.cloud.state.device(SkyHubJobTest.CAMERA).info.addProperty("online", false);
        StandinHost.tap(auto);
        settled(wdr);
        // The camera is set back online before the assertion, so the class's shared state stays
        // online for the other tests.
        StandinHost.cloud.state.device(SkyHubJobTest.CAMERA).info.addProperty("online", true);
        // A refused change leaves the switch off.
        assertFalse(auto.isChecked());
    }
}
