package com.zennetra.picamera.videorecord.model;

/**
 * Read/write permission of the user's cloud storage directory (the data of its request; no
 * screen reads its fields).
 */
public class DirectoryPermission {
}
