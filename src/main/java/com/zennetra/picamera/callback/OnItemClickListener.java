/*
 * Reports a click on a child view at a position in its parent.
 */
package com.zennetra.picamera.callback;

import android.view.View;
import android.view.ViewGroup;

public interface OnItemClickListener
{
    void onItemClick(ViewGroup parent, View view, int position);  
}
