/*
 * Base holder for gallery grid cells. Each subclass implements bindImage to show the given file in
 * its own views.
 */
package com.zennetra.picamera.gallery.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

public abstract class ContentRecyclerHolder extends RecyclerView.ViewHolder {
    public ContentRecyclerHolder(@NonNull View itemView) {
        super(itemView);
    }

    abstract public void bindImage(File file);
}
