package com.zennetra.picamera.onvif.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zennetra.picamera.onvif.bean.GetStreamUriResponse;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.OnvifProfiles;
import com.zennetra.picamera.onvif.bean.OnvifResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** SOAP calls to a LAN ONVIF camera, answered by a small camera on the loopback address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnvifUtilsTest {

    private static final String PASSWORD = "pass<1>";

    private HttpServer server;
    private String base;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startCamera() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::answer);
        server.start();
    }

    @After
    public void stopCamera() {
        server.stop(0);
    }

    private static String group(String regex, String text) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** WS-Security PasswordDigest = Base64(SHA1(nonce + created + password)). */
    private static boolean authorized(String body) throws Exception {
        String digest = group("<Password[^>]*>([^<]*)</Password>", body);
        String nonce = group("<Nonce[^>]*>([^<]*)</Nonce>", body);
        String created = group("<Created[^>]*>([^<]*)</Created>", body);
        if (digest == null || nonce == null || created == null) {
            return false;
        }
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(Base64.getDecoder().decode(nonce));
        sha1.update(created.getBytes(StandardCharsets.UTF_8));
        sha1.update(PASSWORD.getBytes(StandardCharsets.UTF_8));
        return digest.equals(Base64.getEncoder().encodeToString(sha1.digest()));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:tt=\"http://www.onvif.org/ver10/schema\" xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
                + " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private void answer(HttpExchange exchange) {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bos.write(buffer, 0, n);
            }
            String body = bos.toString("UTF-8");
            String path = exchange.getRequestURI().getPath();
            synchronized (calls) {
                calls.add(path + " " + group("<s:Body><([^ />]+)", body));
            }
            int code = 200;
            String reply;
            if (!authorized(body)) {
                code = 400;
                reply = "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>ter:NotAuthorized"
                        + "</s:Value></s:Subcode></s:Code><s:Reason><s:Text xml:lang=\"en\">Sender not"
                        + " authorized</s:Text></s:Reason></s:Fault>";
            } else if (body.contains("GetCapabilities")) {
                reply = "<tds:GetCapabilitiesResponse><tds:Capabilities><tt:Media><tt:XAddr>" + base
                        + "/onvif/media</tt:XAddr></tt:Media></tds:Capabilities></tds:GetCapabilitiesResponse>";
            } else if (body.contains("GetProfiles")) {
                reply = "<trt:GetProfilesResponse>"
                        + "<trt:Profiles token=\"main\"><tt:Name>MainStream</tt:Name>"
                        + "<tt:VideoEncoderConfiguration><tt:Name>enc</tt:Name></tt:VideoEncoderConfiguration>"
                        + "</trt:Profiles>"
                        + "<trt:Profiles token=\"sub\"><tt:Name>SubStream</tt:Name></trt:Profiles>"
                        + "</trt:GetProfilesResponse>";
            } else if (body.contains("GetStreamUri")) {
                String token = group("<trt:ProfileToken>([^<]*)<", body);
                reply = "<trt:GetStreamUriResponse><trt:MediaUri><tt:Uri>rtsp://127.0.0.1:554/" + token
                        + "</tt:Uri></trt:MediaUri></trt:GetStreamUriResponse>";
            } else if (body.contains("SendAuxiliaryCommand")) {
                // the command comes back as the device read it
                String command = group("<tds:AuxiliaryCommand>([^<]*)<", body);
                reply = "<tds:SendAuxiliaryCommandResponse><tds:AuxiliaryCommandResponse>" + command
                        + "</tds:AuxiliaryCommandResponse></tds:SendAuxiliaryCommandResponse>";
            } else {
                code = 500;
                reply = "<s:Fault><s:Code><s:Value>s:Receiver</s:Value></s:Code></s:Fault>";
            }
            byte[] data = envelope(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/soap+xml");
            exchange.sendResponseHeaders(code, data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    private OnvifDevice device(String password) {
        OnvifDevice device = new OnvifDevice(base + "/onvif/device_service");
        device.enableAuth("admin", password);
        return device;
    }

    @Test
    public void liveViewFindsTheMediaServiceProfilesAndStreamAddress() {
        OnvifDevice device = device(PASSWORD);

        OnvifProfiles profiles = (OnvifProfiles) OnvifUtils.getProfiles(device);
        assertTrue(profiles.isSuccess());
        assertEquals(2, profiles.getProfileList().size());
        assertEquals("MainStream", profiles.getProfileList().get(0).getName());
        assertEquals("sub", profiles.getProfileList().get(1).getToken());

        GetStreamUriResponse uri = (GetStreamUriResponse) OnvifUtils.getStreamUri(device, "RTSP", "sub");
        assertTrue(uri.isSuccess());
        assertEquals("rtsp://127.0.0.1:554/sub", uri.getUrl());
        assertEquals("rtsp://admin:" + PASSWORD + "@127.0.0.1:554/sub", device.getPlayUrl(uri.getUrl()));

        // the media address is asked for once, then media calls go to it
        assertEquals("/onvif/device_service tds:GetCapabilities", calls.get(0));
        assertEquals("/onvif/media trt:GetProfiles", calls.get(1));
        assertEquals("/onvif/media trt:GetStreamUri", calls.get(2));
        assertEquals(3, calls.size());
    }

    @Test
    public void aWrongPasswordIsReportedAsAnAuthError() {
        OnvifResponse response = OnvifUtils.getDeviceInformation(device("wrong"));
        assertFalse(response.isSuccess());
        assertEquals(400, response.getCode());
        assertTrue(response.getMessage().contains("Sender not authorized"));
        assertTrue(response.isAuthError());
    }

    @Test
    public void settingsCommandsTravelEscapedAndTheAnswerIsReturned() {
        String json = "{\"cmd\":\"ir\",\"mode\":\"a<b&c\"}";
        assertEquals(json, OnvifUtils.callSkySystemData(device(PASSWORD), json));

        assertNull(OnvifUtils.callSkySystemData(device("wrong"), json));
        OnvifDevice gone = device(PASSWORD);
        gone.setAddress("http://127.0.0.1:1/onvif/device_service");
        assertFalse(OnvifUtils.reboot(gone).isSuccess());
    }
}
