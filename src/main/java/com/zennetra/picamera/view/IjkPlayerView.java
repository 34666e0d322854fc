package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * The video view of the LAN camera live and playback screens, declared in their layouts.
 */
public class IjkPlayerView extends IjkVideoView {

    public IjkPlayerView(Context context) {
        super(context);
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
