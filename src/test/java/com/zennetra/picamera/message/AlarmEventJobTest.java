package com.zennetra.picamera.message;

import static com.zennetra.picamera.StandinHost.await;
import static com.zennetra.picamera.StandinHost.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.httpd.controller.MessagePictureController;
import com.zennetra.picamera.newcamera.ScanCamera2QRCodeActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.wired.WiredDeviceBindActivity;
import com.zennetra.picamera.pvr.PVRActivity;
import com.zennetra.picamera.pvr.SdCardPlaybackJobTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.cloud.CloudState;

/**
 * An alarm event a camera bound from the scan screen reports to the stand-in cloud is listed in
 * Home's message tab with the picture the camera took, and a tap plays the event from the camera's
 * card and marks it read. There the day's events are listed under the player and a tap on one
 * plays it; the calendar opens with the month's days.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmEventJobTest {
    private CloudState.Account account;

    @BeforeClass
    public static void startCloud() throws Exception {
        StandinHost.startCloud();
    }

    @AfterClass
    public static void stopCloud() {
        StandinHost.stopCloud();
    }

    /** Binds the camera by the serial typed on the scan screen Home's add button opens, and names it. */
    private static HomeActivity bind(HomeActivity home, String serial, String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission requests of the screens before
        }
        ScanCamera2QRCodeActivity scan = StandinHost.typeSerial(home, serial);
        NamedDeviceActivity naming = next(next(scan, WiredDeviceBindActivity.class), NamedDeviceActivity.class);
        // the naming screen first gives the camera a default name; the user types after that
        assertNotNull(await(() -> StandinHost.cloud.state.device("iot-sky-ipc-0001").nickName));
        ((EditText) naming.findViewById(R.id.view_device_name)).setText(name);
        naming.findViewById(R.id.view_complete).performClick();
        assertNotNull(await(naming::isFinishing));
        HomeActivity.launchWithCamera(naming, true);
        return next(naming, HomeActivity.class);
    }

    @Test
    public void reportedEventIsListedWithItsPictureAndOpens() throws Exception {
        account = StandinHost.cloud.state.newAccount("13800000001");
        HomeActivity home = bind(StandinHost.loginBySms(account.phone), "SN03IPC00000000001", "Yard");
        // the camera records to its card from when it was bound: the event's moment is on it
        byte[] picture = snapshot();
        long reported = System.currentTimeMillis();
        String event = post("/device/iot-sky-ipc-0001/event", "{\"title\":\"Motion detected\",\"alarmType\":1,"
                + "\"eventType\":1,\"picture\":\"" + Base64.getEncoder().encodeToString(picture) + "\"}");
        assertTrue(event, event.contains("eventId"));

        assertNotNull(await(() -> App.getInstance().getDeviceStore().getCamera("iot-sky-ipc-0001")));
        home.findViewById(R.id.view_message).performClick();

        RecyclerView list = home.findViewById(R.id.view_message_list);
        assertNotNull(await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        list.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        ViewGroup row = (ViewGroup) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Motion detected", text(row));

        // the row's picture is the camera's, fetched through the app's local server
        ImageView pictureView = (ImageView) row.getChildAt(1);
        // (the placeholder and the error picture are shapes; a loaded picture is a bitmap)
        assertNotNull(await(() -> pictureView.getDrawable() instanceof BitmapDrawable));
        String eventId = event.replaceAll(".*\"eventId\":\"([0-9a-f]+)\".*", "$1");
        assertArrayEquals(picture, get(MessagePictureController.createImageUrl("iot-sky-ipc-0001", eventId)));

        while (shadowOf(home).getNextStartedActivity() != null) {
            // Home's permission request
        }
        // the card lists its recordings to the second: the event is on it once the next second began
        await(() -> System.currentTimeMillis() >= (reported / 1000 + 2) * 1000);
        row.performClick();
        PVRActivity playback = next(home, PVRActivity.class);
        assertEquals("iot-sky-ipc-0001", playback.getIntent().getStringExtra("extra_iot_id"));
        assertNotNull(await(() -> playback.getPlayer().isPlaying()));
        // and the message is now read for the account
        String unread = "{\"params\":{\"requestDTO\":{\"isRead\":0}}}";
        assertNotNull(await(() -> post("/iot/message/center/record/messagetype/count", unread).contains("\"device\":0")));

        // the day's events are listed under the player; with the ruler moved past the card's
        // recordings nothing plays, and a tap on the event plays it
        View controls = playback.findViewById(R.id.layout_portrait_presenter_root);
        RecyclerView events = controls.findViewById(R.id.view_message_list);
        View eventRow = await(() -> events.getAdapter().getItemCount() == 1
                ? events.findViewHolderForAdapterPosition(0).itemView : null);
        assertTrue(events.getHeight() > 0);
        View ruler = controls.findViewById(R.id.view_time_ruler);
        SdCardPlaybackJobTest.drag(ruler, ruler.getWidth() / 2f, ruler.getWidth() / 4f);
        assertNotNull(await(() -> !playback.getPlayer().isPlaying()));
        eventRow.performClick();
        assertNotNull(await(() -> playback.getPlayer().isPlaying()
                && Math.abs(playback.getPlayer().getCurrentPosition() - reported) < 5000));

        // the calendar opens over the screen with the month's days
        controls.findViewById(R.id.view_open_calendar).performClick();
        View calendar = controls.findViewById(R.id.layout_calendar);
        ShadowLooper.idleMainLooper();
        assertTrue(calendar.isShown() && calendar.getHeight() > 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888));
        calendar.draw(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        Calendar today = Calendar.getInstance();
        assertTrue(texts.toString(), texts.contains(String.format(Locale.getDefault(), "%d-%02d",
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1)) && texts.contains("28"));
    }

    /** The row's title: the first line of its texts. */
    private static String text(ViewGroup row) {
        return ((TextView) ((ViewGroup) row.getChildAt(2)).getChildAt(0)).getText().toString();
    }

    /** A picture as the camera would take it: 64 x 48, one colour. */
    private static byte[] snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private String post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StandinHost.cloud.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("X-Iot-Identity", account.identityId);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
