/*
 * Single-method callback that takes a path string and returns a boolean.
 */
package com.zennetra.picamera.callback;

public interface CapacityPatchCallback
{
    boolean apply(String path);
}
