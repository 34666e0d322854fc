package standin.cloud;

// Stand-in for the vendor's video-call server of the TV calls: the rooms that the media engine
// stand-in (stubs/callmedia) opens when the app calls a bound TV box (the box takes the call at
// once), queried and closed through the app's VideoCallApi, and a box's unbinding from its account.

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class VideoCallPart implements StandinCloud.Part {

    /** A call room: who called which device, and whether it is still open. */
    public static final class Room {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final String callerId;
        public final String iotId;
        public volatile boolean open = true;

        Room(String callerId, String iotId) {
            this.callerId = callerId;
            this.iotId = iotId;
        }
    }

    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private CloudState state;

    @Override
    public void register(StandinCloud cloud) {
        state = cloud.state;
        cloud.route("POST", "/videoCall/v1/media/call", this::call);
        cloud.route("GET", "/videoCall/v1/media/room", call -> roomState(call, "open"));
        cloud.route("GET", "/videoCall/v1/room/query", call -> roomState(call, "available"));
        cloud.route("POST", "/videoCall/v1/room/close", this::close);
        cloud.route("POST", "/videoCall/v1/device/unbind", this::unbind);
    }

    /** The rooms opened so far, oldest first. */
    public synchronized Room[] rooms() {
        return rooms.values().toArray(new Room[0]);
    }

    private CloudState.Device device(String deviceId) {
        CloudState.Device device = state.device(deviceId);
        return device != null || deviceId == null ? device : state.device(null, deviceId);
    }

    private synchronized StandinCloud.Reply call(StandinCloud.Call call) {
        CloudState.Account caller = state.account(call.param("callerId"));
        CloudState.Device device = device(call.param("deviceId"));
        if (caller == null) {
            return answer(401, "unknown caller", null);
        }
        if (device == null || device.owner == null) {
            return answer(404, "no such device bound: " + call.param("deviceId"), null);
        }
        for (Room room : rooms.values()) {
            if (room.open && room.iotId.equals(device.iotId)) {
                return answer(409, "the device is busy in another call", null);
            }
        }
        Room room = new Room(caller.id, device.iotId);
        rooms.put(room.id, room);
        JsonObject data = new JsonObject();
        data.addProperty("roomId", room.id);
        return answer(200, "ok", data);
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

    private synchronized StandinCloud.Reply close(StandinCloud.Call call) {
        Room room = rooms.get(call.param("roomId"));
        String userId = call.param("userId");
        if (room == null) {
            return answer(404, "no such room", null);
        }
        CloudState.Device device = state.device(room.iotId);
        if (!room.callerId.equals(userId) && (device == null || !String.valueOf(device.owner).equals(userId))) {
            return answer(403, "not in this room", null);
        }
        room.open = false;
        return answer(200, "ok", null);
    }

    private synchronized StandinCloud.Reply unbind(StandinCloud.Call call) {
        CloudState.Device device = device(call.param("deviceId"));
        if (device == null || device.owner == null) {
            return answer(404, "no such device bound: " + call.param("deviceId"), null);
        }
        device.owner = null;
        for (Room room : rooms.values()) {
            if (room.iotId.equals(device.iotId)) {
                room.open = false;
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
