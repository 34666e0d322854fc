/*
 * Keeps sound bytes by their md5, and a list of voice records for each account whose ids run
 * "voice1", "voice2", ... across all accounts; the file prefix route serves those bytes back by
 * md5. Every route except the file route and selectVoiceById answers 401 when AccountPart.userOf
 * finds no account; selectVoiceById answers 404 instead. save accepts only a fileUrl ending in
 * this server's file path for an md5 it already holds, so a voice must come from speak or upload
 * first. speak uses perChar = rate / 5, so at 8000 Hz each character is 1600 samples (0.2 s), the
 * last quarter of them silent.
 */
package standin.cloud;

// Stand-in for the vendor cloud: the account's custom alarm voices (voice cloud storage) and the
// text-to-speech service that makes them. Speech synthesis is an engine that can't be had here: a
// text becomes plain 8 kHz 16-bit PCM, one short tone a character (the female voice higher), served
// at /standin/voice/{md5}.pcm. Recordings the app uploads are kept as sent, checked against their md5.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VoicePart implements StandinCloud.Part {
    private static final String PATH = "/skyworthDevice/v1/voiceCloudStorage/";
    private static final String FILES = "/standin/voice/";
    /** Sound files by md5. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Each account's voices (id, voiceName, fileUrl, md5), by account id. */
    private final Map<String, List<JsonObject>> voices = new LinkedHashMap<>();
    private int nextId = 1;
    private StandinCloud cloud;

    @Override
    public void register(StandinCloud cloud) {
        this.cloud = cloud;
        cloud.route("POST", PATH + "writtenWordsToVoice", this::speak);
        cloud.route("POST", PATH + "uploadVoice", this::upload);
        cloud.route("POST", PATH + "saveVoice", this::save);
        cloud.route("PUT", PATH + "update", this::save);
        cloud.route("GET", PATH + "selectVoice", this::list);
        cloud.route("GET", "/skyworthUser/v1/voiceCloudStorage/selectVoiceById", this::one);
        cloud.route("DELETE", PATH + "delete", this::delete);
        cloud.prefix(FILES, this::file);
    }

    private static StandinCloud.Reply answer(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return StandinCloud.Reply.json(o);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private synchronized String keep(byte[] data) throws Exception {
        String md5 = md5(data);
        files.put(md5, data);
        return md5;
    }

    /** {content, sampleRate, property}: the speech of the text, as a file and its md5. */
    private StandinCloud.Reply speak(StandinCloud.Call call) throws Exception {
        if (cloud.part(AccountPart.class).userOf(call) == null) {
            return answer(401, "not signed in", null);
        }
        JsonObject ask = call.json();
        String text = ask.has("content") ? ask.get("content").getAsString().trim() : "";
        if (text.isEmpty()) {
            return answer(400, "no text", null);
        }
        int rate = ask.has("sampleRate") ? Integer.parseInt(ask.get("sampleRate").getAsString()) : 8000;
        double pitch = String.valueOf(ask.has("property") ? ask.get("property").getAsString() : "").contains("xiaoqi") ? 440 : 220;
        int perChar = rate / 5;
        byte[] pcm = new byte[text.codePointCount(0, text.length()) * perChar * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            // a tone each character, silent between them
            short s = (short) (i % perChar < perChar * 3 / 4 ? 8000 * Math.sin(2 * Math.PI * pitch * i / rate) : 0);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        String md5 = keep(pcm);
        JsonObject voice = new JsonObject();
        voice.addProperty("fileUrl", cloud.baseUrl() + FILES + md5 + ".pcm");
        voice.addProperty("md5", md5);
        return answer(200, "success", voice);
    }

    /** ?voiceName&md5 with the recording as the multipart "file": the new voice's id. */
    private StandinCloud.Reply upload(StandinCloud.Call call) throws Exception {
        CloudState.Account account = cloud.part(AccountPart.class).userOf(call);
        Multipart.Part file = Multipart.find(Multipart.parse(call), "file");
        if (account == null) {
            return answer(401, "not signed in", null);
        }
        if (file == null || !md5(file.data).equalsIgnoreCase(String.valueOf(call.param("md5")))) {
            return answer(400, "file does not match its md5", null);
        }
        String md5 = keep(file.data);
        JsonObject voice = add(account, call.param("voiceName"), cloud.baseUrl() + FILES + md5 + ".pcm", md5);
        return answer(200, "success", voice.get("id"));
    }

    /**
     * {fileUrl, voiceName, md5} of a file this cloud holds: a new voice of the account; with the id of
     * one of its voices, that voice renamed.
     */
    private StandinCloud.Reply save(StandinCloud.Call call) {
        CloudState.Account account = cloud.part(AccountPart.class).userOf(call);
        JsonObject ask = call.json();
        String name = ask.has("voiceName") ? ask.get("voiceName").getAsString() : "";
        if (account == null) {
            return answer(401, "not signed in", null);
        }
        synchronized (this) {
            if (ask.has("id")) {
                JsonObject voice = find(account, ask.get("id").getAsString());
                if (voice == null) {
                    return answer(404, "no such voice", null);
                }
                voice.addProperty("voiceName", name);
                return answer(200, "success", null);
            }
            String md5 = ask.has("md5") ? ask.get("md5").getAsString() : "";
            String url = ask.has("fileUrl") ? ask.get("fileUrl").getAsString() : "";
            if (!files.containsKey(md5) || !url.endsWith(FILES + md5 + ".pcm") || name.isEmpty()) {
                return answer(400, "no such file", null);
            }
            add(account, name, url, md5);
        }
        return answer(200, "success", null);
    }

    private synchronized JsonObject add(CloudState.Account account, String name, String url, String md5) {
        JsonObject voice = new JsonObject();
        // not a number: the sound list keys its built-in sounds by their number
        voice.addProperty("id", "voice" + nextId++);
        voice.addProperty("voiceName", name);
        voice.addProperty("fileUrl", url);
        voice.addProperty("md5", md5);
        voices.computeIfAbsent(account.id, k -> new ArrayList<>()).add(voice);
        return voice;
    }

    private synchronized JsonObject find(CloudState.Account account, String id) {
        for (JsonObject voice : voices.getOrDefault(account.id, new ArrayList<>())) {
            if (voice.get("id").getAsString().equals(id)) {
                return voice;
            }
        }
        return null;
    }

    private synchronized StandinCloud.Reply list(StandinCloud.Call call) {
        CloudState.Account account = cloud.part(AccountPart.class).userOf(call);
        if (account == null) {
            return answer(401, "not signed in", null);
        }
        JsonArray list = new JsonArray();
        for (JsonObject voice : voices.getOrDefault(account.id, new ArrayList<>())) {
            list.add(voice.deepCopy());
        }
        return answer(200, "success", list);
    }

    private synchronized StandinCloud.Reply one(StandinCloud.Call call) {
        CloudState.Account account = cloud.part(AccountPart.class).userOf(call);
        JsonObject voice = account == null ? null : find(account, String.valueOf(call.param("voiceId")));
        return voice == null ? answer(404, "no such voice", null) : answer(200, "success", voice.deepCopy());
    }

    /** ?voiceIds=a,b: those of the account's voices removed. */
    private synchronized StandinCloud.Reply delete(StandinCloud.Call call) {
        CloudState.Account account = cloud.part(AccountPart.class).userOf(call);
        if (account == null) {
            return answer(401, "not signed in", null);
        }
        List<String> ids = Arrays.asList(String.valueOf(call.param("voiceIds")).split(","));
        voices.getOrDefault(account.id, new ArrayList<>()).removeIf(v -> ids.contains(v.get("id").getAsString()));
        return answer(200, "success", null);
    }

    private synchronized StandinCloud.Reply file(StandinCloud.Call call) {
        String name = call.path.substring(FILES.length());
        byte[] data = files.get(name.endsWith(".pcm") ? name.substring(0, name.length() - 4) : name);
        return data == null ? StandinCloud.Reply.notFound(call.path) : new StandinCloud.Reply(200, "audio/L16", data);
    }
}
