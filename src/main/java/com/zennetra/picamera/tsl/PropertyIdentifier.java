/*
 * Builds one thing-model property in two passes. Gson maps identifier, name, accessMode and
 * required. parse then converts the dataType object with DataType.parse and stores it through
 * setDataType, in the same way FieldIdentifier does for parameters.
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
 * Describes one property of the thing model. Gson fills the scalar fields, and parse fills
 * dataType by hand.
 */
@TargetJsonORM
public class PropertyIdentifier {

    private static final String TAG = "PropertyIdentifier";

    public static PropertyIdentifier parse(Gson gson, JsonObject propertyJsonObject) {
        PropertyIdentifier propertyIdentifier = gson.fromJson(propertyJsonObject, PropertyIdentifier.class);
        JsonElement dataTypeElement = propertyJsonObject.get("dataType");
        // A missing or non-object dataType is only logged; the property is still returned, and
        // getDataType may then be null.
        if (null == dataTypeElement || !dataTypeElement.isJsonObject()) {
            Log.w(TAG, "parse failed. json element of 'dataType' is not exits or not json object.");
        } else {
            propertyIdentifier.setDataType(DataType.parse(gson, dataTypeElement.getAsJsonObject()));
        }
        return propertyIdentifier;
    }

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("name")
    private String name;

    /**
     * "r" for read only, "rw" for read and write.
     */
    @SerializedName("accessMode")
    private String accessMode;

    /**
     * A missing key leaves it false, the Java default for a boolean field.
     */
    @SerializedName("required")
    private boolean required;

    /**
     * Assigned by parse or setDataType; null when the JSON has no usable dataType object.
     */
    @IgnoreJsonORM
    private DataType dataType;

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getAccessMode() {
        return accessMode;
    }

    public boolean isRequired() {
        return required;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
}
