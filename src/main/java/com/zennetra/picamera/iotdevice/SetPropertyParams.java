/*
 * Builds the JSON body for setting device properties as {"items":{...},"iotId":...}. Items are
 * added one key at a time into a nested items object, or the whole items value is replaced by a
 * Gson-serialized object. toJsonString serializes the tree as it stands. For example,
 * addItem("Power", true) gives {"items":{"Power":true}}.
 */
package com.zennetra.picamera.iotdevice;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SetPropertyParams {

    private static final String ITEMS = "items";

    private JsonObject rootObject;
    private JsonObject itemsObject;


    public SetPropertyParams() {
        this.rootObject = new JsonObject();
        this.itemsObject = new JsonObject();
        this.rootObject.add(ITEMS, this.itemsObject);
    }

    public void setIotId(String iotId) {
        rootObject.addProperty("iotId", iotId);
    }

    /**
     * Counts only keys added through addItem. After setItems, this count no longer matches the
     * items that are written out.
     */
    public int getParamsSize(){
        if(itemsObject == null){
            return 0;
        }else{
            return itemsObject.size();
        }
    }

    /**
     * This replaces the items object that addItem writes to, so any later addItem calls do not
     * appear in the JSON. When data is null, the value becomes JSON null.
     */
    public <T> void setItems(T data, Class<?> clz) {
        if (rootObject.has(ITEMS)) {
            rootObject.remove(ITEMS);
        }
        if (data != null) {
            Gson gson = new Gson();
            JsonElement jsonElement = gson.toJsonTree(data, clz);
            rootObject.add(ITEMS, jsonElement);
        } else {
            rootObject.add(ITEMS, null);
        }
    }

    /**
     * The JsonObject is stored as given rather than copied. If the caller changes it before
     * toJsonString, the output changes too.
     */
    public void addItem(String key, JsonObject value) {
        itemsObject.add(key, value);
    }

    /**
     * The element is built from clz, the declared type, and a null value is stored as JSON null
     * under the key.
     */
    public <T> void addItem(String key, T data, Class<?> clz) {
        if (data != null) {
            Gson gson = new Gson();
            JsonElement jsonElement = gson.toJsonTree(data, clz);
            itemsObject.add(key, jsonElement);
        } else {
            itemsObject.add(key, null);
        }
    }

    public String toJsonString() {
        return rootObject.toString();
    }

    public void addItem(String key, JsonElement jsonElement) {
        itemsObject.add(key, jsonElement);
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public void addItem(String key, short value) {
        itemsObject.addProperty(key, value);
    }

    public void addItem(String key, int value) {
        itemsObject.addProperty(key, value);
    }
    
    public void addItem(String key, long value) {
        itemsObject.addProperty(key, value);
    }

    public void addItem(String key, float value) {
        itemsObject.addProperty(key, value);
    }
    
    public void addItem(String key, double value) {
        itemsObject.addProperty(key, value);
    }
    
    public void addItem(String key, boolean value) {
        itemsObject.addProperty(key, value);
    }

    public void addItem(String key, String value) {
        itemsObject.addProperty(key, value);
    }

    public void addItem(String key, char value) {
        itemsObject.addProperty(key, value);
    }

}
