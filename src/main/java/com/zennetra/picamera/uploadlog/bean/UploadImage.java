package com.zennetra.picamera.uploadlog.bean;

import android.net.Uri;

/**
 * A cell of the picture grid of the log upload: a picked picture (view type 0) or the add
 * button (view type 1).
 */
public class UploadImage {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_ADD = 1;

    private String path;
    private Uri uri;
    private int viewType;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
