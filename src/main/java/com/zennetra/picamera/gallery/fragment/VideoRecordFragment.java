/*
 * Gives the shared grouped-list tab the videos that RecordFileCreator lists, using a new creator
 * on each load, and opens a tapped one in the gallery's video player.
 */
package com.zennetra.picamera.gallery.fragment;

import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.utils.RecordFileCreator;

import java.io.File;
import java.util.List;

/**
 * The video tab of the gallery: the recorded videos.
 */
public class VideoRecordFragment extends MediaGroupFragment {

    @Override
    protected List<File> loadFiles() {
        return new RecordFileCreator(requireContext()).getSavedFiles();
    }

    @Override
    protected void open(GalleryActivity activity, File file) {
        activity.showVideo(file);
    }
}
