package com.zennetra.picamera.newcamera;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.OttItemView;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.newcamera.common.TvNamedDeviceActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.cloud.CloudState;

/**
 * A TV box added by the code it shows (a picture of it picked on the scan screen), named, listed
 * on Home, where its remote opens the box's web app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvBoxJobTest {

    /**
     * Runs once before any test, so the class shares one cloud, and the app's server clients reach
     * it.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /** A picture of the QR code holding the text, in the phone's files. */
    private static File codePicture(Application app, String text) throws Exception {
        // Draws each QR module as one pixel, black when set and white otherwise, on a 300 by 300
        // canvas the same size as the matrix; PNG is lossless, so the quality argument has no
        // effect.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Uses a fixed name in the cache directory, so each call overwrites the previous picture.
        File file = new File(app.getCacheDir(), "box-code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void boxAddedByItsCodeIsNamedListedAndItsRemoteOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the permissions up front and registers camera "0", so the scan screen opens its
        // camera and the album without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // Keeps the cloud's live record of the box; the asserts below read the fields the app's
        // requests change.
        CloudState.Device box = StandinHost.cloud.state.device("ott-tvbox-0001");
        HomeActivity home = StandinHost.loginBySms("13800000051");
        home.findViewById(R.id.view_add_device_button).performClick();
        ScanCamera2QRCodeActivity scan = next(home, ScanCamera2QRCodeActivity.class);
        scan.findViewById(R.id.layout_open_phone_album).performClick();
        // Keeps the album request so its result can be sent back to the same request later.
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        // Takes the started intents off the queue up to the ACTION_PICK one, so later next() calls
        // see only what comes after the pick.
        while (!Intent.ACTION_PICK.equals(shadowOf(scan).getNextStartedActivity().getAction())) {
            // the system's prompts before the album
        }
        // The picture's text is "fun@bindOttBox=" followed by the box's deviceId, and the scan
        // screen decodes this from the file Uri.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(codePicture(app, "fun@bindOttBox=" + box.str("deviceId")))));

        TvNamedDeviceActivity naming = next(scan, TvNamedDeviceActivity.class);
        // The box is bound to the logged-in account before the naming screen shows.
        assertEquals(StandinHost.cloud.state.accountByPhone("13800000051").id, box.owner);
        ((EditText) naming.findViewById(R.id.view_device_name)).setText("Living room");
        naming.findViewById(R.id.view_complete).performClick();
        assertNotNull(await(naming::isFinishing));
        assertEquals("Living room", box.nickName);

        // Home is launched again so it loads the list with the new box in it.
        HomeActivity.launchWithCamera(naming, true);
        HomeActivity again = next(naming, HomeActivity.class);
        RecyclerView list = again.findViewById(R.id.layout_vertical_view);
        // The box is expected at position 1; scrolling and idling bind its row so the view holder
        // exists.
        assertNotNull(await(() -> list.getAdapter().getItemCount() == 2));
        list.scrollToPosition(1);
        ShadowLooper.idleMainLooper();
        OttItemView row = (OttItemView) list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Living room", ((TextView) row.findViewById(R.id.view_title_text)).getText().toString());
        row.findViewById(R.id.view_remote_controller).performClick();
        CloudMarketActivity remote = next(again, CloudMarketActivity.class);
        String url = remote.getIntent().getStringExtra("extra_assign_url");
        // The remote opens the cloud's web app for the box, with the box's ip and deviceId as
        // query parameters.
        assertEquals(StandinHost.cloud.baseUrl() + "/ott-webapp/#/homePage?ip=127.0.0.1&deviceId=tvbox-0001", url);
    }
}
