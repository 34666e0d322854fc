package com.zennetra.picamera.onvif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zennetra.picamera.App;
import com.zennetra.picamera.account.OnvifAccount;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.info.DeviceInfoTask;
import com.zennetra.picamera.utils.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * A LAN camera found on the network is logged in with its account (device information, media
 * profiles and stream addresses over ONVIF SOAP with a WS-Security digest), then its live view
 * is opened as the LAN camera list opens it. The camera is an ONVIF stand-in on the loopback
 * address.
 */
@RunWith(RobolectricTestRunner.class)
public class OnvifJobTest {

    private static final String PASSWORD = "s3cret";

    private final MockWebServer camera = new MockWebServer();
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private static String group(String regex, String text) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** WS-Security PasswordDigest = Base64(SHA1(nonce + created + password)) for user admin. */
    private static boolean authorized(String body) throws Exception {
        String digest = group("<[^>]*Password[^>]*>([^<]*)</", body);
        String nonce = group("<[^>]*Nonce[^>]*>([^<]*)</", body);
        String created = group("<[^>]*Created[^>]*>([^<]*)</", body);
        if (digest == null || nonce == null || created == null || !body.contains(">admin<")) {
            return false;
        }
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(Base64.getDecoder().decode(nonce));
        sha1.update(created.getBytes(StandardCharsets.UTF_8));
        sha1.update(PASSWORD.getBytes(StandardCharsets.UTF_8));
        return digest.equals(Base64.getEncoder().encodeToString(sha1.digest()));
    }

    private static MockResponse soap(int code, String body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/soap+xml; charset=utf-8")
                .setBody("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                        + " xmlns:tt=\"http://www.onvif.org/ver10/schema\""
                        + " xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
                        + " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\"><s:Body>" + body
                        + "</s:Body></s:Envelope>");
    }

    private MockResponse answer(RecordedRequest request) throws Exception {
        String body = request.getBody().readUtf8();
        String action = group("<[^>]*Body[^>]*>\\s*<(?:\\w+:)?(\\w+)", body);
        calls.add(request.getPath() + " " + action);
        if (!authorized(body)) {
            return soap(400, "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>ter:NotAuthorized"
                    + "</s:Value></s:Subcode></s:Code><s:Reason><s:Text xml:lang=\"en\">Sender not authorized"
                    + "</s:Text></s:Reason></s:Fault>");
        }
        switch (action) {
            case "GetDeviceInformation":
                return soap(200, "<tds:GetDeviceInformationResponse><tds:Manufacturer>Acme</tds:Manufacturer>"
                        + "<tds:Model>C1</tds:Model><tds:FirmwareVersion>1.2</tds:FirmwareVersion>"
                        + "<tds:SerialNumber>SN-7</tds:SerialNumber><tds:HardwareId>hw</tds:HardwareId>"
                        + "</tds:GetDeviceInformationResponse>");
            case "GetCapabilities":
                return soap(200, "<tds:GetCapabilitiesResponse><tds:Capabilities><tt:Media><tt:XAddr>"
                        + camera.url("/onvif/media") + "</tt:XAddr></tt:Media></tds:Capabilities>"
                        + "</tds:GetCapabilitiesResponse>");
            case "GetProfiles":
                return soap(200, "<trt:GetProfilesResponse><trt:Profiles token=\"main\"><tt:Name>MainStream</tt:Name>"
                        + "</trt:Profiles><trt:Profiles token=\"sub\"><tt:Name>SubStream</tt:Name></trt:Profiles>"
                        + "</trt:GetProfilesResponse>");
            case "GetStreamUri":
                return soap(200, "<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>rtsp://127.0.0.1:8554/"
                        + group("ProfileToken>([^<]*)<", body) + "</tt:Uri></trt:MediaUri></trt:GetStreamUriResponse>");
            case "GetSystemDateAndTime":
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                return soap(200, "<tds:GetSystemDateAndTimeResponse><tds:SystemDateAndTime><tt:UTCDateTime>"
                        + "<tt:Time><tt:Hour>" + now.get(Calendar.HOUR_OF_DAY) + "</tt:Hour><tt:Minute>"
                        + now.get(Calendar.MINUTE) + "</tt:Minute><tt:Second>" + now.get(Calendar.SECOND)
                        + "</tt:Second></tt:Time><tt:Date><tt:Year>" + now.get(Calendar.YEAR) + "</tt:Year><tt:Month>"
                        + (now.get(Calendar.MONTH) + 1) + "</tt:Month><tt:Day>" + now.get(Calendar.DAY_OF_MONTH)
                        + "</tt:Day></tt:Date></tt:UTCDateTime></tds:SystemDateAndTime>"
                        + "</tds:GetSystemDateAndTimeResponse>");
            case "SendAuxiliaryCommand":
                String command = group("<(?:\\w+:)?AuxiliaryCommand>([^<]*)<", body);
                calls.add("  " + command.replace("&quot;", "\""));
                String reply = command.contains("SK_SETTING_GET_LOGINMODE") ? "{\"login_mode\":\"0\"}"
                        : command.contains("SK_SETTING_GET_LOOKBACK_VIDEO_URL") ? "{\"url\":\"rtsp://127.0.0.1:8554/back\"}"
                        : "{}";
                return soap(200, "<tds:SendAuxiliaryCommandResponse><tds:AuxiliaryCommandResponse>" + reply
                        + "</tds:AuxiliaryCommandResponse></tds:SendAuxiliaryCommandResponse>");
            default:
                return soap(500, "<s:Fault><s:Code><s:Value>s:Receiver</s:Value></s:Code></s:Fault>");
        }
    }

