/*
 * Recording lifecycle callbacks. The alternate names default to the core ones: five completion and
 * stop names map to onStop and two failure names map to onError.
 */
package com.zennetra.picamera.callback;

import java.io.File;

public interface RecordCallback {
    void onPrepared();
    void onFinish(File fileInfo);
    void onProgress(long time, String path);
    void onPause();
    void onResume();
    void onStop();
    void onError();

    // The player screens report to the recorder under these names too.
    default void onRecordCompleted() {
        onStop();
    }

    default void onRecordComplete() {
        onStop();
    }

    default void onCompleted() {
        onStop();
    }

    default void onRecordStopped() {
        onStop();
    }

    default void onStopManually() {
        onStop();
    }

    default void onRecordFailed() {
        onError();
    }

    default void onRecordError() {
        onError();
    }

    default void onRecordProgress(long time, File file) {
        // A null file gives a null path, so onProgress must accept null.
        onProgress(time, file == null ? null : file.getPath());
    }

    default void updateDuration(long time, String path) {
        onProgress(time, path);
    }

}
