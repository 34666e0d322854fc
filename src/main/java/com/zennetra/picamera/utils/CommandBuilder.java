package com.zennetra.picamera.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Builds the text of a device setting command (SK_SETTING_GET_x / SK_SETTING_SET_x) as sent to the
 * device's command service: a JSON object naming the command and, for a set command, carrying the
 * setting object as its params.
 */
public class CommandBuilder {
    private static final String KEY_COMMAND = "command";
    private static final String KEY_PARAMS = "params";
    private static final Gson GSON = new Gson();

    /** A command without parameters. */
    public static String build(String command) {
        JsonObject json = new JsonObject();
        json.addProperty(KEY_COMMAND, command);
        return json.toString();
    }

    /** A command carrying the setting object (serialised by its Gson names) as params. */
    public static String build(String command, Object params) {
        JsonObject json = new JsonObject();
        json.addProperty(KEY_COMMAND, command);
        if (params != null) {
            json.add(KEY_PARAMS, GSON.toJsonTree(params));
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
