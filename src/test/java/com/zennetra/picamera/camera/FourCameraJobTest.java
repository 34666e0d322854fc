package com.zennetra.picamera.camera;

import static com.zennetra.picamera.StandinHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The TV edition: the TV launcher starts the four-camera screen, whose first cell plays the
 * account's camera (its loading mark gives way once the stream is prepared); full screen, its
 * menu opens the camera's messages.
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
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(App.getInstance().getPackageName());
        List<ResolveInfo> found = App.getInstance().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        assertEquals(FourCameraLiveActivity.class.getName(), found.get(0).activityInfo.name);

        launcher.setClassName(App.getInstance(), found.get(0).activityInfo.name);
        FourCameraLiveActivity screen = Robolectric.buildActivity(FourCameraLiveActivity.class, launcher).setup().get();
        View cell = screen.findViewById(R.id.play_layout_1);
        assertEquals("Hall", ((TextView) cell.findViewById(R.id.play_name)).getText().toString());
        View loading = cell.findViewById(R.id.view_seek_loading);
        await(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());

        // the camera full screen, its menu's messages: the camera's event is listed
        cell.performClick();
        SingleCameraLiveAcitivity live = StandinHost.next(screen, SingleCameraLiveAcitivity.class);
        live.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.message_btn).performClick();
        PvrMessageVideoActivity messages = StandinHost.next(live, PvrMessageVideoActivity.class);
        RecyclerView list = messages.findViewById(R.id.short_video_title_listview);
        assertNotNull(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
    }
}
