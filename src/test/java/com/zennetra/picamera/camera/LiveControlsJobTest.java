package com.zennetra.picamera.camera;

import static com.zennetra.picamera.StandinHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinCamera;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.devicesetting.CameraHost;
import com.zennetra.picamera.devicesetting.jco.JSettingUpgradeActivity;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.utils.BitmapFileSaver;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudState;
import standin.cloud.DevicePart;

/**
 * Live view of a camera of the stand-in cloud: in portrait the picture replaces "Connecting" and
 * the row under it works (snapshot, mute, talk, SD-card playback); turning the phone shows the landscape
 * controls and turning it back the portrait ones; the resolution picked and the lens cover reach
 * the camera and show. SD-card playback opened from there plays the card's recording with its
 * controls. The JCO camera, opened from Home, prompts for the firmware published for it, and has
 * the JCO control panel, whose rocker turns it and Calibrate centres it (also when opened again).
 * The Sky camera's panel saves a position, Calibrate centres it, the location tab numbers the positions
 * saved, and the position picked from there turns it back; opened again from Home, it reads them back
 * from the camera with their numbers, keeps them when one more is saved, and one deleted stays gone.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveControlsJobTest {
    private static final String JCO = "iot-jco-ipc-0001";
    private static int accounts;
    private static HomeActivity home;
    private ActivityController<CameraActivity> screen;
    private View portrait;
    private View landscape;

    /** One cloud for the class: the app keeps its server clients for the life of the process. */
    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    private void openLiveView() throws Exception {
        StandinHost.cloud.part(DevicePart.class).recordingSince(StandinCamera.IOT_ID,
                StandinHost.earlierToday(60 * 60 * 1000L));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(home, StandinCamera.bindAndSignIn());
        screen = Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        portrait = screen.get().findViewById(R.id.layout_portrait_presenter_root);
        landscape = screen.get().findViewById(R.id.layout_landscape_presenter_root);
        await(() -> portrait.findViewById(R.id.view_control_snap_picture).isEnabled());
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /** The camera's live view, opened from its row on Home of an account that has it. */
    private static CameraActivity openFromHome(String camera) throws Exception {
        CloudState.Account me = StandinHost.cloud.state.newAccount("1380000005" + ++accounts);
        StandinHost.cloud.state.device(camera).owner = me.id;
        home = StandinHost.loginBySms(me.phone);
        return openRow();
    }

    private static CameraActivity openRow() throws Exception {
        RecyclerView list = home.findViewById(R.id.layout_vertical_view);
        await(() -> list.findViewHolderForAdapterPosition(1)).itemView.findViewById(R.id.view_cover).performClick();
        return StandinHost.next(home, CameraActivity.class);
    }

    @Test
    public void jcoCameraPromptsForItsPublishedFirmware() throws Exception {
        StandinHost.post("/standin/ota/publish", "{\"productKey\":\"pkJcoIpc\",\"version\":\"V3.5.0\",\"desc\":\"sharper nights\"}");
        CameraActivity live = openFromHome(JCO);
        TextView prompt = await(() -> live.getSupportFragmentManager().findFragmentByTag("otaUpgradeDialog") == null ? null
                : CameraHost.<TextView>inDialog(live, R.id.view_hint));
        assertTrue(prompt.getText().toString(), prompt.getText().toString().contains("V3.5.0 is available\nsharper nights"));
        CameraHost.inDialog(live, R.id.view_right).performClick();
        assertEquals(JSettingUpgradeActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jcoCameraPanelTurnsItAndCalibratesIt() throws Exception {
        CameraActivity first = openFromHome(JCO);
        assertNotNull(await(first.findViewById(R.id.view_ptz_calibrate)::isEnabled));
        StandinHost.back(first);
        // opened again from its row, the capability already read
        CameraActivity live = openRow();
        View panel = live.findViewById(R.id.view_jco_control_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.view_sky_control_panel).getVisibility());
        View rocker = panel.findViewById(R.id.view_rocker);
        await(rocker::isEnabled);
        holdLeft(rocker);
        assertTrue(await(() -> ptzX(JCO) < 50));
        View calibrate = panel.findViewById(R.id.view_ptz_calibrate);
        assertNotNull(await(calibrate::isEnabled));
        StandinHost.tap(calibrate);
        assertTrue(await(() -> ptzX(JCO) == 50));
    }

    @Test
    public void skyPanelRecallsASavedPositionAndCalibrates() throws Exception {
        CameraActivity first = openFromHome(StandinCamera.IOT_ID);
        View panel = first.findViewById(R.id.view_sky_control_panel);
        View calibrate = panel.findViewById(R.id.view_ptz_calibrate);
        assertNotNull(await(calibrate::isEnabled));
        holdLeft(panel.findViewById(R.id.view_rocker));
        int saved = await(() -> ptzX(StandinCamera.IOT_ID) < 50 ? ptzX(StandinCamera.IOT_ID) : null);
        StandinHost.tap(panel.findViewById(R.id.view_add_favorite_position));
        assertNotNull(await(() -> "Position saved".equals(StandinHost.toast())));

        StandinHost.tap(calibrate);
        await(ShadowAlertDialog::getLatestAlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> ptzX(StandinCamera.IOT_ID) == 50));
        ShadowToast.reset();
        StandinHost.tap(panel.findViewById(R.id.view_add_favorite_position)); // and the centre
        assertNotNull(await(() -> "Position saved".equals(StandinHost.toast())));
        // the location tab lists the saved positions; picking the first turns the camera back
        panel.findViewById(R.id.view_camera_detail_tab_location).performClick();
        RecyclerView saves = panel.findViewById(R.id.view_favorite_location_list);
        assertEquals(View.VISIBLE, saves.getVisibility());
        // each labelled with its number in the camera's path: the centre, saved second, 1
        assertNotNull(await(() -> saves.getAdapter().getItemCount() == 3));
        assertEquals("1", label(saves, 1));
        await(() -> saves.findViewHolderForAdapterPosition(0)).itemView.performClick();
        assertTrue(await(() -> ptzX(StandinCamera.IOT_ID) == saved));

        // opened again from Home, the location tab reads them back from the camera, numbered
        StandinHost.back(first);
        CameraActivity live = openRow();
        View again = live.findViewById(R.id.view_sky_control_panel);
        again.findViewById(R.id.view_camera_detail_tab_location).performClick();
        RecyclerView read = again.findViewById(R.id.view_favorite_location_list);
        assertNotNull(await(() -> read.getAdapter().getItemCount() == 3));
        assertEquals("1", label(read, 1));
        // one more saved there (by "+") keeps the two
        holdLeft(again.findViewById(R.id.view_rocker));
        await(() -> read.findViewHolderForAdapterPosition(2)).itemView.performClick();
        assertNotNull(await(() -> path().size() == 3 && read.getAdapter().getItemCount() == 4));
        // the first deleted stays gone (its picture too), also once the app went to the background and back
        StandinHost.tap(again.findViewById(R.id.view_edit_favorites));
        ((ViewGroup) await(() -> read.findViewHolderForAdapterPosition(0)).itemView).getChildAt(2).performClick();
        CameraHost.inDialog(live, R.id.view_right).performClick();
        assertNotNull(await(() -> path().size() == 2 && read.getAdapter().getItemCount() == 3));
        StandinHost.away(live);
        assertNotNull(await(() -> read.getAdapter().getItemCount() == 3 && picture(read, 0) != null && picture(read, 1) != null));
    }

    /** The number shown on the favourite at that place in the list, once it is there. */
    private static String label(RecyclerView list, int place) throws InterruptedException {
        return ((TextView) ((ViewGroup) await(() -> list.findViewHolderForAdapterPosition(place)).itemView).getChildAt(1)).getText().toString();
    }

    /** The picture of the favourite at that place in the list, null while none. */
    private static Object picture(RecyclerView list, int place) {
        RecyclerView.ViewHolder tile = list.findViewHolderForAdapterPosition(place);
        return tile == null ? null : ((ImageView) ((ViewGroup) tile.itemView).getChildAt(0)).getDrawable();
    }

    /** The cruise path the camera keeps, its favourites. */
    private static com.google.gson.JsonArray path() {
        return StandinHost.cloud.part(DevicePart.class).property(StandinCamera.IOT_ID, "CruisePath").getAsJsonArray();
    }

    /** The rocker held left a moment, then let go. */
    private static void holdLeft(View rocker) throws InterruptedException {
        rocker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, rocker.getHeight() / 2f, 0));
        Thread.sleep(1500);
        rocker.onTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, -1, rocker.getHeight() / 2f, 0));
    }

    private static int ptzX(String camera) {
        try {
            return StandinHost.ptz(camera).get("x").getAsInt();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void playsInBothOrientationsWithTheirControls() throws Exception {
        openLiveView();
        assertEquals(View.INVISIBLE, portrait.findViewById(R.id.view_connecting).getVisibility());
        int pictures = BitmapFileSaver.getInstance(App.getInstance()).getSavedFiles().size();
        portrait.findViewById(R.id.view_control_snap_picture).performClick();
        assertEquals(pictures + 1, BitmapFileSaver.getInstance(App.getInstance()).getSavedFiles().size());
        View mute = portrait.findViewById(R.id.view_sound_mute);
        boolean muted = mute.isSelected();
        mute.performClick();
        assertNotEquals(muted, mute.isSelected());
        assertEquals(!muted, screen.get().getMuteSetting().getEnabled());

        // the resolution the camera streams at; picked in landscape, it is the one both show
        assertEquals("HD", await(() -> resolution(portrait, null)));
        StandinHost.turn(screen, true);
        assertEquals(View.VISIBLE, landscape.getVisibility());
        assertEquals(View.INVISIBLE, portrait.getVisibility());
        assertTrue(landscape.findViewById(R.id.view_control_phone_video_record).isShown());
        assertEquals("HD", await(() -> resolution(landscape, null)));
        resolution(landscape, "SD");
        assertNotNull(await(() -> "SD".equals(resolution(landscape, null))));
        // the lens cover: the camera covers its lens and the button shows it
        View lensCover = landscape.findViewById(R.id.view_lens_cover);
        assertNotNull(await(lensCover::isEnabled)); // as a finger finds it: usable once SD plays
        lensCover.performClick();
        assertNotNull(await(lensCover::isActivated));

        StandinHost.turn(screen, false);
        assertEquals(View.VISIBLE, portrait.getVisibility());
        assertEquals(View.INVISIBLE, landscape.getVisibility());
        assertEquals("SD", resolution(portrait, null));
    }

    /** Picks the resolution of that name in the page's resolution control; its label, or null while empty. */
    private static String resolution(View page, String pick) {
        ViewGroup control = page.findViewById(R.id.view_resolution);
        ViewGroup options = (ViewGroup) control.getChildAt(1);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().toString().equals(pick)) {
                options.getChildAt(i).performClick();
            }
        }
        String label = ((TextView) control.getChildAt(0)).getText().toString();
        return control.isEnabled() && !label.isEmpty() ? label : null;
    }

    /** The state of the camera's voice call: 1 talking, 2 ended. */
    private static int callStatus() {
        return StandinHost.cloud.part(DevicePart.class).property(StandinCamera.IOT_ID, "VoiceCallStatus")
                .getAsJsonObject().get("status").getAsInt();
    }

    @Test
    public void talkCallsTheCameraAndHangsUp() throws Exception {
        openLiveView();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View talk = portrait.findViewById(R.id.view_speaking_panel_opener);
        talk.performClick();
        assertNotNull(await(() -> callStatus() == 1));
        assertTrue(talk.isSelected());
        talk.performClick();
        assertNotNull(await(() -> callStatus() == 2));
        assertFalse(talk.isSelected());
    }

    @Test
    public void landscapeCallShowsItsDuration() throws Exception {
        openLiveView();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StandinHost.turn(screen, true);
        landscape.findViewById(R.id.view_speaking_panel_opener).performClick();
        View call = landscape.findViewById(R.id.view_phonecall_mode);
        call.performClick();
        assertNotNull(await(() -> callStatus() == 1));
        // the call goes on for two seconds more: its timer counts them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:03", ((TextView) landscape.findViewById(R.id.view_phonecall_timer)).getText().toString());
        call.performClick();
        assertNotNull(await(() -> callStatus() == 2));
    }

    @Test
    public void sdCardPlaybackOpensFromLiveViewAndPlays() throws Exception {
        openLiveView();
        portrait.findViewById(R.id.view_control_open_pvr).performClick();
        PVRActivity playback = Robolectric.buildActivity(PVRActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        View controls = playback.findViewById(R.id.layout_portrait_presenter_root);
        await(() -> playback.getPlayer().isPlaying() && controls.findViewById(R.id.view_control_snap_picture).isEnabled());
        assertTrue(playback.getPlayer().isPlaying());
        assertTrue(controls.findViewById(R.id.view_control_player_start).isEnabled());
        assertTrue(controls.findViewById(R.id.view_control_snap_picture).isEnabled());
        assertTrue(controls.findViewById(R.id.view_control_open_pvr).isEnabled());
    }
}
