/*
 * Adds only a named entry point, restoreToDefaultLayout, to the library's zoomable texture view.
 * All three constructors pass their arguments straight to the matching superclass constructor.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;

public class SkyPlayView extends ZoomableTextureView {
    private static final String TAG = SkyPlayView.class.getSimpleName();

    public SkyPlayView(Context context) {
        super(context);
    }

    public SkyPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkyPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void restoreToDefaultLayout() {
        super.zoomOut(true);
    }
}
