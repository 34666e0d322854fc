/*
 * Holds one int-to-String SparseArray of record-list type specs, with no accessors.
 */
package com.zennetra.picamera.iotdevice;

import android.util.SparseArray;

public class TSLDeviceServiceInfo {

	private SparseArray<String> queryRecordList_TypeSpecs;

}
