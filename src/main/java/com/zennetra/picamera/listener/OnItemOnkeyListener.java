/*
 * Key callback for an item addressed by index and sub-index, returning a boolean.
 */
package com.zennetra.picamera.listener;

import android.view.KeyEvent;
import android.view.View;

public interface OnItemOnkeyListener {
	public boolean onItemOnkey(int index, int subIndex, KeyEvent event, View view);
}
