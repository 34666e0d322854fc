/*
 * Robolectric test of setting up a camera over its own access point. Setup gives the phone
 * location permission, a GPS provider, Wi-Fi and a single scan result. The test then picks that
 * access point in ApDeviceActivity, submits its password, and reports the Wi-Fi join through
 * joined. It logs in to the camera found on that network and renames the access point from the
 * camera's settings. The join is reported only after the password is submitted, so the screen sees
 * the connected-network broadcast while it is waiting for it.
 */
package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.onvif.LanCameraScreens.click;
import static com.zennetra.picamera.onvif.LanCameraScreens.enterAccount;
import static com.zennetra.picamera.onvif.LanCameraScreens.next;
import static com.zennetra.picamera.onvif.LanCameraScreens.openSettings;
import static com.zennetra.picamera.onvif.LanCameraScreens.tap;
import static com.zennetra.picamera.onvif.LanCameraScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.setting.CameraOnvifSettingsActivity;
import com.zennetra.picamera.onvif.setting.OnvifModifyApNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;

import standin.cloud.StandinCloud;

/**
 * Me, "AP mode cameras": the camera's access point in the phone's Wi-Fi list, joined with its
 * password, the camera found on it and logged in, up to the camera's own Wi-Fi setup.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftApJobTest {
    /** The camera's access point, as lan-camera.json beside the stand-in names it. */
    private static final String AP = "SKY-IPC-A1B2C3D";
    /**
     * Server started before each test and stopped after it; the login and the settings screens
     * reach the camera through it.
     */
    private StandinCloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = LanCameraScreens.startCloud();
        // the phone: location on and allowed, Wi-Fi on, the camera's access point in range
        Application app = RuntimeEnvironment.getApplication();
        // These phone states are set before any activity is built, so the screen's checks during
        // setup already see them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // One scan result: the access point's SSID with a BSSID, WPA2-PSK capabilities, a signal
        // of -40 dBm and a frequency of 2437 MHz, so the list should hold exactly one row.
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(AP, "02:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
    }

    @After
    public void stopCloud() {
        LanCameraScreens.stopCloud(cloud);
    }

    /** The phone's Wi-Fi joins the access point, as the system reports it. */
    private static void joined(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        // The connection info reports the given SSID, so the app can compare the joined network
        // with the access point that was picked.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The broadcast carries a connected Wi-Fi NetworkInfo, the way the system announces a
        // network change.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        // Idling the main looper delivers the broadcast to receivers before joined returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCameraOnItsAccessPointOpensUpToItsWifiSetup() {
        // setup() takes the activity through create, start and resume, so the scan list is built
        // from the shadowed Wi-Fi state.
        ApDeviceActivity aps = Robolectric.buildActivity(ApDeviceActivity.class).setup().get();
        RecyclerView list = aps.findViewById(R.id.view_soft_ap_list);
        // The wait ends only when the adapter holds exactly one item, the single scan result.
        waitFor("the camera's access point", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.scrollToPosition(0);
        // Scrolling and then idling lets the row at position 0 be laid out and bound; without
        // this, findViewHolderForAdapterPosition could return null.
        shadowOf(Looper.getMainLooper()).idle();
        View ap = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(AP, ((TextView) ap.findViewById(R.id.view_wifi_ssid)).getText().toString());

        click(ap);
        Fragment password = aps.getSupportFragmentManager().findFragmentByTag("input_pwd");
        ((EditText) password.getView().findViewById(R.id.view_input_pwd)).setText("12345678");
        // The right-hand button of the password dialog submits the password entered on the line
        // above.
        click(password.getView().findViewById(R.id.view_right));
        joined(AP);

        // found on the access point, the account asked for: the live view for a soft-AP camera
        waitFor("the camera found", () -> {
            // the screen looks the camera up two seconds after it is found
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Each poll advances the main looper's clock by 200 ms, so the two-second delayed
            // lookup fires after about ten polls, after which the account fragment appears.
            return aps.getSupportFragmentManager().findFragmentByTag("AccountFragment") != null;
        });
        // Logs in with the shared camera password from LanCameraScreens; the live view is started
        // only after the login succeeds.
        enterAccount(aps, LanCameraScreens.PASSWORD);
        waitFor("the live view", () -> shadowOf(aps).peekNextStartedActivity() != null);
        CameraOnvifActivity live = next(aps, CameraOnvifActivity.class);
        CameraOnvifSettingsActivity settings = openSettings(live);
        // The change-AP-name row is visible for a camera reached over its access point.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.view_change_ap_name).getVisibility());

        tap(settings.findViewById(R.id.view_change_ap_name));
        OnvifModifyApNameActivity apName = next(settings, OnvifModifyApNameActivity.class);
        EditText name = apName.findViewById(R.id.view_input_text);
        // The field is prefilled with the part of the SSID after its last hyphen.
        assertEquals("A1B2C3D", name.getText().toString());
        name.setText("Garden");
        click(apName.findViewById(R.id.view_title_right_text));
        // The result dialog is added only after the camera answers the rename, so the test polls
        // for its tag.
        waitFor("the camera's answer", () -> apName.getSupportFragmentManager().findFragmentByTag("showResultDialog") != null);
        TextView result = apName.getSupportFragmentManager().findFragmentByTag("showResultDialog").getView().findViewById(R.id.view_hint);
        assertEquals(apName.getString(R.string.modify_device_ap_success), result.getText().toString());
    }
}
