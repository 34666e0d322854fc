package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the NVR channels. Paging can be switched off (while a zoomed picture is dragged), and
 * swiping to either side can be blocked at the ends of the channel range.
 */
public class NoScrollViewPager extends ViewPager {

    public interface OnScrollAbilityChangeListener {
        void onScrollAbilityChange(boolean canScroll);
    }

    private boolean canScroll = true;
    private boolean disableLeftSlide = false;
    private boolean disableRightSlide = false;
    private float downX;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Blocks the swipe that shows the previous page.
     */
    public void setDisableLeftSlide(boolean disable) {
        disableLeftSlide = disable;
    }

    /**
     * Blocks the swipe that shows the next page.
     */
    public void setDisableRightSlide(boolean disable) {
        disableRightSlide = disable;
    }

    private boolean isBlocked(MotionEvent ev) {
        if (!canScroll) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                return (dx > 0 && disableLeftSlide) || (dx < 0 && disableRightSlide);
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBlocked(ev)) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
