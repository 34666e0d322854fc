package com.zennetra.picamera.devicesetting.sky;

import static com.zennetra.picamera.devicesetting.CameraHost.open;
import static com.zennetra.picamera.devicesetting.CameraHost.openSettings;
import static com.zennetra.picamera.devicesetting.CameraHost.press;
import static com.zennetra.picamera.devicesetting.CameraHost.settled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picture of a Sky camera: the image flipped and the main stream's frame rate changed read back. */
@RunWith(RobolectricTestRunner.class)
public class SkyPictureJobTest {
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    private static CameraSettingsActivity hub() throws InterruptedException {
        return openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
    }

    @Test
    public void imageFlippedReadsBack() throws Exception {
        SettingImageActivity image = open(hub(), R.id.view_setting_image, SettingImageActivity.class);
        TurnOnOffSettingItemView flip = image.findViewById(R.id.view_image_flip);
        assertFalse(flip.isChecked());
        StandinHost.tap(flip);
        settled(image).finish();

        image = open(hub(), R.id.view_setting_image, SettingImageActivity.class);
        assertTrue(((TurnOnOffSettingItemView) image.findViewById(R.id.view_image_flip)).isChecked());
    }

    @Test
    public void mainStreamFrameRateReadsBack() throws Exception {
        CameraSettingsActivity hub = hub();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.view_setting_video).getVisibility());
        SettingVideoEncoderActivity video = open(hub, R.id.view_setting_video, SettingVideoEncoderActivity.class);
        View fps = video.findViewById(R.id.view_fps);
        assertEquals("15", ((TextView) fps.findViewById(R.id.view_input)).getHint().toString());
        ((EditText) fps.findViewById(R.id.view_input)).setText("20");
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
        assertFalse(markFace.isChecked());
    }
}
