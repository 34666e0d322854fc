/*
 * Builds the JSON request body for invoking a device service. The body has "args", "callType",
 * "iotId" and "identifier" at the top level, and toJsonString serializes the current tree. Single
 * arguments go into a nested args object, while setArgs swaps the whole args value for a
 * Gson-serialized object. For example, addArg("speed", 3) with the defaults yields
 * {"args":{"speed":3},"callType":"sync"}.
 */
package com.zennetra.picamera.iotdevice;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class InvokeServiceParams {

    private static final String IDENTIFIER = "identifier";
    private static final String ARGS = "args";
    private static final String CALL_TYPE = "callType";
    public static final String CALL_TYPE_SYNC = "sync";
    public static final String CALL_TYPE_ASYNC = "async";

    /**
     * The constructor writes "sync" into the JSON, so a request is synchronous unless setCallType
     * is called.
     */
    private String callType = CALL_TYPE_SYNC;

    private JsonObject rootObject;
    private JsonObject argsObject;

    public InvokeServiceParams() {
        this.rootObject = new JsonObject();
        this.argsObject = new JsonObject();

        this.rootObject.add(ARGS, this.argsObject);
        this.rootObject.addProperty(CALL_TYPE, this.callType);
    }

    public void setIotId(String iotId) {
        rootObject.addProperty("iotId", iotId);
    }

    public void setIdentifier(String identifier) {
        rootObject.addProperty(IDENTIFIER, identifier);
    }


    public String getCallType() {
        return callType;
    }

    /**
     * Both the field and the JSON entry are updated, so getCallType and the output stay in step.
     */
    public void setCallType(String callType) {
        this.callType = callType;
        this.rootObject.remove(CALL_TYPE);
        this.rootObject.addProperty(CALL_TYPE, callType);
    }

    /**
     * The new tree replaces the args object that addArg writes to. After this call, addArg changes
     * an object that is no longer in the output. When data is null, Gson stores a JSON null, which
     * gives "args":null.
     */
    public <T> void setArgs(T data, Class<?> clz) {
        if (rootObject.has(ARGS)) {
            rootObject.remove(ARGS);
        }
        if (data != null) {
            Gson gson = new Gson();
            JsonElement jsonElement = gson.toJsonTree(data, clz);
            rootObject.add(ARGS, jsonElement);
        } else {
            rootObject.add(ARGS, null);
        }
    }

    public String toJsonString() {
        return rootObject.toString();
    }

    /**
     * The key overwrites any earlier value with the same name.
     */
    public void addArg(String key, short value) {
        argsObject.addProperty(key, value);
    }

    public void addArg(String key, int value) {
        argsObject.addProperty(key, value);
    }

    public void addArg(String key, long value) {
        argsObject.addProperty(key, value);
    }

    public void addArg(String key, float value) {
        argsObject.addProperty(key, value);
    }

    public void addArg(String key, double value) {
        argsObject.addProperty(key, value);
    }

    public void addArg(String key, boolean value) {
        argsObject.addProperty(key, value);
    }

    public void addArg(String key, String value) {
        argsObject.addProperty(key, value);
    }

    public void addArg(String key, char value) {
        argsObject.addProperty(key, value);
    }

}
