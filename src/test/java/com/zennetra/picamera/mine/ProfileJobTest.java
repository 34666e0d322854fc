/*
 * Runs three flows that start from Home's settings page after an SMS login against the cloud that
 * StandinHost starts once per class. The flows change the nickname, authorise Tmall through the
 * page loaded in a WebView, and log out from the profile. Cloud state lives for the whole class,
 * so each test logs in with its own phone number. Screens do not hand results to each other under
 * Robolectric, so where a result matters it is passed on by hand. Server-side effects are checked
 * by reading the account and device records that StandinHost.cloud.state exposes.
 */
package com.zennetra.picamera.mine;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static com.zennetra.picamera.StandinHost.tap;
import static com.zennetra.picamera.StandinHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinCamera;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.LoginMessageCodeActivity;
import com.zennetra.picamera.mine.cloud.TmallAuthorizeActivity;
import com.zennetra.picamera.view.CommonSettingItemView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.cloud.CloudState;

/** The profile's nickname is changed on the account server and shown on the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    @Test
    public void nicknameIsChangedOnTheServerAndShown() throws Exception {
        HomeActivity home = StandinHost.loginBySms("13600000001");
        home.findViewById(R.id.view_settings).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.view_user_name).performClick();
        PersonalProfileActivity profile = next(home, PersonalProfileActivity.class);
        CommonSettingItemView name = profile.findViewById(R.id.view_setting_name);
        // a new account is shown under a name made from its number
        assertEquals("user13600000001", await(() -> name.getRightTitle().isEmpty() ? null : name.getRightTitle()));

        tap(name);
        ChangeInfoActivity change = next(profile, ChangeInfoActivity.class);
        EditText input = change.findViewById(R.id.view_editor).findViewById(R.id.view_input_text);
        // The test keeps the server's account record and reads its nickName field directly after
        // each confirm.
        CloudState.Account account = StandinHost.cloud.state.accountByPhone("13600000001");
        // "Grand pa!" contains a space and a "!". It is refused with the format error toast, and
        // the server's nickname stays null.
        input.setText("Grand pa!");
        change.findViewById(R.id.tv_confirm_change_info).performClick();
        assertEquals(change.getString(R.string.format_error_nickname), toast());
        assertNull(account.nickName);

        input.setText("Grandpa");
        change.findViewById(R.id.tv_confirm_change_info).performClick();
        // The change screen closes only after the server call, so waiting for it to finish means
        // the new name is stored.
        await(change::isFinishing);
        assertEquals("Grandpa", account.nickName);
        // Robolectric does not hand the change screen's result back by itself. Its result code and
        // intent are passed to the profile by hand, and only then does the row show "Grandpa".
        shadowOf(profile).receiveResult(change.getIntent(), shadowOf(change).getResultCode(),
                shadowOf(change).getResultIntent());
        assertEquals("Grandpa", name.getRightTitle());
        assertFalse(profile.isFinishing());
    }

    @Test
    public void tmallIsAuthorisedFromTheSettings() throws Exception {
        HomeActivity home = StandinHost.loginBySms("13600000002");
        home.findViewById(R.id.view_settings).performClick();
        ShadowLooper.idleMainLooper();
        tap(home.findViewById(R.id.view_tmall_authorize));
        TmallAuthorizeActivity tmall = next(home, TmallAuthorizeActivity.class);
        // the browser's part: the page is fetched and its Authorise link followed
        WebView page = (WebView) ((ViewGroup) tmall.findViewById(R.id.ll_taobao_authorize_layout)).getChildAt(0);
        // Fetches over HTTP the URL the screen told the WebView to load, doing the browser's work
        // outside the WebView.
        String html = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(page).getLastLoadedUrl())
                .build()).execute().body().string();
        // The greedy leading ".*" backtracks, so the regex keeps the last href in the page. HTML
        // escapes ampersands, so "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        String link = html.replaceFirst("(?s).*href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        // Hands the link to the screen's WebViewClient the way a page navigation would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        String done = tmall.getString(R.string.authorize_success);
        // Polls until the shown toast is the success text.
        assertEquals(done, await(() -> done.equals(toast()) ? done : null));
    }

    @Test
    public void logoutFromTheProfileForgetsTheAccountsCameras() throws Exception {
        // The camera is given to a new account before login, so the device list loaded at login
        // contains it.
        StandinHost.cloud.state.device(StandinCamera.IOT_ID).owner =
                StandinHost.cloud.state.newAccount("13600000003").id;
        HomeActivity home = StandinHost.loginBySms("13600000003");
        // Confirms the camera reached the device store before logout, so its absence later means
        // logout removed it.
        assertNotNull(await(() -> App.getInstance().getDeviceStore().getCamera(StandinCamera.IOT_ID)));
        home.findViewById(R.id.view_settings).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.view_user_name).performClick();
        PersonalProfileActivity profile = next(home, PersonalProfileActivity.class);
        tap(profile.findViewById(R.id.view_logout));
        next(profile, LoginMessageCodeActivity.class);
        // the next account must not see this one's cameras
        await(() -> App.getInstance().getDeviceStore().getCamera(StandinCamera.IOT_ID) == null);
        assertNull(App.getInstance().getDeviceStore().getCamera(StandinCamera.IOT_ID));
    }
}
