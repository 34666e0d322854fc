/*
 * Wraps a media file with a selection flag that gallery adapters toggle, and orders items newest
 * first by the file's modification time.
 */
package com.zennetra.picamera.gallery;

import java.io.File;

public class MediaItem implements Comparable<MediaItem> {
    private File file;
    private boolean selected;

    public MediaItem(File file) {
        this.file = file;
        selected = false;
    }

    /**
     * Arguments are swapped in Long.compare to give descending order. A missing file reports
     * lastModified 0, so it sorts after every existing file.
     */
    @Override
    public int compareTo(MediaItem another) {
        // newest first
        return Long.compare(another.getFile().lastModified(), getFile().lastModified());
    }

    public File getFile() {
        return file;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
