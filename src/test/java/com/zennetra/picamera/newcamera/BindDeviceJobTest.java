/*
 * Exercises device binding against the cloud StandinHost starts once per class. Each test logs in
 * with its own number and, where needed, sets device owners in the cloud state before login.
 * Before each test a back camera is registered and permissions are granted; after each, the
 * session and login are cleared so the next login starts fresh. name waits for the default
 * nicknames and then types a name. home relaunches Home and waits for a row count, row scrolls a
 * row into view, and pickFromLanList finds a scanner row by serial through rowOf and taps its bind
 * button. The checks read naming-screen ids, cloud nicknames and owners, and Home's rows.
 */
package com.zennetra.picamera.newcamera;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static com.zennetra.picamera.StandinHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.devicesetting.jco.JAdvanceSettingActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingDeviceInfoActivity;
import com.zennetra.picamera.devicesetting.jco.JSettingsActivity;
import com.zennetra.picamera.devicesetting.sky.DeleteDialogFragment;
import com.zennetra.picamera.devicesetting.sky.RenamedDeviceActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.CameraItemView;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.wired.WiredDeviceBindActivity;
import com.zennetra.picamera.nvrsetting.sky.SkyNvrResetPwdActivity;
import com.zennetra.picamera.skyhttp.SessionManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudState;

