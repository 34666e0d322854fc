package com.zennetra.picamera.callback;

import android.content.Intent;

import com.zennetra.picamera.BaseActivity;

public interface ActivityResultListener {

    /**
     * Receives the activity along with the request code, response code and intent.
     */
    void onActivityResult(BaseActivity activity, int requestCode, int responseCode, Intent intent);
}
