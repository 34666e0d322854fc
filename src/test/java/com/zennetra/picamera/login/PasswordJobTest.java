/*
 * Drives the password login screens end to end under Robolectric, against a cloud that StandinHost
 * starts once for the class and stops after both tests. Each test begins signed out with the
 * protocol stored as agreed, and reaches the password screen through the SMS code login screen.
 * verifyPhone passes the phone-and-code step from either the create-account entry or the
 * forgot-password entry, and setPassword types the new password twice and confirms. The first test
 * registers, logs in, then sees a taken number refused a code. The second resets a password while
 * an SMS session is open, sees that session refused and sent to login, logs in with the new
 * password, then sees an unregistered number refused.
 */
package com.zennetra.picamera.login;

import static com.zennetra.picamera.StandinHost.agree;
import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static com.zennetra.picamera.StandinHost.sms;
import static com.zennetra.picamera.StandinHost.toast;
import static com.zennetra.picamera.StandinHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.setting.AccountManagerActivity;
import com.zennetra.picamera.setting.GeneralSettingActivity;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.utils.DeviceUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new account registers with a password and logs in with it; a forgotten password is reset. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {

    /**
     * Runs once for the class, so both tests share one cloud; each test therefore works with its
     * own phone number.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /**
     * Runs before each test, so a test starts signed out even when the test before it ended on
     * Home.
     */
    @Before
    public void signedOut() {
        SessionManager.getInstance().clear();
        DeviceUtils.setProtocolAgreed(App.getInstance(), true);
    }

    private LoginPwdActivity passwordLogin() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        LoginMessageCodeActivity codeLogin = Robolectric.buildActivity(LoginMessageCodeActivity.class).setup().get();
        codeLogin.findViewById(R.id.view_account_login).performClick();
        return next(codeLogin, LoginPwdActivity.class);
    }

    /** The phone and SMS code screen: the code is sent and typed, then the next step is tapped. */
    private CaptchaObtainActivity verifyPhone(LoginPwdActivity login, int entry, String phone) throws Exception {
        // The entry id picks the flow (create account or forgot password); both open the same
        // phone and code screen.
        login.findViewById(entry).performClick();
        CaptchaObtainActivity captcha = next(login, CaptchaObtainActivity.class);
        type(captcha, R.id.view_phone_no_input, phone);
        // The phone is typed first because sms is handed the send button and must send the code
        // for that number.
        type(captcha, R.id.view_message_code_input, sms(phone, captcha.findViewById(R.id.view_send_message_code)));
        // The agreement is ticked before confirm, which this step needs.
        agree(captcha);
        captcha.findViewById(R.id.view_confirm).performClick();
        return captcha;
    }

    private void setPassword(PasswordUpdateActivity screen, String password) {
        // Both fields get the same value, since the screen takes the new password twice.
        type(screen, R.id.view_password_1, password);
        type(screen, R.id.view_password_2, password);
        screen.findViewById(R.id.view_confirm).performClick();
    }

    @Test
    public void registerThenLogInWithThatPassword() throws Exception {
        CaptchaObtainActivity captcha = verifyPhone(passwordLogin(), R.id.view_create_account, "13900000001");
        PasswordUpdateActivity password = next(captcha, PasswordUpdateActivity.class);
        setPassword(password, "Picture2024x");

        // After the password is set the app comes back to the password login screen with a success
        // toast.
        LoginPwdActivity login = next(password, LoginPwdActivity.class);
        assertEquals(App.getInstance().getString(R.string.register_success), toast());
        // Nothing is typed on this login screen before confirm; the test then checks that the
        // session's phone is the registered number.
        agree(login);
        login.findViewById(R.id.view_confirm).performClick();
        next(login, HomeActivity.class);
        assertEquals("13900000001", SessionManager.getInstance().getLoginUser().getPhone());

        // the number is taken now: no code is sent for it
        SessionManager.getInstance().clear();
        LoginPwdActivity other = passwordLogin();
        other.findViewById(R.id.view_create_account).performClick();
        CaptchaObtainActivity again = next(other, CaptchaObtainActivity.class);
        type(again, R.id.view_phone_no_input, "13900000001");
        // Only the send button is tapped: the refusal comes in place of a code, before any code
        // could be typed.
        again.findViewById(R.id.view_send_message_code).performClick();
        String taken = App.getInstance().getString(R.string.account_exist);
        // The lambda yields the toast only once it matches, so await keeps polling until then and
        // assertEquals checks the text it returns.
        assertEquals(taken, await(() -> taken.equals(toast()) ? toast() : null));
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        // This Home keeps the session that the password reset later ends.
        HomeActivity home = StandinHost.loginBySms("13900000002");

        // reset as from another phone: the session of this one ends
        CaptchaObtainActivity captcha = verifyPhone(passwordLogin(), R.id.view_forgot_password, "13900000002");
        PasswordUpdateActivity password = next(captcha, PasswordUpdateActivity.class);
        setPassword(password, "Camera2024new");
        // Waits for the password screen to close before the toast is read, so the result toast is
        // checked after the reset.
        await(password::isFinishing);
        assertEquals(App.getInstance().getString(R.string.setting_success), toast());

        // this phone's account screen is refused: it is told, and lands on the login screen
        home.findViewById(R.id.view_settings).performClick();
        home.findViewById(R.id.view_common_setting).performClick();
        GeneralSettingActivity settings = next(home, GeneralSettingActivity.class);
        settings.findViewById(R.id.view_account_manager).performClick();
        AccountManagerActivity account = next(settings, AccountManagerActivity.class);
        // await polls until the dialog tagged skyInvalidToLogout is attached, which happens once
        // the account screen's request is refused.
        SingleButtonDialog told = await(() -> (SingleButtonDialog) account.getSupportFragmentManager()
                .findFragmentByTag("skyInvalidToLogout"));
        told.getView().findViewById(R.id.view_button).performClick();
        LoginMessageCodeActivity codeLogin = next(account, LoginMessageCodeActivity.class);
        // Tapping the dialog's button clears the session as well as opening the SMS login screen.
        assertNull(SessionManager.getInstance().getLoginUser());

        codeLogin.findViewById(R.id.view_account_login).performClick();
        LoginPwdActivity login = next(codeLogin, LoginPwdActivity.class);
        // This time the phone and the new password are typed, so the login proves the reset
        // password works.
        type(login, R.id.view_phone_no_input, "13900000002");
        type(login, R.id.view_password, "Camera2024new");
        agree(login);
        login.findViewById(R.id.view_confirm).performClick();
        next(login, HomeActivity.class);

        // an unregistered number can't be reset
        SessionManager.getInstance().clear();
        // A fresh password login screen, reached from a new SMS login screen.
        LoginPwdActivity other = passwordLogin();
        other.findViewById(R.id.view_forgot_password).performClick();
        CaptchaObtainActivity unknown = next(other, CaptchaObtainActivity.class);
        type(unknown, R.id.view_phone_no_input, "13900000009");
        unknown.findViewById(R.id.view_send_message_code).performClick();
        String unregistered = App.getInstance().getString(R.string.account_unregister);
        assertEquals(unregistered, await(() -> unregistered.equals(toast()) ? toast() : null));
    }
}