/**
 * The cameras of the stand-in cloud: added by the serial typed on the scan screen or from the LAN
 * list, named, listed on Home with their state, renamed and unbound from their settings; one bound
 * to another account names its owner. A recorder's password reset needs the SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /** The phone has a camera, and the user lets the app use it (QR scan) and find devices nearby. */
    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Camera "0" gets default characteristics, so the scan screen finds a camera to open.
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void signOut() {
        // Clears both the session manager and the LoginBusiness login; no callback is passed.
        SessionManager.getInstance().clear();
        LoginBusiness.logout(null);
    }


    /** Names the device on the naming screen and waits for it to close. */
    private static void name(Activity naming, String name) throws Exception {
        // the naming screen first gives the device a default name; the user types after that
        String iotId = naming.getIntent().getStringExtra(NamedDeviceActivity.EXTRA_IOT_ID);
        // Without an iot id there is no default name to wait for.
        if (iotId != null) {
            for (CloudState.Device d : StandinHost.cloud.state.devices()) {
                // A device matches by its own id or by naming it as its "parent", as the
                // recorder's channel cameras do.
                if (iotId.equals(d.iotId) || iotId.equals(d.str("parent"))) {
                    // Waiting until every default nickname is set means the typed name is stored
                    // after them.
                    assertNotNull(await(() -> d.nickName));
                }
            }
        }
        ((EditText) naming.findViewById(R.id.view_device_name)).setText(name);
        naming.findViewById(R.id.view_complete).performClick();
        assertNotNull(await(naming::isFinishing));
    }

    /** Home opened again, once its device list has this many rows (the banner is row 0). */
    private static HomeActivity home(Activity from, int rows) throws Exception {
        HomeActivity.launchWithCamera(from, true);
        HomeActivity home = next(from, HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        // Row 0 is the banner, so 2 rows means one camera.
        assertNotNull(await(() -> list.getAdapter().getItemCount() == rows));
        return home;
    }

    private static CameraItemView row(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        // Scrolling and then idling lets the list bind a view holder at that position before it is
        // looked up.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return (CameraItemView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void typedSerialAddsTheCameraToHome() throws Exception {
        ScanCamera2QRCodeActivity scan = StandinHost.typeSerial(StandinHost.loginBySms("13800000001"), "SN03IPC00000000001");

        // the camera is wired and online: the app waits for it to bind in the time window
        WiredDeviceBindActivity bind = next(scan, WiredDeviceBindActivity.class);
        NamedDeviceActivity naming = next(bind, NamedDeviceActivity.class);
        // The typed serial SN03IPC00000000001 is expected to bind as iot-sky-ipc-0001.
        assertEquals("iot-sky-ipc-0001", naming.getIntent().getStringExtra(NamedDeviceActivity.EXTRA_IOT_ID));
        name(naming, "Porch");

        HomeActivity home = home(naming, 2);
        CameraItemView row = row(home, 1);
        assertEquals("Porch", ((TextView) row.findViewById(R.id.view_title_text)).getText().toString());
        // A gone offline marker means the camera is shown as online.
        assertEquals(View.GONE, row.findViewById(R.id.view_offline_view).getVisibility());

        // a second camera, from the LAN list in the same session
        NamedDeviceActivity second = next(pickFromLanList(home, "JCO22IPC0001"), NamedDeviceActivity.class);
        assertEquals("iot-jco-ipc-0001", second.getIntent().getStringExtra(NamedDeviceActivity.EXTRA_IOT_ID));
        name(second, "Hall");
        // Naming the second camera leaves the first one's name unchanged.
        assertEquals("Porch", StandinHost.cloud.state.device("iot-sky-ipc-0001").nickName);
        assertEquals("Hall", StandinHost.cloud.state.device("iot-jco-ipc-0001").nickName);
        home(second, 3);
    }

    /** Opens the LAN list from Home's add button and binds the device of this serial. */
    private static DeviceScannerActivity pickFromLanList(HomeActivity home, String serial) throws Exception {
        home.findViewById(R.id.view_add_device_button).performClick();
        ScanCamera2QRCodeActivity scan = next(home, ScanCamera2QRCodeActivity.class);
        scan.findViewById(R.id.view_manual_add).performClick();
        DeviceScannerActivity scanner = next(scan, DeviceScannerActivity.class);
        ImageView searching = scanner.findViewById(R.id.view_scanner);
        // The searching GIF shows that the LAN scan has started.
        assertNotNull(await(() -> searching.getDrawable() instanceof GifDrawable));
        RecyclerView found = scanner.findViewById(R.id.view_device_list);
        // rowOf returns null until a row with that serial is on screen, so this waits for it.
        View row = await(() -> rowOf(found, serial));
        TextView product = row.findViewById(R.id.view_device_name);
        // The product name fills in separately, after the row appears.
        assertNotNull(await(() -> product.getText().length() > 0));
        row.findViewById(R.id.view_bind_device).performClick();
        return scanner;
    }

    @Test
    public void cameraOfAnotherAccountShowsItsOwnersPhone() throws Exception {
        StandinHost.cloud.state.device("iot-4g-ipc-0001").owner = StandinHost.cloud.state.newAccount("13912345678").id;
        ScanCamera2QRCodeActivity scan = StandinHost.typeSerial(StandinHost.loginBySms("13800000002"), "SN034G000000000001");

        BindFailedActivity failed = next(scan, BindFailedActivity.class);
        // The owner's number is masked to its first 3 and last 4 digits: 13912345678 shows as
        // 139****5678.
        assertEquals(failed.getString(R.string.device_bind_failed_2064, "139****5678"),
                ((TextView) failed.findViewById(R.id.view_bind_result)).getText().toString());
    }

    @Test
    public void cameraFromTheLanListIsBoundAndNamed() throws Exception {
        // the unbound cameras of the stand-in's LAN are listed; the recorder is picked by its serial
        DeviceScannerActivity scanner = pickFromLanList(StandinHost.loginBySms("13800000003"), "SKY03NVR0001");
        assertEquals("Network video recorder N4", ((TextView) rowOf(scanner.findViewById(R.id.view_device_list),
                "SKY03NVR0001").findViewById(R.id.view_device_name)).getText().toString());
        NamedDeviceActivity naming = next(scanner, NamedDeviceActivity.class);
        assertEquals("iot-nvr-0001", naming.getIntent().getStringExtra(NamedDeviceActivity.EXTRA_IOT_ID));
        // The scanner closes once the naming screen opens.
        assertTrue(scanner.isFinishing());
        name(naming, "Garden");
        // the recorder and its channel cameras take the name
        assertEquals("Garden", StandinHost.cloud.state.device("iot-nvr-0001").nickName);
        // The channel camera, whose parent is the recorder, gets the same name.
        assertEquals("Garden", StandinHost.cloud.state.device("iot-nvr-0001-ch2").nickName);
    }

    @Test
    public void cameraIsRenamedAndUnboundFromItsSettings() throws Exception {
        CloudState.Account me = StandinHost.cloud.state.newAccount("13800000004");
        StandinHost.cloud.state.device("iot-jco-ipc-0001").owner = me.id;
        HomeActivity home = StandinHost.loginBySms(me.phone);
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        assertNotNull(await(() -> list.getAdapter().getItemCount() == 2));
        // Opens the settings of the account's one camera, in row 1.
        row(home, 1).findViewById(R.id.view_setting).performClick();

        JSettingsActivity settings = next(home, JSettingsActivity.class);
        tap(settings.findViewById(R.id.view_setting_name));
        JSettingDeviceInfoActivity info = next(settings, JSettingDeviceInfoActivity.class);
        tap(info.findViewById(R.id.view_setting_name));
        RenamedDeviceActivity rename = next(info, RenamedDeviceActivity.class);
        name(rename, "Hall");
        assertEquals("Hall", StandinHost.cloud.state.device("iot-jco-ipc-0001").nickName);

        tap(settings.findViewById(R.id.view_setting_advance));
        JAdvanceSettingActivity advanced = next(settings, JAdvanceSettingActivity.class);
        tap(advanced.findViewById(R.id.view_delete_device));
        ShadowLooper.idleMainLooper();
        // Idling first lets the dialog's fragment transaction commit, so it can be found by its
        // tag.
        DeleteDialogFragment dialog = (DeleteDialogFragment) advanced.getSupportFragmentManager()
                .findFragmentByTag("deleteDialog");
        dialog.getView().findViewById(R.id.view_confirm).performClick();
        // the camera is free again and Home, opened anew, offers to add one
        HomeActivity after = next(advanced, HomeActivity.class);
        // Unbinding clears the device's owner on the server.
        assertNull(StandinHost.cloud.state.device("iot-jco-ipc-0001").owner);
        assertNotNull(await(() -> after.findViewById(R.id.view_add_device_button).getVisibility() == View.VISIBLE));
        // Only the banner row is left.
        assertEquals(1, ((RecyclerView) after.findViewById(R.id.layout_vertical_view)).getAdapter().getItemCount());
    }

    @Test
    public void recorderResetIsRefusedWithoutAnSmsCode() throws Exception {
        CloudState.Account me = StandinHost.cloud.state.newAccount("13800000005");
        StandinHost.cloud.state.device("iot-nvr-0001").owner = me.id;
        HomeActivity home = StandinHost.loginBySms(me.phone);
        // what the scan screen opens for the reset code the recorder shows
        SkyNvrResetPwdActivity.start(home, "fun@resetPassword=SN:SN03NVR00000000001;time:99");
        SkyNvrResetPwdActivity reset = next(home, SkyNvrResetPwdActivity.class);
        reset.findViewById(R.id.view_create_token).performClick();
        // The expected toast is the failed string followed directly by 400, with no separator.
        String refused = reset.getString(R.string.failed) + 400;
        assertNotNull(await(() -> refused.equals(StandinHost.toast())));
        // No token is shown after the refusal.
        assertEquals(View.GONE, reset.findViewById(R.id.view_token).getVisibility());
    }

    private static View rowOf(RecyclerView list, String serial) {
        // Only rows currently laid out are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (serial.contentEquals(((TextView) row.findViewById(R.id.view_serialize_number)).getText())) {
                return row;
            }
        }
        return null;
    }
}
