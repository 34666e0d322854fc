/*
 * A FrameLayout that follows a horizontal drag by shifting every child left with translationX,
 * between 0 and a 72 dp width. The frame itself does not move. onInterceptTouchEvent takes over
 * the gesture once the finger has moved past the touch slop, and more sideways than vertically.
 * onTouchEvent then tracks the finger, and on release or cancel it snaps fully open or shut
 * depending on whether the offset passed half that width. Both methods record the down point and
 * the starting offset, so a drag can begin over a child or over the frame itself.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row that, when allowed, slides left under a horizontal drag to uncover the space of a
 * right-hand button, and snaps open or shut when released. Rows that must not slide call
 * setCanShowRightButton(false).
 */
public class DraggableItemView extends FrameLayout {
    private static final float RIGHT_BUTTON_WIDTH_DP = 72f;

    private final int touchSlop;
    /**
     * For example, a density of 3 gives 216 px.
     */
    private final float rightButtonWidth;
    private boolean canShowRightButton = true;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;
    /**
     * Always stays within [-rightButtonWidth, 0]: 0 means shut and -rightButtonWidth means fully
     * open.
     */
    private float offset;

    public DraggableItemView(Context context) {
        this(context, null);
    }

    public DraggableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        rightButtonWidth = RIGHT_BUTTON_WIDTH_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setCanShowRightButton(boolean canShow) {
        this.canShowRightButton = canShow;
        if (!canShow) {
            // An open row is closed so it does not stay slid once sliding is turned off.
            setOffset(0);
        }
    }

    private void setOffset(float value) {
        // Clamping example with a width of 216: a value of -300 becomes -216, and a value of 20
        // becomes 0.
        offset = Math.max(-rightButtonWidth, Math.min(0, value));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationX(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With sliding off, the children receive every event unchanged.
        if (!canShowRightButton) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // Example with a slop of 24: dx -30 and dy 10 start a drag, while dx -30 and dy 40
                // leave the gesture to the children or to a vertical scroll. Asking the parent not
                // to intercept keeps a scrolling list from taking the gesture mid-drag.
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Once this returns true, the child that had the touch gets ACTION_CANCEL and the rest of
        // the gesture comes to onTouchEvent, using the downX and startOffset recorded above.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canShowRightButton) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = offset;
                dragging = false;
                // The down also goes to super so the frame's own press and click handling works.
                // Returning true keeps the remaining events of the gesture coming here.
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // When the drag starts here, super has already seen the down. The synthetic
                    // cancel clears its pressed state so the release is not taken as a click. The
                    // copy comes from obtain, so it is recycled.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // The offset is relative to where the row stood at the down event. For
                    // example, an open row at -216 dragged 100 px right moves to -116.
                    setOffset(startOffset + dx);
                    return true;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // With a width of 216 the threshold is -108: an offset of -150 snaps open and
                    // -80 snaps shut. The jump is instant, with no animation.
                    setOffset(offset < -rightButtonWidth / 2 ? -rightButtonWidth : 0);
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }
}
