package com.github.chrisbanes.photoview;

// Stand-in for the PhotoView library (not served): told where on the picture the user tapped (0..1 across and down).

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
