/*
 * Told when an item view is added to a container at a given position.
 */
package com.zennetra.picamera.callback;

import android.view.View;
import android.view.ViewGroup;

public interface ItemInsertListener {
    void onItemInserted(ViewGroup container, View itemView, int position);
}
