package com.zennetra.picamera.devicesetting.sky;

import static com.zennetra.picamera.devicesetting.CameraHost.open;
import static com.zennetra.picamera.devicesetting.CameraHost.openSettings;
import static com.zennetra.picamera.devicesetting.CameraHost.settled;
import static com.zennetra.picamera.devicesetting.CameraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.devicesetting.jco.JSettingUpgradeActivity;
import com.zennetra.picamera.view.CommonSettingItemView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A Sky camera's information: its firmware shown as it is, a new name, a published firmware upgraded to. */
@RunWith(RobolectricTestRunner.class)
public class SkyDeviceInfoJobTest {
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    private static SettingDeviceInfoActivity info(CameraSettingsActivity hub) throws InterruptedException {
        return open(hub, R.id.view_setting_name, SettingDeviceInfoActivity.class);
    }

    private static String firmware(SettingDeviceInfoActivity info) {
        return ((TextView) info.findViewById(R.id.view_firmware_version).findViewById(R.id.view_right_title)).getText().toString();
    }

    @Test
    public void renamedCameraKeepsItsNameAndShowsItsFirmware() throws Exception {
        CameraSettingsActivity hub = openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
        SettingDeviceInfoActivity info = info(hub);
        assertEquals(StandinHost.cloud.state.device(SkyHubJobTest.CAMERA).str("firmware"), firmware(info));
        RenamedDeviceActivity rename = open(info, R.id.view_setting_name, RenamedDeviceActivity.class);
        ((EditText) rename.findViewById(R.id.view_device_name)).setText("Garage");
        rename.findViewById(R.id.view_complete).performClick();
        assertNotNull(waitFor(rename::isFinishing));
        hub.finish();

        hub = openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
        assertEquals("Garage", ((CommonSettingItemView) hub.findViewById(R.id.view_setting_name)).getRightTitle());
    }

    @Test
    public void publishedFirmwareIsUpgradedTo() throws Exception {
        HttpURLConnection publish = (HttpURLConnection) new URL(StandinHost.cloud.baseUrl() + "/standin/ota/publish").openConnection();
        publish.setRequestMethod("POST");
        publish.setDoOutput(true);
        try (OutputStream out = publish.getOutputStream()) {
            out.write("{\"productKey\":\"pkSkyIpc\",\"version\":\"V1.3.0\",\"desc\":\"night picture\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, publish.getResponseCode());

        CameraSettingsActivity hub = openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
        JSettingUpgradeActivity upgrade = open(info(hub), R.id.view_firmware_version, JSettingUpgradeActivity.class);
        View newVersion = upgrade.findViewById(R.id.view_new_version);
        assertNotNull(waitFor(() -> newVersion.getVisibility() == View.VISIBLE));
        upgrade.findViewById(R.id.view_confirm).performClick();
        Thread.sleep(21000); // the camera writes its new firmware for twenty seconds
        settled(upgrade).finish();

        assertEquals("V1.3.0", firmware(info(hub)));
    }
}
