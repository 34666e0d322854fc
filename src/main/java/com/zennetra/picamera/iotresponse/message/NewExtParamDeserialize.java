/*
 * Turns the extParam value of AlarmPushMessage.AlarmExtData into an AlarmExtParam. That value
 * arrives as a JSON string holding a nested object, so the method reads the string and parses its
 * text a second time.
 */
package com.zennetra.picamera.iotresponse.message;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class NewExtParamDeserialize implements JsonDeserializer<AlarmPushMessage.AlarmExtData.AlarmExtParam> {
    private static final String TAG = "ExtParamDeserialize";

    @Override
    public AlarmPushMessage.AlarmExtData.AlarmExtParam deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        String value = json.getAsString();

        // A new default Gson parses the inner text, so no adapters registered on the caller's Gson
        // apply to it.
        return new Gson().fromJson(value, AlarmPushMessage.AlarmExtData.AlarmExtParam.class);


    }
}
