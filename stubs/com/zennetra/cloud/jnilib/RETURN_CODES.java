package com.zennetra.cloud.jnilib;

// Stand-in for the native MQTT helper library (not served): result codes of the client calls.
public enum RETURN_CODES {
    SK_SUCCESS,
    SK_FAILED
}
