/*
 * Builds one parameter descriptor in two passes: Gson maps identifier and name, then parse
 * converts the dataType object with DataType.parse and stores it through setDataType.
 * EventIdentifier.parse calls this once for each object element of an event's outputData.
 */
package com.zennetra.picamera.tsl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

/**
 * One input or output parameter of a service or event, or one member of a struct. Gson fills the
 * scalar fields, and parse fills dataType by hand.
 */
@TargetJsonORM
public class FieldIdentifier {

    private static final String TAG = "FieldIdentifier";

    public static FieldIdentifier parse(Gson gson, JsonObject fieldJsonObject) {
        FieldIdentifier fieldIdentifier = gson.fromJson(fieldJsonObject, FieldIdentifier.class);
        JsonElement dataTypeElement = fieldJsonObject.get("dataType");
        // A missing or non-object dataType is only logged and leaves dataType unset, so
        // getDataType can return null.
        if (null == dataTypeElement || !dataTypeElement.isJsonObject()) {
            Log.w(TAG, "parse failed. json element of 'dataType' is not exits or not json object.");
        } else {
            fieldIdentifier.setDataType(DataType.parse(gson, dataTypeElement.getAsJsonObject()));
        }
        return fieldIdentifier;
    }

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("name")
    private String name;

    /**
     * Assigned by parse from DataType.parse or by setDataType.
     */
    @IgnoreJsonORM
    private DataType dataType;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
}
