package com.zennetra.picamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.dialog.WebDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.LoginMessageCodeActivity;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * First start: the manifest's launcher (the splash) finds no stored session and opens the login
 * screen, which asks for consent to the protocol before anything else.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /** The session is held in memory by singletons that outlive one test's preferences. */
    @After
    public void forgetSession() {
        SessionManager.getInstance().clear();
        LoginBusiness.logout(null);
    }

    @Test
    public void firstStartReachesAgreement() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginMessageCodeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginMessageCodeActivity login = Robolectric.buildActivity(LoginMessageCodeActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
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
        LoginMessageCodeActivity login =
                Robolectric.buildActivity(LoginMessageCodeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        WebDialog dialog = (WebDialog) login.getSupportFragmentManager().findFragmentByTag("agree_protocol");
        dialog.getDialog().findViewById(R.id.view_left).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(login.isFinishing());
        assertFalse(DeviceUtils.isProtocolAgreed(login));
    }

    @Test
    public void storedSessionGoesHome() throws Exception {
        App app = App.getInstance();
        DeviceUtils.setProtocolAgreed(app, true);
        SessionManager.getInstance().setLoginUser(
                new LoginUser("open-1", "user-1", "token-1", "refresh-1", "13800000000", null));
        LoginBusiness.authCodeLogin("open-1", null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The account server cannot be reached here: the token check fails, a network error is
        // shown and the splash goes home without re-login.
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(app.getString(R.string.check_token_failure),
                ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString());
    }
}
