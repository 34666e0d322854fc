/*
 * A vertical list container for key-driven navigation. setAdapter builds every adapter view at
 * once as a non-focusable child, and onMeasure and onLayout stack the children top to bottom with
 * itemSpacing gaps. The container holds the real focus, while the selected child only gets a
 * selected state and a trick-focus callback. D-pad up and down move selectedPosition; when the
 * target or its neighbour lies outside the visible height, the OverScroller starts and
 * computeScroll shifts all children by the scroller's delta, then applies pendingFocusView when
 * the scroll ends. A long press flings through the full range, and its key release snaps to a
 * boundary child.
 */
package com.sky.shadowui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

import com.sky.shadowui.CommonUtils;
import com.sky.shadowui.MLog;
import com.sky.shadowui.R;

/**
 * Scrolling does not use scrollY: children are moved with offsetTopAndBottom, so the first child's
 * top is the scroll offset, and it turns negative once the content has moved up.
 */
public class USimpleListView extends ViewGroup {

    private static final String TAG = USimpleListView.class.getSimpleName();

    /**
     * Only IDLE versus any other value is tested, through isOnScrolling; the key handlers set
     * SETTLING and computeScroll sets IDLE.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    // ListView 滚动方式
    public static final int  DIRECTION_LEFT = 0;
    public static final int  DIRECTION_RIGHT = 1;
    public static final int  DIRECTION_UP = 2;
    public static final int  DIRECTION_DOWN = 3;

    /** 无效的位置 */
    public static final int NO_POSITION = -1;

    /**
     * Placeholder item type that reports no trick focus and ignores changes to it; it serves as
     * the type parameter of SimpleAdapter.
     */
    private static class SimpleView extends View implements UTrickFocusHelper {

        public SimpleView(Context context) {
            super(context);
        }

        @Override
        public boolean isTrickFocused() {
            return false;
        }

        @Override
        public void onTrickFocusChanged(boolean trickFocused) {
        }
    }

    /**
     * Empty adapter used when no real adapter is set; its count of zero keeps setAdapter's loop
     * from calling getView.
     */
    public static class SimpleAdapter extends Adapter<SimpleView> {
        @Override
        public int getItemCount() {
            return 0;
        }

        @Override
        public SimpleView getView(ViewGroup parent, int position) {
            return null;
        }
    }

    /**
     * getView is called only from setAdapter, once per position, so every item view exists as a
     * child for the life of the adapter; a null result throws.
     */
    public static abstract class Adapter<T extends View> {
        public abstract int getItemCount();

        public abstract T getView(ViewGroup parent, int position);
    }

