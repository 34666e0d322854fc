/*
 * Receives an activity result together with the BaseActivity that got it.
 */
package com.zennetra.picamera.callback;

import android.content.Intent;

import com.zennetra.picamera.BaseActivity;

public interface OnActivityResultListener{
   void onActivityResult(BaseActivity ctx,int requestCode,int resultCode,Intent data);
}
