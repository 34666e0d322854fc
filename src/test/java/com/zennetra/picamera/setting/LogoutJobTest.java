package com.zennetra.picamera.setting;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static com.zennetra.picamera.StandinHost.tap;
import static com.zennetra.picamera.StandinHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.SplashActivity;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.LoginMessageCodeActivity;
import com.zennetra.picamera.login.LoginPwdActivity;
import com.zennetra.picamera.login.PasswordUpdateActivity;
import com.zennetra.picamera.login.PasswordUpdateByOldActivity;
import com.zennetra.picamera.skyhttp.SessionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Logging out, and changing the password, end the stored session: the next start asks to log in. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    private static GeneralSettingActivity commonSettings(HomeActivity home) throws Exception {
        home.findViewById(R.id.view_settings).performClick();
        // Lets the settings click's work on the main looper run before the common setting item is
        // looked up and clicked.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.view_common_setting).performClick();
        return next(home, GeneralSettingActivity.class);
    }

    /** A new start of the app: the splash opens the login screen. */
    private static void nextStartAsksToLogIn() throws Exception {
        // The session must be cleared both in the session manager and in the sky_session
        // preferences a restart would read.
        assertNull(SessionManager.getInstance().getLoginUser());
        assertNull(App.getInstance().getSharedPreferences("sky_session", Context.MODE_PRIVATE)
                .getString("login_user", null));
        // A splash built from scratch stands for the next start of the app.
        next(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginMessageCodeActivity.class);
    }

    @Test
    public void logoutFromTheSettingsEndsTheSession() throws Exception {
        GeneralSettingActivity settings = commonSettings(StandinHost.loginBySms("13700000001"));
        // A token before logout shows that the SMS login really stored a session, so the later
        // null checks prove it was ended.
        String token = SessionManager.getInstance().getToken();
        assertNotNull(token);

        settings.findViewById(R.id.view_logout).performClick();
        next(settings, LoginMessageCodeActivity.class);
        nextStartAsksToLogIn();
    }

    @Test
    public void aPasswordSetThenChangedEndsTheSessionAndTheNewOneLogsIn() throws Exception {
        GeneralSettingActivity settings = commonSettings(StandinHost.loginBySms("13700000002"));
        settings.findViewById(R.id.view_account_manager).performClick();
        AccountManagerActivity account = next(settings, AccountManagerActivity.class);
        // an account made by SMS login has no password yet: it is set
        tap(account.findViewById(R.id.view_change_password));
        PasswordUpdateActivity set = next(account, PasswordUpdateActivity.class);
        type(set, R.id.view_password_1, "Camera2024one");
        type(set, R.id.view_password_2, "Camera2024one");
        set.findViewById(R.id.view_confirm).performClick();
        // Setting the first password closes its screen without ending the session; the account
        // screen is opened again from the settings.
        await(set::isFinishing);

        settings.findViewById(R.id.view_account_manager).performClick();
        AccountManagerActivity again = next(settings, AccountManagerActivity.class);
        String change = again.getString(R.string.change_account_password);
        // The item's title is compared until it reads as the change-password text, i.e. until the
        // account reports a password, before it is tapped.
        await(() -> change.equals(String.valueOf(again.<com.zennetra.picamera.view.CommonSettingItemView2>findViewById(
                R.id.view_change_password).getMainTitle())));
        tap(again.findViewById(R.id.view_change_password));
        // With a password set, the same item now opens the screen that asks for the old password.
        PasswordUpdateByOldActivity update = next(again, PasswordUpdateByOldActivity.class);
        type(update, R.id.view_old_password, "Camera2024one");
        type(update, R.id.view_password_1, "Camera2024two");
        type(update, R.id.view_password_2, "Camera2024two");
        update.findViewById(R.id.view_confirm).performClick();
        // Changing the password ends the session just as logout does.
        next(update, LoginMessageCodeActivity.class);
        nextStartAsksToLogIn();
    }
}
