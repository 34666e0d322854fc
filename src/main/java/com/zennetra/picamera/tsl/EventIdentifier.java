/*
 * Builds one thing-model event from its JSON object in two passes. Gson first maps identifier,
 * name, type and method. parse then walks the outputData array and turns each object element into
 * a FieldIdentifier through FieldIdentifier.parse, appending it to the list that the field
 * initializer creates.
 */
package com.zennetra.picamera.tsl;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.annotation.TargetJsonORM;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one event of the thing model. Gson fills the scalar fields, and parse fills
 * outputData by hand.
 */
@TargetJsonORM
public class EventIdentifier {

    private static final String TAG = "EventIdentifier";

    /**
     * A missing or non-array outputData only logs a warning; the event is still returned with the
     * fields Gson mapped.
     */
    public static EventIdentifier parse(Gson gson, JsonObject eventJsonObject) {
        EventIdentifier eventIdentifier = gson.fromJson(eventJsonObject, EventIdentifier.class);
        JsonElement outputDataArrayElement = eventJsonObject.get("outputData");
        if (null == outputDataArrayElement || !outputDataArrayElement.isJsonArray()) {
            Log.w(TAG, "parse failed. json element of 'outputData' is not exits or not json array.");
        } else {
            JsonArray outputDataArray = outputDataArrayElement.getAsJsonArray();
            for (int index = 0; index < outputDataArray.size(); index++) {
                // Skips non-object elements instead of failing, so an array like [{...}, 3, {...}]
                // yields two output fields.
                if (!outputDataArray.get(index).isJsonObject()) {
                    Log.w(TAG, "parse outputDataArray child[" + index + "] is not an json object");
                    continue;
                }
                // Appends through the getter, which returns this object's own list, so the added
                // fields stay on the event.
                eventIdentifier.getOutputData().add(FieldIdentifier.parse(gson,
                        outputDataArray.get(index).getAsJsonObject()));
            }
        }
        return eventIdentifier;
    }

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("name")
    private String name;

    /**
     * "info", "alert" or "error".
     */
    @SerializedName("type")
    private String type;

    @SerializedName("method")
    private String method;

    /**
     * Marked IgnoreJsonORM and appended to by parse; getOutputData returns this same mutable list.
     */
    @IgnoreJsonORM
    private List<FieldIdentifier> outputData = new ArrayList<FieldIdentifier>();

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getMethod() {
        return method;
    }

    public List<FieldIdentifier> getOutputData() {
        return outputData;
    }
}
