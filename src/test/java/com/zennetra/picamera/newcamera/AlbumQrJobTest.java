/*
 * Draws a QR code for "fun@login=TV-7F3A91" into a PNG in the app cache and registers a back
 * camera. It opens the scan screen and answers its album pick with that file's Uri. It then polls
 * for up to 10 s, idling the main looper and reading every started intent, until AuthLoginActivity
 * is started. The test checks that the code handed on under "extra_auth_request_code" is the part
 * after "login=". Native graphics mode gives Bitmap real pixels and real PNG encoding, so the
 * decoder reads actual image data.
 */
package com.zennetra.picamera.newcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennetra.picamera.R;
import com.zennetra.picamera.login.AuthLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A picture holding a QR code, picked from the album on the scan screen, is decoded through OpenCV
 * and dispatched: a TV's login code opens the login confirmation with that code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumQrJobTest {

    @Test
    public void albumPictureOfATvLoginCodeOpensTheLoginConfirmation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the scan screen is built, so it can use the camera and read the picked
        // file.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 300×300 module matrix; set modules become black pixels and all others white.
        BitMatrix code = new QRCodeWriter().encode("fun@login=TV-7F3A91", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(app.getCacheDir(), "album-qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the saved picture keeps exactly the pixels drawn.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the phone's back camera, as the host has it
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        ScanCamera2QRCodeActivity scan = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
        scan.findViewById(R.id.layout_open_phone_album).performClick();
        // The album button asks for ACTION_PICK for a result, and the result is delivered by hand
        // below.
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Intent login = null;
        // Decoding runs off the main thread, so the loop sleeps in real time and idles the looper
        // on each pass.
        long end = System.currentTimeMillis() + 10000;
        while (login == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every started intent on each pass and keeps only one that names
            // AuthLoginActivity.
            for (Intent started; (started = shadowOf(scan).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null
                        && AuthLoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                    login = started;
                }
            }
        }
        assertNotNull(login);
        assertEquals("TV-7F3A91", login.getStringExtra("extra_auth_request_code"));
    }
}
