package com.zennetra.picamera.httpd;

import static org.junit.Assert.assertEquals;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.database.TbDeviceProductInfo;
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
 * app builds for it; a camera with no snapshot gets the bundled default cover.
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
        assertEquals(asset.size(), bytes.length);
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }
}
