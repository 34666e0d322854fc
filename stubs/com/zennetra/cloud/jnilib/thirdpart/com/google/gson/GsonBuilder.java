package com.zennetra.cloud.jnilib.thirdpart.com.google.gson;

// Stand-in for the gson copy inside the native MQTT helper library (not served): hands on to the served gson.
public class GsonBuilder {
    private final com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();

    public GsonBuilder enableComplexMapKeySerialization() {
        builder.enableComplexMapKeySerialization();
        return this;
    }

    public Gson create() {
        return new Gson(builder.create());
    }
}
