/*
 * Plays one LAN camera whose identity and factory state are read from lan-camera.json. register
 * hooks the ONVIF SOAP handler, the OTA device lookup, the version check and the package download
 * onto the StandinCloud HTTP server, and then starts a LanCameraLink, so register has to run
 * before host, uuid or rtspUrl, which read the cloud and the link. A SOAP call is parsed and
 * checked against the WS-Security digest, or let through when the login mode is 0 or the action is
 * GetSystemDateAndTime, and is then dispatched by the body element's local name. SK_SETTING_* JSON
 * rides inside SendAuxiliaryCommand. Recordings are not kept: they are derived from recordingSince
 * and the clock as ten-minute files, and restoreFactory reloads the factory block.
 */
package standin.cloud;

// Stand-in for a LAN camera of this product (no such device here): the one camera that
// lan-camera.json beside this file describes, reached at the host of the picamera.server setting.
// It serves ONVIF device, media, imaging and PTZ SOAP on the cloud's HTTP server with the
// WS-Security digest of its account, the SK_SETTING_* system data inside SendAuxiliaryCommand, and
// the OTA server's version check (a cloud camera's goes on to IotPart) and package for its firmware;
// LanCameraLink answers WS-Discovery, the JCO search, commands and IP changes, RTSP OPTIONS/DESCRIBE
// and the OTA package upload.
// Every answer is computed from what the app sent and the camera's state; a factory restore
// reloads the factory part of the file.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public final class LanCameraPart implements StandinCloud.Part, Closeable {
    /** The key the app shares with the camera firmware for the device password (PasswordUtil). */
    private static final String DEVICE_KEY = "YOUR_DEVICE_3DES_KEY";
    private static final long FILE_MS = 10 * 60 * 1000L;

    final JsonObject info;
    private StandinCloud cloud;
    private LanCameraLink link;

    // the camera's state
    String password;
    String loginMode;
    String apName;
    String apPassword;
    private String osdName;
    String firmware;
    private final Map<String, JsonObject> settings = new LinkedHashMap<>();
    private JsonObject storage;
    private long recordingSince;
    private long formatEnds;
    private List<JsonObject> encoders;
    private JsonObject imaging;
    private long clockOffset;
    private String timeZone = "UTC0";
    long bootTime;
    String ip;
    String mask;
    String gateway;
    private float panX;
    private float panY;
    private float[] velocity;
    private long movingSince;

    public LanCameraPart() {
        info = JsonParser.parseReader(new InputStreamReader(LanCameraPart.class.getResourceAsStream("lan-camera.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        firmware = info.get("firmwareVersion").getAsString();
        restoreFactory();
    }

    @Override
    public void register(StandinCloud cloud) {
        this.cloud = cloud;
        for (String service : new String[]{"device_service", "media", "imaging", "ptz"}) {
            cloud.route("POST", "/onvif/" + service, this::soap);
        }
        cloud.route("GET", "/devicev2/publicInterface/findDeviceInfo", this::findDeviceInfo);
        cloud.route("GET", "/otav2/checkupgrade", this::checkUpgrade);
        cloud.prefix("/lan-camera/ota/", this::otaPackage);
        link = new LanCameraLink(this);
    }

    @Override
    public void close() {
        if (link != null) {
            link.close();
        }
    }

    /** The camera's address: the host of the picamera.server setting, where the cloud listens. */
    String host() {
        return URI.create(cloud.baseUrl()).getHost();
    }

    String deviceServiceUrl() {
        return cloud.baseUrl() + "/onvif/device_service";
    }

    String str(String key) {
        return info.get(key).getAsString();
    }

    /** Its endpoint uuid: the file's, ending in its port, so each stand-in on a machine is a camera of its own. */
    String uuid() {
        String uuid = str("uuid");
        String port = String.format("%04x", URI.create(cloud.baseUrl()).getPort());
        return uuid.substring(0, uuid.length() - port.length()) + port;
    }

    /** The short id the JCO protocol knows the camera by, cut from its 22-digit serial number. */
    String jcoId() {
        String sn = str("serialNumber");
        return sn.startsWith("03") && sn.length() == 22 ? sn.substring(2, 6) + sn.substring(15) : sn;
    }

    synchronized void restoreFactory() {
        JsonObject factory = info.getAsJsonObject("factory");
        password = factory.get("password").getAsString();
        loginMode = factory.get("login_mode").getAsString();
        apName = factory.get("wifiap_name").getAsString();
        apPassword = factory.get("wifiap_password").getAsString();
        osdName = factory.get("osd_name").getAsString();
        settings.clear();
        for (Map.Entry<String, JsonElement> e : factory.getAsJsonObject("settings").entrySet()) {
            settings.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
        }
        storage = factory.getAsJsonObject("storage").deepCopy();
        recordingSince = System.currentTimeMillis() - factory.get("recorded_hours").getAsLong() * 3600000L;
        formatEnds = 0;
        encoders = new ArrayList<>();
        for (JsonElement e : factory.getAsJsonArray("encoders")) {
            encoders.add(e.getAsJsonObject().deepCopy());
        }
        imaging = factory.getAsJsonObject("imaging").deepCopy();
        clockOffset = 0;
        bootTime = System.currentTimeMillis();
        ip = null;
        mask = null;
        gateway = null;
        panX = 0;
        panY = 0;
        velocity = null;
    }

    // ------------------------------------------------------------------ ONVIF SOAP

    private StandinCloud.Reply soap(StandinCloud.Call call) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(call.body));
        Element request = null;
        for (Node n = first(doc, "Body").getFirstChild(); n != null && request == null; n = n.getNextSibling()) {
            request = n instanceof Element ? (Element) n : null;
        }
        if (request == null) {
            return fault("ter:InvalidArgVal", "no request");
        }
        String action = request.getLocalName();
        System.out.println("[lan-camera] " + action + ("SendAuxiliaryCommand".equals(action) ? " " + text(request, "AuxiliaryCommand") : ""));
        synchronized (this) {
            boolean signed = first(doc, "UsernameToken") != null;
            boolean open = "GetSystemDateAndTime".equals(action) || "0".equals(loginMode);
            if (signed ? !digestMatches(doc) : !open) {
                return fault("ter:NotAuthorized", "Sender not authorized");
            }
            String answer = answer(action, request);
            return answer == null ? fault("ter:ActionNotSupported", action + " is not supported")
                    : answer.startsWith("fault:") ? fault("ter:InvalidArgVal", answer.substring(6)) : soapReply(200, answer);
        }
    }

    /** PasswordDigest = Base64(SHA1(nonce + created + password)) for the camera's account. */
    private boolean digestMatches(Document doc) throws Exception {
        String user = text(doc, "Username");
        String digest = text(doc, "Password");
        String nonce = text(doc, "Nonce");
        String created = text(doc, "Created");
        if (!str("account").equals(user) || digest == null || nonce == null || created == null) {
            return false;
        }
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(Base64.getDecoder().decode(nonce));
        sha1.update(created.getBytes(StandardCharsets.UTF_8));
        sha1.update(password.getBytes(StandardCharsets.UTF_8));
        return digest.equals(Base64.getEncoder().encodeToString(sha1.digest()));
    }

    private String answer(String action, Element request) throws Exception {
        switch (action) {
            case "GetDeviceInformation":
                return "<tds:GetDeviceInformationResponse>" + el("tds:Manufacturer", str("manufacturer"))
                        + el("tds:Model", str("model")) + el("tds:FirmwareVersion", firmware)
                        + el("tds:SerialNumber", str("serialNumber")) + el("tds:HardwareId", str("hardwareId"))
                        + "</tds:GetDeviceInformationResponse>";
            case "GetCapabilities":
                String base = cloud.baseUrl() + "/onvif/";
                return "<tds:GetCapabilitiesResponse><tds:Capabilities>"
                        + "<tt:Device>" + el("tt:XAddr", base + "device_service") + "</tt:Device>"
                        + "<tt:Imaging>" + el("tt:XAddr", base + "imaging") + "</tt:Imaging>"
                        + "<tt:Media>" + el("tt:XAddr", base + "media") + "</tt:Media>"
                        + "<tt:PTZ>" + el("tt:XAddr", base + "ptz") + "</tt:PTZ>"
                        + "</tds:Capabilities></tds:GetCapabilitiesResponse>";
            case "GetSystemDateAndTime":
                Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                utc.setTimeInMillis(System.currentTimeMillis() + clockOffset);
                return "<tds:GetSystemDateAndTimeResponse><tds:SystemDateAndTime>"
                        + el("tt:DateTimeType", "Manual") + el("tt:DaylightSavings", "false")
                        + "<tt:TimeZone>" + el("tt:TZ", timeZone) + "</tt:TimeZone><tt:UTCDateTime><tt:Time>"
                        + el("tt:Hour", utc.get(Calendar.HOUR_OF_DAY)) + el("tt:Minute", utc.get(Calendar.MINUTE))
                        + el("tt:Second", utc.get(Calendar.SECOND)) + "</tt:Time><tt:Date>"
                        + el("tt:Year", utc.get(Calendar.YEAR)) + el("tt:Month", utc.get(Calendar.MONTH) + 1)
                        + el("tt:Day", utc.get(Calendar.DAY_OF_MONTH)) + "</tt:Date></tt:UTCDateTime>"
                        + "</tds:SystemDateAndTime></tds:GetSystemDateAndTimeResponse>";
            case "SetSystemDateAndTime":
                Element date = first(request, "UTCDateTime");
                if (date != null) {
                    Calendar set = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    set.clear();
                    set.set(num(date, "Year"), num(date, "Month") - 1, num(date, "Day"), num(date, "Hour"),
                            num(date, "Minute"), num(date, "Second"));
                    clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
                }
                String tz = text(request, "TZ");
                timeZone = tz != null ? tz : timeZone;
                return "<tds:SetSystemDateAndTimeResponse/>";
            case "SystemReboot":
                // A real ONVIF device restarts after SystemReboot, but the stub only resets
                // bootTime. Its routes stay up, and the password, settings, encoders, clock offset
                // and pan position all carry over unchanged.
                bootTime = System.currentTimeMillis();
                return "<tds:SystemRebootResponse>" + el("tds:Message", "Rebooting") + "</tds:SystemRebootResponse>";
            case "SetSystemFactoryDefault":
                // ONVIF's SetSystemFactoryDefault carries a FactoryDefault of Hard or Soft. The
                // stub ignores that element and runs the same full restoreFactory for both, which
                // also clears any address that was set.
                restoreFactory();
                return "<tds:SetSystemFactoryDefaultResponse/>";
            case "SendAuxiliaryCommand":
                JsonObject command = JsonParser.parseString(text(request, "AuxiliaryCommand")).getAsJsonObject();
                return "<tds:SendAuxiliaryCommandResponse>" + el("tds:AuxiliaryCommandResponse", sky(command).toString())
                        + "</tds:SendAuxiliaryCommandResponse>";
            case "GetProfiles":
                StringBuilder profiles = new StringBuilder("<trt:GetProfilesResponse>");
                for (JsonObject e : encoders) {
                    profiles.append("<trt:Profiles token=\"").append(s(e, "token")).append("\" fixed=\"true\">")
                            .append(el("tt:Name", s(e, "name")))
                            .append("<tt:VideoEncoderConfiguration token=\"").append(s(e, "token")).append("\">")
                            .append(el("tt:Name", s(e, "name"))).append("</tt:VideoEncoderConfiguration></trt:Profiles>");
                }
                return profiles.append("</trt:GetProfilesResponse>").toString();
            case "GetStreamUri":
                // GetStreamUri's StreamSetup, which names the stream type and the transport, is
                // ignored here. Every known profile gets the same RTSP URL built from its token,
                // and the stub reports a fixed PT60S timeout.
                JsonObject profile = encoder(text(request, "ProfileToken"));
                return profile == null ? "fault:no such profile" : "<trt:GetStreamUriResponse><trt:MediaUri>"
                        + el("tt:Uri", rtspUrl(s(profile, "token"))) + el("tt:Timeout", "PT60S")
                        + "</trt:MediaUri></trt:GetStreamUriResponse>";
            case "GetOSDs":
                return "<trt:GetOSDsResponse><trt:OSDs token=\"osd-name\"><tt:Type>Text</tt:Type><tt:TextString>"
                        + el("tt:Type", "Plain") + el("tt:PlainText", osdName) + "</tt:TextString></trt:OSDs></trt:GetOSDsResponse>";
            case "GetVideoSources":
                JsonObject main = encoders.get(0);
                return "<trt:GetVideoSourcesResponse><trt:VideoSources token=\"source\">" + el("tt:Framerate", i(main, "fps"))
                        + "<tt:Resolution>" + el("tt:Width", i(main, "width")) + el("tt:Height", i(main, "height"))
                        + "</tt:Resolution></trt:VideoSources></trt:GetVideoSourcesResponse>";
            case "GetVideoEncoderConfigurations":
                StringBuilder list = new StringBuilder("<trt:GetVideoEncoderConfigurationsResponse>");
                for (JsonObject e : encoders) {
                    list.append("<trt:Configurations token=\"").append(s(e, "token")).append("\">")
                            .append(el("tt:Name", s(e, "name"))).append(el("tt:UseCount", 1))
                            .append(el("tt:Encoding", s(e, "encoding"))).append("<tt:Resolution>")
                            .append(el("tt:Width", i(e, "width"))).append(el("tt:Height", i(e, "height")))
                            .append("</tt:Resolution>").append(el("tt:Quality", 4))
                            .append("<tt:RateControl ConstantBitRate=\"").append(e.get("cbr").getAsBoolean()).append("\">")
                            .append(el("tt:FrameRateLimit", i(e, "fps"))).append(el("tt:EncodingInterval", 1))
                            .append(el("tt:BitrateLimit", i(e, "bitrate"))).append("</tt:RateControl><tt:H264>")
                            .append(el("tt:GovLength", i(e, "gop"))).append(el("tt:H264Profile", "Main"))
                            .append("</tt:H264></trt:Configurations>");
                }
                return list.append("</trt:GetVideoEncoderConfigurationsResponse>").toString();
            case "GetVideoEncoderConfigurationOptions":
                JsonObject options = encoder(text(request, "ConfigurationToken"));
                if (options == null) {
                    return "fault:no such configuration";
                }
                StringBuilder sizes = new StringBuilder();
                for (JsonElement r : options.getAsJsonArray("resolutions")) {
                    sizes.append("<tt:ResolutionsAvailable>").append(el("tt:Width", r.getAsJsonArray().get(0)))
                            .append(el("tt:Height", r.getAsJsonArray().get(1))).append("</tt:ResolutionsAvailable>");
                }
                JsonArray bitrates = options.getAsJsonArray("bitrates");
                // The GovLength range 1..100 and the frame rate range 1..30 are fixed for every
                // configuration. Only the resolutions and the bitrate range come from the
                // encoder's own JSON.
                return "<trt:GetVideoEncoderConfigurationOptionsResponse><trt:Options><tt:H264>" + sizes
                        + "<tt:GovLengthRange>" + el("tt:Min", 1) + el("tt:Max", 100) + "</tt:GovLengthRange>"
                        + "<tt:FrameRateRange>" + el("tt:Min", 1) + el("tt:Max", 30) + "</tt:FrameRateRange>"
                        + "</tt:H264><tt:Extension><tt:H264><tt:BitrateRange>" + el("tt:Min", bitrates.get(0))
                        + el("tt:Max", bitrates.get(1)) + "</tt:BitrateRange></tt:H264></tt:Extension>"
                        + "</trt:Options></trt:GetVideoEncoderConfigurationOptionsResponse>";
            case "SetVideoEncoderConfiguration":
                // ONVIF's SetVideoEncoderConfiguration also carries ForcePersistence, Quality,
                // EncodingInterval and the H264 profile. The stub ignores all of these. It stores
                // only the encoding, size, frame rate, bitrate, CBR flag and GovLength, and it
                // rejects only a size the encoder does not list.
                Element configuration = first(request, "Configuration");
                JsonObject target = encoder(configuration.getAttribute("token"));
                if (target == null || !offers(target, num(configuration, "Width"), num(configuration, "Height"))) {
                    return "fault:configuration not supported";
                }
                target.addProperty("encoding", text(configuration, "Encoding"));
                target.addProperty("width", num(configuration, "Width"));
                target.addProperty("height", num(configuration, "Height"));
                target.addProperty("fps", num(configuration, "FrameRateLimit"));
                target.addProperty("bitrate", num(configuration, "BitrateLimit"));
                target.addProperty("cbr", "true".equals(first(configuration, "RateControl").getAttribute("ConstantBitRate")));
                if (text(configuration, "GovLength") != null) {
                    target.addProperty("gop", num(configuration, "GovLength"));
                }
                return "<trt:SetVideoEncoderConfigurationResponse/>";
            case "GetImagingSettings":
                StringBuilder values = new StringBuilder("<timg:GetImagingSettingsResponse><timg:ImagingSettings>");
                for (Map.Entry<String, JsonElement> e : imaging.entrySet()) {
                    values.append(el("tt:" + e.getKey(), e.getValue()));
                }
                return values.append("</timg:ImagingSettings></timg:GetImagingSettingsResponse>").toString();
            case "SetImagingSettings":
                // ONVIF's SetImagingSettings names a VideoSourceToken, which the stub ignores.
                // Only keys the factory imaging block already holds are updated, and the stub
                // clamps each value into 0..100 rather than checking it against device-specific
                // ranges.
                for (String key : imaging.keySet()) {
                    if (text(request, key) != null) {
                        imaging.addProperty(key, Math.max(0, Math.min(100, num(request, key))));
                    }
                }
                return "<timg:SetImagingSettingsResponse/>";
            case "ContinuousMove":
                settlePan();
                Element speed = first(request, "PanTilt");
                // ONVIF's ContinuousMove may carry a Timeout and a Zoom speed. The stub reads only
                // the PanTilt x and y, so the motion continues until Stop and there is no zoom.
                velocity = new float[]{Float.parseFloat(speed.getAttribute("x")), Float.parseFloat(speed.getAttribute("y"))};
                return "<tptz:ContinuousMoveResponse/>";
            case "Stop":
                // ONVIF's Stop has PanTilt and Zoom flags that choose what to halt. The stub
                // ignores them and clears the whole speed after settling the position.
                settlePan();
                velocity = null;
                return "<tptz:StopResponse/>";
            default:
                return null;
        }
    }

    /** Where pan and tilt are now (-1..1 each). */
    public synchronized float[] panTilt() {
        settlePan();
        return new float[]{panX, panY};
    }

    /** Pan and tilt move at the last speed (a full turn of -1..1 in 10 s at speed 1) until now. */
    private void settlePan() {
        long now = System.currentTimeMillis();
        if (velocity != null) {
            float seconds = (now - movingSince) / 1000f;
            panX = Math.max(-1, Math.min(1, panX + velocity[0] * seconds / 5));
            panY = Math.max(-1, Math.min(1, panY + velocity[1] * seconds / 5));
        }
        movingSince = now;
    }

    private JsonObject encoder(String token) {
        for (JsonObject e : encoders) {
            if (s(e, "token").equals(token)) {
                return e;
            }
        }
        return null;
    }

    private static boolean offers(JsonObject encoder, int width, int height) {
        for (JsonElement r : encoder.getAsJsonArray("resolutions")) {
            if (r.getAsJsonArray().get(0).getAsInt() == width && r.getAsJsonArray().get(1).getAsInt() == height) {
                return true;
            }
        }
        return false;
    }

    String rtspUrl(String path) {
        return "rtsp://" + host() + ":" + link.rtspPort() + "/" + path;
    }

    /** Width and height of the stream at an RTSP path, or null when the camera has none there. */
    synchronized int[] streamSize(String path) {
        if ("lookback".equals(path)) {
            return records(0, Long.MAX_VALUE / 1000, 1).isEmpty() ? null : streamSize("main");
        }
        JsonObject e = encoder(path);
        return e == null ? null : new int[]{i(e, "width"), i(e, "height")};
    }

    // ------------------------------------------------------------------ SK_SETTING system data

    private JsonObject sky(JsonObject command) throws Exception {
        String name = command.has("command") ? command.get("command").getAsString() : "";
        boolean get = name.startsWith("SK_SETTING_GET_");
        if (!get && !name.startsWith("SK_SETTING_SET_")) {
            return error("C0400", "unknown command");
        }
        String key = name.substring("SK_SETTING_GET_".length());
        JsonObject reply = new JsonObject();
        switch (name) {
            case "SK_SETTING_GET_LOGINMODE":
                reply.addProperty("login_mode", loginMode);
                return reply;
            case "SK_SETTING_SET_LOGINMODE":
                if (!password.equals(decrypt(command, "password"))) {
                    return error("C0510", "password verify error");
                }
                loginMode = command.get("login_mode").getAsString();
                return reply;
            case "SK_SETTING_GET_PASSWORD":
                reply.addProperty("password", password);
                return reply;
            case "SK_SETTING_SET_PASSWORD":
                if (!password.equals(decrypt(command, "password"))) {
                    return error("C0510", "password verify error");
                }
                String newPassword = decrypt(command, "newpassword");
                if (newPassword == null || newPassword.length() < 6 || newPassword.length() > 16) {
                    return error("C0514", "password length error");
                }
                password = newPassword;
                return reply;
            case "SK_SETTING_SET_WIFIAP":
                if ("1".equals(s(command, "modify_password"))) {
                    if (!apPassword.equals(s(command, "password"))) {
                        return error("C0510", "password verify error");
                    }
                    String next = s(command, "new_password");
                    if (next == null || next.length() < 8 || next.length() > 63) {
                        return error("C0514", "password length error");
                    }
                    apPassword = next;
                }
                if ("1".equals(s(command, "modify_name"))) {
                    String next = s(command, "wifiap_name");
                    if (next == null || next.isEmpty() || next.length() > 63) {
                        return error("C0500", "invalid name");
                    }
                    apName = next;
                }
                return reply;
            case "SK_SETTING_GET_LOOKBACK_VIDEO_URL":
                reply.addProperty("url", rtspUrl("lookback"));
                return reply;
            case "SK_SETTING_GET_STORAGE":
                JsonArray cards = new JsonArray();
                cards.add(storageItem());
                reply.add("storage", cards);
                return reply;
            case "SK_SETTING_SET_STORAGE":
                return setStorage(command);
            case "SK_SETTING_GET_LOCAL_VIDEO_LIST":
                JsonArray records = new JsonArray();
                for (long[] r : records(command.get("BeginTime").getAsLong(), command.get("EndTime").getAsLong(),
                        command.has("QuerySize") ? command.get("QuerySize").getAsInt() : 10)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("BeginTime", r[0]);
                    item.addProperty("EndTime", r[1]);
                    item.addProperty("FileName", new SimpleDateFormat("yyyyMMdd-HHmmss").format(r[0] * 1000) + ".mp4");
                    item.addProperty("Size", (int) ((r[1] - r[0]) * 256));
                    item.addProperty("Type", 0);
                    records.add(item);
                }
                reply.add("RecordList", records);
                return reply;
            case "SK_SETTING_GET_LOCAL_VIDEO_MONTH_RECORD":
                reply.addProperty("Record", monthFlags(command.get("Month").getAsString()));
                return reply;
            default:
                JsonObject stored = settings.get(key);
                if (stored == null) {
                    return error("C0400", "not supported");
                }
                if (get) {
                    return stored.deepCopy();
                }
                for (Map.Entry<String, JsonElement> e : command.entrySet()) {
                    if (stored.has(e.getKey())) {
                        stored.add(e.getKey(), e.getValue());
                    }
                }
                return reply;
        }
    }

    private static JsonObject error(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** A password field as the app sends it: 3DES (ECB, PKCS5) with the shared key, in Base64. */
    private static String decrypt(JsonObject command, String field) {
        try {
            byte[] key = Arrays.copyOf(DEVICE_KEY.getBytes(StandardCharsets.UTF_8), 24);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(s(command, field))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Card state 3 (formatting) until the format ends; used space (MB, as the capacity) grows with the recordings. */
    private JsonObject storageItem() {
        int status = storage.get("sdcard_status").getAsInt();
        if (status == 3 && System.currentTimeMillis() >= formatEnds) {
            status = 1;
            storage.addProperty("sdcard_status", status);
        }
        long total = storage.get("total_capacity").getAsLong();
        long recordedMb = status == 1 ? (System.currentTimeMillis() - recordingSince) / 1000 * 256 / 1024 : 0;
        JsonObject item = new JsonObject();
        item.addProperty("status", status);
        item.addProperty("sdcard_status", status);
        item.addProperty("total_capacity", total);
        item.addProperty("free_capacity", Math.max(0, total - recordedMb));
        item.addProperty("record_mode", storage.get("record_mode").getAsInt());
        return item;
    }

    private JsonObject setStorage(JsonObject command) {
        if (storage.get("sdcard_status").getAsInt() == 0) {
            return error("C0500", "no card");
        }
        for (JsonElement e : command.getAsJsonArray("storage")) {
            JsonObject value = e.getAsJsonObject();
            if (value.has("recordmode")) {
                storage.addProperty("record_mode", value.get("recordmode").getAsInt());
            }
            if (value.has("format") && value.get("format").getAsInt() == 1) {
                storage.addProperty("sdcard_status", 3);
                formatEnds = System.currentTimeMillis() + 2000;
                recordingSince = formatEnds;
            }
        }
        return new JsonObject();
    }

    /**
     * The card's recordings, in seconds: ten-minute files from the start of recording until now
     * while the card is in order and recording all day; those that overlap [begin, end], at most
     * size of them.
     */
    private List<long[]> records(long begin, long end, int size) {
        List<long[]> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (storage.get("sdcard_status").getAsInt() != 1 || storage.get("record_mode").getAsInt() != 2) {
            return list;
        }
        for (long from = recordingSince; from < now && list.size() < size; from += FILE_MS) {
            long to = Math.min(from + FILE_MS, now);
            if (to / 1000 > begin && from / 1000 <= end) {
                list.add(new long[]{from / 1000, to / 1000});
            }
        }
        return list;
    }

    /** One flag a day of the month (yyyyMM, local time): '1' where the card has recordings. */
    private String monthFlags(String month) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
        Calendar day = Calendar.getInstance();
        day.setTime(format.parse(month));
        StringBuilder flags = new StringBuilder();
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 0; d < days; d++) {
            long from = day.getTimeInMillis() / 1000;
            day.add(Calendar.DAY_OF_MONTH, 1);
            flags.append(records(from, day.getTimeInMillis() / 1000 - 1, 1).isEmpty() ? '0' : '1');
        }
        return flags.toString();
    }

    // ------------------------------------------------------------------ OTA server

    /** The OTA server's record of a device by serial number: its chip code goes into the check. */
    private StandinCloud.Reply findDeviceInfo(StandinCloud.Call call) {
        JsonObject reply = new JsonObject();
        if (!str("serialNumber").equals(call.query.get("snNo"))) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", "device not found");
            return StandinCloud.Reply.json(reply);
        }
        JsonObject data = new JsonObject();
        data.addProperty("snNo", str("serialNumber"));
        data.addProperty("deviceNo", str("chipCode"));
        data.addProperty("softVersion", firmware);
        reply.addProperty("code", 0);
        reply.add("data", data);
        return StandinCloud.Reply.json(reply);
    }

    /**
     * The version check: param is Base64 of {chipCode, hwVersion, sn, ...}; code 1 when none is newer.
     * A request without this camera's chip is a cloud camera's, checked by its product (IotPart).
     */
    private StandinCloud.Reply checkUpgrade(StandinCloud.Call call) throws Exception {
        JsonObject request = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(call.query.get("param")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        if (!str("chipCode").equals(s(request, "chipCode"))) {
            return StandinCloud.Reply.json(cloud.part(IotPart.class).firmwareCheck(request));
        }
        JsonObject reply = new JsonObject();
        String latest = str("latestFirmware");
        if (latest.equals(s(request, "hwVersion"))) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", "no new version");
            return StandinCloud.Reply.json(reply);
        }
        byte[] pkg = otaBytes(latest);
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("pkgversion", latest);
        upgrade.addProperty("pkgmd5", md5(pkg));
        upgrade.addProperty("pkgsize", pkg.length);
        upgrade.addProperty("pkgurl", cloud.baseUrl() + "/lan-camera/ota/" + latest + ".bin");
        upgrade.addProperty("devicetype", str("model"));
        JsonObject data = new JsonObject();
        data.add("upgradeinfo", upgrade);
        reply.addProperty("code", 0);
        reply.add("data", data);
        return StandinCloud.Reply.json(reply);
    }

    private StandinCloud.Reply otaPackage(StandinCloud.Call call) {
        String file = call.path.substring(call.path.lastIndexOf('/') + 1);
        if (!file.equals(str("latestFirmware") + ".bin")) {
            return StandinCloud.Reply.notFound(call.path);
        }
        return new StandinCloud.Reply(200, "application/octet-stream", otaBytes(str("latestFirmware")));
    }

    /** A package: its header names the firmware version it installs, then filler to a plausible size. */
    private static byte[] otaBytes(String version) {
        byte[] header = ("LAN-CAMERA-OTA version=" + version + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] pkg = Arrays.copyOf(header, 64 * 1024);
        for (int n = header.length; n < pkg.length; n++) {
            pkg[n] = (byte) (n * 31);
        }
        return pkg;
    }

    /** The camera installs a received package whose header names a version. */
    synchronized void install(byte[] pkg) {
        String head = new String(pkg, 0, Math.min(pkg.length, 80), StandardCharsets.UTF_8);
        if (head.startsWith("LAN-CAMERA-OTA version=") && head.indexOf('\n') > 0) {
            firmware = head.substring(23, head.indexOf('\n'));
            bootTime = System.currentTimeMillis();
        }
    }

    static String md5(byte[] data) throws RuntimeException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ XML helpers

    private static StandinCloud.Reply fault(String subcode, String reason) {
        System.out.println("[lan-camera] fault " + subcode + ": " + reason);
        return soapReply(400, "<s:Fault><s:Code><s:Value>s:Sender</s:Value><s:Subcode><s:Value>" + subcode
                + "</s:Value></s:Subcode></s:Code><s:Reason>" + el("s:Text", reason) + "</s:Reason></s:Fault>");
    }

    private static StandinCloud.Reply soapReply(int status, String body) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:tds=\"http://www.onvif.org/ver10/device/wsdl\" xmlns:trt=\"http://www.onvif.org/ver10/media/wsdl\""
                + " xmlns:tptz=\"http://www.onvif.org/ver20/ptz/wsdl\" xmlns:timg=\"http://www.onvif.org/ver20/imaging/wsdl\""
                + " xmlns:tt=\"http://www.onvif.org/ver10/schema\" xmlns:ter=\"http://www.onvif.org/ver10/error\">"
                + "<s:Body>" + body + "</s:Body></s:Envelope>";
        return new StandinCloud.Reply(status, "application/soap+xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static String el(String name, Object value) {
        String text = value instanceof JsonElement ? ((JsonElement) value).getAsString() : String.valueOf(value);
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    static Element first(Node parent, String localName) {
        NodeList list = parent instanceof Document ? ((Document) parent).getElementsByTagNameNS("*", localName)
                : ((Element) parent).getElementsByTagNameNS("*", localName);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    static String text(Node parent, String localName) {
        Element e = first(parent, localName);
        return e == null ? null : e.getTextContent().trim();
    }

    private static int num(Node parent, String localName) {
        return (int) Float.parseFloat(text(parent, localName));
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int i(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }
}
