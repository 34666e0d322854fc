package com.zennetra.picamera.callback;

import java.io.File;

/**
 * onFinish receives a File, while onError takes no arguments.
 */
public interface RecordCallback {
    void onPrepared();
    void onFinish(File fileInfo);
    void onProgress(long time, String path);
    void onPause();
    void onResume();
    void onStop();
    void onError();
}
