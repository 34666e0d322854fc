/*
 * onSaveState and onPostCreate take no arguments, unlike their platform counterparts, so a host
 * forwards the event but not the bundle.
 */
package com.zennetra.picamera.callback;

import android.os.Bundle;

/**
 * Activity or fragment's lifecycles
 */
public interface LifecycleListener {
    void onCreate(Bundle savedInstanceState);

    void onPostCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveState();

    void onLowMemory();

    void onRestart();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
