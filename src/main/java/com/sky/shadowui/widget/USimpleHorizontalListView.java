/*
 * Lays out every adapter item side by side in one row and moves a single highlighted item with
 * D-pad keys, while the container itself holds the real input focus. setAdapter builds all child
 * views at once. The measure and layout passes place the children from x 0 with itemSpacing
 * between them, then shift the row so the selected child is visible. Key handlers update
 * selectedPosition and either highlight the new item at once or start an OverScroller animation.
 * computeScroll applies each animation frame by offsetting every child, so scrollX stays 0, and
 * highlights pendingFocusView when the animation finishes. The shared state is selectedPosition,
 * pendingFocusView, scrollState and longPressed.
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
 * 水平方向简单的列表布局
 * */
public class USimpleHorizontalListView extends ViewGroup{
    private static final String TAG = USimpleHorizontalListView.class.getSimpleName();

    /**
     * Zero-item adapter used as the initial value and whenever setAdapter(null) is called, so the
     * adapter field is never null.
     */
    private final SimpleAdapter simpleAdapter = new SimpleAdapter();
    private Adapter adapter = simpleAdapter;

    /**
     * Pixel gap added between neighbouring children, both in the measured width and in each
     * child's left position.
     */
    private int itemSpacing                     = 0;            // Item之间的间隔
    /**
     * When greater than 0, the view's width is the sum of the first N children's widths plus N-1
     * gaps, and widthMeasureSpec is ignored. When 0, all children are measured into the width.
     */
    private int measuredOnMaxItemCount          = 0;            // 按前 N 个 Item 计算宽度
    /**
     * While true, onMeasure, onLayout and dispatchDraw return at once. setAdapter sets it while it
     * rebuilds the children.
     */
    private boolean layoutRequestEaten          = false;        // 是否吃掉requestLayout()
    private int spindleDistance                 = 0;

    /**
     * Index of the child shown as focused or selected. setAdapter resets it to 0, and
     * onFocusChanged clamps it back to 0 when it is past the last child.
     */
    private int selectedPosition                = 0;
    /**
     * Child that should get the focused look once the running scroll animation finishes.
     * computeScroll applies it; direct focus changes clear it so a finishing animation doesn't
     * override them.
     */
    private View pendingFocusView               = null;

    private int extraClipLeft                   = 0;
    /**
     * extraClipTop and extraClipBottom widen drawChild's clip rectangle above and below the view
     * for children that are clipped at the left or right edge.
     */
    private int extraClipTop                    = 0;
    private int extraClipRight                  = 0;
    private int extraClipBottom                 = 0;

    private String debugText                    = "";

    /**
     * Drives both short key scrolls and long-press flings. Its x coordinate is always the left
     * edge of the first child, not scrollX.
     */
    private OverScroller overScroller           = null;
    /**
     * Any state other than SCROLL_STATE_IDLE makes isOnScrolling() true. Key handlers set it to
     * SCROLL_STATE_SETTLING, and computeScroll resets it to idle once the scroller is done.
     */
    private int scrollState                     = SCROLL_STATE_IDLE; /* 当前的滚动状态 */
    /**
     * Set when a long press starts a fling, so that the matching ACTION_UP in
     * handleKeyLeft/handleKeyRight ends the fling and snaps to an item.
     */
    private boolean longPressed                 = false;
    private AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    private OnItemClickListener onItemClickListener                 = null;
    private OnItemFocusChangedListener onItemFocusChangedListener   = null;


    /* 表示无效的 Position */
    public static final int NO_POSITION = -1;

    /**
     * 未滚动
     */
    public static final int SCROLL_STATE_IDLE = 0;

    /**
     * 拖动中
     */
    public static final int SCROLL_STATE_DRAGGING = 1;

    /**
     * 正在滚动动画中
     */
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * 表示往左
     */
    public static final int DIRECTION_LEFT = 0;

    /**
     * 表示往右
     */
    public static final int DIRECTION_RIGHT = 1;

    /**
     * 表示往上
     */
    public static final int DIRECTION_UP = 2;

    /**
     * 表示往下
     */
    public static final int DIRECTION_DOWN = 3;

    /**
     * Placeholder child type for SimpleAdapter. It never reports trick focus and ignores trick
     * focus changes.
     */
    private static class SimpleView extends View implements UTrickFocusHelper{
        public SimpleView(Context context) {
            super(context);
        }

