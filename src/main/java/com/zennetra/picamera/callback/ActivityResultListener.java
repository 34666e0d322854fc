/*
 * Result callback that also receives the BaseActivity that got the result, alongside request code,
 * response code and data intent.
 */
package com.zennetra.picamera.callback;

import android.content.Intent;

import com.zennetra.picamera.BaseActivity;

public interface ActivityResultListener extends OnActivityResultListener {

    void onActivityResult(BaseActivity activity, int requestCode, int responseCode, Intent intent);
}
