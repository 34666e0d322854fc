/*
 * Runs the app's login screens under Robolectric against the account cloud that StandinHost starts
 * once for the class. The StandinHost helpers type, agree, next, await, toast and sms drive the
 * views, wait, and read what the app shows. Each test starts signed out with the app protocol
 * agreed. The flows covered are SMS login, password login with failed tries and a slider check,
 * confirming a TV login by QR code, the form rules, and a WeChat login that binds a phone the
 * first time only.
 */
package com.zennetra.picamera.login;

import static com.zennetra.picamera.StandinHost.agree;
import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static com.zennetra.picamera.StandinHost.toast;
import static com.zennetra.picamera.StandinHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.dialog.ValidateDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.LoginNavigator;
import com.zennetra.picamera.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Phone login by SMS code, by password and by WeChat, against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    @Before
    public void signedOut() {
        // the session singleton outlives a test's preferences
        SessionManager.getInstance().clear();
        // Before each test the app-wide protocol flag is set. The password screen's own agreement
        // is separate: one test gives it with agree(screen), and another shows it is still needed.
        DeviceUtils.setProtocolAgreed(App.getInstance(), true);
    }

    @Test
    public void smsLoginReachesHomeWithTheSessionStored() throws Exception {
        // Goes through the whole SMS flow and returns the home screen it ends on.
        HomeActivity home = StandinHost.loginBySms("13800000001");

        LoginUser user = SessionManager.getInstance().getLoginUser();
        assertNotNull(user.getToken());
        assertNotNull(user.getRefreshToken());
        assertEquals("13800000001", user.getPhone());
        // The user id stored in the session is the id the cloud gave the account for this phone.
        assertEquals(StandinHost.cloud.state.accountByPhone("13800000001").id, user.getUserId());
        assertFalse(home.isFinishing());
        // No toast at all was shown on the way to home.
        assertNull(toast());
    }

    private LoginPwdActivity openPasswordLogin() {
        // The password screen is reached the way a user reaches it, from the SMS screen's
        // account-login link. It is then built from the intent that link started.
        LoginMessageCodeActivity codeLogin = Robolectric.buildActivity(LoginMessageCodeActivity.class).setup().get();
        codeLogin.findViewById(R.id.view_account_login).performClick();
        LoginPwdActivity screen = Robolectric.buildActivity(LoginPwdActivity.class,
                shadowOf(codeLogin).getNextStartedActivity()).setup().get();
        // Runs the work posted to the main looper while the screen was being set up, so the screen
        // is ready before the test types.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void wrongPasswordsThenTheSliderThenTheRightPassword() throws Exception {
        // The account has to exist before a password can be set on it, so it is first created
        // through SMS login.
        StandinHost.loginBySms("13800000002");
        // a password set on the account, as the settings screen sends it
        StandinHost.cloud.state.accountByPhone("13800000002").password =
                com.zennetra.picamera.utils.PasswordCrypto.encode(
                        com.zennetra.picamera.utils.PasswordCrypto.digest("secret-123"));
        // The SMS login left a session, which is cleared so that the password screen starts signed
        // out.
        SessionManager.getInstance().clear();

        LoginPwdActivity screen = openPasswordLogin();
        View confirm = screen.findViewById(R.id.view_confirm);
        View loading = screen.findViewById(R.id.view_loading);
        type(screen, R.id.view_phone_no_input, "13800000002");
        agree(screen);
        for (int i = 0; i < 2; i++) {
            type(screen, R.id.view_password, "wrong-pass");
            confirm.performClick();
            // Each try is over once the loading view is no longer visible; the server's refusal
            // shows in the toast as "(400)".
            await(() -> loading.getVisibility() != View.VISIBLE);
            assertTrue(toast(), toast().contains("(400)"));
        }
        assertNull(SessionManager.getInstance().getLoginUser());

        type(screen, R.id.view_password, "secret-123");
        confirm.performClick();
        // After the two failed tries, the right password brings up the slider check, found by its
        // fragment tag, instead of logging in straight away.
        ValidateDialog slider = await(() -> (ValidateDialog) screen.getSupportFragmentManager()
                .findFragmentByTag("validateDialog"));
        SeekBar bar = slider.getView().findViewById(R.id.view_validate_slider);
        bar.setProgress(bar.getMax());
        // Setting the progress does not call onStopTrackingTouch, so the listener is called by
        // hand, as releasing a drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        next(screen, HomeActivity.class);
        assertEquals("13800000002", SessionManager.getInstance().getLoginUser().getPhone());
        // The login type the screen records is the PASSWORD ordinal.
        assertEquals(LoginNavigator.LoginType.PASSWORD.ordinal(), LoginNavigator.getLoginType(screen));
    }

    private AuthLoginActivity scanTvQr(Activity scanner, String requestCode) throws Exception {
        // what the scanner does with a "fun@login=" code
        AuthLoginActivity.start(scanner, requestCode, false);
        // The AuthLoginActivity started by start() is taken as the next screen, and view_right
        // then confirms the login.
        AuthLoginActivity screen = next(scanner, AuthLoginActivity.class);
        screen.findViewById(R.id.view_right).performClick();
        return screen;
    }

    @Test
    public void tvLoginByQrCodeIsConfirmedAndAnExpiredCodeRefused() throws Exception {
        HomeActivity home = StandinHost.loginBySms("13800000003");
        // The account server issues a TV login request code, which the scanner path receives in
        // place of a scanned QR code.
        String code = StandinHost.accounts().tvLoginRequest("tvbox01", 60000);
        AuthLoginActivity screen = scanTvQr(home, code);
        // Waits until the account server reports the TV as logged in as this phone.
        assertEquals("13800000003", await(() -> StandinHost.accounts().tvLoggedInAs(code)));
        // the app checks the TV's login five seconds after the request's answer reaches the
        // screen, which may be after the account server recorded the login: the clock runs on
        assertNotNull(await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return screen.isFinishing();
        }));
        assertEquals(screen.getString(R.string.login_success), toast());

        // A request made with 0 as its second argument is refused as expired.
        AuthLoginActivity expired = scanTvQr(home, StandinHost.accounts().tvLoginRequest("tvbox02", 0));
        TextView result = expired.findViewById(R.id.view_result);
        await(() -> result.getText().toString().contains("expired"));
        assertEquals(expired.getString(R.string.login_fail) + ":The QR code has expired, refresh it on the TV",
                result.getText().toString());
        // The failure is shown on the result view, and the screen stays open.
        assertFalse(expired.isFinishing());
    }

    @Test
    public void formRulesStopTheRequest() {
        LoginPwdActivity screen = openPasswordLogin();
        View confirm = screen.findViewById(R.id.view_confirm);
        // The phone number has ten digits here, and that alone triggers phone_number_incorrect.
        type(screen, R.id.view_phone_no_input, "1380000000");
        type(screen, R.id.view_password, "secret-123");
        confirm.performClick();
        assertEquals(screen.getString(R.string.phone_number_incorrect), toast());

        type(screen, R.id.view_phone_no_input, "13800000000");
        // A five-character password is refused with account_pwd_incorrect once the phone number is
        // valid.
        type(screen, R.id.view_password, "12345");
        confirm.performClick();
        assertEquals(screen.getString(R.string.account_pwd_incorrect), toast());

        type(screen, R.id.view_password, "secret-123");
        confirm.performClick();
        assertEquals(screen.getString(R.string.login_after_agree), toast());
        // The loading view stays INVISIBLE, so none of these presses began a login.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.view_loading).getVisibility());
    }

    /** What WeChat hands the app once its user agreed: its answer to the app's WeChat screen. */
    private static void wechatAnswers(String wechatUser) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // The code is one the account server issued for this WeChat user, so the app can exchange
        // it for an account.
        resp.code = StandinHost.accounts().wechatAuthorize(wechatUser);
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The extras are the message fields the WeChat SDK reads from an incoming answer. The
        // checksum extra comes from the SDK's own helper, called with the same content, version
        // and package values.
        Intent answer = new Intent(App.getInstance(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        // Creating and setting up WXEntryActivity with this intent hands the answer to the app.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    @Test
    public void wechatUserBindsAPhoneOnceThenWechatAloneLogsIn() throws Exception {
        ActivityController<LoginMessageCodeActivity> screen = Robolectric.buildActivity(LoginMessageCodeActivity.class).setup();
        LoginMessageCodeActivity login = screen.get();
        // back from WeChat: a user WeChat knows but no account has yet binds a phone
        wechatAnswers("wx-user-1");
        // The login screen is paused and resumed, as on return from WeChat, before the bind screen
        // is expected.
        screen.pause().resume();
        BindAccountActivity bind = next(login, BindAccountActivity.class);
        type(bind, R.id.view_phone_no_input, "13800000009");
        // The code that StandinHost.sms returns for this phone and send button is typed into the
        // code field.
        type(bind, R.id.view_message_code_input, StandinHost.sms("13800000009", bind.findViewById(R.id.view_send_message_code)));
        bind.findViewById(R.id.view_confirm).performClick();
        next(bind, HomeActivity.class);
        assertEquals("13800000009", SessionManager.getInstance().getLoginUser().getPhone());

        // the next time WeChat's answer alone logs the same account in
        SessionManager.getInstance().clear();
        wechatAnswers("wx-user-1");
        // Home is reached from the login screen with no bind screen in between, and the session
        // holds the phone bound in the first round.
        next(Robolectric.buildActivity(LoginMessageCodeActivity.class).setup().get(), HomeActivity.class);
        assertEquals("13800000009", SessionManager.getInstance().getLoginUser().getPhone());
    }
}
