/*
 * Extends the base channel player with a PTZ delegate, a talk helper and a recording flag, which
 * callers set and read back. Its own behaviour is in touch dispatch. On each finger-down it tells
 * the pager listener whether the picture is at or below its minimum scale, so a zoomed picture
 * keeps the drag for itself.
 */
package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zennetra.picamera.nvr.JcoPtzControlDelegate;
import com.zennetra.picamera.nvr.NvrSpeakerHelper;

/**
 * Channel player with controls: PTZ by dragging the picture, the talk helper, the recording
 * indicator. While the picture is zoomed, dragging moves it instead of paging the channels.
 */
public class NVRControlPlayerView extends BaseNVRPlayerView {

    private NoScrollViewPager.OnScrollAbilityChangeListener scrollAbilityChangeListener;
    private JcoPtzControlDelegate ptzControlDelegate;
    private NvrSpeakerHelper speaker;
    private boolean recording;

    public NVRControlPlayerView(Context context) {
        this(context, null);
    }

    public NVRControlPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollAbilityChangeListener(NoScrollViewPager.OnScrollAbilityChangeListener listener) {
        scrollAbilityChangeListener = listener;
    }

    public void setPtzControlDelegate(JcoPtzControlDelegate delegate) {
        ptzControlDelegate = delegate;
    }

    public JcoPtzControlDelegate getPtzControlDelegate() {
        return ptzControlDelegate;
    }

    public void setSpeaker(NvrSpeakerHelper speaker) {
        this.speaker = speaker;
    }

    public NvrSpeakerHelper getSpeaker() {
        return speaker;
    }

    public void setRecording(Boolean recording) {
        // A null Boolean counts as not recording; the activated state lets the view's drawables
        // mark a recording channel.
        this.recording = recording != null && recording;
        setActivated(this.recording);
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollAbilityChangeListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // This is reported before the event is passed on, so the pager has its flag before the
            // move events arrive. For example, scale 1.0 with a minimum of 1.0 allows paging, and
            // 2.0 blocks it.
            scrollAbilityChangeListener.onScrollAbilityChange(textureView.getScale() <= textureView.getMinScale());
        }
        return super.dispatchTouchEvent(ev);
    }
}