    @Before
    public void startCamera() throws Exception {
        camera.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        camera.start();
    }

    @After
    public void stopCamera() throws Exception {
        camera.shutdown();
    }

    @Test
    public void aFoundCameraLogsInAndItsLiveViewPlaysTheStreamWithTheAccount() throws Exception {
        // as WS-Discovery reports it: the camera's device service address
        OnvifDevice found = new OnvifDevice(camera.url("/onvif/device_service").toString());
        found.setUuid("urn:uuid:cam-7");
        // the account the user typed in the account dialog
        found.setAccount("admin");
        found.setPassword(PASSWORD);
        found.setNeedAuth(true);

        final CountDownLatch ready = new CountDownLatch(1);
        Thread task = new Thread(new DeviceInfoTask(found, new DeviceInfoTask.DeviceInfoListener() {
            @Override
            public void onInfoReady(OnvifDevice device) {
                ready.countDown();
            }

            @Override
            public void onInfoResult(OnvifDevice device, boolean isAuthError) {
            }
        }));
        task.start();
        task.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready.await(1, TimeUnit.SECONDS));

        assertTrue(found.isInfoReady());
        assertEquals("SN-7", found.getInformation().getSerialNumber());
        assertEquals("rtsp://127.0.0.1:8554/main", found.getRtspMap().get("MainStream"));
        assertEquals("rtsp://127.0.0.1:8554/sub", found.getRtspMap().get("SubStream"));
        assertEquals("rtsp://127.0.0.1:8554/back", found.getLookBackUrl());
        List<OnvifAccount> saved = App.getInstance().getDbSession().getTbOnvifAccountDao().loadAll();
        assertEquals(1, saved.size());
        assertEquals("admin", saved.get(0).getAccount());
        assertEquals("[/onvif/device_service GetDeviceInformation, /onvif/device_service GetCapabilities,"
                + " /onvif/media GetProfiles, /onvif/media GetStreamUri, /onvif/media GetStreamUri,"
                + " /onvif/device_service SendAuxiliaryCommand,"
                + "   {\"command\":\"SK_SETTING_GET_LOOKBACK_VIDEO_URL\"},"
                + " /onvif/device_service SendAuxiliaryCommand,   {\"command\":\"SK_SETTING_GET_LOGINMODE\"}]",
                calls.toString());

        // the list opens the live view of the logged-in camera
        calls.clear();
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CameraOnvifActivity.launch(list, JsonUtils.getInstance().toJson(found), 2);
        Intent live = shadowOf(list).getNextStartedActivity();
        CameraOnvifActivity liveView = Robolectric.buildActivity(CameraOnvifActivity.class, live).setup().get();
        for (int i = 0; i < 50 && calls.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the player stand-in keeps the address it was asked to open
        Field opened = IjkVideoView.class.getDeclaredField("uri");
        opened.setAccessible(true);
        assertEquals(Uri.parse("rtsp://admin:" + PASSWORD + "@127.0.0.1:8554/main"),
                opened.get(liveView.getPlayerView()));
        assertTrue(calls.toString(), calls.contains("/onvif/device_service GetSystemDateAndTime"));
        assertTrue(calls.toString(), calls.contains("  {\"command\":\"SK_SETTING_GET_STORAGE\"}"));
    }
}
