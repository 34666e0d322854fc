/*
 * Drives the LAN camera screens, the OnvifActivityV2 list, the older OnvifActivity screen, the
 * live view and its settings, against the LAN camera run by StandinCloud on this machine. Each
 * test starts a fresh cloud and stops it afterwards, and stopCloud also destroys the list screen
 * so the searches end. LanCameraScreens supplies navigation and waitFor, which polls a condition
 * in real time while draining the main looper, because the app talks to the camera on its own
 * threads. The tests cover logging in with a right and a wrong password, the rocker, factory
 * restore, IP changes, the firmware upgrade, JcoDiscoveryTask's end, the IP dialog's defaults, and
 * leaving a screen during a timed wait.
 */
package com.zennetra.picamera.onvif;

import static com.zennetra.picamera.onvif.LanCameraScreens.click;
import static com.zennetra.picamera.onvif.LanCameraScreens.enterAccount;
import static com.zennetra.picamera.onvif.LanCameraScreens.logIn;
import static com.zennetra.picamera.onvif.LanCameraScreens.next;
import static com.zennetra.picamera.onvif.LanCameraScreens.openSettings;
import static com.zennetra.picamera.onvif.LanCameraScreens.openStorage;
import static com.zennetra.picamera.onvif.LanCameraScreens.tap;
import static com.zennetra.picamera.onvif.LanCameraScreens.openLanList;
import static com.zennetra.picamera.onvif.LanCameraScreens.openLiveView;
import static com.zennetra.picamera.onvif.LanCameraScreens.row;
import static com.zennetra.picamera.onvif.LanCameraScreens.toast;
import static com.zennetra.picamera.onvif.LanCameraScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.discovery.DiscoveryListener;
import com.zennetra.picamera.onvif.discovery.JcoDiscoveryTask;
import com.zennetra.picamera.onvif.setting.CameraOnvifSettingsActivity;
import com.zennetra.picamera.onvif.setting.OnvifSettingDeviceInfoActivity;
import com.zennetra.picamera.onvif.setting.OnvifStorageSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.cloud.LanCameraPart;
import standin.cloud.StandinCloud;

