/*
 * Declares no members, so implementing it only tags a type.
 */
package com.zennetra.picamera.callback;

public interface Marker {
}
