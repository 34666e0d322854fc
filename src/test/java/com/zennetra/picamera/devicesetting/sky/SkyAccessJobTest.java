/*
 * Drives the LAN access screen and the password screens of two Sky cameras under Robolectric
 * against a standin cloud, and checks each change by reading it back from freshly opened screens.
 * The lan helper walks from a camera's settings hub through the advanced screen to LAN access.
 * cameraPassword then opens the origin-password dialog there and returns its text, so both tests
 * use the LAN screen to read results back. One test turns LAN access on with a text-message code.
 * The other turns the 4G camera's password on, then changes it first with the old password and
 * then with a phone code. The cloud lives for the whole class, so state one test changes stays for
 * the other.
 */
package com.zennetra.picamera.devicesetting.sky;

import static com.zennetra.picamera.StandinHost.type;
import static com.zennetra.picamera.devicesetting.CameraHost.inDialog;
import static com.zennetra.picamera.devicesetting.CameraHost.open;
import static com.zennetra.picamera.devicesetting.CameraHost.openSettings;
import static com.zennetra.picamera.devicesetting.CameraHost.press;
import static com.zennetra.picamera.devicesetting.CameraHost.settled;
import static com.zennetra.picamera.devicesetting.CameraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.devicesetting.CameraHost;
import com.zennetra.picamera.login.view.PasswordEditTextView2;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Sky camera's LAN access and its password: each change, confirmed where the app asks, reads back from the camera. */
@RunWith(RobolectricTestRunner.class)
public class SkyAccessJobTest {
    /**
     * One standin cloud is started for the class and stopped after its last test, so every screen
     * both tests open talks to the same camera state.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /** The 4G camera, a Sky camera too, is the one whose password changes. */
    private static final String CELLULAR = "iot-4g-ipc-0001";

    /**
     * Follows the path a user takes: the given camera's settings hub, its advanced screen, then
     * the LAN access row, each opened through the row id passed and cast to the expected activity
     * class.
     */
    private static SettingLocalAccessActivity lan(String camera) throws InterruptedException {
        CameraSettingsActivity hub = openSettings(camera, CameraSettingsActivity.class);
        return open(open(hub, R.id.view_setting_advance, AdvanceSettingsActivity.class), R.id.view_lan_setting,
                SettingLocalAccessActivity.class);
    }

    /** The camera's password, as the LAN screen's origin password dialog shows it. */
    private static String cameraPassword(SettingLocalAccessActivity lan) throws InterruptedException {
        // The password is shown only in a dialog, so the row is tapped and the screen settled
        // before the dialog's text view is looked up.
        StandinHost.tap(lan.findViewById(R.id.view_origin_password));
        settled(lan);
        return ((TextView) inDialog(lan, R.id.tv_password)).getText().toString();
    }

    @Test
    public void lanAccessTurnedOnAfterTheMessageCodeReadsBack() throws Exception {
        SettingLocalAccessActivity lan = lan(SkyHubJobTest.CAMERA);
        TurnOnOffSettingItemView lanSwitch = lan.findViewById(R.id.view_lan_switcher);
        // The Sky camera starts with LAN access off; this check holds only while no earlier test
        // in the class has turned it on.
        assertFalse(lanSwitch.isChecked());
        StandinHost.tap(lanSwitch);
        settled(lan);
        // Turning the switch on opens a dialog asking for a text-message code; its send button is
        // handed to the standin, which returns the code sent to the signed-in phone.
        String code = StandinHost.sms(CameraHost.phone, inDialog(lan, R.id.view_send_message_code));
        ((TextView) inDialog(lan, R.id.view_input_text)).setText(code);
        press(lan, R.id.view_right);
        // The screen is closed and a new one opened, so the switch and password come from the
        // camera again and not from what this screen set locally.
        lan.finish();

        lan = lan(SkyHubJobTest.CAMERA);
        assertTrue(((TurnOnOffSettingItemView) lan.findViewById(R.id.view_lan_switcher)).isChecked());
        // With LAN access on, the origin password reads as the camera's preset value.
        assertEquals("sky03ipc", cameraPassword(lan));
    }

    @Test
    public void passwordTurnedOnAndChangedReadsBack() throws Exception {
        CameraSettingsActivity hub = openSettings(CELLULAR, CameraSettingsActivity.class);
        SettingPasswordActivity password = open(hub, R.id.view_setting_password, SettingPasswordActivity.class);
        TurnOnOffSettingItemView on = password.findViewById(R.id.view_turn_on_password);
        StandinHost.tap(on);
        settled(password);
        UpdatePwdByOldActivity byOld = open(password, R.id.view_change_password_use_old_password, UpdatePwdByOldActivity.class);
        assertEquals("Enter the current password", ((PasswordEditTextView2) byOld.findViewById(R.id.view_old_password)).getHint());
        // The 4G camera's current password is the same preset the Sky camera shows, so it is typed
        // as the old one.
        type(byOld, R.id.view_old_password, "sky03ipc");
        type(byOld, R.id.view_new_password, "garden42");
        type(byOld, R.id.view_confirm_password, "garden42");
        byOld.findViewById(R.id.view_confirm).performClick();
        // Waiting for the screen to finish is how the test knows the camera accepted the new
        // password.
        assertNotNull(waitFor(byOld::isFinishing));
        // Here lan is still the helper method, not the local declared further down; a fresh LAN
        // screen is opened to read the new password.
        assertEquals("garden42", cameraPassword(lan(CELLULAR)));

        UpdatePwdMessageCodeActivity byCode = open(password, R.id.view_change_password_use_phone_number, UpdatePwdMessageCodeActivity.class);
        type(byCode, R.id.view_phone_no_input, CameraHost.phone);
        // The send-code button sits inside the code input view, so it is found through that view
        // before the standin returns the code.
        type(byCode, R.id.view_message_code_input, StandinHost.sms(CameraHost.phone,
                byCode.findViewById(R.id.view_message_code_input).findViewById(R.id.view_send_message_code)));
        type(byCode, R.id.view_password, "porch77");
        byCode.findViewById(R.id.view_confirm).performClick();
        assertNotNull(waitFor(byCode::isFinishing));
        SettingLocalAccessActivity lan = lan(CELLULAR);
        // After the code-based change the test expects LAN access on and the password to read back
        // as the one just set.
        assertTrue(((TurnOnOffSettingItemView) lan.findViewById(R.id.view_lan_switcher)).isChecked());
        assertEquals("porch77", cameraPassword(lan));
    }
}