        @Override
        public boolean isTrickFocused() {
            return false;
        }

        @Override
        public void onTrickFocusChanged(boolean focus) {
        }
    }

    /**
     * Adapter with no items. getView is never reached because setAdapter loops only up to
     * getItemCount().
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
     * Adapter
     * */
    public static abstract class Adapter<T extends View> {

        /**
         * @return 返回对应Item的总数
         * */
        public abstract int getItemCount();

        /**
         * 使用 getItemCount() 的返回结果来生成 n 个 View
         **/
        public abstract T getView(ViewGroup parent, int position);
    }

    /**
     * Listener for monitoring events about item clicks.
     */
    public interface OnItemClickListener {
        /**
         * Callback method to be invoked when an item has been clicked.
         *
         * @param parent   The view in which the click occurred.
         * @param position The position of the selected item.
         */
        void onItemClick(ViewGroup parent, int position);
    }

    /**
     * Listener for monitoring events about item focus changes.
     */
    public interface OnItemFocusChangedListener {
        /**
         * Callback method to be invoked when an item's focused state has been changed.
         *
         * @param parent     The view containing the item.
         * @param position   The position of the item.
         * @param focused The focus state of the item.
         */
        void onItemFocusChanged(ViewGroup parent, int position, boolean focused);
    }

    public USimpleHorizontalListView(Context context) {
        super(context);
        initUI();
    }

