package com.zennetra.picamera.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Builds the text of a device setting command (SK_SETTING_GET_x / SK_SETTING_SET_x) as sent to the
 * device's command service: one JSON object naming the command, with a set command's setting
 * fields (by their Gson names) beside the name.
 */
public class CommandBuilder {
    private static final String KEY_COMMAND = "command";
    private static final Gson GSON = new Gson();

    /** A command without parameters, as a JSON object the caller may add fields to. */
    public static JsonObject buildCommandJson(String command) {
        JsonObject json = new JsonObject();
        json.addProperty(KEY_COMMAND, command);
        return json;
    }

    /** A command without parameters. */
    public static String build(String command) {
        return buildCommandJson(command).toString();
    }

    /** A command carrying the fields of the setting object (by their Gson names). */
    public static String build(String command, Object params) {
        JsonObject json = buildCommandJson(command);
        if (params != null) {
            JsonElement tree = GSON.toJsonTree(params);
            if (tree.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : tree.getAsJsonObject().entrySet()) {
                    json.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return json.toString();
    }

    public static String buildCommand(String command) {
        return build(command);
    }

    public static String buildCommand(String command, Object params) {
        return build(command, params);
    }

    public static String buildCommandString(String command) {
        return build(command);
    }

    public static String buildCommandWithParams(String command, Object params) {
        return build(command, params);
    }

    public static String buildGetCommand(String command) {
        return build(command);
    }

    public static String buildQueryCommand(String command) {
        return build(command);
    }

    public static String buildSetCommand(String command, Object params) {
        return build(command, params);
    }

    public static String create(String command) {
        return build(command);
    }

    public static String createCommand(String command) {
        return build(command);
    }
}
