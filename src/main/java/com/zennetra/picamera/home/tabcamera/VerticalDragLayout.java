/*
 * Stacks its children top to bottom, each spanning the full width minus its horizontal margins.
 * Its height is the sum of the child heights and vertical margins plus bottom padding, whatever
 * the parent allows. A placeholder layout attribute is required and is inflated in the constructor
 * without being added as a child. childViews mirrors the children: addView inserts each new child
 * and onViewRemoved removes it.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ResourceNames;

import java.util.LinkedList;
import java.util.List;

public class VerticalDragLayout extends ViewGroup implements MarginHost, LayoutHost {

    private final static String TAG = VerticalDragLayout.class.getSimpleName();

    private List<View> childViews = new LinkedList<>();

    private View placeholderView = null;

    public VerticalDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VerticalDragLayout);
        // Reads the styleable attribute at index 1. If it is absent, the -1 default makes the
        // constructor throw, so this layout cannot be inflated without it.
        int placeHolderId = ta.getResourceId(1, -1);
        if (-1 == placeHolderId){
            throw new IllegalArgumentException("Must be setup placeholder_layout");
        }
        // attachToRoot is false, so this layout supplies layout params but the placeholder is not
        // one of its children.
        placeholderView = LayoutInflater.from(context).inflate(placeHolderId, this, false);
        ta.recycle();
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        if (placeholderView != null) {
            // The list position is index-1 clamped at 0. Index 3 gives 2, while index -1, used by
            // addView(View), gives -2, then 0, so appended children go to the front of childViews.
            int position = index - 1;
            if (position < 0){
                position = 0;
            }
            childViews.add(position, child);
        }

    }

    @Override
    protected MarginLayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Padding is ignored. In a 1080px-wide layout with margins of 16, a child spans 16 to 1064.
     * Each top follows the previous bottom margin: a 100px child with 10px vertical margins takes
     * 10 to 110, and the next starts from 120.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int locationY = 0;
        for (int i = 0; i < childCount; i ++) {
            View childView = getChildAt(i);
            MarginLayoutParams layoutParams = (MarginLayoutParams)childView.getLayoutParams();
            int le = layoutParams.leftMargin;
            int ri = (r - l) - layoutParams.rightMargin;
            int to = locationY + layoutParams.topMargin;
            int bo = to + childView.getMeasuredHeight();
            childView.layout(le, to, ri, bo);
            locationY = bo + layoutParams.bottomMargin;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int thisHeightSpec = 0;
        for (int i = 0; i < childCount; i ++) {
            View childView = getChildAt(i);
            MarginLayoutParams layoutParams = (MarginLayoutParams)childView.getLayoutParams();

            int heightSpec = 0;
            // A positive height is measured exactly and WRAP_CONTENT gets the parent's height
            // spec. MATCH_PARENT and a height of 0 both throw.
            if (layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else if (layoutParams.height == LayoutParams.WRAP_CONTENT) {
                heightSpec = heightMeasureSpec;
            } else {
                throw new IllegalArgumentException("child of R.id." + ResourceNames.getResourceName(R.id.class, childView.getId()) + " height not support match_parent, height: " + layoutParams.height);
            }
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightSpec, 0);
            // Despite its name, this is a pixel total, not a spec: measured height plus both
            // vertical margins of each child.
            thisHeightSpec = thisHeightSpec + childView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(thisHeightSpec, MeasureSpec.EXACTLY);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // The height is forced to EXACTLY the stacked total plus bottom padding, so the parent's
        // height limit never shrinks this layout. The width spec goes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(thisHeightSpec + getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    public void onViewRemoved(View child) {
        // Keeps childViews in step with the removal of children.
        childViews.remove(child);
    }
}
