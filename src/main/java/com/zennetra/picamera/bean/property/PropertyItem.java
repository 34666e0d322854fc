/*
 * Base Gson model for one property: name and type are plain strings, while specs holds whatever
 * JSON arrived, left unparsed.
 */
package com.zennetra.picamera.bean.property;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class PropertyItem {
    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    /**
     * A JsonElement accepts any JSON shape, so callers must inspect its kind before converting it.
     */
    @SerializedName("specs")
    private JsonElement specs;//对象类型，如果不确定类型，那么可以将type改为json类型

    public JsonElement getSpecs() {
        return specs;
    }

    public void setSpecs(JsonElement specs) {
        this.specs = specs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
