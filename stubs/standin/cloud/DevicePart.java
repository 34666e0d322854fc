/*
 * Keeps one Camera per iotId, which camera() makes on first use from the device's entry and the
 * defaults of each kind it matches, later kinds overriding earlier ones key by key. The panel path
 * and the four thing paths all lead to answer(). It first calls online(), which notes a new
 * holder's bind time, then, under the camera's lock, settles any format or upgrade whose time is
 * up before it gets, sets or invokes. Nothing runs on a timer: formatEnd and upgradeAt are only
 * checked when the camera is next used. Recordings are not stored but computed from boundAt in
 * 10-minute steps, so record lists, month flags and playback agree.
 */
package standin.cloud;

// Stand-in for the vendor cloud: the cameras themselves (a device can't be had here). Each camera's
// state lives here: its thing-model properties (starting from properties.json beside this file, by
// kind), its JCP command values, its Sky system settings, its pan-tilt position and presets, the
// firmware it runs (a recorder installs the package its upgrade address names, and by
// SK_SETTING_SET_UPGRADE a device the one published for its product), the recordings on
// its SD card (it records from when it was bound, in 10-minute files), the state of a voice call
// (VoiceCallStatus, moved as calls start and stop) and the custom voice chosen for each alarm type
// (CustomedVoice, one slot a type). The app's PanelDevice reaches
// it at POST /panel/{iotId}/{op}; the IoT platform's /thing/... paths see the same state.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DevicePart implements StandinCloud.Part {
    /** Length of one recording file on the SD card. */
    public static final long RECORD_FILE_MS = 10 * 60 * 1000L;
    static final int OFFLINE = 9201;
    static final long FORMAT_MS = 3000;
    /** How long a recorder takes to download and write the firmware of its upgrade address. */
    static final long NVR_UPGRADE_MS = 3000;
    private static final JsonObject DEFAULTS = JsonParser.parseReader(new InputStreamReader(
            DevicePart.class.getResourceAsStream("properties.json"), StandardCharsets.UTF_8)).getAsJsonObject();

    /** What one camera holds. */
    final class Camera {
        final CloudState.Device device;
        final JsonObject props = new JsonObject();
        final Map<String, Map<String, String>> jcp = new LinkedHashMap<>();
        final Map<String, JsonObject> system = new LinkedHashMap<>();
        int x = 50;
        int y = 50;
        int moving = -1;
        int speed;
        long movingSince;
        String boundTo;
        long boundAt;
        long formatEnd;
        /** The firmware a recorder is installing from its upgrade address, and since when. */
        String upgradeTo;
        long upgradeAt;
        /** How far the device's clock is ahead of this machine's (ms), since its time was set. */
        long clock;

        Camera(CloudState.Device device) {
            this.device = device;
            long now = System.currentTimeMillis();
            for (String kind : kinds(device)) {
                JsonObject d = DEFAULTS.has(kind) ? DEFAULTS.getAsJsonObject(kind) : new JsonObject();
                if (d.has("properties")) {
                    for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("properties").entrySet()) {
                        setProp(e.getKey(), e.getValue().deepCopy(), now);
                    }
                }
                if (d.has("jcp")) {
                    for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("jcp").entrySet()) {
                        Map<String, String> values = jcp.computeIfAbsent(e.getKey(), k -> new LinkedHashMap<>());
                        for (Map.Entry<String, JsonElement> v : e.getValue().getAsJsonObject().entrySet()) {
                            values.put(v.getKey(), v.getValue().getAsString());
                        }
                    }
                }
                if (d.has("system")) {
                    for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("system").entrySet()) {
                        system.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
                    }
                }
            }
            String[][] fromInfo = {{"sn", "SN"}, {"firmware", "IpcVersion"}, {"model", "Model"}, {"deviceId", "DeviceId"}};
            for (String[] pair : fromInfo) {
                if (device.str(pair[0]) != null) {
                    setProp(pair[1], new JsonPrimitive(device.str(pair[0])), now);
                }
            }
            if (device.info.has("channel")) {
                // a recorder's channel camera, as the recorder reached it on its network
                JsonObject info = new JsonObject();
                info.addProperty("model", device.str("model"));
                info.addProperty("insideModel", device.str("insideModel"));
                info.addProperty("sn", device.str("sn"));
                info.addProperty("version", device.str("firmware"));
                info.addProperty("protocol", "ONVIF");
                info.addProperty("port", 80);
                info.addProperty("ip", "192.0.2." + (100 + device.info.get("channel").getAsInt()));
                setProp("DeviceInfo", info, now);
            }
            if (props.has("IpV4")) {
                // its JCP network settings (ethcfg ethip, sysctrlapp Eth_ip) hold the address its thing model tells
                String ip = props.getAsJsonObject("IpV4").get("value").getAsString();
                for (Map<String, String> values : jcp.values()) {
                    values.replace("ethip", ip);
                    values.replace("Eth_ip", ip);
                }
            }
        }

        /** Ends a recorder's upgrade whose time is up; the version properties tell what the camera runs. */
        void settleFirmware(long now) {
            if (upgradeTo != null && now - upgradeAt >= NVR_UPGRADE_MS) {
                device.info.addProperty("firmware", upgradeTo);
                upgradeTo = null;
            }
            JsonPrimitive firmware = new JsonPrimitive(String.valueOf(device.str("firmware")));
            if (props.has("IpcVersion") && !firmware.equals(props.getAsJsonObject("IpcVersion").get("value"))) {
                setProp("IpcVersion", firmware, now);
            }
            if (props.has("DeviceInfo")) {
                props.getAsJsonObject("DeviceInfo").getAsJsonObject("value").add("version", firmware);
            }
        }

        void setProp(String name, JsonElement value, long time) {
            JsonObject item = new JsonObject();
            item.addProperty("time", time);
            item.add("value", value);
            props.add(name, item);
        }

        /**
         * Online while the account (or, for an NVR's channel, the recorder's) holds it. It records
         * from when it learns of a new holder: at binding (bound), else when it is next asked.
         */
        synchronized boolean online() {
            String owner = device.owner;
            String parent = device.str("parent");
            if (owner == null && parent != null && cloud.state.device(parent) != null) {
                owner = cloud.state.device(parent).owner;
            }
            JsonElement on = device.info.get("online");
            boolean online = owner != null && (on == null || on.getAsBoolean());
            if (owner != null && !owner.equals(boundTo)) {
                boundTo = owner;
                boundAt = System.currentTimeMillis();
            } else if (owner == null) {
                boundTo = null;
            }
            return online;
        }

        /** Moves the pan-tilt head by steps in a direction (0 left, 1 right, 2 up, 3 down); false at the edge. */
        boolean move(int direction, int steps) {
            int nx = x + (direction == 0 ? -steps : direction == 1 ? steps : 0);
            int ny = y + (direction == 2 ? -steps : direction == 3 ? steps : 0);
            boolean inside = nx >= 0 && nx <= 100 && ny >= 0 && ny <= 100;
            x = Math.max(0, Math.min(100, nx));
            y = Math.max(0, Math.min(100, ny));
            return inside;
        }

        void stopMoving() {
            if (moving >= 0) {
                long seconds = (System.currentTimeMillis() - movingSince) / 1000 + 1;
                move(moving, (int) Math.min(100, seconds * Math.max(1, speed)));
                moving = -1;
            }
        }

        /** Ends a format whose time is up: the card is empty and normal again. */
        void settleStorage(long now) {
            if (formatEnd != 0 && now >= formatEnd) {
                formatEnd = 0;
                boundAt = now;
                setProp("StorageStatus", new JsonPrimitive(1), now);
                JsonElement total = props.has("StorageTotalCapacity")
                        ? props.getAsJsonObject("StorageTotalCapacity").get("value") : new JsonPrimitive(0);
                setProp("StorageRemainCapacity", total, now);
            }
        }

        /** The recordings on the card between two times (ms): one file each 10 minutes since binding. */
        List<long[]> recordings(long from, long to) {
            List<long[]> files = new ArrayList<>();
            long now = System.currentTimeMillis();
            if (boundTo == null || formatEnd != 0 || storage() != 1) {
                return files;
            }
            // the card's files are named and listed to the second
            for (long begin = boundAt / 1000 * 1000; begin < Math.min(to, now); begin += RECORD_FILE_MS) {
                long end = Math.min(begin + RECORD_FILE_MS, now);
                if (end > from) {
                    files.add(new long[]{begin, end});
                }
            }
            return files;
        }

        int storage() {
            return props.has("StorageStatus") ? props.getAsJsonObject("StorageStatus").get("value").getAsInt() : 0;
        }
    }

    private final Map<String, Camera> cameras = new ConcurrentHashMap<>();
    private StandinCloud cloud;

    @Override
    public void register(StandinCloud cloud) {
        this.cloud = cloud;
        cloud.prefix("/panel/", this::panel);
        cloud.route("POST", "/iot/thing/properties/get", call -> iot(call, "getProperties"));
        cloud.route("POST", "/iot/thing/properties/set", call -> iot(call, "setProperties"));
        cloud.route("POST", "/iot/thing/status/get", call -> iot(call, "getStatus"));
        cloud.route("POST", "/iot/thing/service/invoke", call -> iot(call, "invokeService"));
        cloud.route("POST", "/iot/thing/info/get", this::thingInfo);
        cloud.route("POST", "/iot/thing/tsl/get", this::thingModel);
        cloud.route("POST", "/media/open", this::openStream);
        cloud.route("GET", "/netdetect", this::netDetect);
    }

    /** Colours the streams are drawn in, one per camera: solid frames that tell cameras apart. */
    private static final int[] COLOURS = {0xFF2E7D32, 0xFF1565C0, 0xFFC62828, 0xFFF9A825, 0xFF6A1B9A, 0xFF00838F};

    /**
     * Whether a player's source streams (see StreamSource): a bound online camera live, one of its
     * recordings, or an address this cloud serves; the answer gives the picture's size and colour.
     */
    private StandinCloud.Reply openStream(StandinCloud.Call call) throws java.io.IOException {
        JsonObject ask = call.json();
        String kind = ask.get("kind").getAsString();
        JsonObject stream = new JsonObject();
        if ("url".equals(kind)) {
            String url = ask.get("name").getAsString();
            int path = url.indexOf('/', url.indexOf("://") + 3);
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
                    cloud.baseUrl() + (path < 0 ? "/" : url.substring(path))).openConnection();
            if (http.getResponseCode() != 200) {
                return StandinCloud.Reply.notFound(url);
            }
            stream.addProperty("width", 1280);
            stream.addProperty("height", 720);
            stream.addProperty("color", COLOURS[Math.abs(url.hashCode()) % COLOURS.length]);
            stream.addProperty("duration", 0);
            return StandinCloud.Reply.json(stream);
        }
        Camera camera = ask.has("iotId") && !ask.get("iotId").isJsonNull() ? camera(ask.get("iotId").getAsString()) : null;
        if ("cloud".equals(kind) && camera != null) {
            // a cloud record plays whether or not the camera is online
            long length = cloud.part(IotPart.class).cloudRecordMs(camera.device.iotId, ask.get("name").getAsString());
            if (length < 0) {
                return StandinCloud.Reply.notFound("no cloud record");
            }
            stream.addProperty("width", 1280);
            stream.addProperty("height", 720);
            stream.addProperty("color", COLOURS[Math.abs(camera.device.iotId.hashCode()) % COLOURS.length]);
            stream.addProperty("duration", length);
            return StandinCloud.Reply.json(stream);
        }
        if (camera == null || !camera.online()) {
            return StandinCloud.Reply.notFound("no stream");
        }
        long duration = 0;
        synchronized (camera) {
            camera.settleStorage(System.currentTimeMillis());
            if ("record".equals(kind) || "file".equals(kind)) {
                long time = ask.get("time").getAsLong();
                long[] found = null;
                SimpleDateFormat name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                for (long[] file : camera.recordings(0, Long.MAX_VALUE)) {
                    if ("record".equals(kind) ? time >= file[0] && time < file[1]
                            : ask.get("name").getAsString().equals(camera.device.iotId + "_" + name.format(file[0]) + ".mp4")) {
                        found = file;
                    }
                }
                if (found == null) {
                    return StandinCloud.Reply.notFound("no recording");
                }
                long end = ask.has("end") ? ask.get("end").getAsLong() : 0;
                duration = "record".equals(kind) && end > 0 ? end - time : found[1] - found[0];
            } else if (!"live".equals(kind)) {
                return StandinCloud.Reply.notFound(kind);
            }
            String size = "1280*720";
            JsonElement video = camera.props.has("Video") ? camera.props.getAsJsonObject("Video").get("value") : null;
            int index = "live".equals(kind) && ask.get("time").getAsInt() == 1 ? 1 : 0;
            if (video != null && video.isJsonArray() && video.getAsJsonArray().size() > index) {
                size = video.getAsJsonArray().get(index).getAsJsonObject().get("resolution").getAsString();
            }
            String[] wh = size.split("\\*");
            stream.addProperty("width", Integer.parseInt(wh[0].trim()));
            stream.addProperty("height", Integer.parseInt(wh[1].trim()));
        }
        stream.addProperty("color", COLOURS[Math.abs(camera.device.iotId.hashCode()) % COLOURS.length]);
        stream.addProperty("duration", duration);
        return StandinCloud.Reply.json(stream);
    }

    /** Network diagnosis: the cloud answers, and tells how a device named by iotId is connected. */
    private StandinCloud.Reply netDetect(StandinCloud.Call call) {
        JsonObject answer = new JsonObject();
        answer.addProperty("reachable", true);
        Camera camera = call.query.containsKey("iotId") ? camera(call.query.get("iotId")) : null;
        if (camera != null) {
            JsonObject device = new JsonObject();
            device.addProperty("online", camera.online());
            device.addProperty("netType", camera.device.str("netType"));
            synchronized (camera) {
                device.addProperty("wifiQuality", camera.props.has("WifiQuality")
                        ? camera.props.getAsJsonObject("WifiQuality").get("value").getAsInt() : 0);
            }
            answer.add("device", device);
        }
        return StandinCloud.Reply.json(answer);
    }

    /** The kinds whose defaults a device takes, in order: its type, its type and maker, its network, its model. */
    static List<String> kinds(CloudState.Device device) {
        List<String> kinds = new ArrayList<>();
        String type = device.str("deviceType");
        kinds.add(String.valueOf(type));
        kinds.add(type + "-" + device.str("manufacturerCode"));
        kinds.add(String.valueOf(device.str("netType")));
        kinds.add(String.valueOf(device.str("insideModel")));
        return kinds;
    }

    /**
     * Device-side call: the bound camera's card holds recordings from this time (ms) on, as when it
     * was bound that long ago.
     */
    public void recordingSince(String iotId, long time) {
        Camera camera = camera(iotId);
        synchronized (camera) {
            camera.online();
            camera.boundAt = time;
        }
    }

    /** Binding: the camera (or a recorder's channel camera) records to its card from now on. */
    void bound(String iotId) {
        camera(iotId).online();
    }

    /** What a camera holds under a property name now, or null. */
    public JsonElement property(String iotId, String name) {
        Camera camera = camera(iotId);
        synchronized (camera) {
            return camera.props.has(name) ? camera.props.getAsJsonObject(name).get("value").deepCopy() : null;
        }
    }

    /** The camera of an iotId, or null when no such device exists. */
    public Camera camera(String iotId) {
        CloudState.Device device = cloud.state.device(iotId);
        return device == null ? null : cameras.computeIfAbsent(iotId, id -> new Camera(device));
    }

    private StandinCloud.Reply panel(StandinCloud.Call call) {
        String[] parts = call.path.substring("/panel/".length()).split("/");
        Camera camera = parts.length == 2 ? camera(parts[0]) : null;
        if (camera == null) {
            return StandinCloud.Reply.notFound(call.path);
        }
        JsonObject body = call.text().trim().startsWith("{") ? call.json() : new JsonObject();
        return StandinCloud.Reply.json(answer(camera, parts[1], body));
    }

    /** The IoT platform's thing paths: the same answers, with the camera named in the params. */
    private StandinCloud.Reply iot(StandinCloud.Call call, String op) {
        JsonObject params = call.json().has("params") ? call.json().getAsJsonObject("params") : new JsonObject();
        Camera camera = params.has("iotId") ? camera(params.get("iotId").getAsString()) : null;
        if (camera == null) {
            return StandinCloud.Reply.json(reply(6205, "device not found", null));
        }
        return StandinCloud.Reply.json(answer(camera, op, params));
    }

    private StandinCloud.Reply thingInfo(StandinCloud.Call call) {
        JsonObject params = call.json().has("params") ? call.json().getAsJsonObject("params") : new JsonObject();
        Camera camera = params.has("iotId") ? camera(params.get("iotId").getAsString()) : null;
        if (camera == null) {
            return StandinCloud.Reply.json(reply(6205, "device not found", null));
        }
        synchronized (camera) {
            camera.settleFirmware(System.currentTimeMillis());
        }
        JsonObject data = new JsonObject();
        data.addProperty("iotId", camera.device.iotId);
        data.addProperty("productKey", camera.device.productKey);
        data.addProperty("deviceName", camera.device.deviceName);
        data.addProperty("nickName", camera.device.nickName);
        data.addProperty("status", camera.online() ? 1 : 3);
        data.addProperty("firmwareVersion", camera.device.str("firmware"));
        data.addProperty("netType", camera.device.str("netType"));
        data.addProperty("nodeType", camera.device.str("nodeType"));
        return StandinCloud.Reply.json(reply(200, "success", data));
    }

    /** The thing model: one property per value the camera holds, one service per service it answers. */
    private StandinCloud.Reply thingModel(StandinCloud.Call call) {
        JsonObject params = call.json().has("params") ? call.json().getAsJsonObject("params") : new JsonObject();
        Camera camera = params.has("iotId") ? camera(params.get("iotId").getAsString()) : null;
        if (camera == null) {
            return StandinCloud.Reply.json(reply(6205, "device not found", null));
        }
        JsonObject model = new JsonObject();
        JsonObject profile = new JsonObject();
        profile.addProperty("productKey", camera.device.productKey);
        profile.addProperty("deviceName", camera.device.deviceName);
        model.addProperty("schema", "tsl");
        model.addProperty("link", "/sys/" + camera.device.productKey + "/" + camera.device.deviceName + "/thing/");
        model.add("profile", profile);
        JsonObject types = new JsonObject();
        for (String kind : kinds(camera.device)) {
            JsonObject d = DEFAULTS.has(kind) ? DEFAULTS.getAsJsonObject(kind) : null;
            if (d != null && d.has("tsl")) {
                for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("tsl").entrySet()) {
                    types.add(e.getKey(), e.getValue());
                }
            }
        }
        JsonArray properties = new JsonArray();
        synchronized (camera) {
            for (Map.Entry<String, JsonElement> e : camera.props.entrySet()) {
                JsonObject p = new JsonObject();
                p.addProperty("identifier", e.getKey());
                p.addProperty("name", e.getKey());
                p.addProperty("accessMode", "rw");
                JsonElement value = e.getValue().getAsJsonObject().get("value");
                JsonObject type = new JsonObject();
                type.addProperty("type", value.isJsonArray() ? "array" : value.isJsonObject() ? "struct"
                        : value.getAsJsonPrimitive().isNumber() ? "int" : "text");
                p.add("dataType", types.has(e.getKey()) ? types.get(e.getKey()) : type);
                properties.add(p);
            }
        }
        JsonArray services = new JsonArray();
        for (String name : services(camera)) {
            JsonObject s = new JsonObject();
            s.addProperty("identifier", name);
            s.addProperty("name", name);
            services.add(s);
        }
        model.add("properties", properties);
        model.add("services", services);
        model.add("events", new JsonArray());
        return StandinCloud.Reply.json(reply(200, "success", model));
    }

    private static List<String> services(Camera camera) {
        List<String> names = new ArrayList<>();
        for (String kind : kinds(camera.device)) {
            JsonObject d = DEFAULTS.has(kind) ? DEFAULTS.getAsJsonObject(kind) : null;
            if (d != null && d.has("services")) {
                for (JsonElement e : d.getAsJsonArray("services")) {
                    names.add(e.getAsString());
                }
            }
        }
        return names;
    }

    static JsonObject reply(int code, String message, Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.addProperty("localizedMsg", code == 200 ? "" : message);
        if (data instanceof JsonElement) {
            reply.add("data", (JsonElement) data);
        } else if (data != null) {
            reply.addProperty("data", data.toString());
        }
        return reply;
    }

    JsonObject answer(Camera camera, String op, JsonObject body) {
        boolean online = camera.online();
        synchronized (camera) {
            long now = System.currentTimeMillis();
            camera.settleStorage(now);
            camera.settleFirmware(now);
            switch (op) {
                case "init":
                    return reply(200, "success", new JsonObject());
                case "getStatus": {
                    JsonObject status = new JsonObject();
                    status.addProperty("status", online ? 1 : 3);
                    status.addProperty("time", now);
                    return reply(200, "success", status);
                }
                case "getProperties":
                    return online ? reply(200, "success", camera.props.deepCopy()) : reply(OFFLINE, "device offline", null);
                case "setProperties": {
                    if (!online) {
                        return reply(OFFLINE, "device offline", null);
                    }
                    JsonObject items = body.has("items") && body.get("items").isJsonObject()
                            ? body.getAsJsonObject("items") : new JsonObject();
                    JsonObject changed = new JsonObject();
                    for (Map.Entry<String, JsonElement> e : items.entrySet()) {
                        camera.setProp(e.getKey(), e.getValue().deepCopy(), now);
                        changed.add(e.getKey(), camera.props.get(e.getKey()).deepCopy());
                    }
                    return reply(200, "success", changed);
                }
                case "invokeService": {
                    if (!online) {
                        return reply(OFFLINE, "device offline", null);
                    }
                    String identifier = body.has("identifier") ? body.get("identifier").getAsString() : "";
                    JsonObject args = body.has("args") && body.get("args").isJsonObject()
                            ? body.getAsJsonObject("args") : new JsonObject();
                    return service(camera, identifier, args, now);
                }
                default:
                    return reply(404, "no such operation: " + op, null);
            }
        }
    }

    private JsonObject service(Camera camera, String identifier, JsonObject args, long now) {
        JsonObject data = new JsonObject();
        switch (identifier) {
            case "StartPTZAction": {
                camera.stopMoving();
                int direction = intArg(args, "ActionType", 0);
                if (atEdge(camera, direction)) {
                    return reply(20012, "pan-tilt reached its limit", null);
                }
                camera.moving = direction;
                camera.speed = intArg(args, "Speed", 1);
                camera.movingSince = now;
                return reply(200, "success", data);
            }
            case "StopPTZAction":
                camera.stopMoving();
                return reply(200, "success", data);
            case "PTZActionControl":
                camera.stopMoving();
                return camera.move(intArg(args, "ActionType", 0), intArg(args, "Step", 1))
                        ? reply(200, "success", data) : reply(20012, "pan-tilt reached its limit", null);
            case "PTZCalibrate":
                camera.moving = -1;
                camera.x = 50;
                camera.y = 50;
                return reply(200, "success", data);
            case "PTZMoveToLocation":
                camera.stopMoving();
                camera.x = Math.max(0, Math.min(100, intArg(args, "x", camera.x)));
                camera.y = Math.max(0, Math.min(100, intArg(args, "y", camera.y)));
                return reply(200, "success", data);
            case "QueryPTZLocation":
                camera.stopMoving();
                data.addProperty("x", camera.x);
                data.addProperty("y", camera.y);
                return reply(200, "success", data);
            case "Reboot":
            case "UploadLog":
                return reply(200, "success", data);
            case "FormatStorageMedium":
                if (camera.storage() == 0) {
                    return reply(20010, "no storage card", null);
                }
                camera.formatEnd = now + FORMAT_MS;
                camera.setProp("StorageStatus", new JsonPrimitive(3), now);
                return reply(200, "success", data);
            case "ChangeWiFiSSID":
                camera.setProp("WifiSSID", args.has("ssid") ? args.get("ssid") : new JsonPrimitive(""), now);
                return reply(200, "success", data);
            case "QueryWirelessQuality":
                data.addProperty("quality", camera.props.has("WifiQuality")
                        ? camera.props.getAsJsonObject("WifiQuality").get("value").getAsInt() : 0);
                return reply(200, "success", data);
            case "QueryRecordList":
                return reply(200, "success", recordList(camera, args));
            case "QueryMonthRecord":
                data.addProperty("RecordFlags", monthFlags(camera, args.has("Month") ? args.get("Month").getAsString() : ""));
                return reply(200, "success", data);
            case "DataServicesByJCP":
                return jcp(camera, args.has("jcpParams") ? args.get("jcpParams").getAsString() : "", now);
            case "StartIpcVoiceCall":
            case "StopIpcVoiceCall": {
                // the call's state as the camera reports it: 1 talking, 2 ended (0 until a call starts)
                JsonObject status = new JsonObject();
                status.addProperty("updatetime", String.valueOf(now / 1000));
                status.addProperty("status", "StartIpcVoiceCall".equals(identifier) ? 1 : 2);
                camera.setProp("VoiceCallStatus", status, now);
                return reply(200, "success", data);
            }
            case "SetCustomedVoice":
                return customVoice(camera, args, now);
            default:
                return reply(9200, "service not supported: " + identifier, null);
        }
    }

    /**
     * {customedvoice: "{url_header, voice: [{type, name, id, file_name, md5, enable}]}"}: each voice
     * goes into the slot of its alarm type (CustomedVoice), which the camera then plays for it.
     */
    private static JsonObject customVoice(Camera camera, JsonObject args, long now) {
        JsonObject sent = JsonParser.parseString(args.has("customedvoice")
                ? args.get("customedvoice").getAsString() : "{}").getAsJsonObject();
        JsonArray slots = camera.props.has("CustomedVoice")
                ? camera.props.getAsJsonObject("CustomedVoice").getAsJsonArray("value").deepCopy() : new JsonArray();
        String header = sent.has("url_header") ? sent.get("url_header").getAsString() : "";
        for (JsonElement e : sent.has("voice") ? sent.getAsJsonArray("voice") : new JsonArray()) {
            JsonObject voice = e.getAsJsonObject();
            JsonObject slot = null;
            for (JsonElement s : slots) {
                if (s.getAsJsonObject().get("type").equals(voice.get("type"))) {
                    slot = s.getAsJsonObject();
                }
            }
            if (slot == null) {
                return reply(9200, "no custom voice for alarm type " + voice.get("type"), null);
            }
            slot.add("id", voice.get("id"));
            slot.add("name", voice.get("name"));
            slot.addProperty("url", header + (voice.has("file_name") ? voice.get("file_name").getAsString() : ""));
            slot.addProperty("status", voice.has("enable") ? voice.get("enable").getAsInt() : 1);
        }
        camera.setProp("CustomedVoice", slots, now);
        return reply(200, "success", new JsonObject());
    }

    private static boolean atEdge(Camera camera, int direction) {
        return direction == 0 ? camera.x == 0 : direction == 1 ? camera.x == 100
                : direction == 2 ? camera.y == 0 : camera.y == 100;
    }

    private static int intArg(JsonObject args, String name, int fallback) {
        JsonElement e = args.get(name);
        return e == null || !e.isJsonPrimitive() ? fallback : e.getAsInt();
    }

    private JsonObject recordList(Camera camera, JsonObject args) {
        long begin = args.has("BeginTime") ? args.get("BeginTime").getAsLong() * 1000 : 0;
        long end = args.has("EndTime") ? args.get("EndTime").getAsLong() * 1000 : System.currentTimeMillis();
        int type = intArg(args, "Type", 99);
        int max = intArg(args, "QuerySize", 128);
        JsonArray list = new JsonArray();
        // the card holds plan recordings: type 0 in the app's TSL numbering, 2 in its JCP one (99: all)
        if (type == 99 || type == 0 || type == 2) {
            SimpleDateFormat name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            for (long[] file : camera.recordings(begin, end)) {
                if (list.size() >= max) {
                    break;
                }
                JsonObject item = new JsonObject();
                item.addProperty("BeginTime", file[0] / 1000);
                item.addProperty("EndTime", file[1] / 1000);
                item.addProperty("FileName", camera.device.iotId + "_" + name.format(file[0]) + ".mp4");
                item.addProperty("Size", (int) ((file[1] - file[0]) / 1000 * 64 * 1024));
                item.addProperty("Type", 0);
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("RecordList", list);
        return data;
    }

    private String monthFlags(Camera camera, String month) {
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(new SimpleDateFormat("yyyyMM", Locale.US).parse(month));
        } catch (java.text.ParseException e) {
            return "";
        }
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        StringBuilder flags = new StringBuilder();
        for (int i = 0; i < days; i++) {
            long from = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 1);
            flags.append(camera.recordings(from, day.getTimeInMillis()).isEmpty() ? '0' : '1');
        }
        return flags.toString();
    }

    /**
     * The device's command line: "<cmd> -act list" answers the values stored under the command,
     * "<cmd> -act set -k v ..." stores them; a JSON command is a Sky system setting (SK_SETTING_GET_x /
     * SK_SETTING_SET_x) or, naming an identifier, a service (the NVR's ChannelInfo).
     */
    private JsonObject jcp(Camera camera, String command, long now) {
        JsonObject data = new JsonObject();
        String text = command.trim();
        if (text.startsWith("{")) {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            if (json.has("identifier")) {
                return "ChannelInfo".equals(json.get("identifier").getAsString())
                        ? reply(200, "success", channels(camera)) : reply(9200, "not supported", null);
            }
            String name = json.has("command") ? json.get("command").getAsString() : "";
            if ("SK_SETTING_GET_DEVICE_INFO".equals(name)) {
                // what the device runs
                JsonObject values = new JsonObject();
                values.addProperty("iotId", camera.device.iotId);
                values.addProperty("version", camera.device.str("firmware"));
                data.addProperty("result", values.toString());
            } else if (name.startsWith("SK_SETTING_GET_")) {
                JsonObject values = camera.system.get(name.substring("SK_SETTING_GET_".length()));
                data.addProperty("result", values == null ? "{\"success\":false,\"code\":\"C0404\",\"msg\":\"no such setting\"}" : values.toString());
            } else if ("SK_SETTING_SET_UPGRADE".equals(name)) {
                // the device installs the package published for its product, 3 s later; a recorder runs
                // it in the dotted form its upgrade screen compares (package 1000105 is 1.00.01.05)
                String pkg = cloud.part(IotPart.class).published(camera.device.productKey);
                camera.upgradeTo = pkg == null || !camera.device.info.has("channels") || pkg.length() <= 4 ? pkg
                        : pkg.charAt(0) + "." + pkg.substring(1).replaceAll("(..)(?=.)", "$1.");
                camera.upgradeAt = now;
                data.addProperty("result", pkg == null ? "{\"success\":false,\"code\":\"C0404\",\"msg\":\"no package\"}" : "{\"success\":true}");
            } else if (name.startsWith("SK_SETTING_SET_")) {
                JsonObject values = camera.system.computeIfAbsent(name.substring("SK_SETTING_SET_".length()), k -> new JsonObject());
                if (json.has("newpassword")) {
                    // a password change: the camera takes it when the old one given (as "oldpassword", or
                    // as "password" beside the new one) matches its own; a reset gives none
                    JsonElement old = json.has("oldpassword") ? json.get("oldpassword") : json.get("password");
                    if (old != null && !old.equals(values.get("password"))) {
                        data.addProperty("result", "{\"success\":false,\"code\":\"C0401\",\"msg\":\"wrong password\"}");
                        return reply(200, "success", data);
                    }
                    values.add("password", json.get("newpassword"));
                    json = new JsonObject();
                }
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    if (!"command".equals(e.getKey())) {
                        values.add(e.getKey(), e.getValue());
                    }
                }
                data.addProperty("result", "{\"success\":true}");
            } else {
                return reply(9200, "unknown command", null);
            }
            return reply(200, "success", data);
        }
        String[] words = text.split("\\s+");
        String cmd = words[0];
        String act = null;
        // a key given again starts the next record (devvecfg sets each stream's "-id ..." in turn)
        List<LinkedHashMap<String, String>> records = new ArrayList<>();
        LinkedHashMap<String, String> args = new LinkedHashMap<>();
        records.add(args);
        for (int i = 1; i < words.length; i++) {
            if (words[i].startsWith("-") && words[i].length() > 1) {
                String key = words[i].substring(1);
                String value = i + 1 < words.length && !words[i + 1].startsWith("-") ? words[++i] : "";
                if ("act".equals(key)) {
                    act = value;
                } else {
                    if (args.containsKey(key)) {
                        args = new LinkedHashMap<>();
                        records.add(args);
                    }
                    args.put(key, value);
                }
            }
        }
        String index = args.remove("index");
        String key = index == null ? cmd : cmd + " " + index;
        String result;
        if ("diskformat".equals(cmd) && camera.storage() != 0) {
            // the app formats a disk by "diskformat -act list -index n"
            camera.formatEnd = now + FORMAT_MS;
            camera.setProp("StorageStatus", new JsonPrimitive(3), now);
        }
        if ("pelcod20ctrl".equals(cmd) || "followcfg".equals(cmd) && "auto".equals(act)) {
            result = ptz(camera, cmd, args, now);
        } else if ("otaUpgradeUrl".equals(cmd) && "set".equals(act)) {
            // the recorder takes the package its address names, if the OTA server gives it
            camera.upgradeTo = cloud.part(IotPart.class).nvrPackage(String.valueOf(args.get("url")));
            camera.upgradeAt = now;
            result = camera.upgradeTo == null ? "[Error]no such package" : "[Success]";
        } else if ("set".equals(act)) {
            if ("timecfg".equals(cmd) && args.containsKey("epoch_secs")) {
                // the device's clock runs on from the time it was given
                camera.clock = Long.parseLong(args.get("epoch_secs")) * 1000 - now;
            }
            if ("lightextcfg".equals(cmd) && args.containsKey("autolighten")) {
                // the light's auto brightness switch, set as autolighten, is listed as automode
                args.put("automode", args.remove("autolighten"));
            }
            for (LinkedHashMap<String, String> record : records) {
                String at = records.size() > 1 ? cmd + " " + record.values().iterator().next() : key;
                camera.jcp.computeIfAbsent(at, k -> new LinkedHashMap<>()).putAll(record);
            }
            result = "[Success]";
        } else if ("list".equals(act)) {
            Map<String, String> values = camera.jcp.get(key);
            if (values == null) {
                values = camera.jcp.get(cmd);
            }
            if ("version".equals(cmd) || "otainfocfg".equals(cmd)) {
                // what the device runs
                values = new LinkedHashMap<>();
                values.put("sn", camera.device.str("sn"));
                values.put("version", camera.device.str("firmware"));
                values.put("devtype", camera.device.str("model"));
            }
            StringBuilder out = new StringBuilder("[Success]");
            if ("diskcount".equals(cmd)) {
                // the disks are those the device lists by index (diskinfo 0, diskinfo 1, ...)
                int count = 0;
                for (String at : camera.jcp.keySet()) {
                    if (at.startsWith("diskinfo ")) {
                        out.append("disk_index_").append(++count).append('=').append(at.substring(9)).append(';');
                    }
                }
                out.insert("[Success]".length(), "disk_count=" + count + ";");
            } else if (values == null) {
                // one record per stream, '#' between them (devvecfg 0, devvecfg 1, ...)
                for (Map.Entry<String, Map<String, String>> e : camera.jcp.entrySet()) {
                    if (e.getKey().startsWith(cmd + " ")) {
                        if (out.length() > "[Success]".length()) {
                            out.append('#');
                        }
                        appendValues(out, e.getValue());
                    }
                }
            } else {
                if ("timecfg".equals(cmd) && values.containsKey("epoch_secs")) {
                    values.put("epoch_secs", String.valueOf((now + camera.clock) / 1000));
                }
                appendValues(out, values);
            }
            result = out.toString();
        } else {
            result = "[Error]no such cmd";
        }
        data.addProperty("result", result);
        return reply(200, "success", data);
    }

    /**
     * Pan-tilt by Pelco-D: "-type 1" moves up (-cmd 1), down (2), left (3) or right (4) until stopped
     * (9); "-type 2" sets (-cmd 1), goes to (2) or clears (3) the preset numbered -data2, the
     * position kept as presetcfg record data2 - 1; "followcfg -act auto" calibrates (to the middle).
     */
    private static String ptz(Camera camera, String cmd, Map<String, String> args, long now) {
        camera.stopMoving();
        int command = Integer.parseInt(args.getOrDefault("cmd", "0"));
        if ("followcfg".equals(cmd)) {
            camera.x = 50;
            camera.y = 50;
        } else if ("1".equals(args.get("type"))) {
            int direction = command == 1 ? 2 : command == 2 ? 3 : command == 3 ? 0 : command == 4 ? 1 : -1;
            if (direction < 0) {
                return command == 9 ? "[Success]" : "[Error]no such cmd";
            } else if (atEdge(camera, direction)) {
                return "[Error]pan-tilt reached its limit";
            }
            camera.moving = direction;
            camera.speed = 1;
            camera.movingSince = now;
        } else {
            int slot = Integer.parseInt(args.getOrDefault("data2", "1")) - 1;
            Map<String, String> preset = camera.jcp.get("presetcfg " + slot);
            if (command == 1) {
                preset = new LinkedHashMap<>();
                preset.put("index", String.valueOf(slot));
                preset.put("enable", "1");
                preset.put("x", String.valueOf(camera.x));
                preset.put("y", String.valueOf(camera.y));
                camera.jcp.put("presetcfg " + slot, preset);
            } else if (preset == null || !"1".equals(preset.get("enable")) || command != 2 && command != 3) {
                return "[Error]no such preset";
            } else if (command == 2) {
                camera.x = Integer.parseInt(preset.get("x"));
                camera.y = Integer.parseInt(preset.get("y"));
            } else {
                preset.put("enable", "0");
            }
        }
        return "[Success]";
    }

    private static void appendValues(StringBuilder out, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            out.append(e.getKey()).append('=').append(e.getValue()).append(';');
        }
    }

    /** An NVR's channels: the cameras whose parent it is. */
    private JsonObject channels(Camera nvr) {
        JsonArray list = new JsonArray();
        for (CloudState.Device d : cloud.state.devices()) {
            if (nvr.device.iotId.equals(d.str("parent"))) {
                JsonObject ch = new JsonObject();
                ch.addProperty("ChannelNumber", d.info.has("channel") ? d.info.get("channel").getAsInt() : list.size() + 1);
                ch.addProperty("DeviceName", d.deviceName);
                ch.addProperty("ProductKey", d.productKey);
                ch.addProperty("ChannelState", camera(d.iotId).online() ? 1 : 0);
                list.add(ch);
            }
        }
        JsonObject data = new JsonObject();
        data.add("ChannelList", list);
        return data;
    }
}
