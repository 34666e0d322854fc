package standin.cloud;

// Stand-in for the vendor cloud: the account gateway's services that go with a bound camera, the
// unattended call service's settings, the IoT SIM cards of a cellular camera, and the TV boxes an
// account binds (by the code the box shows), names and unbinds. A new call phone needs the SMS code
// last sent to it. The call service and the cards' data plans are billed: no package is ever bought
// here, so the call service answers inactive, with no calls left, and each card no data left.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DeviceServicePart implements StandinCloud.Part {
    /** Call service settings by device key (the camera's device name). */
    private final Map<String, JsonObject> unattended = new LinkedHashMap<>();
    /** The SIM card each cellular camera's account last switched to, by device name. */
    private final Map<String, String> switchedTo = new LinkedHashMap<>();
    private StandinCloud cloud;

    @Override
    public void register(StandinCloud cloud) {
        this.cloud = cloud;
        cloud.route("GET", "/skyworthUnattended/unattendedDevice/v1/detail", this::detail);
        cloud.route("POST", "/skyworthUnattended/unattendedDevice/v1/update", this::update);
        cloud.route("GET", "/skyworthDevice/iotcard/v1/cardListForDevice", this::cards);
        cloud.route("POST", "/skyworthDevice/iotcard/v1/cardSwitch", this::switchCard);
        cloud.route("GET", "/skyworthDevice/iotcard/v1/cardDetail", this::cardDetail);
        String boxes = "/skyworthDevice/consumerUserToDevice/v1/";
        cloud.route("POST", boxes + "bindUserToDevice", c -> box(c, (a, d) -> {
            if (d.owner != null && !d.owner.equals(a.id)) {
                return answer(400, "The box is bound to another account", null);
            }
            d.owner = a.id;
            d.nickName = c.param("deviceName");
            return answer(200, "success", null);
        }));
        cloud.route("POST", boxes + "renameDevice", c -> box(c, (a, d) -> {
            if (!a.id.equals(d.owner)) {
                return answer(400, "The box is not bound to this account", null);
            }
            d.nickName = c.param("newDeviceName");
            return answer(200, "success", null);
        }));
        cloud.route("POST", boxes + "unbindUserToDevice", c -> box(c, (a, d) -> {
            if (!a.id.equals(d.owner)) {
                return answer(400, "The box is not bound to this account", null);
            }
            d.owner = null;
            d.nickName = null;
            return answer(200, "success", null);
        }));
        // the box's address on the owner's LAN (the box stands on this machine)
        cloud.route("GET", "/skyworthDevice/devices/v1/getDeviceinfoAll", c -> box(c, (a, d) -> a.id.equals(d.owner)
                ? answer(200, "success", obj("intranetIp", java.net.URI.create(cloud.baseUrl()).getHost()))
                : answer(400, "The box is not bound to this account", null)));
    }

    private static StandinCloud.Reply answer(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("success", code == 200);
        if (data != null) {
            o.add("data", data);
        }
        return StandinCloud.Reply.json(o);
    }

    interface BoxRoute {
        StandinCloud.Reply handle(CloudState.Account a, CloudState.Device box);
    }

    /** A TV box call of the signed-in account, the box named by its device id (and client type). */
    private StandinCloud.Reply box(StandinCloud.Call c, BoxRoute route) {
        CloudState.Account a = cloud.part(AccountPart.class).userOf(c);
        if (a == null) {
            return answer(401, "Not signed in", null);
        }
        for (CloudState.Device d : cloud.state.devices()) {
            String type = d.str("clientType");
            if (type != null && String.valueOf(c.param("deviceId")).equals(d.str("deviceId"))
                    && (c.param("clientType") == null || type.equals(c.param("clientType")))) {
                synchronized (this) {
                    return route.handle(a, d);
                }
            }
        }
        return answer(400, "No such box", null);
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** A camera bound to an account, by its device name, or null. */
    private CloudState.Device bound(String deviceName) {
        for (CloudState.Device d : cloud.state.devices()) {
            if (d.deviceName.equals(deviceName) && d.owner != null) {
                return d;
            }
        }
        return null;
    }

    private synchronized JsonObject settings(CloudState.Device d) {
        return unattended.computeIfAbsent(d.deviceName, k -> {
            JsonObject s = new JsonObject();
            s.addProperty("callPackageActive", false);
            s.addProperty("reminderStatus", false);
            s.addProperty("surplusCallCount", 0);
            s.addProperty("answerPhone", cloud.state.account(d.owner).phone);
            s.addProperty("sparePhone", "");
            s.addProperty("callInterval", 10);
            s.addProperty("offLineRemindSwitch", 0);
            return s;
        });
    }

    private StandinCloud.Reply detail(StandinCloud.Call call) {
        CloudState.Device d = bound(call.param("deviceKey"));
        return d == null ? answer(400, "device not bound", null) : answer(200, "success", settings(d).deepCopy());
    }

    /**
     * Stores the settings the app sends (callInterval, offLineRemindSwitch, reminderStatus, phones);
     * a new phone number only with the SMS code last sent to it (captchaCode).
     */
    private StandinCloud.Reply update(StandinCloud.Call call) {
        CloudState.Device d = bound(call.param("deviceKey"));
        if (d == null) {
            return answer(400, "device not bound", null);
        }
        JsonObject s = settings(d);
        for (String key : new String[]{"answerPhone", "sparePhone"}) {
            String phone = call.param(key);
            if (phone != null && !phone.isEmpty() && !phone.equals(s.get(key).getAsString())
                    && !cloud.part(AccountPart.class).checkSms(phone, call.param("captchaCode"), true)) {
                return answer(400, "Wrong verification code", null);
            }
        }
        synchronized (this) {
            for (String key : new String[]{"callInterval", "offLineRemindSwitch", "reminderStatus", "answerPhone", "sparePhone"}) {
                if (call.json().has(key)) {
                    s.add(key, call.json().get(key));
                }
            }
        }
        return answer(200, "success", null);
    }

    /** A cellular camera holds two cards: its own ICCID and the next one; null for another device. */
    private String[] iccids(CloudState.Device d) {
        String first = d == null ? null : d.str("iccid");
        if (first == null) {
            return null;
        }
        return new String[]{first, first.substring(0, first.length() - 1) + (char) ('0' + (first.charAt(first.length() - 1) - '0' + 1) % 10)};
    }

    private synchronized JsonObject card(CloudState.Device d, String[] iccids, int i) {
        JsonObject card = new JsonObject();
        card.addProperty("simIndex", i);
        card.addProperty("iccid", iccids[i]);
        card.addProperty("state", "active");
        card.addProperty("mealSurplus", 0);
        card.addProperty("remainCapacity", 0);
        card.addProperty("selected", iccids[i].equals(switchedTo.getOrDefault(d.deviceName, iccids[0])) ? 1 : 0);
        return card;
    }

    private StandinCloud.Reply cards(StandinCloud.Call call) {
        CloudState.Device d = bound(call.param("deviceSnNo"));
        String[] iccids = iccids(d);
        if (iccids == null) {
            return answer(400, "no card for this device", null);
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < iccids.length; i++) {
            list.add(card(d, iccids, i));
        }
        return answer(200, "success", list);
    }

    /** The card a cellular camera uses now, bound or not (a new camera is checked before it binds). */
    private StandinCloud.Reply cardDetail(StandinCloud.Call call) {
        CloudState.Device d = null;
        for (CloudState.Device each : cloud.state.devices()) {
            if (each.deviceName.equals(call.param("deviceSnNo"))) {
                d = each;
            }
        }
        String[] iccids = iccids(d);
        if (iccids == null) {
            return answer(400, "no card for this device", null);
        }
        JsonObject card = null;
        for (int i = 0; i < iccids.length; i++) {
            if (card == null || card(d, iccids, i).get("selected").getAsInt() == 1) {
                card = card(d, iccids, i);
            }
        }
        return answer(200, "success", card);
    }

    private StandinCloud.Reply switchCard(StandinCloud.Call call) {
        String iccid = call.param("iccid");
        for (CloudState.Device d : cloud.state.devices()) {
            String first = d.str("iccid");
            if (first != null && iccid != null && d.owner != null
                    && first.substring(0, first.length() - 1).equals(iccid.substring(0, iccid.length() - 1))) {
                synchronized (this) {
                    switchedTo.put(d.deviceName, iccid);
                }
                return answer(200, "success", null);
            }
        }
        return answer(400, "no such card", null);
    }
}
