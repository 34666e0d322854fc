/*
 * Covers the gateway services: SIM card switching on the camera CELLULAR, and the unattended call
 * settings of SkyHubJobTest.CAMERA, reached from the hub through the cloud market's web page. The
 * market's WebView is taken as the last child of its holder. The test calls the page's "android"
 * JavaScript interface directly, as the page would, to open the call settings screen. Settings are
 * read back by finishing a screen and entering it again. One test holds the cloud's device service
 * part lock so that taps land before the call details arrive. Another test checks how the market's
 * WebViewClient splits market pages from links to other sites.
 */
package com.zennetra.picamera.devicesetting.sky;

import static com.zennetra.picamera.devicesetting.CameraHost.open;
import static com.zennetra.picamera.devicesetting.CameraHost.openSettings;
import static com.zennetra.picamera.devicesetting.CameraHost.press;
import static com.zennetra.picamera.devicesetting.CameraHost.settled;
import static com.zennetra.picamera.devicesetting.CameraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.devicesetting.sky.unattended.ChangePhoneNumberActivity;
import com.zennetra.picamera.devicesetting.sky.unattended.UnattendedDeviceSettingsActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;
import com.zennetra.picamera.mine.cloud.jsbridge.JsBridge;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.cloud.DeviceServicePart;

