/*
 * Single check() contract; the shown implementations signal failure by throwing
 * IllegalStateException.
 */
package com.zennetra.picamera.sentinel;

public interface SentinelInterface {

    void check();
}
