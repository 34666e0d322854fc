/*
 * Tests the time zone and Wi-Fi settings of SkyHubJobTest.CAMERA through the settings hub. The
 * zone test picks a list entry by its position and expects its name back after reopening. The
 * Wi-Fi test sets the phone's own connection to a new SSID and grants location permissions, then
 * submits a password on the network screen. It waits past one five-second poll for the success
 * toast and expects the hub to show the new network.
 */
package com.zennetra.picamera.devicesetting.sky;

import static com.zennetra.picamera.devicesetting.CameraHost.open;
import static com.zennetra.picamera.devicesetting.CameraHost.openSettings;
import static com.zennetra.picamera.devicesetting.CameraHost.settled;
import static com.zennetra.picamera.devicesetting.CameraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.view.CommonSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView2;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** A Sky camera's time zone and Wi-Fi: the zone picked from the list and the network changed to read back. */
@RunWith(RobolectricTestRunner.class)
public class SkyTimeAndNetworkJobTest {
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    private static CameraSettingsActivity hub() throws InterruptedException {
        // Each call opens a new hub, so the values shown come from the camera.
        return openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
    }

    @Test
    public void timeZonePickedFromTheListReadsBack() throws Exception {
        SettingTimeZoneActivity zone = open(hub(), R.id.view_setting_time_zone, SettingTimeZoneActivity.class);
        CommonSettingItemView2 row = zone.findViewById(R.id.view_time_zone);
        // The camera starts in the UTC+08:00 zone.
        assertEquals("(UTC+08:00) Beijing, Chongqing, Hong Kong, Urumqi", row.getOptionText());

        SettingTimeZoneSelectActivity pick = open(zone, R.id.view_time_zone, SettingTimeZoneSelectActivity.class);
        ListView list = pick.findViewById(R.id.view_timezone_list);
        // The name at position 44 is read before the click, so the expected value comes from the
        // adapter and is not written out here.
        String london = ((LocalTimeZone) list.getAdapter().getItem(44)).getName();
        shadowOf(list).performItemClick(44);
        // The pick screen closes itself once a zone is chosen, and that is the signal that the
        // choice went out.
        assertNotNull(waitFor(pick::isFinishing));
        zone.finish();

        // The zone screen is reopened from a new hub, so the zone shown is read back from the
        // camera.
        zone = open(hub(), R.id.view_setting_time_zone, SettingTimeZoneActivity.class);
        assertEquals(london, ((CommonSettingItemView2) zone.findViewById(R.id.view_time_zone)).getOptionText());
    }

    @Test
    public void wifiChangedToThePhonesNetworkReadsBack() throws Exception {
        CameraSettingsActivity hub = hub();
        // The camera starts on the network "Home".
        assertEquals("Home", ((CommonSettingItemView) hub.findViewById(R.id.view_setting_network)).getRightTitle());
        WifiInfo phoneWifi = ShadowWifiInfo.newInstance();
        shadowOf(phoneWifi).setSSID("Office");
        // The phone's current connection is what the network screen offers as the new network.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(phoneWifi);
        // Android hides the SSID from apps without location permission, so both location
        // permissions are granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);

        SettingNetworkActivity network = open(hub, R.id.view_setting_network, SettingNetworkActivity.class);
        ((EditText) network.findViewById(R.id.view_input_password)).setText("office-pass");
        network.findViewById(R.id.view_confirm).performClick();
        // Sleeping 5.5 seconds lets at least one of the screen's five-second polls run before the
        // toast is awaited.
        Thread.sleep(5500); // the screen asks the camera for its network each five seconds
        assertEquals(network.getString(R.string.wifi_change_success), waitFor(StandinHost::toast));
        // After the hub is finished, hub() builds a new one, which has to show the new SSID.
        hub.finish();

        assertEquals("Office", ((CommonSettingItemView) hub().findViewById(R.id.view_setting_network)).getRightTitle());
    }
}
