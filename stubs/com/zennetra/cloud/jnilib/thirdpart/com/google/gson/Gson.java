package com.zennetra.cloud.jnilib.thirdpart.com.google.gson;

// Stand-in for the gson copy inside the native MQTT helper library (not served): hands on to the served gson.
public class Gson {
    private final com.google.gson.Gson gson;

    public Gson() {
        this(new com.google.gson.Gson());
    }

    Gson(com.google.gson.Gson gson) {
        this.gson = gson;
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
