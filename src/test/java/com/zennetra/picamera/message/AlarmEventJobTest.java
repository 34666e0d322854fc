package com.zennetra.picamera.message;

import static com.zennetra.picamera.StandinHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.StandinHost;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.httpd.controller.MessagePictureController;
import com.zennetra.picamera.pvr.PVRActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.cloud.CloudState;

/**
 * An alarm event a camera reports to the stand-in cloud is listed in Home's message tab with the
 * picture the camera took, and a tap opens the event and marks it read.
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

    @Test
    public void reportedEventIsListedWithItsPictureAndOpens() throws Exception {
        account = StandinHost.cloud.state.newAccount("13800000001");
        CloudState.Device camera = StandinHost.cloud.state.device("iot-sky-ipc-0001");
        camera.owner = account.id;
        camera.nickName = "Yard";
        byte[] picture = snapshot();
        String event = post("/device/iot-sky-ipc-0001/event", "{\"title\":\"Motion detected\",\"alarmType\":1,"
                + "\"eventType\":1,\"picture\":\"" + Base64.getEncoder().encodeToString(picture) + "\"}");
        assertTrue(event, event.contains("eventId"));

        HomeActivity home = StandinHost.loginBySms(account.phone);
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

        row.performClick();
        Intent opened = await(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(PVRActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("iot-sky-ipc-0001", opened.getStringExtra("extra_iot_id"));
        // and the message is now read for the account
        String unread = "{\"params\":{\"requestDTO\":{\"isRead\":0}}}";
        assertNotNull(await(() -> post("/iot/message/center/record/messagetype/count", unread).contains("\"device\":0")));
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
