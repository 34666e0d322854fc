package com.zennetra.picamera.camera;

import static com.zennetra.picamera.StandinHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinCamera;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.message.PvrMessageVideoActivity;
import com.zennetra.picamera.pvr.PVRRecordVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The TV edition: the TV launcher, started cold, opens the four-camera screen, which loads the
 * device list; its first cell plays the account's camera (its loading mark gives way once the
 * stream is prepared), the D-pad moves between the cells, and the camera's menu lists its SD-card
 * recordings and its messages.
 */
@RunWith(RobolectricTestRunner.class)
public class FourCameraJobTest {

    @After
    public void stopCloud() {
        StandinHost.stopCloud();
    }

    @Test
    public void tvLauncherOpensTheFourCamerasPlaying() throws Exception {
        StandinHost.startCloud();
        StandinCamera.bindAndSignIn();
        StandinCamera.report("event", "{\"title\":\"Motion detected\",\"alarmType\":1}");
        App.getInstance().getDeviceStore().clearCache(); // started cold: no phone Home loaded the list
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(App.getInstance().getPackageName());
        List<ResolveInfo> found = App.getInstance().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        assertEquals(FourCameraLiveActivity.class.getName(), found.get(0).activityInfo.name);

        launcher.setClassName(App.getInstance(), found.get(0).activityInfo.name);
        ActivityController<FourCameraLiveActivity> controller = Robolectric.buildActivity(FourCameraLiveActivity.class, launcher).setup();
        FourCameraLiveActivity screen = controller.get();
        View cell = screen.findViewById(R.id.play_layout_1);
        TextView name = cell.findViewById(R.id.play_name);
        assertEquals("Hall", await(() -> "Hall".contentEquals(name.getText()) ? name.getText().toString() : null));
        View loading = cell.findViewById(R.id.view_seek_loading);
        await(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());

        // the D-pad moves the focus down, then right, from cell to cell
        controller.windowFocusChanged(true);
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT}) {
            screen.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertNotNull(await(() -> screen.findViewById(R.id.play_layout_4).isFocused()));

        // the first cell opens the camera; its menu's record button lists the SD card's recordings
        cell.performClick();
        SingleCameraLiveAcitivity live = StandinHost.next(screen, SingleCameraLiveAcitivity.class);
        live.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.record_btn).performClick();
        PVRRecordVideoActivity records = StandinHost.next(live, PVRRecordVideoActivity.class);
        RecyclerView list = records.findViewById(R.id.short_video_title_listview);
        assertNotNull(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        live.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.message_btn).performClick();
        PvrMessageVideoActivity messages = StandinHost.next(live, PvrMessageVideoActivity.class);
        RecyclerView messageList = messages.findViewById(R.id.short_video_title_listview);
        assertNotNull(await(() -> messageList.getAdapter() != null && messageList.getAdapter().getItemCount() == 1));
    }
}
