package com.zennetra.picamera.onvif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.ServerSetting;
import com.zennetra.picamera.onvif.setting.CameraOnvifSettingsActivity;
import com.zennetra.picamera.onvif.setting.OnvifStorageSettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.StandinCloud;

/**
 * What the LAN camera job tests share: the stand-in cloud with its LAN camera started on this
 * machine, waiting on the screens while the app's threads talk to it, and the steps from the LAN
 * list through the account dialog to the camera's live view.
 */
final class LanCameraScreens {
    /** The camera's account, as lan-camera.json beside the stand-in gives it. */
    static final String PASSWORD = "Admin1234";

    private static ActivityController<OnvifActivityV2> lanList;

    private LanCameraScreens() {
    }

    static StandinCloud startCloud() throws Exception {
        StandinCloud cloud = StandinCloud.start(0);
        System.setProperty(ServerSetting.PROPERTY, cloud.baseUrl());
        return cloud;
    }

    /** Closes the LAN list (its searches stop) and the cloud with its camera, so its ports are free. */
    static void stopCloud(StandinCloud cloud) {
        if (lanList != null && !lanList.get().isDestroyed()) {
            lanList.pause().stop().destroy();
        }
        lanList = null;
        cloud.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    /** Runs the main looper until the condition holds (the app's calls run on its own threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        if (!within(30000, condition)) {
            fail("timed out waiting for " + what);
        }
    }

    /** Runs the main looper until the condition holds or the time (real milliseconds) is up. */
    static boolean within(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pause(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Lets the app's threads run for a while (real time), then runs what they posted and what came due on the screen. */
    private static void pause(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger tap, for the rows that take their clicks from touch events. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast the app showed (ToastUtils' own toast view), or null. */
    static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        TextView text = view == null ? null : view.findViewById(R.id.toast_msg);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The row of a list whose address text starts with the given text, scrolled into view. */
    static View row(RecyclerView list, String address) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView text = holder == null ? null : holder.itemView.findViewById(R.id.view_lan_device_address);
            if (text != null && text.getText().toString().startsWith(address)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Fills the password of the account dialog shown on this screen and confirms it. */
    static void enterAccount(FragmentActivity screen, String password) {
        waitFor("the account dialog", () -> dialog(screen) != null && dialog(screen).getView() != null);
        View dialog = dialog(screen).getView();
        assertEquals(screen.getString(R.string.please_input_password),
                ((TextView) dialog.findViewById(R.id.view_title)).getText().toString());
        assertEquals("admin", ((TextView) dialog.findViewById(R.id.view_account)).getText().toString());
        ((EditText) dialog.findViewById(R.id.view_input_pwd)).setText(password);
        click(dialog.findViewById(R.id.view_right));
    }

    private static Fragment dialog(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentByTag("AccountFragment");
    }

    /** The LAN list (Me, "LAN cameras"), its search answered by the camera on this machine. */
    static OnvifActivityV2 openLanList(StandinCloud cloud) {
        lanList = Robolectric.buildActivity(OnvifActivityV2.class).setup();
        OnvifActivityV2 list = lanList.get();
        RecyclerView devices = list.findViewById(R.id.view_device_list);
        // the search ends (its button back) with the camera listed: its info calls are over
        waitFor("the camera in the LAN list", () -> list.findViewById(R.id.view_confirm).isEnabled()
                && row(devices, cloud.baseUrl()) != null);
        return list;
    }

    /** LAN list, the camera's row, the account dialog with the right password: its live view. */
    static CameraOnvifActivity openLiveView(StandinCloud cloud) {
        return logIn(openLanList(cloud), cloud);
    }

    static CameraOnvifActivity logIn(OnvifActivityV2 list, StandinCloud cloud) {
        click(row(list.findViewById(R.id.view_device_list), cloud.baseUrl()));
        enterAccount(list, PASSWORD);
        waitFor("the live view", () -> shadowOf(list).peekNextStartedActivity() != null);
        CameraOnvifActivity live = next(list, CameraOnvifActivity.class);
        waitFor("the stream playing", () -> live.getPlayerView().isPlaying());
        return live;
    }

    static CameraOnvifSettingsActivity openSettings(CameraOnvifActivity live) {
        click(live.findViewById(R.id.view_title_layout_setting_icon));
        return next(live, CameraOnvifSettingsActivity.class);
    }

    /** The storage screen from the settings, once it shows the card in order. */
    static OnvifStorageSettingActivity openStorage(CameraOnvifSettingsActivity settings) {
        tap(settings.findViewById(R.id.view_setting_storage));
        OnvifStorageSettingActivity storage = next(settings, OnvifStorageSettingActivity.class);
        TextView card = storage.findViewById(R.id.view_sdcard_format).findViewById(R.id.view_right_title);
        waitFor("the card state", () -> card.getText().length() > 0);
        assertEquals(storage.getString(R.string.sdcard_status_normal), card.getText().toString());
        return storage;
    }
}
