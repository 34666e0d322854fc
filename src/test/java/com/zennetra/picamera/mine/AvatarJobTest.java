/*
 * Logs in by SMS against the cloud that StandinHost starts once for the class, then walks from
 * Home's settings to the profile and on to the avatar picker. It taps the second of four avatars
 * with a real touch. It then checks that the picker returns RESULT_OK with an "avatar" extra equal
 * to the avatar the server now holds for the account. Last, it downloads that avatar URL and
 * requires its bytes to match the bundled asset avatar/avatar_2.png, so the upload itself is
 * checked and not only the on-screen selection.
 */
package com.zennetra.picamera.mine;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.home.HomeActivity;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;

import standin.cloud.CloudState;

/** The profile's avatar: one of the app's pictures, picked and uploaded as the account's picture. */
@RunWith(RobolectricTestRunner.class)
public class AvatarJobTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    @Test
    public void aPickedAvatarBecomesTheAccountsPicture() throws Exception {
        HomeActivity home = StandinHost.loginBySms("13600000002");
        home.findViewById(R.id.view_settings).performClick();
        // Runs the work the settings click posted, so the user photo view can be found and
        // clicked.
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.view_user_photo).performClick();
        PersonalProfileActivity profile = next(home, PersonalProfileActivity.class);
        profile.findViewById(R.id.view_user_photo).performClick();
        // The profile starts the picker for a result, and Robolectric only records that start. The
        // picker is then built by hand from that same intent, so it receives the extras the
        // profile put on it.
        ShadowActivity.IntentForResult ask = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(SettingUserPhotoActivity.class.getName(), ask.intent.getComponent().getClassName());

        SettingUserPhotoActivity photo = Robolectric.buildActivity(SettingUserPhotoActivity.class, ask.intent).setup().get();
        RecyclerView avatars = photo.findViewById(R.id.view_optional_avatar);
        assertEquals(4, avatars.getAdapter().getItemCount());
        // Child 1 is the second avatar. The tap lands at its centre; for a row with left 100 and
        // width 80, x is 100 + 40 = 140.
        View second = avatars.getChildAt(1);
        float x = second.getLeft() + second.getWidth() / 2f;
        float y = second.getTop() + second.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The pick goes through the RecyclerView's own touch handling, as a finger tap would, with
        // the up event 50 ms after the down event.
        avatars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        avatars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, avatars.getChildAt(1).findViewById(R.id.view_selected_mark).getVisibility());

        // The supplier stays null until the picker sets its result, so this waits until the pick
        // has been fully handled.
        Intent result = await(() -> shadowOf(photo).getResultIntent());
        assertNotNull(result);
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        CloudState.Account account = StandinHost.cloud.state.accountByPhone("13600000002");
        assertEquals(account.avatar, result.getStringExtra("avatar"));
        // the account's picture is the one picked
        byte[] picked;
        // Row index 1 is expected to come from asset avatar_2.png; the comparison below depends on
        // that mapping.
        try (InputStream in = photo.getAssets().open("avatar/avatar_2.png")) {
            picked = IOUtils.toByteArray(in);
        }
        // Opens the URL the server stored for the account and requires the bytes to be identical
        // to the asset.
        try (InputStream in = new URL(account.avatar).openStream()) {
            assertArrayEquals(picked, IOUtils.toByteArray(in));
        }
    }
}
