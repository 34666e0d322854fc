/*
 * Checks two things about camera covers. First, a camera placed in the app's device store with no
 * snapshot is served the bundled default JPEG asset, over real HTTP from the app's local server.
 * Second, a cover picked in SettingCoverActivity is still selected when the screen is opened
 * again. The first test builds CameraInfo by hand and asks CameraCoverController for the URL. The
 * second goes through the settings screens with the CameraHost helpers, starting and stopping the
 * cloud inside the test.
 */
package com.zennetra.picamera.httpd;

import static com.zennetra.picamera.devicesetting.CameraHost.open;
import static com.zennetra.picamera.devicesetting.CameraHost.openSettings;
import static com.zennetra.picamera.devicesetting.CameraHost.settled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinCamera;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
import com.zennetra.picamera.devicesetting.sky.AdvanceSettingsActivity;
import com.zennetra.picamera.devicesetting.sky.CameraSettingsActivity;
import com.zennetra.picamera.devicesetting.sky.OptionalAdapter;
import com.zennetra.picamera.devicesetting.sky.SettingCoverActivity;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.httpd.controller.CameraCoverController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * The app's local HTTP server, started with the app, serves a camera's cover at the address the
 * app builds for it; a camera with no snapshot gets the bundled default cover. A cover chosen in a
 * camera's settings is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverJobTest {

    @Test
    public void coverOfCameraWithoutSnapshotIsTheDefaultPicture() throws Exception {
        DeviceInfo2 info = new DeviceInfo2();
        info.setIotId("iot-cover-1");
        info.setProductKey("pkCover");
        info.setDeviceName("dnCover");
        info.setStatus((byte) 1);
        CameraInfo camera = new CameraInfo(info);
        TbDeviceProductInfo product = new TbDeviceProductInfo();
        product.setDeviceType("IPC");
        product.setManufacturerCode("03");
        camera.setDeviceProductInfo(product);
        // The store is given just this one camera before its cover URL is built.
        App.getInstance().getDeviceStore().setCameraList(Collections.singletonList(camera));

        HttpURLConnection connection = null;
        // the server starts on its own thread at the app's start; another JVM may hold a port
        for (long end = System.currentTimeMillis() + 15000; connection == null; Thread.sleep(100)) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(CameraCoverController.createImageUrl(camera)).openConnection();
                c.getResponseCode();
                connection = c;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            // Copies the body one byte at a time until read returns -1.
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
        }
        byte[] bytes = body.toByteArray();
        ByteArrayOutputStream asset = new ByteArrayOutputStream();
        try (InputStream in = App.getInstance().getAssets().open("cover/home_indow_photos02.jpg")) {
            for (int b; (b = in.read()) >= 0; ) {
                asset.write(b);
            }
        }
        // The body must have the same length as the bundled asset and start with FF D8, the JPEG
        // start-of-image marker.
        assertEquals(asset.size(), bytes.length);
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }

    @Test
    public void chosenCoverIsKept() throws Exception {
        // Only this test needs the cloud, so it is started here and stopped in finally even when
        // an assertion fails.
        StandinHost.startCloud();
        try {
            // The cover screen is reached through the settings hub and then the advanced screen;
            // tapping view_custom_cover picks a custom cover before the screen is finished.
            CameraSettingsActivity hub = openSettings(StandinCamera.IOT_ID, CameraSettingsActivity.class);
            AdvanceSettingsActivity advanced = open(hub, R.id.view_setting_advance, AdvanceSettingsActivity.class);
            SettingCoverActivity cover = open(advanced, R.id.view_setting_cover_picture, SettingCoverActivity.class);
            StandinHost.tap(cover.findViewById(R.id.view_custom_cover));
            settled(cover).finish();

            // Reopened from the same advanced screen, the first optional cover must be selected
            // and the default cover not, which shows the choice was kept.
            cover = open(advanced, R.id.view_setting_cover_picture, SettingCoverActivity.class);
            RecyclerView pictures = cover.findViewById(R.id.view_optional_cover);
            assertTrue(((OptionalAdapter<?>) pictures.getAdapter()).getItem(0).isSelected());
            assertFalse(cover.findViewById(R.id.view_default_cover).isSelected());
        } finally {
            StandinHost.stopCloud();
        }
    }
}
