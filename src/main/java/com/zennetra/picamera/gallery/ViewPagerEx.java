/*
 * Lets the gallery stop page swiping on demand: one flag, set through setCanScroll, gates both
 * touch handlers of ViewPager, and it starts true so the pager swipes as usual.
 */
package com.zennetra.picamera.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off, e.g. while items are being checked.
 */
public class ViewPagerEx extends ViewPager {
    private boolean canScroll = true;

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag off, the super call is skipped, so the pager never intercepts a drag and
        // child views keep every touch.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
