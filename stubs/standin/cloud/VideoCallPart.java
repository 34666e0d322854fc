package standin.cloud;

// Stand-in for the vendor's video-call server of the TV calls: the rooms that the media engine
// stand-in (stubs/callmedia) opens when the app calls a TV logged in to an account by QR (the TV
// takes the call at once), queried and closed through the app's VideoCallApi, and a TV given up
// through VideoCallApi's unbindDevice. A TV calls its account's phones with ring(): a room, and a
// push message that carries the call, which a phone of the account answers (it joins the room).
// The video messages sent to a logged-in TV are kept (sender, TV, length).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class VideoCallPart implements StandinCloud.Part {

    /** A call room: who called which TV, and whether it is still open. */
    public static final class Room {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final String callerId;
        public final String deviceId;
        public volatile boolean open = true;
        /** An account phone answered the call the TV rang in with. */
        public volatile boolean answered = false;

        Room(String callerId, String deviceId) {
            this.callerId = callerId;
            this.deviceId = deviceId;
        }
    }

    /** A video message: who sent it to which TV, and its length. */
    public static final class VideoMessage {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final String senderId;
        public final String deviceId;
        public final long durationMs;

        VideoMessage(String senderId, String deviceId, long durationMs) {
            this.senderId = senderId;
            this.deviceId = deviceId;
            this.durationMs = durationMs;
        }
    }

    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<VideoMessage> messages = new ArrayList<>();
    /** "accountId/deviceId" of the friends' TVs an account gave up. */
    private final Set<String> givenUp = new HashSet<>();
    private StandinCloud cloud;

    @Override
    public void register(StandinCloud cloud) {
        this.cloud = cloud;
        cloud.route("POST", "/videoCall/v1/media/call", this::call);
        cloud.route("POST", "/videoCall/v1/media/answer", this::answerCall);
        cloud.route("POST", "/videoCall/v1/media/message", this::message);
        cloud.route("GET", "/videoCall/v1/media/room", call -> roomState(call, "open"));
        cloud.route("GET", "/videoCall/v1/room/query", call -> roomState(call, "available"));
        cloud.route("POST", "/videoCall/v1/room/close", this::close);
        cloud.route("POST", "/videoCall/v1/device/unbind", this::unbind);
    }

    /** The rooms opened so far, oldest first. */
    public synchronized Room[] rooms() {
        return rooms.values().toArray(new Room[0]);
    }

    /** The video messages sent so far, oldest first. */
    public synchronized VideoMessage[] messages() {
        return messages.toArray(new VideoMessage[0]);
    }

    synchronized boolean gaveUp(String accountId, String deviceId) {
        return givenUp.contains(accountId + "/" + deviceId);
    }

    private AccountPart accounts() {
        return cloud.part(AccountPart.class);
    }

    // (the account part is asked outside this part's lock: it asks back in tvsOf)
    private StandinCloud.Reply call(StandinCloud.Call call) {
        CloudState.Account caller = cloud.state.account(call.param("callerId"));
        String deviceId = call.param("deviceId");
        if (caller == null) {
            return answer(401, "unknown caller", null);
        }
        if (accounts().tvAccount(deviceId) == null) {
            return answer(404, "no TV logged in as " + deviceId, null);
        }
        Room room = open(caller.id, deviceId);
        if (room == null) {
            return answer(409, "the TV is busy in another call", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("roomId", room.id);
        return answer(200, "ok", data);
    }

    /** A phone of the TV's account joins the open room the TV rang in with. */
    private StandinCloud.Reply answerCall(StandinCloud.Call call) {
        Room room;
        synchronized (this) {
            room = rooms.get(call.param("roomId"));
        }
        if (room == null || !room.open) {
            return answer(404, "no open room", null);
        }
        if (!String.valueOf(call.param("userId")).equals(accounts().tvAccount(room.deviceId))) {
            return answer(403, "not in this room", null);
        }
        room.answered = true;
        JsonObject data = new JsonObject();
        data.addProperty("roomId", room.id);
        return answer(200, "ok", data);
    }

    /** A video message from an account to a TV logged in by QR. */
    private StandinCloud.Reply message(StandinCloud.Call call) {
        CloudState.Account sender = cloud.state.account(call.param("senderId"));
        String deviceId = call.param("deviceId");
        if (sender == null) {
            return answer(401, "unknown sender", null);
        }
        if (accounts().tvAccount(deviceId) == null) {
            return answer(404, "no TV logged in as " + deviceId, null);
        }
        VideoMessage m = new VideoMessage(sender.id, deviceId, Long.parseLong(call.param("durationMs")));
        synchronized (this) {
            messages.add(m);
        }
        JsonObject data = new JsonObject();
        data.addProperty("messageId", m.id);
        return answer(200, "ok", data);
    }

    /** A room for the call, or null while the TV is in another. */
    private synchronized Room open(String callerId, String deviceId) {
        for (Room room : rooms.values()) {
            if (room.open && room.deviceId.equals(deviceId)) {
                return null;
            }
        }
        Room room = new Room(callerId, deviceId);
        rooms.put(room.id, room);
        return room;
    }

    /**
     * The TV logged in as deviceId calls the phones of its account: the call's room, pushed to the
     * account as the call message the app reads (again at each ring while the room is open).
     * Returns the room, or null when the TV can't call.
     */
    public Room ring(String deviceId) {
        String accountId = accounts().tvAccount(deviceId);
        CloudState.Account to = cloud.state.account(accountId);
        Room room = null;
        synchronized (this) {
            for (Room r : rooms.values()) {
                room = r.open && r.deviceId.equals(deviceId) && r.callerId.equals(accountId) ? r : room;
            }
        }
        room = room != null || to == null ? room : open(accountId, deviceId);
        if (room != null) {
            JsonObject call = new JsonObject();
            call.addProperty("roomId", room.id);
            call.addProperty("senderId", deviceId);
            call.addProperty("senderType", "CALLROOM");
            for (JsonElement tv : accounts().tvsOf(accountId, null)) {
                if (deviceId.equals(tv.getAsJsonObject().get("deviceId").getAsString())) {
                    call.add("senderAlias", tv.getAsJsonObject().get("deviceName"));
                }
            }
            call.addProperty("receiverId", to.id);
            call.add("receiverList", new JsonArray());
            JsonObject message = new JsonObject();
            message.addProperty("messageType", 1);
            message.addProperty("messageTitle", "Video call");
            message.addProperty("messageBody", call.toString());
            cloud.part(PushPart.class).publish(to, message);
        }
        return room;
    }

    private synchronized StandinCloud.Reply roomState(StandinCloud.Call call, String field) {
        Room room = rooms.get(call.param("roomId"));
        if (room == null) {
            return answer(404, "no such room", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty(field, room.open);
        return answer(200, "ok", data);
    }

    private StandinCloud.Reply close(StandinCloud.Call call) {
        Room room;
        synchronized (this) {
            room = rooms.get(call.param("roomId"));
        }
        String userId = String.valueOf(call.param("userId"));
        if (room == null) {
            return answer(404, "no such room", null);
        }
        if (!room.callerId.equals(userId) && !userId.equals(accounts().tvAccount(room.deviceId))) {
            return answer(403, "not in this room", null);
        }
        room.open = false;
        return answer(200, "ok", null);
    }

    /** The signed-in account gives up a TV: its own is logged out, a friend's leaves its list. */
    private StandinCloud.Reply unbind(StandinCloud.Call call) {
        CloudState.Account user = accounts().userOf(call);
        String deviceId = call.param("deviceId");
        String owner = accounts().tvAccount(deviceId);
        if (user == null) {
            return answer(401, "Please log in", null);
        }
        if (owner == null) {
            return answer(404, "no TV logged in as " + deviceId, null);
        }
        if (owner.equals(user.id)) {
            accounts().tvLogout(deviceId);
        }
        synchronized (this) {
            givenUp.add(user.id + "/" + deviceId);
            for (Room room : rooms.values()) {
                if (room.deviceId.equals(deviceId) && (owner.equals(user.id) || room.callerId.equals(user.id))) {
                    room.open = false;
                }
            }
        }
        return answer(200, "ok", null);
    }

    private static StandinCloud.Reply answer(int code, String message, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data);
        return StandinCloud.Reply.json(body);
    }
}
