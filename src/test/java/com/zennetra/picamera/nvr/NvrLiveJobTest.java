package com.zennetra.picamera.nvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinCamera;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.camera.view.PortraitPhoneTalkLayout;
import com.zennetra.picamera.cloudvideo.CloudVideoActivity;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.nvr.view.BaseNVRPlayerView;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.utils.BitmapFileSaver;
import com.zennetra.picamera.utils.RecordFileCreator;
import com.zennetra.picamera.view.EntryView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.cloud.DevicePart;
import standin.cloud.StandinCloud;

/**
 * Live view of an NVR bound to an account of the stand-in cloud, opened from its Home row: the
 * recorder's two channel cameras play in the pager, a snapshot of the one playing is saved,
 * swiping plays the next and turning the phone plays it in full screen; the four-window entry
 * shows them in four players. The playback button opens SD card playback of a channel whose cloud
 * plan lapsed, where the title's arrow lists the recorder's channels to play another, and cloud
 * video of a channel never paid; there the channel name stays while it plays and shows the
 * recorder's channel list, whose rows switch the channel. The channel's rocker turns its camera,
 * and a place saved as a favourite is kept by the camera until deleted from its tile. The talk
 * control works once a channel plays, and held it talks with the channel's camera. A recorder that
 * is offline has no channel list, and the screen tells that no channel has a device.
 */
@RunWith(RobolectricTestRunner.class)
public class NvrLiveJobTest {
    public static final String NVR = "iot-nvr-0001";
    /** One cloud for the class: the app keeps its server clients for the life of the process. */
    private static StandinCloud cloud;
    private static int accounts;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /** The recorder and its channel cameras (JCO cameras) bound to the account of the phone. */
    public static void bind(StandinCloud cloud, String phone) {
        String account = cloud.state.newAccount(phone).id;
        cloud.state.device(NVR).nickName = "Shop";
        for (String id : new String[]{NVR, NVR + "-ch1", NVR + "-ch2"}) {
            cloud.state.device(id).owner = account;
        }
    }

