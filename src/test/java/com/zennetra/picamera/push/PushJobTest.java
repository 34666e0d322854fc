/*
 * Robolectric tests of what Home does with pushed messages. Each test starts a StandinCloud,
 * points ServerSetting at it through a system property, signs an account in, opens Home with
 * MqttService bound, and then has the cloud push something. The test checks the dialog or screen
 * Home shows in response. home has to run before pushed, because it sets the push field that
 * pushed polls for a connection. Pushes are sent again until the dialog appears, since the service
 * may not have connected to the broker when the first attempt is made.
 */
package com.zennetra.picamera.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.ServerSetting;
import com.zennetra.picamera.account.LoginUser;
import com.zennetra.picamera.account.UserEntity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.mine.WebViewActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.skyhttp.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;

import standin.cloud.CloudState;
import standin.cloud.PushPart;
import standin.cloud.StandinCloud;

/**
 * A signed-in account on Home: its push service connects to the stand-in cloud's broker, and what
 * the cloud pushes shows its dialog: a friend request, a camera's alarm event, a prompt to renew
 * cloud storage whose button opens the cloud market.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private StandinCloud cloud;
    /**
     * Set by home; pushed and the web-page test read its connection state before publishing.
     */
    private MqttService push;
    /**
     * Kept so that the banner test can recreate the same Home.
     */
    private ActivityController<HomeActivity> homeController;

    @Before
    public void startCloud() throws Exception {
        cloud = StandinCloud.start(0);
        // The app reads the cloud's base URL from this property; stopCloud clears it before
        // stopping the server, so a later test cannot pick up an old address.
        System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
    }

    @After
    public void stopCloud() {
        System.clearProperty(ServerSetting.PROPERTY);
        cloud.stop();
    }

    /** Home of a signed-in account, with the app's push service bound. */
    private HomeActivity home(CloudState.Account me) {
        Application app = RuntimeEnvironment.getApplication();
        // The session and the database user record are both set before Home is built, so Home
        // starts signed in as this account.
        SessionManager.getInstance().setLoginUser(new LoginUser(me.openId, me.id, "token-1", "refresh-1", me.phone, null));
        App.getInstance().getDbSession().getUserDao().insert(
                new UserEntity(me.id, me.openId, "Me", me.phone, null, null, "86", new Date(), null));

        // Home binds the app's push service, which Robolectric hands over as the service's own binder.
        push = Robolectric.buildService(MqttService.class).create().get();
        // Binding to the MqttService component hands back this instance's own binder, so Home
        // talks to the same service object that the tests poll.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), push.onBind(null));
        HomeActivity.launchWithBanner(app, true, null);
        // launchWithBanner only records the started intent; Home is then built from that same
        // intent, with its extras included.
        homeController = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        HomeActivity home = homeController.get();
        // Advancing the main looper's clock by 4 s lets Home's delayed startup work run before a
        // push is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return home;
    }

    /** The dialog Home shows for what the cloud pushes, pushed again until the push service is there. */
    private Fragment pushed(HomeActivity home, Runnable publish) throws Exception {
        return pushed(home, "message_dialog", publish);
    }

    /**
     * Polls for up to 15 s of wall-clock time. Each round publishes once if the service is
     * connected, then checks for the tagged fragment ten times at 100 ms intervals, idling the
     * main looper so posted UI work runs. A push is therefore sent about once a second; for
     * example, a dialog found on the third check ends the loop with no further publish. The test
     * fails at assertNotNull if time runs out.
     */
    private Fragment pushed(HomeActivity home, String tag, Runnable publish) throws Exception {
        Fragment dialog = null;
        long end = System.currentTimeMillis() + 15000;
        while (dialog == null && System.currentTimeMillis() < end) {
            if (push.isConnected()) {
                publish.run();
            }
            for (int i = 0; i < 10 && dialog == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = home.getSupportFragmentManager().findFragmentByTag(tag);
            }
        }
        assertNotNull(dialog);
        return dialog;
    }

    private static String text(Fragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /** A call to the cloud: a device's own, or one standing for the vendor's push console. */
    private void post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(cloud.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            assertEquals(200, c.getResponseCode());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void friendRequestPushedByTheCloudShowsItsDialog() throws Exception {
        CloudState.Account me = cloud.state.newAccount("13800000001");
        CloudState.Account friend = cloud.state.newAccount("13800000002");
        friend.nickName = "Ann";
        // The publish lambda may run several times before the dialog shows.
        Fragment dialog = pushed(home(me), () -> cloud.part(PushPart.class).friendRequest(me, friend));
        assertEquals("Friend request", text(dialog, R.id.view_title));
        assertEquals("Ann wants to add you as a friend", text(dialog, R.id.view_hint));
    }

    @Test
    public void alarmEventOfTheCameraIsPushedWithItsTitle() throws Exception {
        CloudState.Account me = cloud.state.newAccount("13800000001");
        // The device is given to this account, so its event reaches this account's push, and the
        // nickname prefixes the hint, as in "Hall: Person detected".
        cloud.state.device("iot-sky-ipc-0001").owner = me.id;
        cloud.state.device("iot-sky-ipc-0001").nickName = "Hall";
        Fragment dialog = pushed(home(me), () -> post("/device/iot-sky-ipc-0001/event", "{\"title\":\"Person detected\"}"));
        assertEquals("Hall: Person detected", text(dialog, R.id.view_hint));
    }

    @Test
    public void renewPushOpensTheCloudMarket() throws Exception {
        CloudState.Account me = cloud.state.newAccount("13800000001");
        HomeActivity home = home(me);
        // The publish call addresses the account by phone number and names the kind of push in the
        // body.
        Fragment dialog = pushed(home, () -> post("/push/publish", "{\"phone\":\"" + me.phone + "\",\"kind\":\"renewCloudStorage\"}"));
        // The dialog's middle button is expected to start the cloud market, which the next line
        // reads from Home's started intents.
        dialog.getView().findViewById(R.id.view_middle).performClick();
        assertEquals(CloudMarketActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerDialogKeepsItsPictureWhenHomeIsRecreated() throws Exception {
        CloudState.Account me = cloud.state.newAccount("13800000001");
        Fragment dialog = pushed(home(me), "imageDialog", () -> post("/push/publish", "{\"phone\":\"" + me.phone + "\",\"kind\":\"banner\"}"));
        // The width is taken from the first dialog so it can be compared after recreation.
        int width = dialog.getView().findViewById(R.id.view_image).getLayoutParams().width;

        // the phone is turned: Home and its dialog are made anew
        homeController.recreate();
        // Idling lets the recreated Home restore its dialog before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment again = homeController.get().getSupportFragmentManager().findFragmentByTag("imageDialog");
        assertNotNull(again);
        assertEquals(width, again.getView().findViewById(R.id.view_image).getLayoutParams().width);
    }

    @Test
    public void pushedWebPageOpensLinksToAnotherSiteInTheBrowser() throws Exception {
        CloudState.Account me = cloud.state.newAccount("13800000001");
        HomeActivity home = home(me);
        Intent opened = null;
        // Same retry pattern as pushed, but it waits for a started activity and sleeps 500 ms per
        // round, publishing each round while the service is connected.
        for (long end = System.currentTimeMillis() + 15000; opened == null && System.currentTimeMillis() < end; ) {
            if (push.isConnected()) {
                post("/push/publish", "{\"phone\":\"" + me.phone + "\",\"kind\":\"promo\"}");
            }
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The page is built from the started intent itself, so it loads what the push asked for.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // a page of the same site stays in the app; another site's leaves for the browser
        assertFalse(client.shouldOverrideUrlLoading(page.webView, cloud.baseUrl() + "/webapp/#/packages"));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://help.example/faq"));
        // The other site's URL leaves the app as the data of the intent that was started.
        assertEquals("https://help.example/faq", shadowOf(page).getNextStartedActivity().getDataString());
    }
}
