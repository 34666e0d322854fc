/*
 * Builds the JSON body for setting device properties: root holds an "items" object plus an
 * optional "iotId". Each put method adds one property to items, and toJson prints root, so a new
 * request followed by putInt("MicSwitch",1) and setIotId("x") gives
 * {"items":{"MicSwitch":1},"iotId":"x"}. Putting an existing key again replaces its value.
 */
package com.zennetra.picamera.iotdevice;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 设置设备属性信息
 */
public class PanelItemsRequest {

    //==== JSON 标签名 ===
    private static final String ITEMS_KEY = "items"; //和云端协议约定的名称
    private JsonObject root;
    private JsonObject items;

    //==== 构造函数 ===
    public PanelItemsRequest() {
        root = new JsonObject();
        items = new JsonObject();
        root.add(ITEMS_KEY, items);
    }

    //==== 公有函数 ===
    public int getCount(){
        if(items == null) return 0;
        else return items.size();
    }

    /**
     * 设置请求参数(JSON参数对象) 注意items里面数据对象格式
     * @param obj
     * @param cls
     */
    public <T> void setItems(@NonNull T obj,@NonNull Class<?> cls) {
        // setItems puts a fresh tree under "items", but the items field still points at the object
        // made in the constructor, so later put calls and getCount no longer match what toJson
        // prints; use either setItems or the put methods for one request.
        if (root.has(ITEMS_KEY)) root.remove(ITEMS_KEY);
        if (obj != null) {
            Gson gson = new Gson();
            JsonElement elm = gson.toJsonTree(obj, cls);
            root.add(ITEMS_KEY, elm);
        } else {
            // JsonObject.add stores null as JsonNull, so toJson prints "items":null.
            root.add(ITEMS_KEY, null);
        }
    }

    public void setIotId(@NonNull String iotId) {
        root.addProperty("iotId",iotId);
    }


    public void putChar(@NonNull String key, char value) {
        // The char is stored as a one-character JSON string, not as a number.
        items.addProperty(key, value);
    }

    public void putDouble(@NonNull String key, double value) {
        items.addProperty(key, value);
    }

    public void putFloat(@NonNull String key, float value) {
        items.addProperty(key, value);
    }

    public void putInt(@NonNull String key, int value) {
        items.addProperty(key, value);
    }

    public void putLong(@NonNull String key, long value) {
        items.addProperty(key, value);
    }

    public void putElement(@NonNull String key, JsonElement element){
        items.add(key,element);
    }

    public void putObject(@NonNull String key,@NonNull JsonObject obj){
        items.add(key,obj);
    }

    public <T> void putTyped(@NonNull String key,@NonNull T obj,@NonNull Class<?> cls){
        if (obj != null) {
            Gson gson = new Gson();
            JsonElement elm = gson.toJsonTree(obj, cls);
            items.add(key, elm);
        } else {
            items.add(key, null);
        }
    }

    public void putString(@NonNull String key, String value) {
        items.addProperty(key, value);
    }

    public void putShort(@NonNull String key, short value) {
        items.addProperty(key, value);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        items.addProperty(key, value);
    }

    public String toJson() {
        return root.toString();
    }
}
