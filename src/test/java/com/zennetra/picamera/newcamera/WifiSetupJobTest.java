package com.zennetra.picamera.newcamera;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.bumptech.glide.load.resource.gif.GifDrawable;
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

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.ref.WeakReference;
import java.time.Duration;

import standin.cloud.DeviceCatalog;

/**
 * Setting up a Wi-Fi camera fresh from a reset (not on the network yet), found by its serial: the
 * setup takes the product's way and shows how its status light should look, and a setup that
 * fails offers the other way.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
        StandinHost.cloud.state.device("iot-jco-ipc-0001").info.addProperty("online", false);
        StandinHost.cloud.state.device("iot-sky-ipc-0001").info.addProperty("online", false);
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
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
    public void setupTakesTheProductsWayAndShowsItsStatusLight() throws Exception {
        InitDeviceActivity init = setupBySerial(StandinHost.loginBySms("13600000011"), "SN03IPC00000000001");
        // the product's own way (sound wave for this camera) is the one the setup takes
        assertEquals(SetupWay.ACOUSTIC, ((SetupInfo) init.getIntent().getParcelableExtra("extra_setup_info")).getSetupWay());
        // the status-light picture the product's network config names shows on the screen
        ImageView light = init.findViewById(R.id.view_init_picture);
        assertNotNull(await(() -> light.getDrawable() instanceof GifDrawable));
        DeviceCatalog catalog = StandinHost.cloud.part(DeviceCatalog.class);
        assertEquals(1, catalog.asked("pkSkyIpc/status_light.gif"));
        // the scan screen's look-up is the only one: the setup screen reads what it brought
        assertEquals(1, catalog.asked("pkSkyIpc"));
    }

    @Test
    public void aFailedSetupOffersTheOtherWay() throws Exception {
        InitDeviceActivity init = setupBySerial(StandinHost.loginBySms("13600000012"), "SN22IPC00000000001");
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

    @Test
    public void theCodeScreenIsLetGoOnceTheUserLeavesIt() throws Exception {
        // what the offline camera's help hands on to set its network up again
        SetupInfo setup = new SetupInfo();
        setup.setProductKey("pkJcoIpc");
        setup.setDeviceName("JCO22IPC0001");
        setup.setIotId("iot-jco-ipc-0001");
        setup.setTask("setup network");
        setup.setNetworkType("wireless");
        setup.setSetupWay(SetupWay.QR_CODE);
        setup.setSsid("Home");
        setup.setPassword("www12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiInfoQrCodeActivity.class)
                .putExtra("extra_setup_info", setup);
        ActivityController<WifiInfoQrCodeActivity> screen = Robolectric.buildActivity(WifiInfoQrCodeActivity.class, intent).setup();
        WeakReference<WifiInfoQrCodeActivity> left = new WeakReference<>(screen.get());
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        screen = null;
        for (int i = 0; i < 20 && left.get() != null; i++) {
            System.gc();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNull(left.get());
    }

    /** The camera's serial typed on the scan screen Home's add button opens; the setup it leads to. */
    private static InitDeviceActivity setupBySerial(HomeActivity home, String serial) throws Exception {
        return next(StandinHost.typeSerial(home, serial), InitDeviceActivity.class);
    }
}
