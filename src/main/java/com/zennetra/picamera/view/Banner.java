/*
 * A RecyclerView that snaps to one item at a time and, with auto scroll on, moves to the next page
 * every interval. One runnable, nextPage, does the move and reposts itself. start, stop, touches,
 * attach and detach all remove it before any new post, so at most one chain runs at a time. A
 * touch pauses the chain, and releasing the touch restarts the full interval.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of banner pictures shown one page at a time. With auto scroll on, it moves to the next
 * page at a fixed interval and starts over after the last; a touch holds it.
 */
public class Banner extends RecyclerView {
    /**
     * Milliseconds between pages, read each time nextPage is posted, so a new startAutoScroll
     * value takes effect at once.
     */
    private int interval;
    private boolean autoScroll;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll) {
                return;
            }
            Adapter<?> adapter = getAdapter();
            LayoutManager manager = getLayoutManager();
            if (adapter != null && adapter.getItemCount() > 1 && manager instanceof LinearLayoutManager) {
                int current = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                // Wraps after the last item: with three items, current 2 gives 3, which is past
                // the end, so next is 0. NO_POSITION (-1) before any layout also gives 0.
                int next = current + 1 >= adapter.getItemCount() ? 0 : current + 1;
                if (next == 0) {
                    // Jumps back instead of smooth scrolling, which would run back through every
                    // page.
                    scrollToPosition(0);
                } else {
                    smoothScrollToPosition(next);
                }
            }
            // Reposts even with fewer than two items or another layout manager, so paging starts
            // by itself once items arrive.
            postDelayed(this, interval);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Makes every fling and smooth scroll stop on a whole page.
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void startAutoScroll(int intervalMillis) {
        interval = intervalMillis;
        autoScroll = true;
        // Drops any pending run so that repeated starts don't run two chains.
        removeCallbacks(nextPage);
        postDelayed(nextPage, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(nextPage);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Holds paging while the finger is down.
                removeCallbacks(nextPage);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(nextPage);
                // The wait starts over from the release.
                postDelayed(nextPage, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nothing stays pending after detach; the autoScroll flag is kept so that attach can
        // resume.
        removeCallbacks(nextPage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(nextPage);
            postDelayed(nextPage, interval);
        }
    }
}
