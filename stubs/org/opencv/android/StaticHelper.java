package org.opencv.android;

// Stand-in for the OpenCV AAR's loader helper, whose native files are Android's and can't load here:
// hands on to JavaCPP's OpenCV presets (org.bytedeco), which load the org.opencv natives for this machine.

import android.util.Log;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

class StaticHelper {
    private static final String TAG = "OpenCV/StaticHelper";

    public static boolean initOpenCV(boolean initCuda) {
        try {
            Loader.load(opencv_java.class);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "OpenCV natives not loaded: " + e);
            return false;
        }
    }
}
