package com.scwang.smartrefresh.layout;

// Stand-in for SmartRefreshLayout 1.x (not served): a layout around one scrolling child; pulling down at its top starts a refresh, pulling up at its end starts a load-more, a spinner shows while either runs, and finishRefresh/finishLoadMore end them.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;

    private final int touchSlop;
    private final float triggerDistance;
    private final Paint spinnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF spinnerRect = new RectF();
    private float downY;
    private float pull;
    private float spinnerAngle;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * density;
        spinnerPaint.setStyle(Paint.Style.STROKE);
        spinnerPaint.setStrokeWidth(3 * density);
        spinnerPaint.setColor(0xFF888888);
        setWillNotDraw(false);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None || !enableRefresh) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing || state == RefreshState.PullDownToRefresh) {
            reset();
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading || state == RefreshState.PullUpToLoad) {
            reset();
        }
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void startRefresh() {
        state = RefreshState.Refreshing;
        setContentOffset(triggerDistance);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        state = RefreshState.Loading;
        setContentOffset(-triggerDistance);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void reset() {
        state = RefreshState.None;
        setContentOffset(0);
    }

    private void setContentOffset(float offset) {
        pull = offset;
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || state != RefreshState.None) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                    state = RefreshState.PullDownToRefresh;
                    downY = ev.getY();
                    return true;
                }
                if (dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1)) {
                    state = RefreshState.PullUpToLoad;
                    downY = ev.getY();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != RefreshState.PullDownToRefresh && state != RefreshState.PullUpToLoad) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;
                setContentOffset(state == RefreshState.PullDownToRefresh ? Math.max(0, dy) : Math.min(0, dy));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Math.abs(pull) >= triggerDistance) {
                    if (state == RefreshState.PullDownToRefresh) {
                        startRefresh();
                    } else {
                        startLoadMore();
                    }
                } else {
                    reset();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pull == 0) {
            return;
        }
        float radius = triggerDistance / 5;
        float cx = getWidth() / 2f;
        float cy = pull > 0 ? pull / 2 : getHeight() + pull / 2;
        spinnerRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        boolean running = state == RefreshState.Refreshing || state == RefreshState.Loading;
        float sweep = running ? 270 : Math.min(1f, Math.abs(pull) / triggerDistance) * 330;
        canvas.drawArc(spinnerRect, spinnerAngle, sweep, false, spinnerPaint);
        if (running) {
            spinnerAngle = (spinnerAngle + 12) % 360;
            postInvalidateOnAnimation();
        }
    }
}
