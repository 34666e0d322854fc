/*
 * Answers the catalog routes from the shared CloudState: register binds each path to a handler,
 * and find, product and records each scan the whole device list, taking the first match. Most
 * replies share one envelope (code, message, success true only for 200, data). An unknown device
 * gives 11001 and an unknown product 11002, while the file prefix returns null for a path it does
 * not know. Each metadata or file request is counted under its key for asked() to report. Each
 * lanDevices call replaces a device's token, and takeToken accepts only the latest one, once.
 */
package standin.cloud;

// Stand-in for the vendor cloud's device catalog (part of StandinCloud): what it knows of the
// cameras that exist (devices.json): the gateway's device records by serial, device key or IoT
// name, who a device is bound to, each product's metadata files (network config, product detail,
// status-light image, icon), and the devices on this machine's LAN (the discovery stand-in asks
// here; each report carries a fresh bind token).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DeviceCatalog implements StandinCloud.Part {
    private static final String FILES = "/standin/product/";
    private StandinCloud cloud;
    /** The bind token each device last reported on the LAN, by iotId. */
    private final Map<String, String> lanTokens = new HashMap<>();
    /** How often each product's metadata ("productKey") and files ("productKey/file") were asked for. */
    private final Map<String, Integer> asked = new HashMap<>();

    @Override
    public void register(StandinCloud cloud) {
        this.cloud = cloud;
        cloud.route("GET", "/skyworthDevice/devices/v1/getDeviceBase", c -> deviceBase(find(c.param("deviceKey"))));
        cloud.route("GET", "/skyworthDevice/devices/v1/getDeviceBaseForSn", c -> deviceBase(find(c.param("deviceSerialNumber"))));
        cloud.route("GET", "/skyworthNorthbound/aliyun/getDeviceBindingUser", c -> bindingUsers(find(c.param("deviceKey"))));
        cloud.route("GET", "/skyworthDevice/v1/deviceMataData/get", c -> metadata(c.param("productKey")));
        cloud.route("GET", "/skyworthDevice/v1/deviceMataData/getDeviceMetadata", c -> metadata(c.param("productKey")));
        cloud.route("POST", "/skyworthDevice/devices/v1/getDeviceBaseForAliyunDevice", this::records);
        cloud.prefix(FILES, this::file);
        cloud.route("POST", "/lan/devices", c -> lanDevices());
    }

    /** A device by serial number, IoT device name or gateway device key. */
    private CloudState.Device find(String key) {
        if (key == null) {
            return null;
        }
        for (CloudState.Device d : cloud.state.devices()) {
            if (key.equals(d.deviceName) || key.equals(d.str("sn")) || key.equals(d.str("deviceId"))) {
                return d;
            }
        }
        return null;
    }

    static boolean online(CloudState.Device d) {
        return d.info.has("online") && d.info.get("online").getAsBoolean();
    }

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("success", code == 200);
        o.add("data", data);
        return o;
    }

    private StandinCloud.Reply deviceBase(CloudState.Device d) {
        if (d == null || d.str("parent") != null) {
            return StandinCloud.Reply.json(answer(11001, "Device not exist", null));
        }
        JsonObject data = new JsonObject();
        data.addProperty("deviceName", d.deviceName);
        data.addProperty("productKey", d.productKey);
        data.addProperty("deviceType", d.str("deviceType"));
        data.addProperty("mealPlan", d.str("mealPlan"));
        // the model the user knows it by, which the device information screens show
        data.addProperty("model", d.str("model"));
        data.addProperty("modelName", d.str("model"));
        data.addProperty("productModel", d.str("model"));
        data.addProperty("status", online(d) ? 1 : 3);
        return StandinCloud.Reply.json(answer(200, "success", data));
    }

    private StandinCloud.Reply bindingUsers(CloudState.Device d) {
        if (d == null) {
            return StandinCloud.Reply.json(answer(11001, "Device not exist", null));
        }
        JsonArray users = new JsonArray();
        CloudState.Account owner = cloud.state.account(d.owner);
        if (owner != null) {
            users.add(user(owner, "1"));
        }
        for (String id : d.sharedWith) {
            CloudState.Account a = cloud.state.account(id);
            if (a != null) {
                users.add(user(a, "0"));
            }
        }
        return StandinCloud.Reply.json(answer(200, "success", users));
    }

    private static JsonObject user(CloudState.Account a, String owned) {
        JsonObject u = new JsonObject();
        u.addProperty("identityId", a.identityId);
        u.addProperty("openId", a.openId);
        u.addProperty("owned", owned);
        u.addProperty("phone", a.phone);
        return u;
    }

    /** The device whose product is this one and that describes it ("product" in devices.json). */
    private CloudState.Device product(String productKey) {
        for (CloudState.Device d : cloud.state.devices()) {
            if (d.productKey.equals(productKey) && d.info.has("product")) {
                return d;
            }
        }
        return null;
    }

    public synchronized int asked(String what) {
        return asked.getOrDefault(what, 0);
    }

    private synchronized void count(String what) {
        asked.merge(what, 1, Integer::sum);
    }

    private StandinCloud.Reply metadata(String productKey) {
        count(productKey);
        CloudState.Device d = product(productKey);
        if (d == null) {
            JsonObject none = answer(11002, "No metadata for product " + productKey, null);
            none.addProperty("msg", none.get("message").getAsString());
            return StandinCloud.Reply.json(none);
        }
        JsonObject index = new JsonObject();
        index.addProperty("model", d.str("insideModel"));
        index.addProperty("product_key", productKey);
        index.addProperty("ver", "1");
        index.addProperty("device_type", d.str("deviceType"));
        index.addProperty("mobile_network_config", "network_config.json");
        index.addProperty("mobile_product_detail", "product_detail.json");
        JsonObject data = new JsonObject();
        data.add("index.json", index);
        String base = cloud.baseUrl() + FILES + productKey + "/";
        for (String file : new String[]{"network_config.json", "product_detail.json", "status_light.gif", "product_icon.png"}) {
            data.addProperty(file, base + file);
        }
        JsonObject o = answer(200, "success", data);
        o.addProperty("msg", "success");
        return StandinCloud.Reply.json(o);
    }

    /** A product's metadata file: /standin/product/{productKey}/{file}. */
    private StandinCloud.Reply file(StandinCloud.Call c) throws Exception {
        String[] parts = c.path.substring(FILES.length()).split("/");
        CloudState.Device d = parts.length == 2 ? product(parts[0]) : null;
        if (d == null) {
            return null;
        }
        count(parts[0] + "/" + parts[1]);
        JsonObject product = d.info.getAsJsonObject("product");
        JsonObject o = new JsonObject();
        switch (parts[1]) {
            case "network_config.json":
                o.addProperty("ver", "1");
                o.add("network_capability", product.get("network_capability"));
                o.add("network_config_mode", product.get("network_config_mode"));
                o.add("default_network_config_mode", product.get("default_network_config_mode"));
                o.add("device_network_type", product.get("device_network_type"));
                o.addProperty("qrcode_config_timeout", 90);
                o.addProperty("camera_status_light_image", "status_light.gif");
                return StandinCloud.Reply.json(o);
            case "product_detail.json":
                o.addProperty("product_icon", "product_icon.png");
                o.add("product_name_zh", product.get("name_zh"));
                o.add("product_name_en", product.get("name_en"));
                return StandinCloud.Reply.json(o);
            case "status_light.gif":
            case "product_icon.png":
                try (InputStream in = DeviceCatalog.class.getResourceAsStream(parts[1])) {
                    return new StandinCloud.Reply(200, parts[1].endsWith(".gif") ? "image/gif" : "image/png",
                            StandinCloud.readAll(in));
                }
            default:
                return null;
        }
    }

    /** The gateway's records of the devices asked for by IoT product key and name. */
    private StandinCloud.Reply records(StandinCloud.Call c) {
        JsonArray asked = com.google.gson.JsonParser.parseString(c.text()).getAsJsonArray();
        JsonArray list = new JsonArray();
        for (JsonElement e : asked) {
            JsonObject q = e.getAsJsonObject();
            CloudState.Device d = cloud.state.device(q.get("aliyunProductKey").getAsString(),
                    q.get("aliyunDeviceName").getAsString());
            if (d == null) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.addProperty("deviceKey", d.deviceName);
            r.addProperty("productKey", d.productKey);
            r.addProperty("deviceId", d.str("deviceId"));
            r.addProperty("deviceSerialNumber", d.str("sn"));
            r.addProperty("outsideModel", d.str("model"));
            r.addProperty("insideModel", d.str("insideModel"));
            r.addProperty("insideModelCode", d.str("insideModelCode"));
            r.addProperty("aliyunProductKey", d.productKey);
            r.addProperty("aliyunDeviceName", d.deviceName);
            r.addProperty("deviceType", d.str("deviceType"));
            r.addProperty("manufacturerCode", d.str("manufacturerCode"));
            r.addProperty("manufacturerName", d.str("manufacturerName"));
            list.add(r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "success");
        o.add("data", list);
        return StandinCloud.Reply.json(o);
    }

    /** The devices a phone finds on this LAN: online, bound to no one, and not behind a recorder. */
    private synchronized StandinCloud.Reply lanDevices() {
        JsonArray found = new JsonArray();
        for (CloudState.Device d : cloud.state.devices()) {
            if (d.owner == null && online(d) && d.str("parent") == null && d.str("clientType") == null) {
                String token = UUID.randomUUID().toString().replace("-", "");
                lanTokens.put(d.iotId, token);
                JsonObject o = new JsonObject();
                o.addProperty("productKey", d.productKey);
                o.addProperty("deviceName", d.deviceName);
                o.addProperty("token", token);
                found.add(o);
            }
        }
        return StandinCloud.Reply.json(found);
    }

    /** True when this is the token the device last reported on the LAN; the token is then used up. */
    synchronized boolean takeToken(String iotId, String token) {
        if (token != null && token.equals(lanTokens.get(iotId))) {
            lanTokens.remove(iotId);
            return true;
        }
        return false;
    }
}
