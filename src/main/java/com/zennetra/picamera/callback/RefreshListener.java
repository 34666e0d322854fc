/*
 * Single callback asking the implementer to refresh.
 */
package com.zennetra.picamera.callback;

public interface RefreshListener {
    void onRefresh();
}
