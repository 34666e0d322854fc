/*
 * Immutable wrapper holding one Type value that tells what happened to an ad.
 */
package com.zennetra.picamera.ads;

/**
 * What happened to an ad.
 */
public class AdEvent {
    public enum Type {
        AD_LOADED, AD_CLOSED, AD_ERROR, NO_AD
    }

    private final Type type;

    public AdEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
