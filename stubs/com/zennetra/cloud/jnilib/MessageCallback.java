package com.zennetra.cloud.jnilib;

// Stand-in for the native MQTT helper library (not served): receives messages and events of the connection.
public abstract class MessageCallback {
    public abstract void onCallback(String topicName, String payload, int statusCode);
}