/**
 * The LAN list finds the camera on this machine (WS-Discovery), asks for its account when the
 * camera refuses the anonymous call, and opens its live view playing the camera's RTSP stream,
 * whose rocker turns the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class OnvifJobTest {
    private StandinCloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = LanCameraScreens.startCloud();
    }

    @After
    public void stopCloud() {
        LanCameraScreens.stopCloud(cloud);
    }

    @Test
    public void theFoundCameraOpensItsLiveViewPlayingWithTheRightPassword() {
        CameraOnvifActivity live = openLiveView(cloud);

        // The loading view is gone once the stream plays, as openLiveView has already waited for.
        assertEquals(View.GONE, live.findViewById(R.id.view_onvif_player_loading).getVisibility());
        assertEquals("03C301000000000A1B2C3D", live.getDevice().getName());

        // the rocker held to the right pans the camera right, and let go it stops there
        View rocker = live.findViewById(R.id.view_rocker);
        LanCameraPart camera = cloud.part(LanCameraPart.class);
        // Pressing at the right edge and the vertical middle points the rocker straight right,
        // with no up or down part.
        float right = rocker.getWidth();
        float middle = rocker.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rocker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, middle, 0));
        // panTilt()[0] is the camera's pan position; past 0.05 it has moved to the right.
        waitFor("the camera panning right", () -> camera.panTilt()[0] > 0.05f);
        rocker.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, right, middle, 0));
        float[] last = {Float.NaN};
        // Each check compares the last reading with a new one and keeps the new one, so the wait
        // ends on two equal readings taken a poll apart; NaN never equals anything, so the first
        // check always fails, for example NaN against 0.3 and then 0.3 against 0.3.
        waitFor("the camera stopped", () -> last[0] == (last[0] = camera.panTilt()[0]));
        // A delta of zero asks for tilt exactly 0: the right-only press never tilted the camera.
        assertEquals(0f, camera.panTilt()[1], 0f);
    }

    @Test
    public void aWrongPasswordIsRefused() {
        OnvifActivityV2 list = openLanList(cloud);
        View camera = row(list.findViewById(R.id.view_device_list), cloud.baseUrl());
        click(camera);
        // A password that differs from LanCameraScreens.PASSWORD.
        enterAccount(list, "Admin4321");

        // toast() can be null, so the known string is the one calling equals.
        waitFor("the refusal", () -> list.getString(R.string.error_request_device_info).equals(toast()));
        assertNull(shadowOf(list).getNextStartedActivity());
        // The row's name stays empty because the camera's info was never read with that account.
        assertEquals("", ((TextView) camera.findViewById(R.id.view_lan_device_name)).getText().toString());
    }

    @Test
    public void aFactoryRestoreFromTheListIsAnsweredByTheCamera() {
        OnvifActivityV2 list = openLanList(cloud);
        CameraOnvifSettingsActivity settings = openSettings(logIn(list, cloud));
        OnvifStorageSettingActivity storage = openStorage(settings);
        tap(storage.findViewById(R.id.view_picture_change));
        // openStorage runs inside the condition, so each poll reopens the storage screen from the
        // settings and reads the mode the camera now reports, not the screen that was tapped.
        waitFor("the mode set", () -> openStorage(settings).findViewById(R.id.view_picture_change).isSelected());

        // the list's operations: restore factory, the camera checked, confirmed
        click(list.findViewById(R.id.view_option_text));
        waitFor("the statement", () -> list.getSupportFragmentManager().findFragmentByTag("statementDialog") != null);
        click(list.getSupportFragmentManager().findFragmentByTag("statementDialog").getView().findViewById(R.id.view_right));
        RecyclerView operations = list.findViewById(R.id.view_operation_list);
        assertEquals(View.VISIBLE, operations.getVisibility());
        // Position 2 of the operations list is the restore factory operation.
        click(operations.findViewHolderForAdapterPosition(2).itemView);
        RecyclerView devices = list.findViewById(R.id.view_device_list);
        // A click on the camera's row marks it for the chosen operation.
        click(row(devices, cloud.baseUrl()));
        click(list.findViewById(R.id.view_next_step));
        waitFor("the confirmation", () -> list.getSupportFragmentManager().findFragmentByTag("restoreDialog") != null);
        click(list.getSupportFragmentManager().findFragmentByTag("restoreDialog").getView().findViewById(R.id.view_confirm));
        // the list searches again by itself once the camera has restarted, and finds it
        waitFor("the camera found again", () -> list.findViewById(R.id.view_loading).getVisibility() == View.GONE
                && list.findViewById(R.id.view_confirm).isEnabled() && row(devices, cloud.baseUrl()) != null);

        // the camera is back at its factory settings
        assertTrue(openStorage(settings).findViewById(R.id.view_record_all_day).isSelected());
    }

    @Test
    public void anIpChangedFromTheListIsWhereTheCameraIsFoundAgain() {
        OnvifActivityV2 list = openLanList(cloud);
        RecyclerView devices = list.findViewById(R.id.view_device_list);
        // the JCO search finds the camera at its address (outside this phone's subnet)
        waitFor("the camera's JCO row", () -> row(devices, "127.0.0.1") != null);
        // The row's own modify-IP button opens the dialog with the fragment tag modifyIpFragment.
        click(row(devices, "127.0.0.1").findViewById(R.id.view_lan_device_modify_ip));
        View dialog = list.getSupportFragmentManager().findFragmentByTag("modifyIpFragment").getView();
        confirmIp(dialog, "10.20.30.40", "10.20.30.1");

        // the camera takes the address it was sent; the list searches again by itself and shows it there
        waitFor("the camera at its new address", () -> row(devices, "10.20.30.40") != null);
        // The name is read from the row at the new address, so it must be the same camera found
        // again there.
        assertEquals("C301A1B2C3D", ((TextView) row(devices, "10.20.30.40")
                .findViewById(R.id.view_lan_device_name)).getText().toString());
    }

    @Test
    public void upgradeAllInstallsTheNewFirmware() {
        OnvifActivityV2 list = openLanList(cloud);
        logIn(list, cloud);
        // searched again, the camera comes with its account and its new firmware is offered
        click(list.findViewById(R.id.view_confirm));
        RecyclerView devices = list.findViewById(R.id.view_device_list);
        waitFor("the upgrade offered", () -> {
            View camera = row(devices, cloud.baseUrl());
            return camera != null && camera.findViewById(R.id.view_lan_device_upgrade).getVisibility() == View.VISIBLE;
        });
        TextView upgrade = row(devices, cloud.baseUrl()).findViewById(R.id.view_lan_device_upgrade);
        assertEquals(list.getString(R.string.upgrade_all), upgrade.getText().toString());
        click(upgrade);
        waitFor("the upgrade over", () -> {
            View camera = row(devices, cloud.baseUrl());
            return camera != null && camera.findViewById(R.id.view_lan_device_upgrade).getVisibility() == View.GONE;
        });

        // the camera's information screen shows the firmware it now runs
        click(row(devices, cloud.baseUrl()));
        // peekNextStartedActivity leaves the intent in place, so next can still take it.
        waitFor("the live view", () -> shadowOf(list).peekNextStartedActivity() != null);
        CameraOnvifSettingsActivity settings = openSettings(next(list, CameraOnvifActivity.class));
        tap(settings.findViewById(R.id.view_setting_name));
        OnvifSettingDeviceInfoActivity info = next(settings, OnvifSettingDeviceInfoActivity.class);
        assertEquals("V1.0.1", ((TextView) info.findViewById(R.id.view_firmware_version)
                .findViewById(R.id.view_right_title)).getText().toString());
    }

    @Test
    public void theJcoSearchTellsItsListenerWhenItIsOver() throws Exception {
        CountDownLatch over = new CountDownLatch(1);
        // The listener counts the latch down on both finish and error, so the test only checks
        // that the search tells it that it is over; run() is called on the test thread with 500 as
        // its first argument.
        new JcoDiscoveryTask(500, new DiscoveryListener() {
            @Override
            public void onDeviceFound(BaseDevice device) {
            }

            @Override
            public void onDiscoveryFinished() {
                over.countDown();
            }

            @Override
            public void onDiscoveryError(String error) {
                over.countDown();
            }
        }).run();
        // Ten seconds leaves ample room beyond the search's own 500.
        assertTrue(over.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void theIpDialogShowsTheNetworkOfThePhonesWifi() {
        // the phone's Wi-Fi lease: 10.20.30.42/24, gateway 10.20.30.1
        DhcpInfo lease = new DhcpInfo();
        lease.ipAddress = 0x2A1E140A;
        lease.netmask = 0x00FFFFFF;
        lease.gateway = 0x011E140A;
        // The lease is set before the list opens, so the dialog finds it when it reads the Wi-Fi
        // state.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(lease);
        OnvifActivityV2 list = openLanList(cloud);
        RecyclerView devices = list.findViewById(R.id.view_device_list);
        waitFor("the camera's JCO row", () -> row(devices, "127.0.0.1") != null);
        click(row(devices, "127.0.0.1").findViewById(R.id.view_lan_device_modify_ip));
        View dialog = list.getSupportFragmentManager().findFragmentByTag("modifyIpFragment").getView();
        // The address field starts with the phone's own address and the gateway field with the
        // lease's gateway.
        assertEquals("10.20.30.42", ((TextView) dialog.findViewById(R.id.view_ip)).getText().toString());
        assertEquals("10.20.30.1", ((TextView) dialog.findViewById(R.id.view_input_gateway)).getText().toString());
    }

    @Test
    public void anIpChangeWithNoFreeAddressLeftLeavesTheCameraWhereItIs() {
        OnvifActivityV2 list = openLanList(cloud);
        RecyclerView devices = list.findViewById(R.id.view_device_list);
        waitFor("the camera's JCO row", () -> row(devices, "127.0.0.1") != null);
        // the list's operations: modify IP, the camera checked, the last address of the subnet (taken)
        click(list.findViewById(R.id.view_option_text));
        waitFor("the statement", () -> list.getSupportFragmentManager().findFragmentByTag("statementDialog") != null);
        click(list.getSupportFragmentManager().findFragmentByTag("statementDialog").getView().findViewById(R.id.view_right));
        // Position 1 of the operations list is modify IP.
        click(((RecyclerView) list.findViewById(R.id.view_operation_list)).findViewHolderForAdapterPosition(1).itemView);
        click(row(devices, "127.0.0.1"));
        click(list.findViewById(R.id.view_next_step));
        View dialog = list.getSupportFragmentManager().findFragmentByTag("modifyIpFragment").getView();
        confirmIp(dialog, "127.0.0.254", "127.0.0.1");

        // the list searches again by itself: the camera kept its address
        waitFor("the search again", () -> list.findViewById(R.id.view_loading).getVisibility() == View.GONE
                && list.findViewById(R.id.view_confirm).isEnabled()
                && (row(devices, "127.0.0.1") != null || row(devices, "null") != null));
        // The wait above also ends on a row showing "null", so a lost address fails here rather
        // than as a timeout.
        assertNull(row(devices, "null"));
        assertNotNull(row(devices, "127.0.0.1"));
    }

    @Test
    public void leavingTheLanScreenWhileTheCameraRestoresEndsQuietly() {
        ActivityController<OnvifActivity> screen = Robolectric.buildActivity(OnvifActivity.class).setup();
        OnvifActivity lan = screen.get();
        // The old LAN screen has a restore button on each camera row.
        click(cameraRow(lan).findViewById(R.id.view_lan_device_restore));
        click(lan.getSupportFragmentManager().findFragmentByTag("restoreDialog").getView().findViewById(R.id.view_confirm));

        // the user goes back before the restore's wait is over
        screen.pause().stop().destroy();
        // Eleven seconds of looper time run every delayed step the restore posted, now on a
        // destroyed screen; the test passes if none of them throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(lan.isDestroyed());
    }

    @Test
    public void anIpChangedFromTheLanScreenIsWhereTheCameraIsFoundAgain() {
        OnvifActivity lan = Robolectric.buildActivity(OnvifActivity.class).setup().get();
        click(cameraRow(lan).findViewById(R.id.view_lan_device_modify_ip));
        View dialog = lan.getSupportFragmentManager().findFragmentByTag("modifyIpFragment").getView();
        confirmIp(dialog, "10.20.30.40", "10.20.30.1");
        RecyclerView devices = lan.findViewById(R.id.view_device_list);
        waitFor("the camera at its new address", () -> row(devices, "10.20.30.40") != null);
    }

    @Test
    public void leavingTheLanScreenWhileTheIpChangesEndsQuietly() {
        ActivityController<OnvifActivity> screen = Robolectric.buildActivity(OnvifActivity.class).setup();
        OnvifActivity lan = screen.get();
        click(cameraRow(lan).findViewById(R.id.view_lan_device_modify_ip));
        View dialog = lan.getSupportFragmentManager().findFragmentByTag("modifyIpFragment").getView();
        confirmIp(dialog, "10.20.30.40", "10.20.30.1");

        // the user goes back before the change's wait is over
        screen.pause().stop().destroy();
        // Four seconds of looper time cover the IP change's delayed steps the same way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(lan.isDestroyed());
    }

    /** The camera's row on the LAN screen, once its search is over. */
    private static View cameraRow(OnvifActivity lan) {
        RecyclerView devices = lan.findViewById(R.id.view_device_list);
        // The confirm button is enabled again only when the search has ended.
        waitFor("the camera's JCO row", () -> lan.findViewById(R.id.view_confirm).isEnabled() && row(devices, "127.0.0.1") != null);
        return row(devices, "127.0.0.1");
    }

    /** Types an address with mask 255.255.255.0 on the modify-IP dialog and confirms it. */
    private static void confirmIp(View dialog, String ip, String gateway) {
        ((TextView) dialog.findViewById(R.id.view_ip)).setText(ip);
        ((TextView) dialog.findViewById(R.id.view_input_net_mask)).setText("255.255.255.0");
        ((TextView) dialog.findViewById(R.id.view_input_gateway)).setText(gateway);
        // view_right is the dialog's confirm button.
        click(dialog.findViewById(R.id.view_right));
    }
}
