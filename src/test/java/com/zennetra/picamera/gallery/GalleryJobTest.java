/*
 * Drives the gallery end to end under Robolectric. Each test saves bitmaps through
 * BitmapFileSaver, signs in through StandinHost, and walks from the home settings view into
 * GalleryActivity. It then inspects the snapshot tab's nested RecyclerViews: an outer list of day
 * rows, each holding an inner list of pictures. The main looper is idled after clicks so that work
 * they post is done before the assertions run. The cloud is started once for the class and stopped
 * after all tests; the video test builds VideoPlayerActivity directly instead of going through
 * sign-in.
 */
package com.zennetra.picamera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.gallery.fragment.PhotoPlayerFragment;
import com.zennetra.picamera.gallery.fragment.SnapshotFragment;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.utils.BitmapFileSaver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/**
 * The gallery opened from the home "me" tab (signed in at the stand-in cloud) lists the snapshot
 * the live view saved; tapping it opens it in the photo player.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobTest {

    /**
     * Runs once before any test, since the two gallery tests sign in against this cloud.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    @Test
    public void savedSnapshotIsListedAndOpensInThePhotoPlayer() throws Exception {
        // The saved file's path comes back from save, so the test keeps it as a File to compare
        // its name with the player's title later.
        Application app = RuntimeEnvironment.getApplication();
        // a snapshot as the live view saves it
        File snapshot = new File(BitmapFileSaver.getInstance(app)
                .save(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        HomeActivity home = StandinHost.loginBySms("13800000041");
        home.findViewById(R.id.view_settings).performClick();
        // Idles so the tab switch posted by the click is done before the photo album entry is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.layout_photo_album).performClick();
        GalleryActivity gallery = StandinHost.next(home, GalleryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The snapshot tab is found by type among all fragments; days stays null if none is a
        // SnapshotFragment, which the assertNotNull below reports.
        RecyclerView days = null;
        for (Fragment tab : gallery.getSupportFragmentManager().getFragments()) {
            if (tab instanceof SnapshotFragment) {
                days = findList(tab.getView());
            }
        }
        assertNotNull(days);
        // The day list holds one row, and that row's inner list (view_group_content) holds one
        // picture: the snapshot saved above.
        assertEquals(1, days.getAdapter().getItemCount());
        RecyclerView pictures = days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_group_content);
        assertEquals(1, pictures.getAdapter().getItemCount());

        // Tapping the picture shows PhotoPlayerFragment in layout_play; after idling it must be
        // visible, its first child must be a title showing the file name, and view_cover must be
        // visible.
        pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment player = gallery.getSupportFragmentManager().findFragmentById(R.id.layout_play);
        assertTrue(player instanceof PhotoPlayerFragment);
        assertTrue(player.isVisible());
        TextView title = (TextView) ((ViewGroup) player.getView()).getChildAt(0);
        assertEquals(snapshot.getName(), title.getText().toString());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.view_cover).getVisibility());

        // back closes the player and leaves the list
        gallery.onBackPressed();
        // Back hides the player rather than removing it, since the same fragment instance is then
        // checked with isHidden; the cover goes INVISIBLE, not GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isHidden());
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.view_cover).getVisibility());
    }

    @Test
    public void tappingADayTitleInCheckModeChecksOnlyThatDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File older = new File(BitmapFileSaver.getInstance(app).save(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Backdates the older file by three days: 3 * 24 * 3600 = 259200 as an int, then * 1000L
        // makes it 259200000 ms as a long, so it falls in a different day row from today's.
        older.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        Thread.sleep(5);
        File today = new File(BitmapFileSaver.getInstance(app).save(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        HomeActivity home = StandinHost.loginBySms("13800000042");
        home.findViewById(R.id.view_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.layout_photo_album).performClick();
        GalleryActivity gallery = StandinHost.next(home, GalleryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = null;
        // Keeps the last SnapshotFragment found; if there is none, tab stays null and the getView
        // call below throws.
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            tab = fragment instanceof SnapshotFragment ? fragment : tab;
        }
        RecyclerView days = findList(tab.getView());
        // Today's row is read at position 0 and the older day's at the last position, so the day
        // rows run newest first.
        RecyclerView todays = days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_group_content);
        // a long press on today's snapshot enters check mode; then the older day's title is tapped
        todays.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the older day's title is tapped in check mode and child 1 of the tab's root is
        // clicked, the older file must be gone and today's kept. So the title tap leaves only the
        // older day checked, even though check mode began on today's snapshot.
        days.findViewHolderForAdapterPosition(days.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.view_time_group_item_title).performClick();
        ((ViewGroup) tab.getView()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertTrue(today.exists());
        today.delete();
    }

    @Test
    public void aVideoThatCannotBeOpenedLeavesThePlayerUnprepared() throws Exception {
        // The path names a file that is never created, and ShadowMediaPlayer is set to throw
        // IOException for this data source.
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.mp4").getPath();
        // the device's player cannot open the file
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("cannot open " + path));
        // The path goes in the "video.path" extra, and setup() drives the activity through create,
        // start and resume.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("video.path", path)).setup().get();
        // Robolectric's SurfaceView does not call back on its own, so surfaceCreated is sent by
        // hand to each callback registered on the fake holder.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) player.findViewById(R.id.view_surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // An empty view_time shows that no time was ever written once opening the file failed.
        assertEquals("", ((TextView) player.findViewById(R.id.view_time)).getText().toString());
    }

    /** The first list in the view tree: the snapshot tab's list of days. */
    private static RecyclerView findList(View view) {
        // Depth-first, children in index order, and a RecyclerView is returned without looking
        // inside it; the day list is therefore found before the picture lists nested in its rows.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        // Reached for leaves and for groups with no RecyclerView below them; the first test's
        // caller turns this null into a failed assertNotNull.
        return null;
    }
}
