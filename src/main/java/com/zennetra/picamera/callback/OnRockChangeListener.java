/*
 * Receives rocker tap, long press, down and up events with a key code, plus direction changes.
 */
package com.zennetra.picamera.callback;

public interface OnRockChangeListener {
    void onRockerTap(int keyCodeDown);
    void onRockerLongPress(int keyCodeDown);
    void onRockerDown(int keyCodeDown);
    void onRockerUp(int keyCodeDown);
    void onRockerDirectionChange(int direction);
}
