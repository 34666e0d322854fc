/*
 * Builds the JSON for a device service call: root holds "args" and "callType", which is sync
 * unless changed, and, once set, "identifier" and "iotId". The put methods write into args and
 * toJson prints root, so a new request followed by setIdentifier("Reboot") and putInt("delay",5)
 * gives {"args":{"delay":5},"callType":"sync","identifier":"Reboot"}. Putting a key again replaces
 * its earlier value.
 */
package com.zennetra.picamera.iotdevice;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 阿里云控制面板命令请求辅助类PanelRequest辅助类
 */
public class PanelRequest {

    //==== JSON 标签名 ===
    private static final String ARGS_KEY = "args"; //和云端协议约定的名称
    private static final String IDENTIFIER_KEY="identifier";//设备功能Id
    private static final String CALL_TYPE_KEY = "callType";    //请求方式
    private JsonObject args;
    private String callType="sync";    //默认是同步 方式
    private JsonObject root;
    //两种请求方式
    public static final String SYNC="sync";
    public static final String ASYNC="async";

    //==== 构造函数 ===
    public PanelRequest() {
        root = new JsonObject();
        args = new JsonObject();
        root.add(ARGS_KEY, args);   //root [args,callType]
        root.addProperty(CALL_TYPE_KEY, callType);  //root [args,callType]
    }

    //==== 公有函数 ===

    public String getCallType(){return callType;}
    /**
     * 设置请求参数(JSON参数对象)
     *
     * @param obj
     * @param cls
     */
    public <T> void setArgs(@NonNull T obj,@NonNull Class<?> cls) {
        // After setArgs, the args field still holds the object made in the constructor, which is
        // no longer under root, so later put calls do not reach toJson; use either setArgs or the
        // put methods for one request.
        if (root.has(ARGS_KEY)) root.remove(ARGS_KEY);
        if (obj != null) {
            Gson gson = new Gson();
            JsonElement elm = gson.toJsonTree(obj, cls);
            root.add(ARGS_KEY, elm);
        } else {
            root.add(ARGS_KEY, null);
        }
    }

    /**
     * 设置服务接口类型
     *
     * @param callType
     */
    public void setCallType(@NonNull String callType) {
        this.callType = callType;
        // Removing the key before adding it keeps the callType field and the JSON value equal, and
        // the key then comes after the others in toJson. Any string is accepted; SYNC and ASYNC
        // are the two named values.
        root.remove(CALL_TYPE_KEY);
        root.addProperty(CALL_TYPE_KEY, callType);
    }

    public void putChar(@NonNull String key, char value) {
        args.addProperty(key, value);
    }

    public void putDouble(@NonNull String key, double value) {
        args.addProperty(key, value);
    }

    public void putFloat(@NonNull String key, float value) {
        args.addProperty(key, value);
    }

    public void putInt(@NonNull String key, int value) {
        args.addProperty(key, value);
    }

    public void putLong(@NonNull String key, long value) {
        args.addProperty(key, value);
    }

    public void putString(@NonNull String key, String value) {
        args.addProperty(key, value);
    }

    public void putShort(@NonNull String key, short value) {
        args.addProperty(key, value);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        args.addProperty(key, value);
    }

    public String toJson() {
        return root.toString();
    }

    //设置设备功能Id
    public void setIdentifier(@NonNull String identifier) {
        root.addProperty(IDENTIFIER_KEY,identifier);
    }

    //设置设备id
    public void setIotId(@NonNull String iotId) {
        root.addProperty("iotId",iotId);
    }

}
