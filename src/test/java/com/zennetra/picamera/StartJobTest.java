package com.zennetra.picamera;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static com.zennetra.picamera.StandinHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.zennetra.picamera.dialog.WebDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.LoginMessageCodeActivity;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.utils.DeviceUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Starts: the manifest's launcher (the splash) finds no stored session and opens the login screen,
 * which asks for consent to the protocol before anything else; a stored session goes home while
 * the account server knows it; changed agreements are asked for again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * All tests in this class use the same server, so it is started only once.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        // Runs after the last test, once no screen still needs the server.
        StandinHost.stopCloud();
    }

    /** The session is held in memory by singletons that outlive one test's preferences. */
    @After
    public void forgetSession() {
        // Screens are closed first, then the app's session and the SDK's own login state are
        // cleared. Otherwise a session from one test would leak into the next.
        StandinHost.closeScreens();
        SessionManager.getInstance().clear();
        LoginBusiness.logout(null);
    }

    @Test
    public void firstStartReachesAgreement() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the launch intent from the manifest, just as a home launcher would. This proves
        // the splash is the entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Lets the splash's posted navigation run before its started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginMessageCodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds the login screen from the intent the splash actually sent, so that any extras in
        // it reach the login screen.
        LoginMessageCodeActivity login = Robolectric.buildActivity(LoginMessageCodeActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // "agree_protocol" is the consent dialog's fragment tag. The test looks it up again later
        // to prove the dialog is dismissed.
        WebDialog dialog = (WebDialog) login.getSupportFragmentManager().findFragmentByTag("agree_protocol");
        assertNotNull(dialog);
        assertFalse(DeviceUtils.isProtocolAgreed(app));

        dialog.getDialog().findViewById(R.id.view_right).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(DeviceUtils.isProtocolAgreed(app));
        assertNull(login.getSupportFragmentManager().findFragmentByTag("agree_protocol"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void disagreeingLeavesAndAsksAgainNextTime() {
        // The login screen is built without the splash's intent, yet it still shows the consent
        // dialog.
        LoginMessageCodeActivity login =
                Robolectric.buildActivity(LoginMessageCodeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WebDialog dialog = (WebDialog) login.getSupportFragmentManager().findFragmentByTag("agree_protocol");
        dialog.getDialog().findViewById(R.id.view_left).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
        // Disagreeing closes the screen without storing consent, so the next start asks again.
        assertFalse(DeviceUtils.isProtocolAgreed(login));
    }

    /** Another phone resets the account's password, which ends the account's sessions. */
    private static void resetFromAnotherPhone(String phone) throws Exception {
        // Uses a plain client that is separate from the app's own HTTP stack, so the app plays no
        // part in the reset.
        OkHttpClient http = new OkHttpClient();
        MediaType json = MediaType.parse("application/json");
        // Asks the server to send an SMS captcha. The next request reads that code back through
        // accounts().lastSmsCode and sets a new password, which ends the account's sessions.
        http.newCall(new Request.Builder().url(StandinHost.cloud.baseUrl() + "/skyworthNorthbound/v1/user/captcha")
                .post(RequestBody.create(json, "{\"phone\":\"" + phone + "\"}")).build()).execute().close();
        http.newCall(new Request.Builder().url(StandinHost.cloud.baseUrl() + "/skyworthUser/consumerUser/passwordFound")
                .post(RequestBody.create(json, "{\"phone\":\"" + phone + "\",\"newPassword\":\"0f\",\"captcha\":\""
                        + StandinHost.accounts().lastSmsCode(phone) + "\"}")).build()).execute().close();
    }

    @Test
    public void storedSessionGoesHomeUntilTheServerEndsIt() throws Exception {
        // Logs in, then keeps the token so the test can check that a later start reuses it rather
        // than creating a new one.
        StandinHost.loginBySms("13500000001");
        String token = SessionManager.getInstance().getToken();

        // the next start (the app was left): the server still knows the session
        StandinHost.closeScreens();
        next(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        assertNull(toast());
        assertEquals(token, SessionManager.getInstance().getToken());

        StandinHost.closeScreens();
        resetFromAnotherPhone("13500000001");
        // After the reset the server refuses the stored token, so the splash goes to login and the
        // logged-in user is cleared.
        next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginMessageCodeActivity.class);
        assertNull(SessionManager.getInstance().getLoginUser());
    }

    @Test
    public void changedAgreementsAreAskedForOnTheHomeScreen() throws Exception {
        App app = App.getInstance();
        StandinHost.loginBySms("13500000002");
        // After a fresh login the stored privacy version is 1.0.
        assertEquals("1.0", DeviceUtils.getPrivacyVersion(app));

        // Republishing the privacy agreement as 2.0 makes the stored 1.0 stale. The dialog is
        // awaited because it appears only after Home hears back from the server.
        StandinHost.accounts().publishAgreement("cloud_app_private", "2.0");
        HomeActivity home = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
        WebDialog dialog = await(() -> (WebDialog) home.getSupportFragmentManager().findFragmentByTag("agree_protocol"));
        WebView page = dialog.getDialog().findViewById(R.id.view_web);
        // The dialog loads the update policy page (cloud_app_update), not the privacy page itself.
        assertEquals(StandinHost.cloud.baseUrl() + "/privacypolicy/api/getLastPolicy?policyType=cloud_app_update",
                shadowOf(page).getLastLoadedUrl());

        dialog.getDialog().findViewById(R.id.view_right).performClick();
        // Agreeing raises only the privacy version, because only that agreement was republished.
        assertEquals("2.0", DeviceUtils.getPrivacyVersion(app));
        assertEquals("1.0", DeviceUtils.getUserAgreementVersion(app));
        assertFalse(home.isFinishing());
    }
}