    /** The recorder's row on Home after logging in, the device list loaded. */
    public static View recorderRow(String phone) throws InterruptedException {
        HomeActivity home = StandinHost.loginBySms(phone);
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        View[] row = new View[1];
        StandinHost.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.view_title_text);
                if (title != null && "Shop".contentEquals(title.getText())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0];
        });
        // Home asks the recorder for its channels once it is listed
        settle();
        return row[0];
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    private NVRActivity open() throws InterruptedException {
        String phone = String.format("139%08d", ++accounts);
        bind(cloud, phone);
        View row = recorderRow(phone);
        row.findViewById(R.id.view_cover).performClick();
        NVRActivity live = StandinHost.next((Activity) row.getContext(), NVRActivity.class);
        StandinHost.await(() -> live.getChannelManager().getChannelCount() > 0 || StandinHost.toast() != null);
        settle();
        return live;
    }

    @Test
    public void recorderShowsItsTwoChannelsAndSwipingPlaysTheNext() throws Exception {
        NVRActivity live = open();
        assertEquals(2, live.getChannelManager().getChannelCount());
        TextView title = live.findViewById(R.id.view_title_layout_title);
        assertTrue(title.getText().toString().startsWith(live.getString(R.string.channel) + 1));
        assertPlaying(live.getPlayerPresenter().getPlayerView(), "SKY03NVR0001CH1");
        // the snapshot button shows its word; a snapshot of the playing channel is saved where the gallery lists it
        View snap = live.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.view_control_snap_picture);
        assertEquals(live.getString(R.string.snapshot), ((TextView) snap.findViewById(R.id.view_entry_title)).getText().toString());
        assertTrue(StandinHost.await(snap::isEnabled) != null);
        int pictures = BitmapFileSaver.getInstance(live).getSavedFiles().size();
        snap.performClick();
        assertEquals(live.getString(R.string.snapshot), StandinHost.toast());
        assertEquals(pictures + 1, BitmapFileSaver.getInstance(live).getSavedFiles().size());

        live.getViewPager().setCurrentItem(live.getViewPager().getCurrentItem() + 1, false);
        settle();
        assertTrue(title.getText().toString().startsWith(live.getString(R.string.channel) + 2));
        assertPlaying(live.getPlayerPresenter().getPlayerView(), "SKY03NVR0001CH2");

        // turned for full screen the channel plays on over the whole screen, and turned back too
        turn(live, "+land", Configuration.ORIENTATION_LANDSCAPE);
        assertPlaying(live.getPlayerPresenter().getPlayerView(), "SKY03NVR0001CH2");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, live.getPlayerRootLayout().getLayoutParams().height);
        turn(live, "+port", Configuration.ORIENTATION_PORTRAIT);
        assertPlaying(live.getPlayerPresenter().getPlayerView(), "SKY03NVR0001CH2");
    }

    @Test
    public void recordButtonRecordsThePlayingChannel() throws Exception {
        NVRActivity live = open();
        View record = live.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.view_control_phone_video_record);
        assertTrue(StandinHost.await(record::isEnabled) != null);
        RecordFileCreator videos = new RecordFileCreator(live);
        int recorded = videos.getSavedFiles().size();
        record.performClick();
        assertTrue(record.isActivated());
        Thread.sleep(1200);
        record.performClick();
        assertFalse(record.isActivated());
        assertEquals(recorded + 1, videos.getSavedFiles().size());
    }

    private static void turn(NVRActivity live, String qualifier, int orientation) throws InterruptedException {
        RuntimeEnvironment.setQualifiers(qualifier);
        Configuration config = new Configuration(live.getResources().getConfiguration());
        config.orientation = orientation;
        live.onConfigurationChanged(config);
        settle();
    }

    @Test
    public void fourWindowsShowTheChannels() throws Exception {
        NVRActivity live = open();
        EntryView multi = live.findViewById(R.id.view_multi_channel);
        multi.performClick();
        settle();

        ViewGroup page = live.getViewPager().findViewById(R.id.layout_nvr_four_player);
        int[] windows = {R.id.layout_nvr_window_1, R.id.layout_nvr_window_2};
        for (int i = 0; i < windows.length; i++) {
            ViewGroup window = page.findViewById(windows[i]);
            assertPlaying((BaseNVRPlayerView) window.getChildAt(0), "SKY03NVR0001CH" + (i + 1));
        }
        assertEquals(live.getString(R.string.single_window),
                ((TextView) multi.findViewById(R.id.view_entry_title)).getText().toString());
    }

    @Test
    public void lapsedChannelOpensSdCardPlaybackWhoseListPlaysTheOtherChannel() throws Exception {
        NVRActivity live = open();
        // channel 1's cloud plan lapsed yesterday, channel 2's was never bought; both cards hold the last hour
        StandinHost.accounts().setPaid(NVR + "-ch1", System.currentTimeMillis() - 86400000L);
        long since = StandinHost.earlierToday(60 * 60 * 1000L);
        cloud.part(DevicePart.class).recordingSince(NVR + "-ch1", since);
        cloud.part(DevicePart.class).recordingSince(NVR + "-ch2", since);
        View controls = live.findViewById(R.id.layout_portrait_presenter_root);
        controls.findViewById(R.id.view_control_open_pvr).performClick();
        PVRActivity pvr = StandinHost.next(live, PVRActivity.class);
        settle();
        // the title's arrow shows the recorder's channels over the screen; channel 2's row plays its recordings
        ListView list = pvr.findViewById(R.id.listview_sub_device);
        View arrow = pvr.findViewById(R.id.layout_portrait_presenter_root).findViewById(R.id.view_title_layout_down_arrow);
        assertFalse(list.isShown());
        arrow.performClick();
        settle();
        assertTrue(list.isShown());
        int[] at = new int[2];
        list.getChildAt(1).getLocationInWindow(at);
        touch(pvr, at[0] + 10, at[1] + 10);
        assertTrue(StandinHost.await(() -> pvr.getPlayer().isPlaying()
                && (NVR + "-ch2").equals(pvr.getPlayer().getCameraInfo().getIotId())) != null);
        assertFalse(pvr.getPlayer().getTimeItemList().isEmpty());
        assertFalse(list.isShown());
        // shown again, a tap outside the list closes it
        arrow.performClick();
        settle();
        touch(pvr, at[0] + 10, at[1] + list.getHeight() + 50);
        assertFalse(list.isShown());

        // back on the live view, the never-paid channel 2 opens cloud video
        StandinHost.back(pvr);
        live.getViewPager().setCurrentItem(live.getViewPager().getCurrentItem() + 1, false);
        settle();
        controls.findViewById(R.id.view_control_open_pvr).performClick();
        StandinHost.next(live, CloudVideoActivity.class);
    }

    /** A finger tap at a point of the screen's window. */
    private static void touch(Activity screen, int x, int y) {
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void closedRecorderScreenLeavesNoPanTiltThread() throws Exception {
        long before = ptzThreads();
        NVRActivity live = open();
        StandinHost.back(live);
        assertTrue(StandinHost.await(() -> ptzThreads() == before) != null);
    }

    private static long ptzThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "ptz-control".equals(t.getName())).count();
    }

    @Test
    public void offlineRecorderShowsNoChannel() throws Exception {
        cloud.state.device(NVR).info.addProperty("online", false);
        try {
            NVRActivity live = open();
            assertEquals(0, live.getChannelManager().getChannelCount());
            assertEquals(live.getString(R.string.there_is_not_any_device_in_channel), StandinHost.toast());
        } finally {
            cloud.state.device(NVR).info.addProperty("online", true);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp") // a phone tall enough for the favourites tiles to lay out
    public void channelRockerTurnsItsCameraAndAFavouriteKeepsThePlace() throws Exception {
        NVRActivity live = open();
        View panel = live.findViewById(R.id.view_jco_control_panel);
        View rocker = panel.findViewById(R.id.view_rocker);
        // held left a moment, then let go
        rocker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, rocker.getHeight() / 2f, 0));
        Thread.sleep(1500);
        rocker.onTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, -1, rocker.getHeight() / 2f, 0));
        String camera = NVR + "-ch1";
        int[] x = new int[1];
        assertTrue(StandinHost.await(() -> {
            try {
                x[0] = StandinHost.ptz(camera).get("x").getAsInt();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            return x[0] < 50;
        }) != null);

        panel.findViewById(R.id.view_add_favorite_position).performClick();
        String saved = live.getString(R.string.location_collect_success);
        assertEquals(saved, StandinHost.await(() -> saved.equals(StandinHost.toast()) ? saved : null));
        // the favourites tab lists the place as the camera keeps it, beside the add button
        panel.findViewById(R.id.view_camera_detail_tab_location).performClick();
        RecyclerView favourites = panel.findViewById(R.id.view_favorite_location_list);
        assertTrue(StandinHost.await(() -> favourites.getAdapter().getItemCount() == 2) != null);
        // its tile shows the picture taken when it was saved
        ImageView picture = StandinHost.await(() -> favourites.findViewHolderForAdapterPosition(0)).itemView.findViewById(R.id.view_image);
        assertTrue(StandinHost.await(() -> picture.getDrawable() instanceof BitmapDrawable) != null);
        assertTrue(jcp(camera, "presetcfg -act list").contains("index=0;enable=1;x=" + x[0]));

        // deleted from its tile (edit, its cross, confirmed) the camera keeps it no more, its alarm sound as it was
        String sound = jcp(camera, "alarmaudio -act list");
        panel.findViewById(R.id.view_edit_favorites).performClick();
        settle();
        favourites.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_delete).performClick();
        settle();
        ((CenterDialog) live.getSupportFragmentManager().findFragmentByTag("preset_delete")).getView().findViewById(R.id.view_right).performClick();
        String deleted = live.getString(R.string.delete_success);
        assertEquals(deleted, StandinHost.await(() -> deleted.equals(StandinHost.toast()) ? deleted : null));
        assertTrue(jcp(camera, "presetcfg -act list").contains("index=0;enable=0;"));
        assertEquals(sound, jcp(camera, "alarmaudio -act list"));
    }

    /** What the camera answers the JCP command sent to it through the cloud. */
    private static String jcp(String camera, String params) throws java.io.IOException {
        return StandinHost.post("/panel/" + camera + "/invokeService",
                "{\"identifier\":\"DataServicesByJCP\",\"args\":{\"jcpParams\":\"" + params + "\"}}").toString();
    }

    @Test
    public void tapOnThePlayerShowsOrHidesTheChannelPanel() throws Exception {
        NVRActivity live = open();
        int before = live.getPanelView().getVisibility();
        View texture = live.getPlayerPresenter().getPlayerView().getTextureView();
        texture.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        texture.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(before != live.getPanelView().getVisibility());
    }

    @Test
    public void talkIsEnabledOnceAChannelPlaysAndTalksWithItsCamera() throws Exception {
        NVRActivity live = open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a second after the channel shows, the controls read the player and the talk its listener
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PortraitPhoneTalkLayout talk = live.findViewById(R.id.view_open_speak_panel);
        assertTrue(StandinHost.await(() -> talk.getSpeakingView().isEnabled()) != null);
        // held: the intercom gets ready only with a camera the cloud has online, the channel's
        NvrPlayerPresenter channel = live.getPlayerPresenter();
        assertEquals(NVR + "-ch1", channel.getCameraInfo().getIotId());
        View speak = talk.getSpeakingView();
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(StandinHost.await(() -> channel.getRecorder().isSpeakPrepared()) != null);
        assertEquals(live.getString(R.string.speaking), ((TextView) speak).getText().toString());
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(StandinHost.await(() -> !channel.getRecorder().isActive()) != null);
    }

    @Test
    public void cloudVideoOfAChannelSwitchesChannelThroughItsList() throws Exception {
        // channel 2's cloud plan paid, one recording; opened from channel 2, channel 1 left unpaid
        String ch2 = NVR + "-ch2";
        StandinHost.accounts().setPaid(ch2, System.currentTimeMillis() + 30 * 86400000L);
        StandinCamera.report(ch2, "event", "{\"title\":\"Motion detected\",\"alarmType\":1}");
        NVRActivity live = open();
        live.getViewPager().setCurrentItem(live.getViewPager().getCurrentItem() + 1, false);
        settle();
        View pvr = live.findViewById(R.id.view_control_open_pvr);
        assertTrue(StandinHost.await(pvr::isEnabled) != null);
        pvr.performClick();
        CloudVideoActivity screen = StandinHost.next(live, CloudVideoActivity.class);
        assertTrue(StandinHost.await(() -> !screen.getPlayer().getFileList().isEmpty()) != null);
        // seconds into the recording's play, the title still names channel 2
        TextView name = screen.findViewById(R.id.view_camera_name);
        assertTrue(StandinHost.await(() -> screen.getPlayer().isPlaying()) != null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(name.getText().toString(),
                name.getText().toString().startsWith(screen.getString(R.string.channel) + 2));

        // a tap on the channel name shows the list of the recorder's channels, another hides it
        ListView list = screen.findViewById(R.id.listview_sub_device);
        assertFalse(list.isShown());
        name.performClick();
        settle();
        assertTrue(list.isShown());
        name.performClick();
        assertFalse(list.isShown());
        // shown again, a tap outside the list closes it
        name.performClick();
        settle();
        int[] at = new int[2];
        list.getLocationInWindow(at);
        touch(screen, at[0] + 10, at[1] + list.getHeight() + 50);
        assertFalse(list.isShown());
        // channel 1's row: the list goes and the screen shows channel 1, without channel 2's recording
        name.performClick();
        settle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertFalse(list.isShown());
        assertEquals(NVR + "-ch1", screen.getPlayer().getCameraInfo().getIotId());
        assertTrue(name.getText().toString().startsWith(screen.getString(R.string.channel) + 1));
        assertTrue(screen.getPlayer().getFileList().isEmpty());
    }

    /** The player showed it was connecting to the channel's camera, then its picture. */
    private static void assertPlaying(BaseNVRPlayerView player, String camera) {
        TextView connecting = (TextView) ((ViewGroup) player.findViewById(R.id.view_connecting)).getChildAt(1);
        assertEquals(player.getContext().getString(R.string.connecting) + " " + camera,
                connecting.getText().toString());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.view_connecting).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.view_failed).getVisibility());
    }
}
