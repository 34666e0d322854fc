/*
 * Callback with a view and position; MessageVideoAdapter fires it when an item gains focus.
 */
package com.zennetra.picamera.listener;

import android.view.View;

public interface OnItemSelectedChangeListener {
	 void onItemSelected(View v, int position);
}
