package com.zennetra.picamera.newcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.zennetra.picamera.R;
import com.zennetra.picamera.ServerSetting;
import com.zennetra.picamera.account.LoginUser;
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
import com.zennetra.picamera.push.MqttService;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudState;
import standin.cloud.StandinCloud;

/**
 * Adding a camera of the stand-in cloud: by the serial typed on the scan screen, bound while it is
 * online, named, and listed on Home with its name and state.
 */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceJobTest {
    /** One cloud for the class: the app keeps its server clients for the life of the process. */
    private static StandinCloud cloud;
    private Application app;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = StandinCloud.start(0);
        System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
    }

    @AfterClass
    public static void stopCloud() {
        System.clearProperty(ServerSetting.PROPERTY);
        cloud.stop();
    }

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        CloudState.Account account = cloud.state.newAccount("1380000000" + cloud.state.accounts().size());
        SessionManager.getInstance().setLoginUser(
                new LoginUser(account.openId, account.id, "token-1", "refresh-1", account.phone, null));
        LoginBusiness.authCodeLogin(account.openId, null);
        waitFor(LoginBusiness::isLogin);
    }

    @After
    public void signOut() {
        SessionManager.getInstance().clear();
        LoginBusiness.logout(null);
    }

    @Test
    public void typedSerialAddsTheCameraToHome() {
        ScanCamera2QRCodeActivity scan = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
        scan.findViewById(R.id.view_manual_input).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(scan).getNextStartedActivityForResult();
        InputOneTextActivity input = Robolectric.buildActivity(InputOneTextActivity.class, ask.intent).setup().get();
        ((EditText) input.findViewById(R.id.view_input_text)).setText("SN03IPC00000000001");
        input.findViewById(R.id.view_confirm).performClick();
        shadowOf(scan).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());

        // the camera is wired and online: the app waits for it to bind in the time window
        Intent wired = nextScreen(WiredDeviceBindActivity.class);
        WiredDeviceBindActivity bind = Robolectric.buildActivity(WiredDeviceBindActivity.class, wired).setup().get();
        Intent named = nextScreen(NamedDeviceActivity.class);
        assertTrue(bind.isFinishing());
        assertEquals("iot-sky-ipc-0001", named.getStringExtra(NamedDeviceActivity.EXTRA_IOT_ID));

        NamedDeviceActivity naming = Robolectric.buildActivity(NamedDeviceActivity.class, named).setup().get();
        ((EditText) naming.findViewById(R.id.view_device_name)).setText("Porch");
        naming.findViewById(R.id.view_complete).performClick();
        waitFor(naming::isFinishing);

        HomeActivity home = startHome();
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.scrollToPosition(1);
        ShadowLooper.idleMainLooper();
        CameraItemView row = (CameraItemView) list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Porch", ((TextView) row.findViewById(R.id.view_title_text)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.view_offline_view).getVisibility());
    }

    @Test
    public void cameraOfAnotherAccountShowsItsOwnersPhone() {
        cloud.state.device("iot-4g-ipc-0001").owner = cloud.state.newAccount("13912345678").id;
        ScanCamera2QRCodeActivity scan = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
        scan.findViewById(R.id.view_manual_input).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(scan).getNextStartedActivityForResult();
        shadowOf(scan).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("input", "SN034G000000000001"));

        BindFailedActivity failed = Robolectric.buildActivity(BindFailedActivity.class,
                nextScreen(BindFailedActivity.class)).setup().get();
        assertEquals(failed.getString(R.string.device_bind_failed_2064, "139****5678"),
                ((TextView) failed.findViewById(R.id.view_bind_result)).getText().toString());
    }

    @Test
    public void cameraFromTheLanListIsBoundAndNamed() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        ScanCamera2QRCodeActivity scan = Robolectric.buildActivity(ScanCamera2QRCodeActivity.class).setup().get();
        scan.findViewById(R.id.view_manual_add).performClick();
        DeviceScannerActivity scanner = Robolectric.buildActivity(DeviceScannerActivity.class,
                nextScreen(DeviceScannerActivity.class)).setup().get();

        // the unbound cameras of the stand-in's LAN are listed; one is picked by its serial
        RecyclerView found = scanner.findViewById(R.id.view_device_list);
        View[] row = new View[1];
        waitFor(() -> (row[0] = rowOf(found, "SKY03NVR0001")) != null);
        TextView product = row[0].findViewById(R.id.view_device_name);
        waitFor(() -> "Network video recorder N4".contentEquals(product.getText()));
        row[0].findViewById(R.id.view_bind_device).performClick();

        Intent named = nextScreen(NamedDeviceActivity.class);
        assertEquals("iot-nvr-0001", named.getStringExtra(NamedDeviceActivity.EXTRA_IOT_ID));
        assertTrue(scanner.isFinishing());
        NamedDeviceActivity naming = Robolectric.buildActivity(NamedDeviceActivity.class, named).setup().get();
        ((EditText) naming.findViewById(R.id.view_device_name)).setText("Garden");
        naming.findViewById(R.id.view_complete).performClick();
        waitFor(naming::isFinishing);
        // the recorder and its channel cameras take the name
        assertEquals("Garden", cloud.state.device("iot-nvr-0001").nickName);
        assertEquals("Garden", cloud.state.device("iot-nvr-0001-ch2").nickName);
    }

    @Test
    public void cameraIsRenamedAndUnboundFromItsSettings() {
        CloudState.Account me = cloud.state.accountByOpenId(SessionManager.getInstance().getLoginUser().getOpenId());
        cloud.state.device("iot-jco-ipc-0001").owner = me.id;
        HomeActivity home = startHome();
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.scrollToPosition(1);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_setting).performClick();

        JSettingsActivity settings = Robolectric.buildActivity(JSettingsActivity.class,
                nextScreen(JSettingsActivity.class)).setup().get();
        tap(settings.findViewById(R.id.view_setting_name));
        JSettingDeviceInfoActivity info = Robolectric.buildActivity(JSettingDeviceInfoActivity.class,
                nextScreen(JSettingDeviceInfoActivity.class)).setup().get();
        tap(info.findViewById(R.id.view_setting_name));
        RenamedDeviceActivity rename = Robolectric.buildActivity(RenamedDeviceActivity.class,
                nextScreen(RenamedDeviceActivity.class)).setup().get();
        ((EditText) rename.findViewById(R.id.view_device_name)).setText("Hall");
        rename.findViewById(R.id.view_complete).performClick();
        waitFor(rename::isFinishing);
        assertEquals("Hall", cloud.state.device("iot-jco-ipc-0001").nickName);

        tap(settings.findViewById(R.id.view_setting_advance));
        JAdvanceSettingActivity advanced = Robolectric.buildActivity(JAdvanceSettingActivity.class,
                nextScreen(JAdvanceSettingActivity.class)).setup().get();
        tap(advanced.findViewById(R.id.view_delete_device));
        ShadowLooper.idleMainLooper();
        DeleteDialogFragment dialog = (DeleteDialogFragment) advanced.getSupportFragmentManager()
                .findFragmentByTag("deleteDialog");
        dialog.getView().findViewById(R.id.view_confirm).performClick();
        Intent back = nextScreen(HomeActivity.class);
        assertNull(cloud.state.device("iot-jco-ipc-0001").owner);
        // Home lists the account's devices again: none is left
        HomeActivity after = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
        RecyclerView emptied = after.findViewById(R.id.layout_vertical_view);
        waitFor(() -> after.findViewById(R.id.view_add_device_button).getVisibility() == View.VISIBLE);
        assertEquals(1, emptied.getAdapter().getItemCount());
    }

    /** A touch on a settings row (its rows take touches, not clicks). */
    private static void tap(View row) {
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static View rowOf(RecyclerView list, String serial) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (serial.contentEquals(((TextView) row.findViewById(R.id.view_serialize_number)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** Starts Home as the splash does, asking for the device list. */
    private HomeActivity startHome() {
        MqttService push = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), push.onBind(null));
        HomeActivity.launchWithBanner(app, true, null);
        return Robolectric.buildActivity(HomeActivity.class, nextScreen(HomeActivity.class)).setup().get();
    }

    /** The next screen of this kind started, waiting for it while the app's threads run. */
    private Intent nextScreen(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        assertNotNull("no " + screen.getSimpleName(), found[0]);
        return found[0];
    }

    private interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
