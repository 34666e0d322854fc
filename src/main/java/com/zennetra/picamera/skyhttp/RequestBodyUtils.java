/*
 * Wraps a JSON element as a request body by delegating to RequestBodyFactory.create, so both give
 * identical bodies.
 */
package com.zennetra.picamera.skyhttp;

import com.google.gson.JsonElement;

import okhttp3.RequestBody;

/**
 * JSON request bodies (see RequestBodyFactory).
 */
public class RequestBodyUtils {
    public static RequestBody getJsonRequestBody(JsonElement json) {
        return RequestBodyFactory.create(json);
    }
}
