/*
 * Builds a StandinCloud before each test, points ServerSetting.PROPERTY at its base URL and gives
 * device "iot-sky-ipc-0001" an owner; after the test the property is cleared and the cloud
 * stopped. The test opens CameraActivity from a bare Activity and waits for a first snapshot
 * bitmap. It then switches to full screen and checks that a snapshot and a recording each add
 * exactly one file, comparing file counts taken before each tap.
 */
package com.zennetra.picamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinCamera;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.ServerSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.utils.BitmapFileSaver;
import com.zennetra.picamera.utils.RecordFileCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.StandinCloud;

/**
 * Live view of a camera bound to an account of the stand-in cloud: the player connects and plays in
 * portrait, goes on playing in full screen, and there a snapshot and a recording land in the files
 * the gallery lists.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlaysJobTest {
    private StandinCloud cloud;

    @Before
    public void startCloud() throws Exception {
        // The URL is read back through baseUrl() rather than built by hand, so the test relies on
        // whatever address start(0) chose.
        cloud = StandinCloud.start(0);
        // A system property is visible to the whole JVM, which is why stopCloud clears it before
        // later tests run.
        System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
        // Setting owner to a new account's id is what makes this camera bound for the rest of the
        // test.
        cloud.state.device("iot-sky-ipc-0001").owner = cloud.state.newAccount("13800000001").id;
    }

    @After
    public void stopCloud() {
        System.clearProperty(ServerSetting.PROPERTY);
        cloud.stop();
    }

    @Test
    public void boundCameraPlaysAndItsSnapshotAndRecordingLandInTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before anything is clicked, since both the snapshot and the recording end in
        // files on storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraInfo camera = StandinCamera.storeRow("Hall");

        // Robolectric records the intent that launch starts instead of running it;
        // getNextStartedActivity hands it to buildActivity, and setup drives the screen through
        // create, start and resume.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(home, camera);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View player = activity.findViewById(R.id.layout_portrait_player);
        // A non-null bitmap from getSnapshotBitmap is taken as proof that frames arrived; only
        // then are the failed and connecting overlays expected to be hidden.
        assertNotNull(StandinHost.await(() -> activity.getSnapshotBitmap() != null));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.view_failed).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.view_connecting).getVisibility());

        activity.enterFullScreen();
        // Idling the main looper runs the work that enterFullScreen posted, so the landscape root
        // is visible by the time the assertion runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_landscape_presenter_root).getVisibility());
        assertTrue(activity.getSnapshotBitmap() != null);

        // the snapshot's preview is drawn on a texture view, which a device gives its surface
        ((TextureView) activity.findViewById(R.id.view_snap_picture_animation)).setSurfaceTexture(new SurfaceTexture(false));
        // The count is relative, so files left by earlier runs do not matter: with 3 saved, the
        // wait ends at 4.
        int pictures = BitmapFileSaver.getInstance(app).getSavedFiles().size();
        activity.findViewById(R.id.view_control_snap_picture).performClick();
        assertNotNull(StandinHost.await(() -> BitmapFileSaver.getInstance(app).getSavedFiles().size() == pictures + 1));

        RecordFileCreator videos = new RecordFileCreator(app);
        int recorded = videos.getSavedFiles().size();
        activity.findViewById(R.id.view_control_phone_video_record).performClick();
        // The clock shows without idling, so starting a recording updates the screen synchronously
        // on the click.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_record_clock).getVisibility());
        // Lets more than a second of wall-clock time pass between start and stop.
        Thread.sleep(1200);
        activity.findViewById(R.id.view_control_phone_video_record).performClick();
        // Runs what the stop click posted before the files are counted again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(recorded + 1, videos.getSavedFiles().size());
    }
}
