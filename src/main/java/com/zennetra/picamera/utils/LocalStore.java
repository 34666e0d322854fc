package com.zennetra.picamera.utils;

/**
 * The app's store for local data, held by App for the life of the process.
 */
public class LocalStore {
}