    /**
     * Called on the key-down of an accepted confirm key, with selectedPosition as the position.
     */
    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, int position);
    }

    /**
     * index comes from indexOfChild; the callback fires for every onChildFocusChanged call, so a
     * move sends false for the old item and true for the new one.
     */
    public interface OnItemFocusChangedListener {
        void onItemFocusChanged(ViewGroup parent, int index, boolean hasFocus);
    }

    /**
     * Default adapter, so the adapter field is never null and setAdapter(null) can fall back to
     * it.
     */
    private final SimpleAdapter simpleAdapter = new SimpleAdapter();

    private Adapter adapter = simpleAdapter;

    /**
     * Gap in pixels between consecutive children, used by both measureVertical and layoutVertical,
     * and by the long-press snap on key-up.
     */
    private int itemSpacing = 0;
    /**
     * When positive, the height is the sum of the first N children plus N-1 gaps, e.g. N=3,
     * heights of 100 and spacing 10 give 320; 0 measures all children.
     */
    private int measuredOnMaxItemCount = 0;

    /**
     * Set while setAdapter removes and adds children; onMeasure, onLayout and dispatchDraw return
     * at once while it is true.
     */
    private boolean layoutRequestEaten = false;

    private int spindleDistance = 0;

    /**
     * Index of the child shown as selected; because children are not focusable, this stands in for
     * focus among them.
     */
    private int selectedPosition = NO_POSITION;

    /**
     * Child to select once the running scroll animation ends; computeScroll applies and clears it,
     * and every path that selects at once sets it to null so a finished scroll does not override
     * the newer choice.
     */
    private View pendingFocusView = null;

    /**
     * How far drawChild lets a child that is only partly inside the bounds paint past each edge of
     * the list.
     */
    private int extraClipLeft = 0;
    private int extraClipTop = 0;
    private int extraClipRight = 0;
    private int extraClipBottom = 0;

    private String debugText = "";

    /**
     * Animates the first child's top; computeScroll turns each step into a child offset.
     */
    private OverScroller overScroller = null;

    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * Set when a long press starts a fling, so the matching key-up snaps the list to a child; that
     * key-up clears it.
     */
    private boolean longPressed = false;

    private AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

    private OnItemClickListener onItemClickListener = null;
    private OnItemFocusChangedListener onItemFocusChangedListener = null;

    /**
     * Skips initAttrs, so spacing, extra clip and measuredOnMaxItemCount stay 0.
     */
    public USimpleListView(Context context) {
        super(context);

        initUI();
    }

    public USimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttrs(attrs);
        initUI();
    }

    public USimpleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttrs(attrs);
        initUI();
    }

    /**
     * The container takes focus itself, and child clipping is off so a child that is partly
     * scrolled out can draw into the extra clip margins, which drawChild limits with its own rect.
     */
    private void initUI() {
        setFocusable(true);
        setClipChildren(false);
        setClipToPadding(false);
        setChildrenDrawingOrderEnabled(true);

        overScroller = new OverScroller(getContext(), accelerateDecelerateInterpolator);
    }

    /**
     * The TypedArray must be recycled after the reads below.
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                                    R.styleable.USimpleListView);

        // getString gives null when the attribute is absent, so debugText can become null here.
        debugText = a.getString(R.styleable.USimpleListView_debugText);
        itemSpacing = a.getDimensionPixelSize(R.styleable.USimpleListView_itemSpacing, 0);
        extraClipLeft = a.getDimensionPixelSize(R.styleable.USimpleListView_extraClipLeft, 0);
        extraClipTop = a.getDimensionPixelSize(R.styleable.USimpleListView_extraClipTop, 0);
        extraClipRight = a.getDimensionPixelSize(R.styleable.USimpleListView_extraClipRight, 0);
        extraClipBottom = a.getDimensionPixelSize(R.styleable.USimpleListView_extraClipBottom, 0);
        // Zero by default, which makes measureVertical wrap all children.
        measuredOnMaxItemCount = a.getInt(R.styleable.USimpleListView_measuredOnItemMaxCount, 0);

        a.recycle();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemFocusChangedListener(OnItemFocusChangedListener onItemFocusChangedListener) {
        this.onItemFocusChangedListener = onItemFocusChangedListener;
    }

    /**
     * The range is checked against the current child count, so this only works after setAdapter;
     * the selection moves at once and nothing is scrolled, even when the target lies outside the
     * visible area.
     */
    public void setItemSelected(int position) {
        if (position < 0 || position > getChildCount() - 1) {
            throw new IllegalArgumentException("Out of index. position: " + position + ", childCount: " + getChildCount());
        }

        if (NO_POSITION != selectedPosition) {
            onChildFocusChanged(getChildAt(selectedPosition), false); // 上次选中的 取消选中
        }

        View view = getChildAt(position);
        onChildFocusChanged(view, true);

        selectedPosition = position;
        // Dropping the pending view stops a running scroll from reselecting its own target when it
        // finishes.
        pendingFocusView = null;
    }

    /**
     * Passing the same instance again does nothing, so children are rebuilt only when a different
     * adapter is given.
     */
    public void setAdapter(Adapter adapter) {
        if (adapter != null) {
            if (this.adapter != adapter) {
                this.adapter = adapter;
                // Keeps measure, layout and draw out while the child list is only half rebuilt;
                // the single requestLayout below then lays out everything once.
                eatRequestLayout(true);

                removeAllViews();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    View view = adapter.getView(this, i);

                    if (view == null) {
                        throw new NullPointerException("getView() return null. position: " + i);
                    }

                    // Children never take real focus; selection is shown through setSelected and
                    // the trick-focus callback instead.
                    view.setFocusable(false);
                    view.setFocusableInTouchMode(false);

                    addView(view);
                }

                // Reset to 0 even for zero items; dispatchKeyEvent, onFocusChanged and onLayout
                // each check the child count before using it.
                selectedPosition = 0;
                pendingFocusView = null;

                eatRequestLayout(false);
                requestLayout();
            }
        } else {
            // The selection index is left unchanged here; with no children, key and focus handling
            // return early.
            this.adapter = simpleAdapter;
            removeAllViews();
        }
    }

    private void eatRequestLayout(boolean isEat) {
        layoutRequestEaten = isEat;
    }

    /**
     * Every child needs MarginLayoutParams because measureChildWithMargins and measureVertical
     * cast to it.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Margins are kept when the given params already carry them.
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams
                ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /**
     * Mirrors the container's focus onto the selected child: on gain the other children lose trick
     * focus and selection; on loss the selected child loses trick focus but stays selected.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (getChildCount() == 0) {
            return;
        }

        // Guards an index left over from a larger child list by falling back to the first child.
        if (selectedPosition > getChildCount() - 1) {
            selectedPosition = 0;
        }

        fixedOnChildFocusChanged(getChildAt(selectedPosition), gainFocus, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layoutRequestEaten) return;

        measureVertical(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Width is the widest child and height the sum of child heights plus gaps; child margins and
     * the list's padding are not added to either.
     */
    private void measureVertical(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();

        int measureWidth = 0;
        int measureHeight = 0;
        int measureHeightOnMaxItemt = 0;
        int measuredMaxChildHeight = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // checkLayoutParams gives every child MarginLayoutParams, so this cast holds. A
            // MATCH_PARENT height is rejected because the list height is derived from its children.
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (ViewGroup.LayoutParams.MATCH_PARENT == lp.height) {
                throw new IllegalStateException("view LayoutParams.height not allow MATCH_PARENT position: " + i);
            }

            // No space counts as used, so every child is measured against the full parent spec.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            measureWidth = Math.max(measureWidth, child.getMeasuredWidth());
            measuredMaxChildHeight = Math.max(measuredMaxChildHeight, child.getMeasuredHeight());

            measureHeight += child.getMeasuredHeight();

            if (i < measuredOnMaxItemCount) {
                measureHeightOnMaxItemt += child.getMeasuredHeight();
            }
        }

        int measuredFlags = 0;
        // The fixed-count height is used as is, without resolveSizeAndState, so the parent's
        // height spec does not limit it; with fewer children than N, the N-1 gaps are still added.
        if (measuredOnMaxItemCount > 0) {
            measureHeightOnMaxItemt = measureHeightOnMaxItemt + (measuredOnMaxItemCount - 1) * itemSpacing;
            setMeasuredDimension(resolveSizeAndState(measureWidth, widthMeasureSpec, measuredFlags),
                    measureHeightOnMaxItemt);
        } else {
            // Math.max keeps the gap count at zero with no children; e.g. three children of 100
            // and spacing 20 give 340.
            measureHeight = measureHeight + Math.max(0, getChildCount() - 1) * itemSpacing;
            setMeasuredDimension(resolveSizeAndState(measureWidth, widthMeasureSpec, measuredFlags),
                    resolveSizeAndState(measureHeight, heightMeasureSpec, measuredFlags));
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutRequestEaten) return;

        // Children are placed from the top on every pass, so a relayout puts any scroll offset
        // back to zero.
        layoutVertical(l, t, r, b);

        if (NO_POSITION == selectedPosition || selectedPosition > getChildCount() - 1) {
            return;
        }

        // Any child other than the selected one that still reports focus is cleared.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (childHasFocus(view)) {
                if (i != selectedPosition) {
                    onChildFocusChanged(view, false);
                }
            }
        }

        View selectedView = getChildAt(selectedPosition);
        // With the container focused, the selected child gets trick focus if it lacks it;
        // otherwise it keeps only the selected state.
        if (hasFocus()) { // 没焦点 不需要回调
            if (!childHasFocus(selectedView)) {
                onChildFocusChanged(selectedView, true); // 只有Item不是处在焦点状态才回调
            }
        } else {
            fixedOnChildFocusChanged(selectedView, false, true);
        }
    }

    /**
     * l, t, r and b are ignored: child i sits at x 0 and y equal to the earlier heights plus i
     * gaps, e.g. heights 100 and 80 with spacing 10 give tops 0, 110 and 200.
     */
    private void layoutVertical(int l, int t, int r, int b) {
        int childCount = getChildCount();

        int top = 0;
        for (int i = 0; i < childCount; i++) {
            int y = i * itemSpacing + top;

            View child = getChildAt(i);
            child.layout(0, y,
                    child.getMeasuredWidth(),
                    y + child.getMeasuredHeight());

            top += child.getMeasuredHeight();
        }
    }

    /**
     * With no children, keys go through normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (getChildCount() == 0) {
            return super.dispatchKeyEvent(event);
        }

        int keyCode = event.getKeyCode();
        // Left and right are reported as unhandled and are not passed to children.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return this.handleKeyUp(event);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return this.handleKeyDown(event);
        }
        // Any event CommonUtils.isKeyEventOk accepts goes to handleKeyCenter, which consumes both
        // of its actions.
        if (CommonUtils.isKeyEventOk(event)) {
            return this.handleKeyCenter(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * True when the last child starts above the list's bottom edge, e.g. top 480 with a height of
     * 500; the child may still be cut off below.
     */
    public boolean isLastChildVisible() {
        if (getChildCount() > 0) {
            View lastChild = getChildAt(getChildCount() - 1);

            MLog.d(TAG, "child.getTop: " + lastChild.getTop() + ", measureHeight: " + getMeasuredHeight());
            if (lastChild.getTop() < getMeasuredHeight()) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * The click fires only on key-down, but both actions return true so the key-up is not handled
     * elsewhere.
     */
    private boolean handleKeyCenter(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (onItemClickListener != null && NO_POSITION != selectedPosition) {
                onItemClickListener.onItemClick(USimpleListView.this, selectedPosition);
            }
        }

        return true;
    }

    /**
     * Key-down moves the selection up one child, scrolling when needed; a long press flings and
     * its key-up snaps to a child. A false return lets the key go on unhandled.
     */
    private boolean handleKeyUp(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.isLongPress()) {
                View firstChild = getChildAt(0);
                View lastChild = getChildAt(getChildCount() - 1);

                // The range is measured to the last child's top, e.g. first top 0, last top 900
                // and height 600 give 300.
                int slidingDistance = lastChild.getTop() - firstChild.getTop() - getMeasuredHeight();
                // When the content fits, there is no fling and the key is treated as a normal
                // step.
                if (slidingDistance > 0) {

                    scrollState = SCROLL_STATE_SETTLING;
                    longPressed = true;
                    // Start at the first child's top with a small positive velocity, clamped
                    // between -slidingDistance and 0 so the first child never moves below the top
                    // edge.
                    overScroller.fling(0, firstChild.getTop(),
                            0, 2,
                            -0, -0,
                            -slidingDistance, 0);
                    invalidate();
                    MLog.d(TAG, "fling");
                    return true;
                }
            }

            // Up pressed while a downward scroll runs: pick the highest-index child whose bottom
            // is above the lower edge and stop there; selectedPosition stays the same if none
            // matches.
            if (isOnScrolling() && isOnScrollingTop()) {

                for(int i = getChildCount() - 1; i >= 0; i--) {
                    View view = getChildAt(i);

                    if (view.getBottom() < getMeasuredHeight()) { // 发现可见之后就退出
                        selectedPosition = i;

                        break;
                    }
                }

                onChildFocusChanged(getChildAt(selectedPosition), true);

                // 结束动画并释放滑动文档焦点
                overScroller.abortAnimation();
                pendingFocusView = null;
                return true;
            }

            // At the first item the key is not consumed.
            if (selectedPosition - 1 < 0) { // 第一个view 无需再判断
                return false;
            }


            // distance is the top of the child two above the current one, or of the new child when
            // it is the first, so one extra item is revealed above the new selection.
            int distance = 0;
            int indexTmp = selectedPosition - 1; // 记录要变成焦点view的下标
            if (indexTmp - 1 >= 0) {
                View overNextChild = getChildAt(indexTmp - 1); // 上一个的上一个的view
                distance = overNextChild.getTop();

                MLog.d(TAG, "overNextChild.getTop(): " + overNextChild.getTop() + ", overNext: " + (indexTmp - 1));
            } else {
                View nextChild = getChildAt(indexTmp); // 上一个view
                distance = nextChild.getTop();

                MLog.d(TAG, "nextChild.getTop(): " + nextChild.getTop() + ", nextPosition: " + indexTmp);
            }

            // A negative top lies above the visible area, e.g. -40 scrolls the content 40 down so
            // that child lands at 0; the new selection is applied when the scroll ends.
            if (distance < 0) {
                View firstChild = getChildAt(0);

                // 旧的取消焦点
                onChildFocusChanged(getChildAt(selectedPosition), false);

                selectedPosition = indexTmp;
                pendingFocusView = getChildAt(selectedPosition);

                scrollState = SCROLL_STATE_SETTLING;
                overScroller.startScroll(0, firstChild.getTop(), 0, Math.abs(distance));
                invalidate();
                return true;
            }

            // The neighbour is already in view, so the selection moves at once without scrolling.
            if (indexTmp >= 0) {
                // 旧的取消焦点
                onChildFocusChanged(getChildAt(selectedPosition), false);
                // 新的获取焦点
                View view = getChildAt(indexTmp);
                onChildFocusChanged(view, true);

                selectedPosition = indexTmp;
                pendingFocusView = null;
                return true;
            }

        } else if (KeyEvent.ACTION_UP == event.getAction()) {
            // The key-up after a long press is acted on only if the fling is still running.
            if (longPressed) {
                longPressed = false;
                if (isOnScrolling()) {

                    int index = -1;
                    for(int i = getChildCount() - 1; i >= 0; i--) {
                        View view = getChildAt(i);

                        // Finds the highest-index child whose top is above the upper edge.
                        if (view.getTop() < 0) {
                            index = i;
                            break;
                        }
                    }

                    if (index != -1) {
                        int distance = 0;

                        View overBottomBanner = getChildAt(index);
                        if (index > 0) {
                            View itemView = getChildAt(index - 1);
                            // The list scrolls down so the child before it lands at 0, e.g. height
                            // 100, spacing 10 and top -30 give a distance of 140.
                            distance = Math.abs(itemView.getMeasuredHeight() + itemSpacing - overBottomBanner.getTop());
                        } else {
                            distance = Math.abs(0 - overBottomBanner.getTop());
                        }

                        selectedPosition = index;
                        pendingFocusView = overBottomBanner;
                        scrollState = SCROLL_STATE_SETTLING;
                        overScroller.startScroll(0, getChildAt(0).getTop(), 0, distance);
                        invalidate();

                        return true;
                    }

                    // No child lies above the edge, so the first child is selected at once.
                    selectedPosition = 0;
                    pendingFocusView = null;
                    scrollState = SCROLL_STATE_IDLE;
                    // 获取焦点
                    View view = getChildAt(selectedPosition);
                    onChildFocusChanged(view, true);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mirror of handleKeyUp for moving the selection down, using child bottoms against the
     * measured height instead of tops against 0.
     */
    private boolean handleKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (event.isLongPress()) {
                View firstChild = getChildAt(0);
                View lastChild = getChildAt(getChildCount() - 1);

                // The range is the content height minus the visible height, e.g. first top 0, last
                // bottom 900 and height 600 give 300.
                int slidingDistance = lastChild.getBottom() - firstChild.getTop() - getMeasuredHeight();
                if (slidingDistance > 0) {

                    scrollState = SCROLL_STATE_SETTLING;
                    longPressed = true;
                    // The same bounded fling as the up key, but in the opposite direction, and the
                    // range is measured to the last child's bottom.
                    overScroller.fling(0, firstChild.getTop(),
                            0, -2,
                            -0, -0,
                            -slidingDistance, 0);
                    invalidate();
                    MLog.d(TAG, "fling");
                    return true;
                }
            }

            // Down pressed while an upward scroll runs: select the first child whose top is
            // strictly below the upper edge, so a child exactly at 0 is passed over.
            if (isOnScrolling() && isOnScrollingBottom()) {

                for(int i = 0, childCount = getChildCount(); i < childCount; i++) {
                    View view = getChildAt(i);

                    if (view.getTop() > 0) { // 发现可见之后就退出
                        selectedPosition = i;

                        break;
                    }
                }

                onChildFocusChanged(getChildAt(selectedPosition), true);

                // 释放滑动文档焦点
                overScroller.abortAnimation();
                pendingFocusView = null;

                return true;
            }

            // At the last item the key is not consumed.
            if (selectedPosition + 1 > getChildCount() - 1) { // 最后一个view 无需再判断
                return false;
            }

            int distance = 0;
            int indexTmp = selectedPosition + 1;
            // distance is how far the child after the new one, or the new one itself when it is
            // last, sticks out past the bottom, e.g. bottom 650 with height 600 scrolls 50 up.
            if (indexTmp + 1 <= getChildCount() - 1) {
                View overNextChild = getChildAt(indexTmp + 1); // 下一个的下一个的view
                distance = overNextChild.getBottom() - getMeasuredHeight();

                MLog.d(TAG, "overNextChild.getBottom(): " + overNextChild.getBottom() + ", overNext: " + (indexTmp + 1));
            } else {
                View nextChild = getChildAt(indexTmp); // 下一个view
                distance = nextChild.getBottom() - getMeasuredHeight();

                MLog.d(TAG, "nextChild.getBottom(): " + nextChild.getBottom() + ", nextPosition: " + indexTmp);
            }

            if (distance > 0) {
                View firstChild = getChildAt(0);

                // 旧的取消焦点
                onChildFocusChanged(getChildAt(selectedPosition), false);

                selectedPosition = indexTmp;
                pendingFocusView = getChildAt(selectedPosition);

                scrollState = SCROLL_STATE_SETTLING;
                overScroller.startScroll(0, firstChild.getTop(), 0, -Math.abs(distance));
                invalidate();
                return true;
            }

            if (indexTmp >= 0) {
                // 旧的取消焦点
                onChildFocusChanged(getChildAt(selectedPosition), false);
                // 新的获取焦点
                View view = getChildAt(indexTmp);
                onChildFocusChanged(view, true);

                selectedPosition = indexTmp;
                pendingFocusView = null;
                return true;
            }

        } else if (KeyEvent.ACTION_UP == event.getAction()) {
            if (longPressed) {
                longPressed = false;
                if (isOnScrolling()) {

                    int index = -1;
                    for(int i = 0, childCount = getChildCount(); i < childCount; i++) {
                        View view = getChildAt(i);

                        // Finds the first child that extends past the lower edge.
                        if (view.getBottom() > getMeasuredHeight()) {
                            index = i;
                            break;
                        }
                    }

                    if (index != -1) {
                        View overBottomBanner = getChildAt(index);

                        int distance;
                        // The list scrolls up until the following child's bottom, or this child's
                        // own bottom when it is last, meets the lower edge.
                        if (index < getChildCount() - 1) {
                            View itemView = getChildAt(index + 1);
                            distance = Math.abs(itemView.getBottom() - getMeasuredHeight());
                        } else {
                            distance = Math.abs(overBottomBanner.getBottom() - getMeasuredHeight());
                        }

                        selectedPosition = index;
                        pendingFocusView = overBottomBanner;
                        scrollState = SCROLL_STATE_SETTLING;
                        overScroller.startScroll(0, getChildAt(0).getTop(), 0, -distance);
                        invalidate();

                        return true;
                    }

                    // No child extends past the bottom, so the last child is selected at once.
                    selectedPosition = getChildCount() - 1;
                    pendingFocusView = null;
                    scrollState = SCROLL_STATE_IDLE;
                    // 获取焦点
                    View view = getChildAt(selectedPosition);
                    onChildFocusChanged(view, true);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Runs on each draw, so the idle branch also runs when nothing is scrolling; with no pending
     * view it only resets the state.
     */
    @Override
    public void computeScroll() {
        if (getChildCount() == 0) {
            return;
        }

        // ScrollY
        if (overScroller.computeScrollOffset()) {
            // The offset is the scroller's position minus the first child's current top, e.g.
            // current y -120 and top -100 move every child by -20.
            offsetChildrenVertical(overScroller.getCurrY() - getChildAt(0).getTop());
            invalidate();
        } else {
            scrollState = SCROLL_STATE_IDLE;
            // The queued child is selected with whatever focus the container has when the scroll
            // ends.
            if (pendingFocusView != null) {
                fixedOnChildFocusChanged(pendingFocusView, hasFocus(), true);
                pendingFocusView = null;
            }
        }
    }

    /**
     * With hasFocus true, the other children lose trick focus and selection first; setSelected
     * runs last and overrides what onChildFocusChanged set, so hasFocus false with selected true
     * leaves the child selected but without trick focus.
     */
    private void fixedOnChildFocusChanged(View selectedView, boolean hasFocus, boolean selected) {
        if (hasFocus) {
            int childCount = getChildCount();
            for(int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (childHasFocus(child)) {
                    if (child != selectedView) {
                        onChildFocusChanged(child, false);
                    }
                }

                if (child.isSelected()) {
                    if (child != selectedView) {
                        child.setSelected(false);
                    }
                }
            }
        }

        onChildFocusChanged(selectedView, hasFocus);
        selectedView.setSelected(selected);
    }

    private boolean isOnScrolling() {
        return scrollState != SCROLL_STATE_IDLE;
    }

    /**
     * True when the scroller is heading to a smaller y, moving the content up, as the down key's
     * scrolls and fling do.
     */
    private boolean isOnScrollingTop() {
        return overScroller.getFinalY() - overScroller.getCurrY() < 0;
    }

    /**
     * True when the scroller is heading to a larger y, moving the content down, as the up key's
     * scrolls and fling do.
     */
    private boolean isOnScrollingBottom() {
        return overScroller.getFinalY() - overScroller.getCurrY() > 0;
    }

    // 控制焦点状态
    private void onChildFocusChanged(View view, boolean hasFocus) {
        // Sends trick focus to the child, mirrors it in the selected state, informs the listener
        // and redraws.
        if (view instanceof UTrickFocusHelper) {
            ((UTrickFocusHelper) view).onTrickFocusChanged(hasFocus);
        }

        if (hasFocus()) {
            view.setSelected(hasFocus);
        } else {
            view.setSelected(hasFocus);
        }

        if (onItemFocusChangedListener != null) {
            onItemFocusChangedListener.onItemFocusChanged(USimpleListView.this, indexOfChild(view), hasFocus);
        }

        invalidate();
    }

    // 判断是否为焦点
    private boolean childHasFocus(View child) {
        // A child counts as focused when it has real focus or reports trick focus.
        if (child instanceof UTrickFocusHelper) { // 需要访问 trick 焦点处理
            if (child.hasFocus()
                    || ((UTrickFocusHelper) child).isTrickFocused()) {

                return true;
            } else {
                return false;
            }
        }
        return child.hasFocus();
    }

    /**
     * Moves children without a layout pass; the next onLayout undoes it.
     */
    private void offsetChildrenVertical(int y) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).offsetTopAndBottom(y);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Skipped while setAdapter rebuilds children.
        if (layoutRequestEaten) return;

        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean more;
        // A child fully inside the vertical bounds is drawn without changing the clip.
        if (childHasFocus(child) &&
                child.getTop() >= 0 &&
                child.getBottom() <= getMeasuredHeight()) {

            // 可见区域内的有焦点的view直接绘制
            more = super.drawChild(canvas, child, drawingTime);

        } else if (child.getTop() >= 0 &&
                child.getBottom() <= getMeasuredHeight()) {

            // 可见区域内的没焦点直接绘制
            more = super.drawChild(canvas, child, drawingTime);
        } else {
            // 不完全在可见区域内 按扩展后的裁剪区域绘制

            int index = canvas.save();
            // A child that is partly outside may paint into the extra margins, e.g. extraClipTop
            // of 20 allows up to 20 px above the top edge.
            canvas.clipRect(
                    -extraClipLeft, -extraClipTop,
                    getMeasuredWidth() + extraClipRight,
                    getMeasuredHeight() + extraClipBottom);
            more = super.drawChild(canvas, child, drawingTime);
            // Restoring to the saved count keeps this clip from reaching the next child.
            canvas.restoreToCount(index);
        }
        return more;
    }
}
