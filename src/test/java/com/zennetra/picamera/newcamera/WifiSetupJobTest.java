package com.zennetra.picamera.newcamera;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.SetupWay;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;
import com.zennetra.picamera.newcamera.wireless.InitDeviceActivity;
import com.zennetra.picamera.newcamera.wireless.WifiInfoInputActivity;
import com.zennetra.picamera.newcamera.wireless.WifiInfoQrCodeActivity;
import com.zennetra.picamera.skyhttp.SessionManager;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

/**
 * Setting up a Wi-Fi camera fresh from a reset (not on the network yet), found by its serial: the
 * setup shows how its status light should look, and a setup that fails offers the other way.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupJobTest {
    /** What the cloud logs of the calls it answers. */
    private static final ByteArrayOutputStream calls = new ByteArrayOutputStream();
    private static PrintStream out;

    @BeforeClass
    public static void startCloud() throws Exception {
        out = System.out;
        System.setOut(new PrintStream(new TeeOutputStream(out, calls), true));
        StandinHost.startCloud().state.device("iot-jco-ipc-0001").info.addProperty("online", false);
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
        System.setOut(out);
    }

    /** The phone has a camera, and the user lets the app use it (QR scan) and find devices nearby. */
    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void signOut() {
        SessionManager.getInstance().clear();
        LoginBusiness.logout(null);
    }

    @Test
    public void setupShowsTheStatusLightAndAsksProductInfoOnce() throws Exception {
        HomeActivity home = StandinHost.loginBySms("13600000011");
        calls.reset();
        setupBySerial(home);
        // the status-light picture the product's network config names is fetched for the screen
        await(() -> callsTo("/standin/product/pkJcoIpc/status_light.") > 0);
        await(() -> false);
        assertEquals(1, callsTo("/standin/product/pkJcoIpc/status_light."));
        // the scan screen's look-up is the only one: the setup screen reads what it brought
        assertEquals(1, callsTo("/skyworthDevice/v1/deviceMataData/get?"));
    }

    @Test
    public void aFailedSetupOffersTheOtherWay() throws Exception {
        InitDeviceActivity init = setupBySerial(StandinHost.loginBySms("13600000012"));
        init.findViewById(R.id.view_next_step).performClick();
        WifiInfoInputActivity wifi = next(init, WifiInfoInputActivity.class);
        ((EditText) wifi.findViewById(R.id.view_input_wifi)).setText("Home");
        ((EditText) wifi.findViewById(R.id.view_input_password)).setText("www12345");
        wifi.findViewById(R.id.view_confirm).performClick();
        WifiInfoQrCodeActivity code = next(wifi, WifiInfoQrCodeActivity.class);
        assertEquals(SetupWay.QR_CODE, ((SetupInfo) code.getIntent().getParcelableExtra("extra_setup_info")).getSetupWay());

        // the camera never joins: after two minutes the setup gives up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        TimeoutFailedActivity failed = next(code, TimeoutFailedActivity.class);
        TextView first = failed.findViewById(R.id.view_first_way);
        String acoustic = SetupWay.ACOUSTIC.getLabel();
        await(() -> acoustic.contentEquals(first.getText()));
        assertEquals(acoustic, first.getText().toString());
        assertEquals(View.GONE, failed.findViewById(R.id.view_second_way).getVisibility());

        first.performClick();
        Intent again = shadowOf(failed).getNextStartedActivity();
        assertEquals(InitDeviceActivity.class.getName(), again.getComponent().getClassName());
        SetupInfo setup = again.getParcelableExtra("extra_setup_info");
        assertEquals(SetupWay.ACOUSTIC, setup.getSetupWay());
        assertEquals("Home", setup.getSsid());
        assertTrue(failed.isFinishing());
    }

    /** The camera's serial typed on the scan screen Home's add button opens; the setup it leads to. */
    private static InitDeviceActivity setupBySerial(HomeActivity home) throws Exception {
        home.findViewById(R.id.view_add_device_button).performClick();
        ScanCamera2QRCodeActivity scan = next(home, ScanCamera2QRCodeActivity.class);
        scan.findViewById(R.id.view_manual_input).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(scan).getNextStartedActivityForResult();
        InputOneTextActivity input = next(scan, InputOneTextActivity.class);
        ((EditText) input.findViewById(R.id.view_input_text)).setText("SN22IPC00000000001");
        input.findViewById(R.id.view_confirm).performClick();
        shadowOf(scan).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        return next(scan, InitDeviceActivity.class);
    }

    private static int callsTo(String path) {
        String log = calls.toString();
        int n = 0;
        for (int i = log.indexOf(path); i >= 0; i = log.indexOf(path, i + 1)) {
            n++;
        }
        return n;
    }
}
