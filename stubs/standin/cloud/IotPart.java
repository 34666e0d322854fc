/*
 * Keeps an in-memory imitation of an IoT platform, with sessions, device bindings, shares, alarm
 * messages, pictures and published firmware, all guarded by this object's lock. register wires
 * each IoT path through iot(), which reads "params" and finds the account from the X-Iot-Identity
 * header. Where a path needs a signed-in account, iot() refuses with code 2026 unless that account
 * has an open session; otherwise it runs the handler under the lock. A handler returns an Answer
 * to refuse, or any other value, which becomes the data of a code-200 reply. Device-side event
 * calls add the messages that the message center, pictures and cloud records later read, and the
 * test's publish call sets what the firmware checks compare against.
 */
package standin.cloud;

// Stand-in for the vendor's IoT platform (part of StandinCloud): the IoT API paths the app sends
// through its IoT API client (POST /iot{path}, body {"apiVersion","params"}, header X-Iot-Identity),
// answered {"code","message","localizedMsg","data"} from the cloud's state: platform sessions,
// binding by time window and LAN token, names, the device list, sub-devices, sharing and share
// notices, the message center with the pictures of alarm events, cloud records, firmware updates,
// unregister and the Taobao binding; the OTA server's checks of the published firmware (a cloud
// camera's and a recorder's, by product and version) and the session a recorder downloads with.
// Devices report through the device-side calls /device/{iotId}/... (alarm events, also pushed to
// their recipients; coming online); a test publishes firmware with its own call. Cloud records
// answer only for a device whose cloud service a test's own call paid (AccountPart.setPaid).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public final class IotPart implements StandinCloud.Part {
    /** Codes of the platform's refusals that the app tells apart. */
    static final int OK = 200;
    static final int IDENTITY_INVALID = 2026;
    static final int BOUND_BY_OTHER = 2064;
    static final int NOT_FOUND = 6100;
    static final int NOT_ONLINE = 6221;
    static final int TOKEN_INVALID = 6217;
    static final int NOT_YOURS = 6208;
    static final int BAD_REQUEST = 460;

    /** One request to an IoT path: its params and the signed-in account (null when none). */
    static final class Ctx {
        final JsonObject params;
        final CloudState.Account account;

        Ctx(JsonObject params, CloudState.Account account) {
            this.params = params;
            this.account = account;
        }

        String str(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int num(String key, int fallback) {
            String s = str(key);
            try {
                return s == null || s.isEmpty() ? fallback : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        long longNum(String key, long fallback) {
            String s = str(key);
            try {
                return s == null || s.isEmpty() ? fallback : (long) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** A parameter or one of a nested object's, e.g. "requestDTO". */
        Ctx nested(String key) {
            JsonElement e = params.get(key);
            if (e != null && e.isJsonPrimitive() && e.getAsString().trim().startsWith("{")) {
                e = JsonParser.parseString(e.getAsString());
            }
            return new Ctx(e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(), account);
        }

        /** A list parameter, sent as a JSON array or as a list's text form "[a, b]". */
        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            JsonElement e = params.get(key);
            if (e == null || e.isJsonNull()) {
                return out;
            }
            if (e.isJsonArray()) {
                for (JsonElement item : e.getAsJsonArray()) {
                    out.add(item.getAsString());
                }
                return out;
            }
            String text = e.getAsString().trim();
            if (text.startsWith("[")) {
                text = text.substring(1, text.length() - 1);
            }
            for (String item : text.split(",")) {
                item = item.trim().replace("\"", "");
                if (!item.isEmpty()) {
                    out.add(item);
                }
            }
            return out;
        }
    }

    /** A refusal or an answer with another code. */
    static final class Answer {
        final int code;
        final String message;
        final JsonElement data;

        Answer(int code, String message, JsonElement data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    interface Handler {
        Object handle(Ctx c) throws Exception;
    }

    /** An alarm message of a device, as each of its recipients sees it. */
    static final class Message {
        final long id;
        final String iotId;
        final String eventId;
        final String title;
        final String body;
        final long gmtCreate;
        final int alarmType;
        final int eventType;
        final Set<String> recipients = new HashSet<>();
        final Set<String> read = new HashSet<>();
        final Set<String> deleted = new HashSet<>();

        Message(long id, String iotId, String eventId, String title, String body, long gmtCreate, int alarmType, int eventType) {
            this.id = id;
            this.iotId = iotId;
            this.eventId = eventId;
            this.title = title;
            this.body = body;
            this.gmtCreate = gmtCreate;
            this.alarmType = alarmType;
            this.eventType = eventType;
        }
    }

    /** A share of devices from one account to another, answered by the receiver. */
    static final class Share {
        final String recordId;
        final String batchId;
        final String iotId;
        final String from;
        final String to;
        final long gmtCreate = System.currentTimeMillis();
        /** -1 waiting, 0 agreed, 1 refused. */
        int status = -1;

        Share(String batchId, String iotId, String from, String to) {
            this.recordId = UUID.randomUUID().toString().replace("-", "");
            this.batchId = batchId;
            this.iotId = iotId;
            this.from = from;
            this.to = to;
        }
    }

    private StandinCloud cloud;
    private CloudState state;
    /** Platform sessions by identity: {iotToken, refreshToken}. */
    private final Map<String, String[]> sessions = new HashMap<>();
    /** When each device was bound (orders the device list). */
    private final Map<String, Long> boundAt = new HashMap<>();
    /** Names given by the accounts a device is shared with: account id -> iotId -> name. */
    private final Map<String, Map<String, String>> sharedNames = new HashMap<>();
    private final List<Share> shares = new ArrayList<>();
    /** Share QR codes: key -> {from account, iotIds...}. */
    private final Map<String, List<String>> shareCodes = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private long nextMessageId = 1;
    /** Firmware published by product key: {version, description}. */
    private final Map<String, String[]> firmware = new HashMap<>();
    /** Updates started: iotId -> {version, start time}. */
    private final Map<String, Object[]> upgrades = new HashMap<>();
    /** Tokens of the OTA server's sessions. */
    private final Set<String> otaSessions = new HashSet<>();
    /** Taobao bindings: account id -> token. */
    private final Map<String, String> taobao = new HashMap<>();

    @Override
    public void register(StandinCloud cloud) {
        this.cloud = cloud;
        this.state = cloud.state;
        // platform sessions (the login and credential stand-ins)
        iot("/account/authCodeLogin", false, this::authCodeLogin);
        iot("/account/refreshToken", false, this::refreshToken);
        iot("/user/account/session/authidentity", true, c -> identity(c.account));
        iot("/account/unregister", true, this::unregister);
        // binding, naming, the device list
        iot("/awss/time/window/user/bind", true, this::bindByTimeWindow);
        iot("/awss/token/user/bind", true, this::bindByToken);
        iot("/uc/setDeviceNickName", true, this::setNickName);
        iot("/uc/listBindingByAccount", true, this::listByAccount);
        iot("/uc/listBindingByDev", true, this::listByDevice);
        iot("/uc/unbindAccountAndDev", true, this::unbind);
        iot("/subdevices/list", true, this::subDevices);
        // sharing
        iot("/uc/shareDevicesAndScenes", true, this::share);
        iot("/uc/listShareByDevice", true, this::listShareByDevice);
        iot("/uc/unbindByManager", true, this::cancelShare);
        iot("/uc/getShareNoticeList", true, this::shareNotices);
        iot("/uc/getShareNoticeByBatchId", true, this::shareNoticesOfBatch);
        iot("/uc/confirmShare", true, this::confirmShare);
        iot("/uc/generateShareQrCode", true, this::shareCode);
        iot("/uc/scanBindByShareQrCode", true, this::bindByShareCode);
        // message center
        iot("/message/center/record/query", true, this::queryMessages);
        iot("/message/center/record/messagetype/count", true, this::countMessages);
        iot("/message/center/record/day/count", true, this::countDays);
        iot("/message/center/record/modify", true, this::markRead);
        iot("/message/center/record/delete", true, this::deleteMessage);
        iot("/message/center/record/device/delete", true, this::deleteDeviceMessages);
        iot("/message/center/record/all/read", true, this::markAllRead);
        iot("/message/center/record/batch/delete", true, this::deleteBatch);
        iot("/message/center/push/record/query", true, this::queryMessagePage);
        iot("/vision/customer/pic/getbyevent", true, this::picturesByEvent);
        // cloud records (paid cloud storage only)
        iot("/vision/customer/record/query", true, this::cloudRecords);
        iot("/vision/customer/monthrecord/query", true, this::cloudMonth);
        // firmware
        iot("/thing/ota/info/queryByUser", true, this::firmwareInfo);
        iot("/thing/ota/upgrade/listByUser", true, this::firmwareUpdates);
        iot("/living/ota/confirm", true, this::startUpgrade);
        iot("/living/ota/progress/get", true, this::upgradeProgress);
        // Taobao (Tmall) account binding
        iot("/account/taobao/bind", true, this::taobaoBind);
        iot("/account/thirdparty/get", true, this::taobaoGet);
        iot("/account/thirdparty/unbind", true, this::taobaoUnbind);
        // the devices' and tests' own calls
        cloud.prefix("/device/", this::deviceCall);
        cloud.prefix("/standin/picture/", c -> {
            byte[] bytes = picture(c.path.substring("/standin/picture/".length()));
            return bytes == null ? null : new StandinCloud.Reply(200, "image/jpeg", bytes);
        });
        cloud.route("POST", "/standin/ota/publish", this::publishFirmware);
        cloud.route("GET", "/otav2/nvr/checkupgrade", this::recorderCheck);
        cloud.route("GET", "/otav2/session", c -> {
            JsonObject session = new JsonObject();
            session.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            session.addProperty("expireTime", System.currentTimeMillis() + 60 * 60 * 1000L);
            synchronized (this) {
                otaSessions.add(session.get("token").getAsString());
            }
            return StandinCloud.Reply.json(session);
        });
    }

    private void iot(String path, boolean signedIn, Handler handler) {
        cloud.route("POST", "/iot" + path, call -> {
            JsonObject body = call.json();
            JsonElement p = body.get("params");
            JsonObject params = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
            CloudState.Account account = state.accountByIdentity(String.valueOf(call.header("X-Iot-Identity")));
            Object result;
            if (signedIn && (account == null || !sessions.containsKey(account.identityId))) {
                result = new Answer(IDENTITY_INVALID, "identityId is not valid", null);
            } else {
                synchronized (this) {
                    result = handler.handle(new Ctx(params, account));
                }
            }
            Answer a = result instanceof Answer ? (Answer) result
                    : new Answer(OK, "success", result == null ? JsonNull.INSTANCE
                    : result instanceof JsonElement ? (JsonElement) result : StandinCloud.GSON.toJsonTree(result));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", a.code);
            reply.addProperty("message", a.message);
            reply.addProperty("localizedMsg", a.message);
            reply.add("data", a.data == null ? JsonNull.INSTANCE : a.data);
            return StandinCloud.Reply.json(reply);
        });
    }

    private static Answer fail(int code, String message) {
        return new Answer(code, message, null);
    }

    // ---- sessions ----

    private JsonObject openSession(CloudState.Account a) {
        String[] tokens = {UUID.randomUUID().toString(), UUID.randomUUID().toString()};
        sessions.put(a.identityId, tokens);
        JsonObject o = new JsonObject();
        o.addProperty("identityId", a.identityId);
        o.addProperty("iotToken", tokens[0]);
        o.addProperty("refreshToken", tokens[1]);
        return o;
    }

    private Object authCodeLogin(Ctx c) {
        CloudState.Account a = state.accountByOpenId(c.str("authCode"));
        return a == null ? fail(IDENTITY_INVALID, "auth code is not valid") : openSession(a);
    }

    private Object refreshToken(Ctx c) {
        String[] tokens = sessions.get(c.str("identityId"));
        CloudState.Account a = state.accountByIdentity(c.str("identityId"));
        if (a == null || tokens == null || !tokens[1].equals(c.str("refreshToken"))) {
            return fail(IDENTITY_INVALID, "refresh token is not valid");
        }
        return openSession(a);
    }

    private static JsonObject identity(CloudState.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("identityId", a.identityId);
        o.addProperty("openId", a.openId);
        o.addProperty("phone", a.phone);
        return o;
    }

    /** Unregister: the account's devices are freed, its shares and messages dropped, its session closed. */
    private Object unregister(Ctx c) {
        String id = c.account.id;
        for (CloudState.Device d : state.devices()) {
            if (id.equals(d.owner)) {
                free(d);
            }
            d.sharedWith.remove(id);
        }
        shares.removeIf(s -> s.from.equals(id) || s.to.equals(id));
        for (Message m : messages) {
            m.recipients.remove(id);
        }
        taobao.remove(id);
        sessions.remove(c.account.identityId);
        return null;
    }

    // ---- binding ----

    private CloudState.Device bindable(Ctx c) {
        String pk = c.str("productKey");
        String dn = c.str("deviceName");
        CloudState.Device d = dn == null ? null : state.device(pk, dn);
        return d == null || d.str("parent") != null || d.str("clientType") != null ? null : d;
    }

    private Object bindByTimeWindow(Ctx c) {
        CloudState.Device d = bindable(c);
        if (d == null) {
            return fail(NOT_FOUND, "device not found");
        }
        if (!DeviceCatalog.online(d)) {
            return fail(NOT_ONLINE, "device has not come online in the binding window");
        }
        return bind(d, c.account);
    }

    private Object bindByToken(Ctx c) {
        CloudState.Device d = bindable(c);
        if (d == null) {
            return fail(NOT_FOUND, "device not found");
        }
        if (c.account.id.equals(d.owner)) {
            return new com.google.gson.JsonPrimitive(d.iotId);
        }
        if (!cloud.part(DeviceCatalog.class).takeToken(d.iotId, c.str("token"))) {
            return fail(TOKEN_INVALID, "bind token is not valid");
        }
        return bind(d, c.account);
    }

    private Object bind(CloudState.Device d, CloudState.Account a) {
        if (d.owner != null && !d.owner.equals(a.id)) {
            return fail(BOUND_BY_OTHER, "device has been bound by another account");
        }
        if (d.owner == null) {
            d.owner = a.id;
            d.nickName = null;
            boundAt.put(d.iotId, System.nanoTime());
            for (CloudState.Device ch : channels(d)) {
                ch.owner = a.id;
                boundAt.put(ch.iotId, System.nanoTime());
                cloud.part(DevicePart.class).bound(ch.iotId);
            }
            cloud.part(DevicePart.class).bound(d.iotId);
        }
        return new com.google.gson.JsonPrimitive(d.iotId);
    }

    /** Frees a device and its channels: no owner, name, shares or share notices. */
    private void free(CloudState.Device d) {
        List<CloudState.Device> all = channels(d);
        all.add(d);
        for (CloudState.Device x : all) {
            x.owner = null;
            x.nickName = null;
            x.sharedWith.clear();
            boundAt.remove(x.iotId);
            shares.removeIf(s -> s.iotId.equals(x.iotId));
            for (Map<String, String> names : sharedNames.values()) {
                names.remove(x.iotId);
            }
        }
    }

    private List<CloudState.Device> channels(CloudState.Device d) {
        List<CloudState.Device> out = new ArrayList<>();
        for (CloudState.Device x : state.devices()) {
            if (d.iotId.equals(x.str("parent"))) {
                out.add(x);
            }
        }
        return out;
    }

    /** The device if the account owns it or it is shared with the account, else null. */
    private CloudState.Device mine(CloudState.Account a, String iotId) {
        CloudState.Device d = state.device(iotId);
        return d != null && (a.id.equals(d.owner) || d.sharedWith.contains(a.id)) ? d : null;
    }

    private Object setNickName(Ctx c) {
        CloudState.Device d = mine(c.account, c.str("iotId"));
        if (d == null) {
            return fail(NOT_YOURS, "device is not bound to this account");
        }
        if (c.account.id.equals(d.owner)) {
            d.nickName = c.str("nickName");
        } else {
            sharedNames.computeIfAbsent(c.account.id, k -> new HashMap<>()).put(d.iotId, c.str("nickName"));
        }
        return null;
    }

    private Object unbind(Ctx c) {
        CloudState.Device d = mine(c.account, c.str("iotId"));
        if (d == null) {
            return fail(NOT_YOURS, "device is not bound to this account");
        }
        if (c.account.id.equals(d.owner)) {
            free(d);
        } else {
            unshare(d, c.account.id);
        }
        return null;
    }

    private void unshare(CloudState.Device d, String accountId) {
        List<CloudState.Device> all = channels(d);
        all.add(d);
        for (CloudState.Device x : all) {
            x.sharedWith.remove(accountId);
            Map<String, String> names = sharedNames.get(accountId);
            if (names != null) {
                names.remove(x.iotId);
            }
        }
    }

    // ---- the device list ----

    /** A device as the account's device list shows it. */
    private JsonObject listed(CloudState.Device d, CloudState.Account a) {
        boolean owned = a.id.equals(d.owner);
        JsonObject o = new JsonObject();
        o.addProperty("iotId", d.iotId);
        // the platform knows each device by one id only: its id of before is the same
        o.addProperty("legacyIotId", d.iotId);
        o.addProperty("productKey", d.productKey);
        o.addProperty("deviceName", d.deviceName);
        Map<String, String> names = sharedNames.get(a.id);
        o.addProperty("nickName", owned ? d.nickName : names == null ? null : names.get(d.iotId));
        o.addProperty("netType", d.str("netType"));
        o.addProperty("nodeType", d.str("nodeType"));
        o.addProperty("status", DeviceCatalog.online(d) ? 1 : 3);
        o.addProperty("owned", owned ? 1 : 0);
        o.addProperty("identityId", a.identityId);
        o.addProperty("productModel", d.str("model"));
        o.addProperty("firmwareVersion", d.str("firmware"));
        o.addProperty("thingType", "DEVICE");
        o.addProperty("gmtModified", System.currentTimeMillis());
        return o;
    }

    /** The account's devices, recorders' channels included, in the order they were bound. */
    private List<CloudState.Device> devicesOf(CloudState.Account a) {
        List<CloudState.Device> list = new ArrayList<>();
        for (CloudState.Device d : state.devices()) {
            if (a.id.equals(d.owner) || d.sharedWith.contains(a.id)) {
                list.add(d);
            }
        }
        list.sort((x, y) -> Long.compare(boundAt.getOrDefault(x.iotId, 0L), boundAt.getOrDefault(y.iotId, 0L)));
        return list;
    }

    private static JsonObject page(List<JsonObject> all, int pageNo, int pageSize) {
        JsonArray data = new JsonArray();
        int from = Math.max(0, (pageNo - 1) * pageSize);
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            data.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.addProperty("pageNo", pageNo);
        o.addProperty("pageSize", pageSize);
        o.add("data", data);
        return o;
    }

    private Object listByAccount(Ctx c) {
        List<JsonObject> all = new ArrayList<>();
        for (CloudState.Device d : devicesOf(c.account)) {
            all.add(listed(d, c.account));
        }
        return page(all, c.num("pageNo", 1), c.num("pageSize", 20));
    }

    /** The accounts a device is bound to: its owner and those it is shared with. */
    private Object listByDevice(Ctx c) {
        CloudState.Device d = mine(c.account, c.str("iotId"));
        if (d == null) {
            return fail(NOT_YOURS, "device is not bound to this account");
        }
        List<JsonObject> all = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        ids.add(d.owner);
        ids.addAll(d.sharedWith);
        for (String id : ids) {
            CloudState.Account a = state.account(id);
            JsonObject o = identity(a);
            o.addProperty("identityAlias", a.openId);
            o.addProperty("owned", id.equals(d.owner) ? 1 : 0);
            if (c.str("owned") == null || c.num("owned", -1) == o.get("owned").getAsInt()) {
                all.add(o);
            }
        }
        return page(all, c.num("pageNo", 1), Math.max(1, c.num("pageSize", 20)));
    }

    private Object subDevices(Ctx c) {
        CloudState.Device d = mine(c.account, c.str("iotId"));
        if (d == null) {
            return fail(NOT_YOURS, "device is not bound to this account");
        }
        List<JsonObject> all = new ArrayList<>();
        for (CloudState.Device ch : channels(d)) {
            all.add(listed(ch, c.account));
        }
        return page(all, c.num("pageNo", 1), Math.max(1, c.num("pageSize", 64)));
    }

    // ---- sharing ----

    private Object share(Ctx c) {
        CloudState.Account to = state.accountByIdentity(c.str("targetIdentityId"));
        if (to == null || to.id.equals(c.account.id)) {
            return fail(BAD_REQUEST, "target identity is not valid");
        }
        List<String> ids = c.list("iotIdList");
        for (String iotId : ids) {
            CloudState.Device d = state.device(iotId);
            if (d == null || !c.account.id.equals(d.owner)) {
                return fail(NOT_YOURS, "only the owner shares a device");
            }
        }
        String batchId = UUID.randomUUID().toString().replace("-", "");
        for (String iotId : ids) {
            shares.removeIf(s -> s.iotId.equals(iotId) && s.to.equals(to.id) && s.status == -1);
            shares.add(new Share(batchId, iotId, c.account.id, to.id));
        }
        return null;
    }

    private Object listShareByDevice(Ctx c) {
        CloudState.Device d = state.device(c.str("iotId"));
        if (d == null || !c.account.id.equals(d.owner)) {
            return fail(NOT_YOURS, "only the owner lists a device's shares");
        }
        List<JsonObject> all = new ArrayList<>();
        for (String id : d.sharedWith) {
            CloudState.Account a = state.account(id);
            JsonObject o = identity(a);
            o.addProperty("identityAlias", a.openId);
            o.addProperty("iotId", d.iotId);
            all.add(o);
        }
        return page(all, c.num("pageNo", 1), Math.max(1, c.num("pageSize", 20)));
    }

    private Object cancelShare(Ctx c) {
        CloudState.Account to = state.accountByIdentity(c.str("targetIdentityId"));
        if (to == null) {
            return fail(BAD_REQUEST, "target identity is not valid");
        }
        for (String iotId : c.list("iotIdList")) {
            CloudState.Device d = state.device(iotId);
            if (d == null || !c.account.id.equals(d.owner)) {
                return fail(NOT_YOURS, "only the owner cancels a share");
            }
            unshare(d, to.id);
            shares.removeIf(s -> s.iotId.equals(iotId) && s.to.equals(to.id));
        }
        return null;
    }

    private JsonObject notice(Share s, CloudState.Account viewer, boolean wholeBatch) {
        CloudState.Account from = state.account(s.from);
        CloudState.Account to = state.account(s.to);
        CloudState.Device d = state.device(s.iotId);
        List<Share> batch = new ArrayList<>();
        for (Share x : shares) {
            if (x.batchId.equals(s.batchId)) {
                batch.add(x);
            }
        }
        boolean single = !wholeBatch || batch.size() == 1;
        String what = single ? (d.nickName != null ? d.nickName : d.deviceName) : batch.size() + " devices";
        JsonObject o = new JsonObject();
        o.addProperty("batchId", s.batchId);
        o.addProperty("recordId", single ? s.recordId : null);
        o.addProperty("targetId", single ? s.iotId : null);
        o.addProperty("targetType", "DEVICE");
        o.addProperty("deviceName", single ? d.deviceName : null);
        o.addProperty("initiatorAlias", from.openId);
        o.addProperty("receiverAlias", to.openId);
        o.addProperty("isReceiver", viewer.id.equals(s.to) ? 1 : 0);
        o.addProperty("status", s.status);
        o.addProperty("description", from.openId + " shared " + what + " with you");
        o.addProperty("gmtCreate", s.gmtCreate);
        o.addProperty("gmtModified", s.gmtCreate);
        return o;
    }

    /** The share notices of the account, one a batch (type BATCH) or one a device. */
    private Object shareNotices(Ctx c) {
        boolean batches = "BATCH".equals(c.str("type"));
        List<JsonObject> all = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int i = shares.size() - 1; i >= 0; i--) {
            Share s = shares.get(i);
            if ((s.to.equals(c.account.id) || s.from.equals(c.account.id)) && (!batches || seen.add(s.batchId))) {
                all.add(notice(s, c.account, batches));
            }
        }
        return page(all, Math.max(1, c.num("pageNo", 1)), Math.max(1, c.num("pageSize", 20)));
    }

    private Object shareNoticesOfBatch(Ctx c) {
        List<JsonObject> all = new ArrayList<>();
        for (Share s : shares) {
            if (s.batchId.equals(c.str("batchId")) && (s.to.equals(c.account.id) || s.from.equals(c.account.id))) {
                all.add(notice(s, c.account, false));
            }
        }
        return page(all, Math.max(1, c.num("pageNo", 1)), Math.max(1, c.num("pageSize", 20)));
    }

    /** The receiver agrees (the devices become shared with it) or refuses, by records or batch. */
    private Object confirmShare(Ctx c) {
        List<String> records = c.list("recordIdList");
        String batchId = c.str("batchId");
        boolean agree = c.num("agree", 0) == 1;
        int answered = 0;
        for (Share s : shares) {
            if (s.to.equals(c.account.id) && s.status == -1
                    && (records.contains(s.recordId) || s.batchId.equals(batchId))) {
                s.status = agree ? 0 : 1;
                answered++;
                CloudState.Device d = state.device(s.iotId);
                if (agree && d.owner != null && !d.sharedWith.contains(s.to)) {
                    d.sharedWith.add(s.to);
                    for (CloudState.Device ch : channels(d)) {
                        ch.sharedWith.add(s.to);
                    }
                }
            }
        }
        return answered == 0 ? fail(BAD_REQUEST, "no waiting share notice matches") : null;
    }

    private Object shareCode(Ctx c) {
        List<String> ids = c.list("iotIdList");
        for (String iotId : ids) {
            CloudState.Device d = state.device(iotId);
            if (d == null || !c.account.id.equals(d.owner)) {
                return fail(NOT_YOURS, "only the owner shares a device");
            }
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        List<String> entry = new ArrayList<>();
        entry.add(c.account.id);
        entry.addAll(ids);
        shareCodes.put(key, entry);
        JsonObject o = new JsonObject();
        o.addProperty("qrKey", key);
        return o;
    }

    /** Scanning a share code shares its devices with the scanning account at once. */
    private Object bindByShareCode(Ctx c) {
        List<String> entry = shareCodes.get(c.str("qrKey"));
        if (entry == null || entry.get(0).equals(c.account.id)) {
            return fail(BAD_REQUEST, "share code is not valid");
        }
        JsonArray ids = new JsonArray();
        for (String iotId : entry.subList(1, entry.size())) {
            CloudState.Device d = state.device(iotId);
            if (d != null && entry.get(0).equals(d.owner) && !d.sharedWith.contains(c.account.id)) {
                d.sharedWith.add(c.account.id);
                for (CloudState.Device ch : channels(d)) {
                    ch.sharedWith.add(c.account.id);
                }
                ids.add(iotId);
            }
        }
        JsonObject o = new JsonObject();
        o.add("iotIdList", ids);
        return o;
    }

    // ---- message center ----

    private List<Message> messagesOf(CloudState.Account a) {
        List<Message> out = new ArrayList<>();
        for (Message m : messages) {
            if (m.recipients.contains(a.id) && !m.deleted.contains(a.id)) {
                out.add(m);
            }
        }
        out.sort((x, y) -> Long.compare(y.gmtCreate, x.gmtCreate));
        return out;
    }

    private JsonObject shown(Message m, CloudState.Account a) {
        CloudState.Device d = state.device(m.iotId);
        JsonObject extParam = new JsonObject();
        extParam.addProperty("alarmType", m.alarmType);
        extParam.addProperty("eventType", m.eventType);
        extParam.addProperty("eventId", m.eventId);
        JsonObject ext = new JsonObject();
        ext.addProperty("iotId", m.iotId);
        ext.addProperty("productKey", d.productKey);
        ext.addProperty("nickName", d.nickName);
        ext.addProperty("extParam", extParam.toString());
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("keyId", String.valueOf(m.id));
        o.addProperty("gmtCreate", m.gmtCreate);
        o.addProperty("gmtModified", m.gmtCreate);
        o.addProperty("type", "NOTICE");
        o.addProperty("messageType", "device");
        o.addProperty("title", m.title);
        o.addProperty("body", m.body);
        o.addProperty("target", "IDENTITY");
        o.addProperty("targetValue", a.identityId);
        o.addProperty("iotId", m.iotId);
        o.addProperty("eventId", m.eventId);
        o.addProperty("deviceType", d.str("deviceType"));
        o.addProperty("gatewayId", d.str("parent"));
        o.addProperty("isRead", m.read.contains(a.id) ? 1 : 0);
        o.add("extData", ext);
        return o;
    }

    /** A page of the account's alarm messages; nextToken is the offset of the next page, 0 at the end. */
    private Object queryMessages(Ctx c) {
        List<String> ids = c.list("iotIdList");
        if (c.str("iotId") != null) {
            ids.add(c.str("iotId"));
        }
        long start = c.longNum("startTime", 0);
        long end = c.longNum("endTime", Long.MAX_VALUE);
        List<Message> all = new ArrayList<>();
        for (Message m : messagesOf(c.account)) {
            if ((ids.isEmpty() || ids.contains(m.iotId)) && m.gmtCreate >= start && m.gmtCreate <= end) {
                all.add(m);
            }
        }
        int from = Math.max(0, c.num("nextToken", 0));
        int size = Math.max(1, c.num("pageSize", c.num("maxResults", 20)));
        JsonArray data = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            data.add(shown(all.get(i), c.account));
        }
        JsonObject o = new JsonObject();
        o.addProperty("nextToken", from + size < all.size() ? from + size : 0);
        o.addProperty("maxResults", size);
        o.add("data", data);
        return o;
    }

    /** Counts of the account's messages (of a device when given), read or unread as asked. */
    private Object countMessages(Ctx c) {
        Ctx dto = c.nested("requestDTO");
        String iotId = dto.str("iotId");
        String isRead = dto.str("isRead");
        int count = 0;
        for (Message m : messagesOf(c.account)) {
            boolean read = m.read.contains(c.account.id);
            if ((iotId == null || iotId.equals(m.iotId)) && (isRead == null || read == (dto.num("isRead", 0) == 1))) {
                count++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("device", count);
        o.addProperty("share", 0);
        o.addProperty("announcement", 0);
        return o;
    }

    /** The number of messages on each day (yyyy-MM-dd) of the month asked (yyyy-MM). */
    private Object countDays(Ctx c) {
        String month = String.valueOf(c.str("month"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Map<String, Integer> counts = new TreeMap<>();
        for (Message m : messagesOf(c.account)) {
            String key = day.format(new Date(m.gmtCreate));
            if (key.startsWith(month)) {
                counts.merge(key, 1, Integer::sum);
            }
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private Message message(CloudState.Account a, long id) {
        for (Message m : messages) {
            if (m.id == id && m.recipients.contains(a.id) && !m.deleted.contains(a.id)) {
                return m;
            }
        }
        return null;
    }

    private Object markRead(Ctx c) {
        Ctx dto = c.nested("requestDTO");
        long id = dto.longNum("messageId", dto.longNum("id", -1));
        Message m = message(c.account, id);
        if (m == null) {
            return fail(NOT_FOUND, "message not found");
        }
        if (dto.num("isRead", 1) == 1) {
            m.read.add(c.account.id);
        } else {
            m.read.remove(c.account.id);
        }
        return null;
    }

    private Object deleteMessage(Ctx c) {
        Ctx dto = c.nested("requestDTO");
        long id = dto.longNum("messageId", dto.longNum("id", -1));
        Message m = message(c.account, id);
        if (m == null) {
            return fail(NOT_FOUND, "message not found");
        }
        m.deleted.add(c.account.id);
        return null;
    }

    private Object deleteDeviceMessages(Ctx c) {
        List<String> ids = c.list("iotIdList");
        for (Message m : messagesOf(c.account)) {
            if (ids.contains(m.iotId)) {
                m.deleted.add(c.account.id);
            }
        }
        return null;
    }

    private Object markAllRead(Ctx c) {
        for (Message m : messagesOf(c.account)) {
            m.read.add(c.account.id);
        }
        return null;
    }

    /** Deletes the account's messages of the ids sent (messageIds); an id it has not is refused. */
    private Object deleteBatch(Ctx c) {
        Set<String> ids = new HashSet<>(c.list("messageIds"));
        List<Message> found = new ArrayList<>();
        for (Message m : messagesOf(c.account)) {
            if (ids.contains(String.valueOf(m.id))) {
                found.add(m);
            }
        }
        if (ids.isEmpty() || found.size() < ids.size()) {
            return fail(NOT_FOUND, "message not found");
        }
        for (Message m : found) {
            m.deleted.add(c.account.id);
        }
        return null;
    }

    /**
     * A page (pageNo from 1) of the account's messages of a device (requestDTO.iotId when given)
     * created between startCreateTime and endCreateTime, with their total.
     */
    private Object queryMessagePage(Ctx c) {
        Ctx dto = c.nested("requestDTO");
        String iotId = dto.str("iotId");
        long start = dto.longNum("startCreateTime", 0);
        long end = dto.longNum("endCreateTime", Long.MAX_VALUE);
        List<Message> all = new ArrayList<>();
        for (Message m : messagesOf(c.account)) {
            if ((iotId == null || iotId.equals(m.iotId)) && m.gmtCreate >= start && m.gmtCreate <= end) {
                all.add(m);
            }
        }
        int size = Math.max(1, dto.num("pageSize", 20));
        int from = (Math.max(1, dto.num("pageNo", 1)) - 1) * size;
        JsonArray data = new JsonArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            data.add(shown(all.get(i), c.account));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.add("data", data);
        return o;
    }

    /** The pictures of a device's events, served by this cloud. */
    private Object picturesByEvent(Ctx c) {
        String iotId = c.str("iotId");
        JsonArray list = new JsonArray();
        for (String eventId : c.list("eventIds")) {
            for (Message m : messagesOf(c.account)) {
                if (m.iotId.equals(iotId) && m.eventId.equals(eventId) && pictures.containsKey(eventId)) {
                    String url = cloud.baseUrl() + "/standin/picture/" + eventId;
                    JsonObject p = new JsonObject();
                    p.addProperty("pictureId", eventId);
                    p.addProperty("eventId", eventId);
                    p.addProperty("picUrl", url);
                    p.addProperty("thumbUrl", url);
                    p.addProperty("expire", m.gmtCreate + 7L * 24 * 3600 * 1000);
                    list.add(p);
                    break;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("pictureList", list);
        return o;
    }

    private synchronized byte[] picture(String eventId) {
        return pictures.get(eventId);
    }

    // ---- cloud records ----

    /** The records of a paid device: one for each of its alarm events, ten seconds from the event. */
    private List<Message> records(Ctx c) {
        List<Message> out = new ArrayList<>();
        CloudState.Device d = mine(c.account, c.str("iotId"));
        if (d == null || !cloud.part(AccountPart.class).isPaid(d.iotId)) {
            return out;
        }
        Set<String> events = new HashSet<>();
        for (Message m : messages) {
            if (m.iotId.equals(d.iotId) && events.add(m.eventId)) {
                out.add(m);
            }
        }
        out.sort((x, y) -> Long.compare(x.gmtCreate, y.gmtCreate));
        return out;
    }

    /** The length (ms) of a paid device's cloud record of that file name, for the players; -1 when none. */
    synchronized long cloudRecordMs(String iotId, String fileName) {
        if (!cloud.part(AccountPart.class).isPaid(iotId)) {
            return -1;
        }
        for (Message m : messages) {
            if (m.iotId.equals(iotId) && (m.eventId + ".mp4").equals(fileName)) {
                return 10000;
            }
        }
        return -1;
    }

    private Object cloudRecords(Ctx c) {
        long begin = c.longNum("beginTime", 0) * 1000;
        long end = c.longNum("endTime", Long.MAX_VALUE / 1000) * 1000;
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // the UTC times as the app parses them (RecordFileInfo.DATE_PATTERN)
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        List<JsonObject> all = new ArrayList<>();
        for (Message m : records(c)) {
            if (m.gmtCreate >= begin && m.gmtCreate <= end) {
                JsonObject r = new JsonObject();
                r.addProperty("beginTime", time.format(new Date(m.gmtCreate)));
                r.addProperty("endTime", time.format(new Date(m.gmtCreate + 10000)));
                r.addProperty("beginTimeUTC", utc.format(new Date(m.gmtCreate)));
                r.addProperty("endTimeUTC", utc.format(new Date(m.gmtCreate + 10000)));
                r.addProperty("recordType", 2);
                r.addProperty("streamType", c.num("streamType", 0));
                r.addProperty("fileName", m.eventId + ".mp4");
                r.addProperty("fileSize", 0);
                r.addProperty("snapshotUrl", pictures.containsKey(m.eventId)
                        ? cloud.baseUrl() + "/standin/picture/" + m.eventId : null);
                all.add(r);
            }
        }
        int from = Math.max(0, c.num("pageStart", 0));
        JsonArray list = new JsonArray();
        for (int i = from; i < all.size() && i < from + Math.max(1, c.num("pageSize", 20)); i++) {
            list.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("recordFileList", list);
        return o;
    }

    /** A flag a day of the month (yyyyMM): 1 where the device has a record. */
    private Object cloudMonth(Ctx c) {
        String month = String.valueOf(c.str("month"));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        char[] flags = new char[31];
        java.util.Arrays.fill(flags, '0');
        for (Message m : records(c)) {
            String key = day.format(new Date(m.gmtCreate));
            if (key.startsWith(month)) {
                flags[Integer.parseInt(key.substring(6)) - 1] = '1';
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("recordFlags", new String(flags));
        return o;
    }

    // ---- firmware ----

    /** The firmware a device runs, and a newer one when its product has one published. */
    private JsonObject firmwareOf(CloudState.Device d) {
        String[] published = firmware.get(d.productKey);
        String current = d.str("firmware");
        JsonObject o = new JsonObject();
        o.addProperty("iotId", d.iotId);
        o.addProperty("deviceName", d.deviceName);
        o.addProperty("productKey", d.productKey);
        o.addProperty("currentVersion", current);
        boolean newer = published != null && !published[0].equals(current);
        o.addProperty("firmwareVersion", newer ? published[0] : current);
        o.addProperty("desc", newer ? published[1] : null);
        return o;
    }

    private Object firmwareInfo(Ctx c) {
        CloudState.Device d = mine(c.account, c.str("iotId"));
        return d == null ? fail(NOT_YOURS, "device is not bound to this account") : firmwareOf(d);
    }

    /** The account's devices with a newer firmware published. */
    private Object firmwareUpdates(Ctx c) {
        JsonArray list = new JsonArray();
        for (CloudState.Device d : devicesOf(c.account)) {
            JsonObject f = firmwareOf(d);
            if (c.account.id.equals(d.owner) && !f.get("firmwareVersion").getAsString().equals(d.str("firmware"))) {
                list.add(f);
            }
        }
        return list;
    }

    private Object startUpgrade(Ctx c) {
        for (String iotId : c.list("iotIds")) {
            CloudState.Device d = state.device(iotId);
            if (d == null || !c.account.id.equals(d.owner) || !firmware.containsKey(d.productKey)) {
                return fail(NOT_YOURS, "no update for this device");
            }
            upgrades.put(iotId, new Object[]{firmware.get(d.productKey)[0], System.currentTimeMillis()});
        }
        return null;
    }

    /**
     * An update's progress: waiting for the confirm (upgradeStatus 0), then the device downloads
     * and writes it over 20 s (status 1, step 0-100) and runs the new version (status 4).
     */
    private Object upgradeProgress(Ctx c) {
        CloudState.Device d = mine(c.account, c.str("iotId"));
        Object[] up = d == null ? null : upgrades.get(d.iotId);
        JsonObject o = new JsonObject();
        if (up == null || (c.str("version") != null && !up[0].equals(c.str("version")))) {
            o.addProperty("upgradeStatus", 0);
            o.addProperty("step", 0);
            return o;
        }
        // Progress here comes from the clock alone, at 200 ms a step, so step 100 is reached 20 s
        // after the confirm; reaching it rewrites the device's firmware version, and no device
        // takes part, unlike the real platform, whose progress follows what the device itself
        // reports.
        long elapsed = System.currentTimeMillis() - (Long) up[1];
        int step = (int) Math.min(100, elapsed / 200);
        if (step >= 100) {
            d.info.addProperty("firmware", (String) up[0]);
        }
        o.addProperty("upgradeStatus", step >= 100 ? 4 : 1);
        o.addProperty("step", step);
        o.addProperty("desc", step >= 100 ? "upgrade succeeded" : "upgrading");
        return o;
    }

    /** A test's own call: POST /standin/ota/publish {productKey, version, desc}. */
    private StandinCloud.Reply publishFirmware(StandinCloud.Call call) {
        synchronized (this) {
            firmware.put(call.param("productKey"), new String[]{call.param("version"), call.param("desc")});
        }
        return StandinCloud.Reply.json("{\"code\":200}");
    }

    /**
     * The OTA server's check of a cloud camera (/otav2/checkupgrade, LanCameraPart hands it on):
     * {hwVersion, deviceIdentity (its product key)} or a Sky recorder's {deviceInfo {iotId, version}};
     * code 1 when its product has nothing newer.
     */
    synchronized JsonObject firmwareCheck(JsonObject request) {
        JsonObject info = request.has("deviceInfo") ? request.getAsJsonObject("deviceInfo") : request;
        CloudState.Device d = state.device(LanCameraPart.s(info, "iotId"));
        String[] published = firmware.get(d != null ? d.productKey : LanCameraPart.s(info, "deviceIdentity"));
        JsonObject reply = new JsonObject();
        String version = String.valueOf(LanCameraPart.s(info, d != null ? "version" : "hwVersion"));
        // a Sky recorder reports the package it runs dotted (1000105 as 1.00.01.05)
        if (published == null || published[0].equals(version) || published[0].equals(version.replace(".", ""))) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", "no new version");
            return reply;
        }
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("pkgversion", published[0]);
        upgrade.addProperty("pkgendesc", published[1]);
        upgrade.addProperty("pkgcndesc", published[1]);
        JsonObject data = new JsonObject();
        data.add("upgradeinfo", upgrade);
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply;
    }

    /**
     * A recorder's check with its otainfocfg values (devtype its model, version): the newer firmware
     * of its product and the address of its package (empty when there is none).
     */
    private StandinCloud.Reply recorderCheck(StandinCloud.Call call) {
        String product = null;
        for (CloudState.Device d : state.devices()) {
            product = d.str("model") != null && d.str("model").equals(call.query.get("devtype")) ? d.productKey : product;
        }
        String version = call.query.get("version");
        JsonObject data = new JsonObject();
        synchronized (this) {
            String[] published = product == null ? null : firmware.get(product);
            boolean newer = published != null && !published[0].equals(version);
            data.addProperty("version", newer ? published[0] : version);
            data.addProperty("description", newer ? published[1] : "");
            data.addProperty("upgradeUrl", newer ? cloud.baseUrl() + "/otav2/nvr/package?productKey=" + product
                    + "&version=" + published[0] : "");
        }
        return StandinCloud.Reply.json(DevicePart.reply(200, "success", data));
    }

    /** The firmware version published for a product, else null. */
    synchronized String published(String productKey) {
        return firmware.containsKey(productKey) ? firmware.get(productKey)[0] : null;
    }

    /** The version of the package an upgrade address names, if published and opened by a session's token; else null. */
    synchronized String nvrPackage(String url) {
        Map<String, String> query = StandinCloud.parseQuery(url.substring(url.indexOf('?') + 1));
        String[] published = firmware.get(query.get("productKey"));
        return url.startsWith(cloud.baseUrl() + "/otav2/nvr/package?") && published != null
                && published[0].equals(query.get("version")) && otaSessions.contains(query.get("token")) ? published[0] : null;
    }

    // ---- Taobao ----

    private Object taobaoBind(Ctx c) {
        // a code the Tmall authorise page (the account server's) issued, used once
        if (!cloud.part(AccountPart.class).takeTmallCode(c.str("authCode"))) {
            return fail(BAD_REQUEST, "auth code is not valid");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        taobao.put(c.account.id, token);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return o;
    }

    private Object taobaoGet(Ctx c) {
        String token = taobao.get(c.account.id);
        if (token == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("authToken", token);
        o.addProperty("accountId", c.account.id);
        o.addProperty("nickName", c.account.nickName);
        return o;
    }

    private Object taobaoUnbind(Ctx c) {
        return taobao.remove(c.account.id) == null ? fail(BAD_REQUEST, "no Taobao account bound") : null;
    }

    // ---- device-side calls ----

    /**
     * POST /device/{iotId}/event {title, alarmType, eventType, picture (base64 JPEG), time?}: an
     * alarm event becomes a message for the owner and each account the device is shared with, and
     * is pushed to each of them with its title.
     * POST /device/{iotId}/status {online}: the device comes online or goes offline.
     */
    private StandinCloud.Reply deviceCall(StandinCloud.Call call) {
        String[] parts = call.path.substring("/device/".length()).split("/");
        CloudState.Device d = parts.length == 2 ? state.device(parts[0]) : null;
        if (d == null || !"POST".equals(call.method)) {
            return null;
        }
        JsonObject in = call.json();
        synchronized (this) {
            switch (parts[1]) {
                case "event": {
                    String eventId = UUID.randomUUID().toString().replace("-", "");
                    long time = in.has("time") ? in.get("time").getAsLong() : System.currentTimeMillis();
                    Message m = new Message(nextMessageId++, d.iotId, eventId, call.param("title"),
                            d.nickName != null ? d.nickName : d.deviceName, time,
                            in.has("alarmType") ? in.get("alarmType").getAsInt() : 1,
                            in.has("eventType") ? in.get("eventType").getAsInt() : 1);
                    if (d.owner != null) {
                        m.recipients.add(d.owner);
                    }
                    m.recipients.addAll(d.sharedWith);
                    if (in.has("picture")) {
                        pictures.put(eventId, Base64.getDecoder().decode(in.get("picture").getAsString()));
                    }
                    messages.add(m);
                    for (String to : m.recipients) {
                        cloud.part(PushPart.class).alarm(state.account(to), d, m.title);
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("eventId", eventId);
                    o.addProperty("messageId", m.id);
                    return StandinCloud.Reply.json(o);
                }
                case "status":
                    d.info.addProperty("online", in.get("online").getAsBoolean());
                    return StandinCloud.Reply.json("{\"code\":200}");
                default:
                    return null;
            }
        }
    }
}
