package com.zennetra.picamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinCamera;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.home.tabcamera.CameraOfflineHelpActivity;
import com.zennetra.picamera.mine.cloud.CloudMarketActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudState;


/**
 * Live view of an Ali IoT camera the phone still lists while the stand-in cloud has it unbound
 * (so offline): the screen plays through AliLivePlayerHelper and the player reports a failure:
 * the failed view offers to play again, and tapping it connects again. The control panel's cruise
 * (PTZ) of a camera that went offline asks it and reports the failed answer; a camera listed
 * offline shows the offline state with its help link (all its tips on screen), and a 4G camera
 * whose card has no data left asks for data, its link and its offline help's opening the 4G market.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    @Test
    public void liveViewFailsToConnectAndRetries() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(home, StandinCamera.storeRow("Hall"));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("iot-sky-ipc-0001", intent.getStringExtra("extra_iot_id"));

        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View player = activity.findViewById(R.id.layout_portrait_player);
        View failed = player.findViewById(R.id.view_failed);
        View connecting = player.findViewById(R.id.view_connecting);
        TextView retry = failed.findViewById(R.id.view_retry);
        // the stream could not be opened: the failed view offers to play
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(activity.getString(R.string.click_play), retry.getText().toString());

        retry.performClick();
        assertEquals(View.VISIBLE, connecting.getVisibility());
        assertEquals(View.INVISIBLE, failed.getVisibility());

        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(View.INVISIBLE, connecting.getVisibility());
    }

    @Test
    public void cruiseButtonAsksTheCameraAndReportsItsFailure() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(home, StandinCamera.bindAndSignIn());
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // its capability read (the panel keeps cruise), the camera goes offline
        StandinHost.await(activity.findViewById(R.id.view_ptz_calibrate)::isEnabled);
        StandinHost.cloud.state.device(StandinCamera.IOT_ID).info.addProperty("online", false);
        int toasts = ShadowToast.shownToastCount();

        activity.findViewById(R.id.view_entry_cruise).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper();
        }
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(activity.getString(R.string.setting_failed),
                ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString());
    }

    @Test
    public void offlineCameraShowsOfflineWithHelp() throws Exception {
        CameraInfo camera = StandinCamera.storeRow("Hall");
        camera.getAliDeviceInfo().setStatus((byte) 3);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(home, camera);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        View player = activity.findViewById(R.id.layout_portrait_player);
        assertEquals(View.VISIBLE, player.findViewById(R.id.view_device_status).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.view_failed).getVisibility());
        assertEquals(activity.getString(R.string.camera_offline),
                ((TextView) player.findViewById(R.id.view_offline_title)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.view_look_help).getVisibility());
        // the help link lists the numbered tips
        player.findViewById(R.id.view_look_help).performClick();
        ViewGroup tips = StandinHost.next(activity, CameraOfflineHelpActivity.class)
                .findViewById(R.id.view_offline_helper_content);
        TextView first = StandinHost.await(() -> (TextView) tips.getChildAt(0));
        assertTrue(first.getText().toString(), first.getText().toString().startsWith("1. "));
        // the later tips are on screen too, step 6 with its link
        TextView sixth = (TextView) tips.getChildAt(5);
        assertEquals("6. If the Wi-Fi name or password changed, tap Reconfigure network.", sixth.getText().toString());
        assertNotNull(StandinHost.await(() -> sixth.getWidth() > 0));
    }

    @Test
    public void cellularCameraOutOfDataAsksForData() throws Exception {
        // the 4G camera's card has no data (none is bought), so the camera is offline
        CloudState.Device cellular = StandinHost.cloud.state.device("iot-4g-ipc-0001");
        cellular.owner = StandinHost.cloud.state.newAccount("13600000041").id;
        cellular.nickName = "Garden";
        cellular.info.addProperty("online", false);
        HomeActivity home = StandinHost.loginBySms("13600000041");
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        View cover = StandinHost.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.view_title_text);
                if (name != null && "Garden".contentEquals(name.getText())) {
                    return list.getChildAt(i).findViewById(R.id.view_cover);
                }
            }
            return null;
        });
        // its offline help tells to top up data, the link opening the 4G data market
        ((View) cover.getParent()).findViewById(R.id.view_offline_view).findViewById(R.id.view_button).performClick();
        CameraOfflineHelpActivity help = StandinHost.next(home, CameraOfflineHelpActivity.class);
        ViewGroup tips = help.findViewById(R.id.view_offline_helper_content);
        TextView topUp = StandinHost.await(() -> (TextView) tips.getChildAt(1));
        assertEquals("2. The data plan may have run out. Tap Top up data.", topUp.getText().toString());
        ((Spanned) topUp.getText()).getSpans(0, topUp.length(), ClickableSpan.class)[0].onClick(topUp);
        StandinHost.next(help, CloudMarketActivity.class);
        cover.performClick();

        CameraActivity live = StandinHost.next(home, CameraActivity.class);
        View player = live.findViewById(R.id.layout_portrait_player);
        TextView title = player.findViewById(R.id.view_offline_title);
        assertNotNull(StandinHost.await(() -> "No 4G data left".contentEquals(title.getText())));
        assertEquals("Buy 4G data", ((TextView) player.findViewById(R.id.view_look_help)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.view_device_status).getVisibility());
        // the link opens the 4G data market for the camera
        player.findViewById(R.id.view_look_help).performClick();
        StandinHost.next(live, CloudMarketActivity.class);
    }
}
