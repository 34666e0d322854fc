package com.zennetra.picamera.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.SessionManager;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.utils.LoginNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone and password login. The login request goes to the fixed account server named in
 * RetrofitProvider; the code reads no setting for that address (the stored environment only
 * tags the user), so the test cannot point it at a local server: here the server cannot be
 * reached, and the screen shows the error, hides the loading view and stores no session.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private LoginPwdActivity screen;

    @Before
    public void openPasswordLogin() {
        // Nobody is signed in (the session singleton outlives other tests' preferences).
        SessionManager.getInstance().clear();
        // The consent of the first start was given; the message-code screen hands on to password login.
        DeviceUtils.setProtocolAgreed(App.getInstance(), true);
        LoginMessageCodeActivity codeLogin =
                Robolectric.buildActivity(LoginMessageCodeActivity.class).setup().get();
        codeLogin.findViewById(R.id.view_account_login).performClick();
        screen = Robolectric.buildActivity(LoginPwdActivity.class,
                shadowOf(codeLogin).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private void type(int inputView, String text) {
        ((EditText) screen.findViewById(inputView).findViewById(R.id.view_input_text)).setText(text);
    }

    private String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    @Test
    public void loginWithUnreachableServerShowsErrorAndStoresNoSession() throws Exception {
        View confirm = screen.findViewById(R.id.view_confirm);
        View loading = screen.findViewById(R.id.view_loading);
        assertFalse(confirm.isEnabled());
        type(R.id.view_phone_no_input, "13800000000");
        type(R.id.view_password, "secret-123");
        assertTrue(confirm.isEnabled());
        ((CheckBox) screen.findViewById(R.id.view_checkbox)).setChecked(true);

        confirm.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        for (int i = 0; i < 400 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertTrue(latestToast(), latestToast().contains("app.iotvendor.example"));
        assertNull(SessionManager.getInstance().getLoginUser());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(LoginNavigator.LoginType.CAPTCHA.ordinal(), LoginNavigator.getLoginType(screen));
    }

    @Test
    public void formRulesStopTheRequest() {
        View confirm = screen.findViewById(R.id.view_confirm);
        type(R.id.view_phone_no_input, "1380000000");
        type(R.id.view_password, "secret-123");
        confirm.performClick();
        assertEquals(screen.getString(R.string.phone_number_incorrect), latestToast());

        type(R.id.view_phone_no_input, "13800000000");
        type(R.id.view_password, "12345");
        confirm.performClick();
        assertEquals(screen.getString(R.string.account_pwd_incorrect), latestToast());

        type(R.id.view_password, "secret-123");
        confirm.performClick();
        assertEquals(screen.getString(R.string.login_after_agree), latestToast());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.view_loading).getVisibility());
    }
}
