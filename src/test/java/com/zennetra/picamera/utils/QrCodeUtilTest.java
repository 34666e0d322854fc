/*
 * Round-trips QR codes through the app's drawing and reading helpers. A share link drawn by
 * EncodingHandler must decode to the same text, and a plain white bitmap must give null. A Wi-Fi
 * code written to a file must decode once its fully transparent pixels are made white.
 */
package com.zennetra.picamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** QR codes the app draws (device sharing, the Wi-Fi code a new camera scans) and reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeUtilTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so the written image
     * leaves nothing behind.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDrawnCodeIsReadBack() {
        String share = "https://example.invalid/share?code=AbC123";
        Bitmap code = EncodingHandler.createQRCodeV2(share, 300);
        assertEquals(share, QrCodeUtil.recognizeQrCode(code, false));

        Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // When no code is found, recognition returns null rather than an empty string.
        assertNull(QrCodeUtil.recognizeQrCode(blank, true));
    }

    @Test
    public void theWifiCodeFileHoldsTheNetwork() throws Exception {
        // The content holds backslashes and a space, so the round trip checks that both come back
        // unchanged.
        String content = "\\1home-5G\\2pass word";
        File file = new File(folder.getRoot(), "wifi.jpeg");
        assertTrue(QrCodeUtil.generateQrCode(400, content, file.getPath()));

        // the code is drawn on a clear background: read it as shown over a white page
        Bitmap drawn = BitmapFactory.decodeFile(file.getPath());
        int w = drawn.getWidth();
        int h = drawn.getHeight();
        int[] pixels = new int[w * h];
        drawn.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each fully transparent pixel becomes opaque white, as it would look on a white page;
        // pixels with any alpha are left as drawn.
        for (int i = 0; i < pixels.length; i++) {
            if (Color.alpha(pixels[i]) == 0) {
                pixels[i] = Color.WHITE;
            }
        }
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        shown.setPixels(pixels, 0, w, 0, 0, w, h);
        assertEquals(content, QrCodeUtil.recognizeQrCode(shown, true));
    }
}