    /**
     * Attributes are read before initUI. The one-argument constructor skips initAttrs, so spacing,
     * clip extents and measuredOnMaxItemCount keep their defaults of 0.
     */
    public USimpleHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        initUI();
    }

    public USimpleHorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initUI();
    }

    private void initUI() {
        // The container itself is focusable, and setAdapter makes every child non-focusable, so
        // key events reach dispatchKeyEvent here. With clipChildren off, children may draw beyond
        // the view's bounds unless drawChild clips them.
        setFocusable(true);
        setClipChildren(false);
        setClipToPadding(false);
        setChildrenDrawingOrderEnabled(true);

        // The interpolator shapes startScroll animations, giving key-driven scrolls their ease-in
        // and ease-out.
        overScroller = new OverScroller(getContext(), accelerateDecelerateInterpolator);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.USimpleHorizontalListView);
        debugText = typedArray.getString(R.styleable.USimpleHorizontalListView_debugText);
        itemSpacing = typedArray.getDimensionPixelSize(R.styleable.USimpleHorizontalListView_itemSpacing, 0);
        extraClipLeft = typedArray.getDimensionPixelSize(R.styleable.USimpleHorizontalListView_extraClipLeft, 0);
        extraClipTop = typedArray.getDimensionPixelSize(R.styleable.USimpleHorizontalListView_extraClipTop, 0);
        extraClipRight = typedArray.getDimensionPixelSize(R.styleable.USimpleHorizontalListView_extraClipRight, 0);
        extraClipBottom = typedArray.getDimensionPixelSize(R.styleable.USimpleHorizontalListView_extraClipBottom, 0);
        measuredOnMaxItemCount = typedArray.getInt(R.styleable.USimpleHorizontalListView_measuredOnItemMaxCount, 0);
        // The TypedArray must be recycled after the last read.
        typedArray.recycle();
    }


    /**
     * Add an OnItemClickListener which will be invoked when child items are clicked.
     *
     * @param listener The listener to set.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Add an OnItemFocusChangedListener which will be invoked when the focus state
     * of child items changes.
     *
     * @param listener The listener to set.
     */
    public void setOnItemFocusChangedListener(OnItemFocusChangedListener listener) {
        this.onItemFocusChangedListener = listener;
    }


    /**
     * Highlights the child at position, which must be a valid child index or
     * IllegalArgumentException is thrown. The old child loses its highlight first, and any pending
     * post-scroll focus is dropped. The row is not scrolled here; onLayout brings the selected
     * child into view on the next layout pass.
     */
    public void setItemSelected(int position) {
        if ((position < 0) || (position > getChildCount() - 1)) {
            throw new IllegalArgumentException("Out of index. position: " + position + ", childCount: " + getChildCount());
        }

        if (NO_POSITION != selectedPosition) {
            onChildFocusChanged(getChildAt(selectedPosition), false);
        }
        onChildFocusChanged(getChildAt(position), true);
        selectedPosition = position;
        pendingFocusView = null;
    }

    /**
     * A null adapter reverts to the empty placeholder and removes all children. Passing the
     * adapter that is already set does nothing, even if its item count changed. A new adapter
     * instance rebuilds every child eagerly.
     */
    public void setAdapter(Adapter adapter) {
        if (null == adapter) {
            this.adapter = simpleAdapter;
            removeAllViews();
            return;
        }

        // 2. 增加 View
        if (this.adapter != adapter) {
            this.adapter = adapter;

            // 所有的 View，null 看作 item view 的数量为 0
            eatRequestLayout(true);
            removeAllViews();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                View view = adapter.getView(this, i);

                if (null == view) {
                    // Each position up to getItemCount() must produce a view. A null view aborts
                    // the rebuild, leaving the children added so far.
                    throw new NullPointerException("getView() return null. position: " + i);
                }

                // Children never take real focus. The focused look is shown through setSelected
                // and UTrickFocusHelper callbacks instead.
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);

                addView(view);
            }

            selectedPosition = 0;
            pendingFocusView = null;
            eatRequestLayout(false);
            requestLayout();
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (getChildCount() == 0) {
            return;
        }

        if (selectedPosition > getChildCount() - 1) {
            selectedPosition = 0;
        }

        fixedOnChildFocusChanged(getChildAt(selectedPosition), gainFocus, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layoutRequestEaten) {
            return;
        }

        measureHorizontal(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each child is measured against the parent's full specs with no width used by siblings. For
     * example, widths 100, 120 and 80 with spacing 10 give 320, which resolveSizeAndState limits
     * to the spec size under EXACTLY or AT_MOST. The height is the tallest child, resolved the
     * same way.
     */
    private void measureHorizontal(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        int totalWidth = 0;

        int measuredOnMaxItemW = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // 计算每个Item的 maxWidth、maxHeight
            final View child = getChildAt(i);
            // checkLayoutParams gives every child MarginLayoutParams, so this cast holds.
            final MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();

            // The row's width comes from its children, so a child asking to fill the parent has no
            // width to resolve against.
            if (ViewGroup.LayoutParams.MATCH_PARENT == layoutParams.width) {
                throw new IllegalStateException("view LayoutParams.width not allow MATCH_PARENT position: " + i);
            }

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            totalWidth += child.getMeasuredWidth();

            if (i < measuredOnMaxItemCount) {
                measuredOnMaxItemW += child.getMeasuredWidth();
            }
        }

        // Example: N=2 with child widths 100 and 120 and spacing 10 gives a width of 230
        // regardless of what the parent allows.
        if (measuredOnMaxItemCount > 0) {
            setMeasuredDimension(
                    itemSpacing * (measuredOnMaxItemCount - 1) + measuredOnMaxItemW,
                    resolveSizeAndState(maxHeight, heightMeasureSpec, 0)
            );
        } else {
            // Math.max keeps the gap term at 0 when there are no children, so an empty row
            // measures 0 wide instead of negative.
            setMeasuredDimension(
                    resolveSizeAndState(totalWidth +
                            itemSpacing * Math.max(0, getChildCount() - 1), widthMeasureSpec, 0),
                    resolveSizeAndState(maxHeight, heightMeasureSpec, 0)
            );
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layoutRequestEaten) {
            return;
        }

        layoutHorizontal(l, t, r, b);

        MLog.d(TAG, "selectedPosition: " + selectedPosition);

        // Skips focus syncing and scrolling when the stored index no longer matches a child.
        if (NO_POSITION != selectedPosition && selectedPosition < getChildCount()) {
            // 保证只有一个 View 有 focused
            int childCount = getChildCount();
            // Ensures that only the selected child keeps a focused look after the row changes.
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (childHasFocus(child) && i != selectedPosition) {
                    onChildFocusChanged(child, false);
                }
            }

            View spindle = getChildAt(selectedPosition);
            // If the container has focus, the selected child gets the focused look. Otherwise it
            // loses the focused look but stays selected, and the other children keep their state.
            if (hasFocus()) {
                if (!childHasFocus(spindle)) {
                    onChildFocusChanged(spindle, true);
                }
            } else {
                fixedOnChildFocusChanged(spindle, false, true);
            }

            // Shifting only while the scroller is idle avoids fighting a running animation. For
            // example, with a view 960 wide and the selected child's right edge at 1020 and width
            // 100, a non-last child moves the row left by 60+100=160, so one more item's width is
            // revealed past it. A child off the left edge is mirrored, for example left -40 at
            // position 2 shifts the row right by 140.
            if (overScroller.isFinished()) {
                if (spindle.getLeft() < 0) {
                    int offsetLeft = Math.abs(spindle.getLeft());
                    if (selectedPosition != 0) {
                        offsetLeft += spindle.getMeasuredWidth();
                    }
                    offsetChildrenHorizontal(offsetLeft);
                }

                if (spindle.getRight() > getMeasuredWidth()) {
                    int offsetRight = Math.abs(spindle.getRight() - getMeasuredWidth());
                    if (selectedPosition != getChildCount() - 1) {
                        offsetRight += spindle.getMeasuredWidth();
                    }
                    offsetChildrenHorizontal(-offsetRight);
                }
            }
        }
    }

    /**
     * Child i is placed at i*itemSpacing plus the sum of the earlier widths, with top at 0. For
     * example, widths 100 and 120 with spacing 10 put child 1 at 110 to 230. Padding, margins and
     * the l, t, r, b bounds are not used.
     */
    private void layoutHorizontal(int l, int t, int r, int b) {
        int preWidthPlus = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final int currentLeft = i * itemSpacing + preWidthPlus;
            final View child = getChildAt(i);
            child.layout(currentLeft, 0, currentLeft + child.getMeasuredWidth(), child.getMeasuredHeight());

            preWidthPlus += child.getMeasuredWidth();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With no children, every key goes to the default ViewGroup handling.
        if (getChildCount() == 0) {
            return super.dispatchKeyEvent(event);
        }

        final int keyCode = event.getKeyCode();
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return handleKeyLeft(event);
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return handleKeyRight(event);
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return handleKeyUp(event);
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return handleKeyDown(event);
        } else if(CommonUtils.isKeyEventOk(event)) {
            return handleKeyCenter(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Clicks on ACTION_DOWN only, but reports both down and up as consumed so the key does nothing
     * else.
     */
    private boolean handleKeyCenter(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (null != onItemClickListener) {
                if (NO_POSITION != selectedPosition) {
                    onItemClickListener.onItemClick(USimpleHorizontalListView.this, selectedPosition);
                }
            }
        }
        return true;
    }

    /**
     * Up and down are reported as not consumed, and the default ViewGroup handling is skipped for
     * them.
     */
    private boolean handleKeyDown(KeyEvent event) {
        return false;
    }

    private boolean handleKeyUp(KeyEvent event) {
        return false;
    }

    private boolean handleKeyLeft(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // On a long press, flings between -distance and 0, where distance is the row's content
            // width minus the view width. For example, content 2000 wide in a 960 view gives the
            // range -1040 to 0. The positive velocity moves the first child's left edge toward 0,
            // which shows the first items. If everything already fits, it falls through to a
            // normal one-step move.
            if (event.isLongPress()) {
                // 长按
                final View firstChild = getChildAt(0);
                final View lastChild = getChildAt(getChildCount() - 1);

                int distance = lastChild.getRight() - firstChild.getLeft() - getMeasuredWidth();
                if (distance > 0) {
                    scrollState = SCROLL_STATE_SETTLING;
                    longPressed = true;
                    overScroller.fling(firstChild.getLeft(), 0, 2, 0, -distance, 0, 0, 0);
                    MLog.d(TAG, "fling");
                    invalidate();
                    return true;
                }
            }

            // Pressing left while children are animating leftward (final x below current x) stops
            // the animation. The selection moves to the last child whose right edge is inside the
            // view, or stays unchanged if no child qualifies.
            if (isOnScrolling() && isOnScrollingLeft()) {
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    if (getChildAt(i).getRight() < getMeasuredWidth()) {
                        selectedPosition = i;
                        break;
                    }
                }

                onChildFocusChanged(getChildAt(selectedPosition), true);
                overScroller.abortAnimation();
                pendingFocusView = null;
                return true;
            }

            // 往左边移动
            final int nextPosition = selectedPosition - 1;
            // At the first item the key is reported as not consumed.
            if (nextPosition < 0) {
                return false;
            }

            // Looks one item beyond the new selection, or at the new selection itself when it is
            // item 0, so that the neighbour also becomes fully visible after the move.
            int overWidth;
            int overNextPosition = nextPosition - 1;
            if (overNextPosition >= 0) {
                final View overNextChild = getChildAt(overNextPosition);

                overWidth = overNextChild.getLeft();
                MLog.d(TAG, "overNextChild.getLeft(): " + overNextChild.getLeft() + ", overNext: " + overNextPosition);
            } else {
                final View nextChild = getChildAt(nextPosition);

                overWidth = nextChild.getLeft();
                MLog.d(TAG, "nextChild.getLeft(): " + nextChild.getLeft() + ", nextPosition: " + nextPosition);
            }

            // Example: moving from item 3 to 2 with item 1's left edge at -50 scrolls every child
            // right by 50. Item 2 gets its focused look only when computeScroll sees the animation
            // finish.
            if (overWidth < 0) {
                final View centerChild = getChildAt(0);

                onChildFocusChanged(getChildAt(selectedPosition), false);
                selectedPosition = nextPosition;
                pendingFocusView = getChildAt(nextPosition);

                scrollState = SCROLL_STATE_SETTLING;
                overScroller.startScroll(centerChild.getLeft(), 0, Math.abs(overWidth), 0);
                invalidate();
                return true;
            } else if (nextPosition >= 0) {
                onChildFocusChanged(getChildAt(selectedPosition), false);
                onChildFocusChanged(getChildAt(nextPosition), true);
                selectedPosition = nextPosition;
                pendingFocusView = null;
                return true;
            }
        } else if (KeyEvent.ACTION_UP == event.getAction() && longPressed) {
            longPressed = false;
            // 长按 停止中
            if (isOnScrolling()) {
                int reverseSpindleDistance = -1;
                // Finds the rightmost child whose left edge is off the left side of the view.
                for (int i = getChildCount() - 1; i >= 0; i--) {
                    if (getChildAt(i).getLeft() < 0) {
                        reverseSpindleDistance = i;
                        break;
                    }
                }

                if (reverseSpindleDistance != -1) {
                    final View spindle = getChildAt(reverseSpindleDistance);

                    int maxDistance = 0;
                    if (reverseSpindleDistance > 0) {
                        View lastSpindle = getChildAt(reverseSpindleDistance - 1);
                        // Example: that child's left edge is at -30 and the child before it is 100
                        // wide with spacing 10. The row moves right by 140, so the child before it
                        // lands at x 0. For child 0, the row moves just enough to bring it to x 0.
                        maxDistance = Math.abs(lastSpindle.getMeasuredWidth() + itemSpacing - spindle.getLeft());
                    } else {
                        maxDistance = Math.abs(0 - spindle.getLeft());
                    }

                    selectedPosition = reverseSpindleDistance;
                    pendingFocusView = spindle;
                    scrollState = SCROLL_STATE_SETTLING;
                    // startScroll replaces the fling in progress. The new selection gets its
                    // focused look in computeScroll when this animation ends.
                    overScroller.startScroll(getChildAt(0).getLeft(), 0, maxDistance, 0);
                } else {
                    // 不能再移动了
                    selectedPosition = 0;
                    pendingFocusView = null;
                    scrollState = SCROLL_STATE_IDLE;
                    onChildFocusChanged(getChildAt(selectedPosition), true);
                }

                return true;
            }
        }

        return false;
    }

    private boolean handleKeyRight(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Mirror of the left long press. The negative velocity moves the first child's left
            // edge toward -distance, which shows the last items.
            if (event.isLongPress()) {
                // 长按
                final View firstChild = getChildAt(0);
                final View lastChild = getChildAt(getChildCount() - 1);

                int distance = lastChild.getRight() - firstChild.getLeft() - getMeasuredWidth();
                if (distance > 0) {
                    scrollState = SCROLL_STATE_SETTLING;
                    longPressed = true;
                    overScroller.fling(firstChild.getLeft(), 0, -2, 0, -distance, 0, 0, 0);
                    MLog.d(TAG, "fling");
                    invalidate();
                    return true;
                }
            }

            // Pressing right while children are animating rightward stops the animation. The
            // selection moves to the first child whose left edge is past x 0.
            if (isOnScrolling() && isOnScrollingRight()) {
                for (int i = 0, N = getChildCount(); i < N; i++) {
                    if (getChildAt(i).getLeft() > 0) {
                        selectedPosition = i;
                        break;
                    }
                }

                onChildFocusChanged(getChildAt(selectedPosition), true);
                overScroller.abortAnimation();
                pendingFocusView = null;
                return true;
            }

            // 往右边移动
            final int nextPosition = selectedPosition + 1;
            // At the last item the key is reported as not consumed.
            if (nextPosition > getChildCount() - 1) {
                return false;
            }

            int overWidth;
            int overNextPosition = nextPosition + 1;
            if (overNextPosition <= getChildCount() - 1) {
                final View overNextChild = getChildAt(overNextPosition);

                // Example: in a view 960 wide, if the item after the new selection ends at 1010,
                // the row scrolls left by 50 so that item's right edge is flush with the view's
                // right edge.
                overWidth = overNextChild.getRight() - getMeasuredWidth();
                MLog.d(TAG, "overNextChild.getRight(): " + overNextChild.getRight() + ", overNext: " + overNextPosition);
            } else {
                final View nextChild = getChildAt(nextPosition);

                overWidth = nextChild.getRight() - getMeasuredWidth();
                MLog.d(TAG, "nextChild.getRight(): " + nextChild.getRight() + ", nextPosition: " + nextPosition);
            }

            if (overWidth > 0) {
                final View centerChild = getChildAt(0);

                onChildFocusChanged(getChildAt(selectedPosition), false);
                selectedPosition = nextPosition;
                pendingFocusView = getChildAt(nextPosition);

                scrollState = SCROLL_STATE_SETTLING;
                overScroller.startScroll(centerChild.getLeft(), 0, -Math.abs(overWidth), 0);
                invalidate();
                return true;
            } else if (nextPosition >= 0) {
                onChildFocusChanged(getChildAt(selectedPosition), false);
                onChildFocusChanged(getChildAt(nextPosition), true);
                selectedPosition = nextPosition;
                pendingFocusView = null;
                return true;
            }
        } else if (KeyEvent.ACTION_UP == event.getAction() && longPressed) {
            longPressed = false;
            // 长按 停止中
            if (isOnScrolling()) {
                int spindleDistance = -1;

                // Finds the first child whose right edge is past the view's right edge.
                for (int i = 0, N = getChildCount(); i < N; i++) {
                    if (getChildAt(i).getRight() > getMeasuredWidth()) {
                        spindleDistance = i;
                        break;
                    }
                }

                if (spindleDistance != -1) {
                    final View spindle = getChildAt(spindleDistance);

                    int maxDistance = 0;
                    // For a child that is not last, the row moves left until the child after it
                    // ends at the right edge. For example, that child's right edge at 1100 in a
                    // 960 view gives 140. For the last child, only its own overhang is scrolled.
                    if (spindleDistance < getChildCount() - 1) {
                        View lastSpindle = getChildAt(spindleDistance + 1);
                        maxDistance = Math.abs(lastSpindle.getRight() - getMeasuredWidth());
                    } else {
                        maxDistance = Math.abs(spindle.getRight() - getMeasuredWidth());
                    }

                    selectedPosition = spindleDistance;
                    pendingFocusView = spindle;
                    scrollState = SCROLL_STATE_SETTLING;
                    overScroller.startScroll(getChildAt(0).getLeft(), 0, -maxDistance, 0);
                } else {
                    // 不能再移动了
                    selectedPosition = getChildCount() - 1;
                    pendingFocusView = null;
                    scrollState = SCROLL_STATE_IDLE;
                    onChildFocusChanged(getChildAt(selectedPosition), true);
                }

                return true;
            }
        }

        return false;
    }

    @Override
    public void computeScroll() {
        if (getChildCount() == 0) {
            return;
        }

        if (overScroller.computeScrollOffset()) {
            offsetChildrenHorizontal(overScroller.getCurrX() - getChildAt(0).getLeft());
            invalidate();
        } else {
            scrollState = SCROLL_STATE_IDLE;
            if (null != pendingFocusView) {
                // 当前是 focus 的状态
                fixedOnChildFocusChanged(pendingFocusView, hasFocus(), true);
                pendingFocusView = null;
            }
        }
    }

    /**
     * When focusing, first removes the focused look and the selected flag from every other child,
     * so one child shows focus at a time. The final setSelected call overrides what
     * onChildFocusChanged set. For example, focused false with selected true leaves the child
     * selected but without trick focus.
     */
    private void fixedOnChildFocusChanged(View child, boolean focused, boolean selected) {
        if (focused) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View other = getChildAt(i);
                if (childHasFocus(other) && other != child) {
                    onChildFocusChanged(other, false);
                }

                if (other.isSelected() && (other != child)) {
                    other.setSelected(false);
                }
            }
        }

        onChildFocusChanged(child, focused);
        child.setSelected(selected);
    }

    private boolean isOnScrolling() {
        return scrollState != SCROLL_STATE_IDLE;
    }

    /**
     * Negative when the first child's left edge is still heading left, which is the direction of
     * right-key scrolls and of right-key flings.
     */
    private boolean isOnScrollingLeft() {
        return overScroller.getFinalX() - overScroller.getCurrX() < 0;
    }

    private boolean isOnScrollingRight() {
        return overScroller.getFinalX() - overScroller.getCurrX() > 0;
    }

    /**
     * Passes the focus state to UTrickFocusHelper children, uses it as the child's selected flag,
     * reports the child's index to the listener, and redraws. The view must be a non-null child of
     * this container.
     */
    private void onChildFocusChanged(View focusView, boolean hasFocus) {
        if (focusView instanceof UTrickFocusHelper) {
            ((UTrickFocusHelper) focusView).onTrickFocusChanged(hasFocus);
        }

        if (this.hasFocus()) {
            focusView.setSelected(hasFocus);
        } else {
            focusView.setSelected(hasFocus);
        }

        if (null != onItemFocusChangedListener) {
            onItemFocusChangedListener.onItemFocusChanged(this, indexOfChild(focusView), hasFocus);
        }

        invalidate();
    }

    /**
     * UTrickFocusHelper children count as focused when they hold real focus or report trick focus.
     * Any other child counts only when it holds real focus.
     */
    private boolean childHasFocus(View child) {
        if (child instanceof UTrickFocusHelper) {
            if (child.hasFocus() || ((UTrickFocusHelper) child).isTrickFocused()) {
                return true;
            }
        } else {
            return child.hasFocus();
        }

        return false;
    }

    /**
     * Scrolling is done by moving each child's bounds with offsetLeftAndRight, so getScrollX()
     * stays 0. Later layout passes undo these offsets.
     */
    private void offsetChildrenHorizontal(int offset) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).offsetLeftAndRight(offset);
        }
    }

    private void offsetChildrenVertical(int offset) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).offsetTopAndBottom(offset);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (layoutRequestEaten) { // 正在吃掉 requestLayout() 时不绘制
            return;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if ((child.getRight() < 0) || (child.getLeft() > getMeasuredWidth())) {
            return true;
        }

        if ((child.getTop() < 0) || (child.getBottom() > getMeasuredHeight())) {
            return true;
        }

        if (childHasFocus(child)) {
            if ((child.getLeft() < 0) || (child.getRight() > getMeasuredWidth())) {
                // 超屏幕两边了
            } else {
                // 正常情况两边均没超过屏幕边
                return super.drawChild(canvas, child, drawingTime);
            }
        }

        // Children fully within the left and right edges draw unclipped, so effects such as focus
        // scaling can spill outside the view.
        if ((child.getLeft() < 0) || (child.getRight() > getMeasuredWidth())) {
            // 超屏幕两边了
        } else {
            // 正常情况两边均没超过屏幕边
            return super.drawChild(canvas, child, drawingTime);
        }

        // 超出两边的部分裁剪掉，上下允许额外的绘制区域
        int count = canvas.save();
        // Children crossing the left or right edge are cut at the view's edges, but may draw
        // extraClipTop pixels above and extraClipBottom pixels below.
        canvas.clipRect(0, -extraClipTop, getMeasuredWidth(), getMeasuredHeight() + extraClipBottom);
        boolean drawResult = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(count);
        return drawResult;
    }

    /**
     * 吃掉 requestLayout()
     */
    private void eatRequestLayout(boolean eat) {
        layoutRequestEaten = eat;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Keeps the margins of MarginLayoutParams and copies only the width and height from other
        // types.
        return p instanceof MarginLayoutParams
                ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any other params type fails this check, and ViewGroup converts it through
        // generateLayoutParams when the child is added.
        return p instanceof MarginLayoutParams;
    }
}
