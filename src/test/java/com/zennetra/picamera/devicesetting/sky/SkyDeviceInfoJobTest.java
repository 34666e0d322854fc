package com.zennetra.picamera.devicesetting.sky;

import static com.zennetra.picamera.devicesetting.CameraHost.open;
import static com.zennetra.picamera.devicesetting.CameraHost.openSettings;
import static com.zennetra.picamera.devicesetting.CameraHost.settled;
import static com.zennetra.picamera.devicesetting.CameraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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

/**
 * A Sky camera's information: its firmware shown as it is, a new name, a published firmware upgraded
 * to (the camera then runs it) and a later one offered by the firmware row.
 */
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

    /** The upgrade screen the firmware row opens, once it offers the firmware published last. */
    private static JSettingUpgradeActivity upgradeOffering(String version, CameraSettingsActivity hub) throws Exception {
        StandinHost.post("/standin/ota/publish", "{\"productKey\":\"pkSkyIpc\",\"version\":\"" + version + "\",\"desc\":\"night\"}");
        JSettingUpgradeActivity upgrade = open(info(hub), R.id.view_firmware_version, JSettingUpgradeActivity.class);
        TextView offered = upgrade.findViewById(R.id.view_new_version).findViewById(R.id.view_right_title);
        assertNotNull(waitFor(() -> offered.isShown() && version.contentEquals(offered.getText())));
        return upgrade;
    }

    @Test
    public void publishedFirmwareIsUpgradedToAndALaterOneOffered() throws Exception {
        CameraSettingsActivity hub = openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
        JSettingUpgradeActivity upgrade = upgradeOffering("V1.3.0", hub);
        upgrade.findViewById(R.id.view_confirm).performClick();
        Thread.sleep(21000); // the camera writes its new firmware for twenty seconds
        settled(upgrade).finish();

        SettingDeviceInfoActivity info = info(hub);
        assertEquals("V1.3.0", firmware(info));
        assertEquals("V1.3.0", StandinHost.post("/panel/" + SkyHubJobTest.CAMERA + "/getProperties", "{}")
                .getAsJsonObject("data").getAsJsonObject("IpcVersion").get("value").getAsString());
        // with nothing newer the row has no red dot and opens nothing, as the screen means it
        assertEquals(View.INVISIBLE, info.findViewById(R.id.view_firmware_version).findViewById(R.id.view_red_dot).getVisibility());
        StandinHost.tap(info.findViewById(R.id.view_firmware_version));
        assertNull(shadowOf(info).getNextStartedActivity());
        // a later firmware: the row of a newly opened screen checks again and offers it
        upgradeOffering("V1.4.0", hub);
    }
}
