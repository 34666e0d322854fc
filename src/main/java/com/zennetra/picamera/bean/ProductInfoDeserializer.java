/*
 * Builds a ProductInfo from a JSON object in which one "index.json" entry holds structured data
 * and every other entry maps a key to a URL string. The structured entry is parsed into
 * ProductInfo.IndexInfo, and the rest become a key-to-string map.
 */
package com.zennetra.picamera.bean;

import android.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class ProductInfoDeserializer implements JsonDeserializer<ProductInfo> {

    /**
     * A plain Gson without this deserializer registered, so parsing IndexInfo does not call back
     * into this class.
     */
    private static Gson gson = new Gson();

    @Override
    public ProductInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        ProductInfo productInfo = new ProductInfo();
        // Throws if the element is not a JSON object, for example an array or a bare string.
        JsonObject jsonObject = json.getAsJsonObject();
        // deal with index.json
        JsonElement indexElement = jsonObject.remove("index.json");
        productInfo.setIndexInfo(gson.fromJson(indexElement, ProductInfo.IndexInfo.class));
        // remaining string to map
        Map<String, String> fileUrlMap = new ArrayMap<>();
        for (String key : jsonObject.keySet()) {
            // Each remaining value must be a JSON primitive, or getAsString throws; e.g.
            // {"index.json":{…},"a.png":"u"} gives the map {a.png=u}.
            fileUrlMap.put(key, jsonObject.get(key).getAsString());
        }
        productInfo.setFileUrlMap(fileUrlMap);

        return productInfo;
    }
}
