package standin.cloud;

// Stand-in for the vendor cloud: its state in memory, shared by its parts. Accounts are made by
// the account server part; the cameras that exist are read from devices.json beside this file.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CloudState {

    /** A user of the account server, with the IoT platform identity that goes with it. */
    public static final class Account {
        public final String id;
        public final String openId;
        public final String identityId;
        public String phone;
        public String phoneCode = "86";
        public String password;
        public String nickName;
        public String email;
        public String avatar;
        public final long createTime = System.currentTimeMillis();

        Account(String id, String phone) {
            this.id = id;
            this.phone = phone;
            // the app reads an open id as a number (a friend's friendOpenId)
            this.openId = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            this.identityId = "identity-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }
    }

    /** A device that exists, as devices.json lists it, and what has happened to it since. */
    public static final class Device {
        /** The device's entry in devices.json, as written there. */
        public final JsonObject info;
        public final String iotId;
        public final String productKey;
        public final String deviceName;
        /** Id of the account it is bound to, or null. */
        public String owner;
        public String nickName;
        public final List<String> sharedWith = new ArrayList<>();

        Device(JsonObject info) {
            this.info = info;
            this.iotId = info.get("iotId").getAsString();
            this.productKey = info.get("productKey").getAsString();
            this.deviceName = info.get("deviceName").getAsString();
        }

        public String str(String key) {
            JsonElement e = info.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private long madeAccounts;

    CloudState() {
        InputStream in = CloudState.class.getResourceAsStream("devices.json");
        if (in != null) {
            JsonArray list = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement e : list) {
                Device d = new Device(e.getAsJsonObject());
                devices.put(d.iotId, d);
            }
        }
    }

    public synchronized Account newAccount(String phone) {
        Account a = new Account(String.valueOf(1000L + madeAccounts++), phone);
        accounts.put(a.id, a);
        return a;
    }

    public synchronized void removeAccount(String id) {
        accounts.remove(id);
    }

    public synchronized Account accountByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account account(String id) {
        return id == null ? null : accounts.get(id);
    }

    public synchronized Account accountByOpenId(String openId) {
        for (Account a : accounts.values()) {
            if (a.openId.equals(openId)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account accountByIdentity(String identityId) {
        for (Account a : accounts.values()) {
            if (a.identityId.equals(identityId)) {
                return a;
            }
        }
        return null;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public synchronized Device device(String iotId) {
        return iotId == null ? null : devices.get(iotId);
    }

    /** The device of a product key and device name (or serial number), or null. */
    public synchronized Device device(String productKey, String deviceName) {
        for (Device d : devices.values()) {
            if ((productKey == null || d.productKey.equals(productKey))
                    && (d.deviceName.equals(deviceName) || deviceName.equals(d.str("sn")))) {
                return d;
            }
        }
        return null;
    }

    public synchronized List<Device> devices() {
        return new ArrayList<>(devices.values());
    }
}
