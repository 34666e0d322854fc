/*
 * Turns the extParam value of PushMessage.ExtData into an ExtParam. That value arrives as a JSON
 * string holding a nested JSON object, so the method reads the string and parses its text again
 * with a fresh Gson.
 */
package com.zennetra.picamera.iotresponse.message;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * extParam redefinition deserialization in PushMessage class
 */
public class ExtParamDeserialize implements JsonDeserializer<PushMessage.ExtData.ExtParam> {

    private static final String TAG = "ExtParamDeserialize";

    @Override
    public PushMessage.ExtData.ExtParam deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // getAsString throws for a JSON object, so extParam must arrive as string text.
        String value = json.getAsString();

        return new Gson().fromJson(value, PushMessage.ExtData.ExtParam.class);


    }
}
