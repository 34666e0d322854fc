package com.zennetra.picamera.home.tabmessage;

/**
 * A list row that can give back the data it shows, so item decorations can group rows by it.
 */
public interface ViewDataFetcher<T> {
    T getViewData();
}
