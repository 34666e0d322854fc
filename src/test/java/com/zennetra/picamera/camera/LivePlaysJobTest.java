package com.zennetra.picamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.ServerSetting;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.utils.BitmapFileSaver;
import com.zennetra.picamera.utils.RecordFileCreator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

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
        cloud = StandinCloud.start(0);
        System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
        cloud.state.device("iot-sky-ipc-0001").owner = cloud.state.newAccount("13800000001").id;
    }

    @After
    public void stopCloud() {
        System.clearProperty(ServerSetting.PROPERTY);
        cloud.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void boundCameraPlaysAndItsSnapshotAndRecordingLandInTheGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceInfo2 info = new DeviceInfo2();
        info.setIotId("iot-sky-ipc-0001");
        info.setProductKey("pkSkyIpc");
        info.setDeviceName("SKY03IPC0001");
        info.setNickName("Hall");
        info.setStatus((byte) 1);
        info.setOwned((byte) 1);
        CameraInfo camera = new CameraInfo(info);
        TbDeviceProductInfo product = new TbDeviceProductInfo();
        product.setDeviceType("IPC");
        product.setManufacturerCode("03");
        product.setProductKey("pkSkyIpc");
        camera.setDeviceProductInfo(product);
        App.getInstance().getDeviceStore().setCameraList(Collections.singletonList(camera));

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(home, camera);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View player = activity.findViewById(R.id.layout_portrait_player);
        waitFor(() -> activity.getSnapshotBitmap() != null);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.view_failed).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.view_connecting).getVisibility());

        activity.enterFullScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFullScreen());
        assertTrue(activity.getSnapshotBitmap() != null);

        // the snapshot's preview is drawn on a texture view, which a device gives its surface
        ((TextureView) activity.findViewById(R.id.view_snap_picture_animation)).setSurfaceTexture(new SurfaceTexture(false));
        int pictures = BitmapFileSaver.getInstance(app).getSavedFiles().size();
        activity.findViewById(R.id.view_control_snap_picture).performClick();
        waitFor(() -> BitmapFileSaver.getInstance(app).getSavedFiles().size() == pictures + 1);

        RecordFileCreator videos = new RecordFileCreator(app);
        int recorded = videos.getSavedFiles().size();
        activity.findViewById(R.id.view_control_phone_video_record).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_record_clock).getVisibility());
        Thread.sleep(1200);
        activity.findViewById(R.id.view_control_phone_video_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(recorded + 1, videos.getSavedFiles().size());
    }
}