/**
 * The gateway services of a Sky camera: SIM card switching on the 4G camera, the unattended call
 * interval and spare phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyServicesJobTest {
    /**
     * The device id of the camera with two SIM cards; only the SIM test uses it.
     */
    private static final String CELLULAR = "iot-4g-ipc-0001";

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /**
     * Returns the radio button that is the first child of row index in layout_content; an index
     * past the last row makes getChildAt return null and the call on it throw a
     * NullPointerException.
     */
    private static RadioButton card(SettingSimManageActivity sims, int index) {
        ViewGroup list = sims.findViewById(R.id.layout_content);
        return (RadioButton) ((ViewGroup) list.getChildAt(index)).getChildAt(0);
    }

    @Test
    public void secondSimCardSwitchedToReadsBack() throws Exception {
        CameraSettingsActivity hub = openSettings(CELLULAR, CameraSettingsActivity.class);
        SettingSimManageActivity sims = open(hub, R.id.view_setting_sim_manage, SettingSimManageActivity.class);
        // The first card is the active one at the start.
        assertTrue(card(sims, 0).isChecked());
        card(sims, 1).performClick();
        press(sims, R.id.view_cancel); // "go on switching"
        // The switch reaches the camera asynchronously, so the second card's check is polled
        // rather than read once.
        assertNotNull(waitFor(() -> card(sims, 1).isChecked()));
        sims.finish();

        // Reopened from the same hub, the screen shows the card the camera now uses.
        assertTrue(card(open(hub, R.id.view_setting_sim_manage, SettingSimManageActivity.class), 1).isChecked());
    }

    @Test
    public void callIntervalChosenReadsBack() throws Exception {
        CameraSettingsActivity hub = openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
        // The unattended row has to be shown for this camera before it can be tapped.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.view_setting_unattended_switch).getVisibility());
        StandinHost.tap(hub.findViewById(R.id.view_setting_unattended_switch));
        CloudMarketActivity market = StandinHost.next(hub, CloudMarketActivity.class);
        ViewGroup holder = market.findViewById(R.id.ll_mine_cloud_service_layout);
        // The market adds its WebView last to the holder, and the JavaScript interface is looked
        // up on that view.
        WebView page = (WebView) holder.getChildAt(holder.getChildCount() - 1);
        // the market page asks the app for the camera's call settings
        ((JsBridge) shadowOf(page).getJavascriptInterface("android")).enterPhoneRemindSet(SkyHubJobTest.CAMERA);
        UnattendedDeviceSettingsActivity service = settled(StandinHost.next(market, UnattendedDeviceSettingsActivity.class));
        TextView interval = service.findViewById(R.id.view_setting_device_call_time).findViewById(R.id.view_right_title);
        // The expected text after the change is "30" followed directly by this string, with no
        // space added.
        String minute = service.getString(R.string.minute);
        assertEquals("10 minutes", interval.getText().toString());

        // The tap asks for a choice list through startActivityForResult, which Robolectric records
        // rather than runs.
        StandinHost.tap(service.findViewById(R.id.view_setting_device_call_time));
        settled(service);
        ShadowActivity.IntentForResult ask;
        // Earlier requests are drained until the CommonListActivity one comes up; if none matches,
        // getNextStartedActivityForResult returns null and ask.intent throws.
        do { // the screens opened before were asked for results too
            ask = shadowOf(service).getNextStartedActivityForResult();
        } while (!CommonListActivity.class.getName().equals(ask.intent.getComponent().getClassName()));
        // The list screen is built by hand from the recorded intent, since Robolectric does not
        // start it.
        CommonListActivity choices = settled(Robolectric.buildActivity(CommonListActivity.class, ask.intent).setup().get());
        RecyclerView rows = choices.findViewById(R.id.view_list);
        // This is the third row of the list, which the check below expects to read as 30 minutes.
        StandinHost.tap(rows.findViewHolderForAdapterPosition(2).itemView);
        settled(choices);
        // The list's result is handed back to the call settings screen as Android would hand it
        // back, keyed by the request intent.
        shadowOf(service).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(choices).getResultIntent());
        // The new interval shows only after the save round trip, so it is polled.
        assertNotNull(waitFor(() -> ("30" + minute).contentEquals(interval.getText())));
        service.finish();

        ((JsBridge) shadowOf(page).getJavascriptInterface("android")).enterPhoneRemindSet(SkyHubJobTest.CAMERA);
        // A second call through the bridge opens a new screen that reads the interval back from
        // the cloud.
        service = settled(StandinHost.next(market, UnattendedDeviceSettingsActivity.class));
        assertEquals("30" + minute, ((TextView) service.findViewById(R.id.view_setting_device_call_time)
                .findViewById(R.id.view_right_title)).getText().toString());

        // a new spare phone is kept only with the SMS code sent to it
        service.findViewById(R.id.view_setting_other_contact).performClick();
        ChangePhoneNumberActivity change = StandinHost.next(service, ChangePhoneNumberActivity.class);
        ((EditText) change.findViewById(R.id.view_old_phone)).setText("13900009999");
        // The code returned here for the spare number is typed only after a wrong one has been
        // rejected.
        String code = StandinHost.sms("13900009999", change.findViewById(R.id.view_send_message_code));
        ((EditText) change.findViewById(R.id.view_verify_code)).setText(code.equals("000000") ? "111111" : "000000");
        // The first code is chosen to differ from the real one: "111111" if the real code is
        // "000000", otherwise "000000".
        change.findViewById(R.id.view_confirm).performClick();
        assertNotNull(waitFor(() -> "Wrong verification code".equals(StandinHost.toast())));
        ((EditText) change.findViewById(R.id.view_verify_code)).setText(code);
        change.findViewById(R.id.view_confirm).performClick();
        // With the real code in place, confirming closes the screen.
        assertNotNull(waitFor(change::isFinishing));
    }

    @Test
    public void callRowsTappedBeforeDetailLoadedKeepScreen() throws Exception {
        CameraSettingsActivity hub = openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
        StandinHost.tap(hub.findViewById(R.id.view_setting_unattended_switch));
        CloudMarketActivity market = StandinHost.next(hub, CloudMarketActivity.class);
        ViewGroup holder = market.findViewById(R.id.ll_mine_cloud_service_layout);
        WebView page = (WebView) holder.getChildAt(holder.getChildCount() - 1);
        ((JsBridge) shadowOf(page).getJavascriptInterface("android")).enterPhoneRemindSet(SkyHubJobTest.CAMERA);
        UnattendedDeviceSettingsActivity service;
        // While this lock is held, the call settings cannot come back, so all three taps land on a
        // screen with no details loaded.
        synchronized (StandinHost.cloud.part(DeviceServicePart.class)) { // the call settings still on their way
            service = StandinHost.next(market, UnattendedDeviceSettingsActivity.class);
            StandinHost.tap(service.findViewById(R.id.view_setting_device_call_time));
            StandinHost.tap(service.findViewById(R.id.view_setting_main_contact));
            StandinHost.tap(service.findViewById(R.id.view_setting_other_contact));
        }
        // None of those early taps may close the screen.
        assertFalse(settled(service).isFinishing());
    }

    @Test
    public void marketLinkToAnotherSiteOpensInTheBrowser() throws Exception {
        CameraSettingsActivity hub = openSettings(SkyHubJobTest.CAMERA, CameraSettingsActivity.class);
        StandinHost.tap(hub.findViewById(R.id.view_setting_unattended_switch));
        CloudMarketActivity market = StandinHost.next(hub, CloudMarketActivity.class);
        // The client is taken from the WebView's shadow so its routing can be asked directly,
        // without loading pages.
        WebViewClient pages = shadowOf(market.webView).getWebViewClient();
        // a page of the market stays in it; another site's leaves for the browser
        assertFalse(pages.shouldOverrideUrlLoading(market.webView, StandinHost.cloud.baseUrl() + "/webapp/#/homePage4G"));
        // true means the WebView does not load the link itself.
        assertTrue(pages.shouldOverrideUrlLoading(market.webView, "https://help.example/faq"));
        // The link goes out in an intent whose data is the URL, for another app to open.
        assertEquals("https://help.example/faq", shadowOf(market).getNextStartedActivity().getDataString());
    }
}
