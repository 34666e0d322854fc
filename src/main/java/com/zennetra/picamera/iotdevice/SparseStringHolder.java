/*
 * Wraps a single SparseArray that maps int keys to string values.
 */
package com.zennetra.picamera.iotdevice;

import android.util.SparseArray;

public class SparseStringHolder {
    private SparseArray<String> labels;
}
