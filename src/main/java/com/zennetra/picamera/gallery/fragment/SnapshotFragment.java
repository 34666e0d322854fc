/*
 * Gives the shared grouped-list tab its pictures from BitmapFileSaver's saved files and opens a
 * tapped one in the gallery's photo viewer.
 */
package com.zennetra.picamera.gallery.fragment;

import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.utils.BitmapFileSaver;

import java.io.File;
import java.util.List;

/**
 * The picture tab of the gallery: the saved snapshots.
 */
public class SnapshotFragment extends MediaGroupFragment {

    @Override
    protected List<File> loadFiles() {
        return BitmapFileSaver.getInstance(requireContext()).getSavedFiles();
    }

    @Override
    protected void open(GalleryActivity activity, File file) {
        activity.showPhoto(file);
    }
}
