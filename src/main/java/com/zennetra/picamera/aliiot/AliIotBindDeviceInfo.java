/*
 * Holds one bound device's product key, device name, owner nickname and token. getDeviceInfo reads
 * a JSON array from an asset file into an array of these. Each element must be an object whose
 * "data" object carries "owner", "deviceName" and "productKey"; token is never filled from the
 * file.
 */
package com.zennetra.picamera.aliiot;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AliIotBindDeviceInfo {
    private String productKey;
    private String deviceName;
    private String nickName;
    private String token;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static AliIotBindDeviceInfo[] getDeviceInfo(Context context, String key) {
        // Returned unchanged (length 0) when the asset cannot be opened or read, or when the root
        // is not a JSON array.
        AliIotBindDeviceInfo[] infos = new AliIotBindDeviceInfo[0];

        // try-with-resources closes the reader and the stream even when parsing throws.
        try (InputStream is = context.getAssets().open(key);
             InputStreamReader reader = new InputStreamReader(is)) {

            JsonParser parser = new JsonParser();
            // Malformed JSON throws a JsonParseException, which is unchecked and not caught by the
            // IOException handler, so it reaches the caller.
            JsonElement root = parser.parse(reader);
            if(root != null && root.isJsonArray()) {
                JsonArray jsonArray = root.getAsJsonArray();

                int size = jsonArray.size();
                // One slot per array element, so the result length equals the element count.
                infos = new AliIotBindDeviceInfo[size];
                for(int i = 0; i < size; i++) {
                    JsonElement element = jsonArray.get(i);
                    AliIotBindDeviceInfo info = new AliIotBindDeviceInfo();
                    infos[i] = info;

                    JsonObject object = element.getAsJsonObject();
                    JsonElement e = object.get("data");
                    // A missing "data" key makes get return null and this call throw
                    // NullPointerException, and a non-object element throws IllegalStateException;
                    // neither is caught here.
                    JsonObject deviceInfo = e.getAsJsonObject();

                    // The file's "owner" value is stored as the nickname.
                    info.setNickName(deviceInfo.get("owner").getAsString());
                    info.setDeviceName(deviceInfo.get("deviceName").getAsString());
                    info.setProductKey(deviceInfo.get("productKey").getAsString());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return infos;
    }
}
