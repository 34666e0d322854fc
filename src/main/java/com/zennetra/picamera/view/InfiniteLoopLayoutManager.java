package com.zennetra.picamera.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.App;

/**
 * Horizontal layout of the banner. When looping, a fling past the last page goes on with the
 * first one and a fling before the first with the last.
 */
public class InfiniteLoopLayoutManager extends LinearLayoutManager {
    private final boolean loop;

    public InfiniteLoopLayoutManager(boolean loop) {
        super(App.getInstance(), HORIZONTAL, false);
        this.loop = loop;
    }

    public boolean isLoop() {
        return loop;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        if (loop && scrolled == 0 && dx != 0 && getItemCount() > 1) {
            scrollToPosition(dx > 0 ? 0 : getItemCount() - 1);
        }
        return scrolled;
    }
}
