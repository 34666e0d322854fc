/*
 * A setting row that inflates a layout chosen by a styleable attribute into itself and requires a
 * main title, a right title and a right icon in that layout. Further attributes fill in the title,
 * icon and right text. An optional background drawable is painted after the children, so it sits
 * on top of them. Clicks are handled by its own touch logic, which calls the stored listener only
 * when a touch is released between the icon's left and right edges.
 */
package com.zennetra.picamera.group;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.CommonSettingLayout;

public class CurrentGroupDetailItemView extends ConstraintLayout {
    private static final String TAG = CurrentGroupDetailItemView.class.getSimpleName();
    private TextView mainTitleView = null;
    private TextView rightTitleView = null;
    private ImageView rightIconView = null;
    private Drawable backgroundDrawable = null;
    private Rect drawBounds = new Rect();
    private float alpha = 0f;
    private OnClickListener clickListener = null;

    public CurrentGroupDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attributes are read by index into the styleable array. Index 2 is the layout, 3 the
        // main title, 4 the icon, 5 the right title and 0 the overlay drawable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CurrentGroupDetailItemView);
        int layoutId = a.getResourceId(2, -1);
        // A missing layout attribute stops construction with an exception, so every XML use of
        // this view has to set one.
        if (-1 == layoutId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }
        // Inflating with this view as the root attaches the layout's views as its children, which
        // is why findViewById can find them next.
        ViewGroup.inflate(context, layoutId, this);
        mainTitleView = (TextView) findViewById(R.id.view_main_title);
        ResourceNames.requireView(mainTitleView, R.layout.class, layoutId, "view_main_title");
        rightTitleView = (TextView) findViewById(R.id.view_right_title);
        ResourceNames.requireView(rightTitleView, R.layout.class, layoutId, "view_right_title");
        rightIconView = (ImageView) findViewById(R.id.view_right_icon);
        ResourceNames.requireView(rightIconView, R.layout.class, layoutId, "view_right_icon");
        mainTitleView.setText(a.getString(3));
        Drawable icon = a.getDrawable(4);
        // A missing icon or right title leaves whatever the inflated layout already shows.
        if (icon != null) {
            rightIconView.setImageDrawable(icon);
        }
        String rightTitle = a.getString(5);
        if (rightTitle != null) {
            rightTitleView.setText(rightTitle);
        }
        backgroundDrawable = a.getDrawable(0);
        // The TypedArray is recycled only after every read, because reading it after recycle is
        // not allowed.
        a.recycle();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the drawable below is painted over them.
        super.dispatchDraw(canvas);
        if (backgroundDrawable != null) {
            // Inside a CommonSettingLayout, the parent supplies this row's bounds in its own
            // coordinates. Shifting by -getTop() moves them into this view's coordinates. For
            // example, if the bounds top is 240 and getTop() is 240, the rectangle starts at 0.
            if (getParent() instanceof CommonSettingLayout) {
                ((CommonSettingLayout) getParent()).getChildBounds(this, drawBounds);
                drawBounds.offset(0, -getTop());
            } else {
                // Outside that parent, the drawable covers the whole measured view.
                drawBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }
            backgroundDrawable.setBounds(drawBounds);
            backgroundDrawable.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed and enabled states are passed on to a stateful drawable, and the view is redrawn
        // only when setState reports a change.
        if (backgroundDrawable != null && backgroundDrawable.isStateful()) {
            int[] state = getDrawableState();
            if (backgroundDrawable.setState(state)) {
                invalidate();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int act = e.getAction();
        // A move that leaves the row vertically is not consumed, so that gesture can be handled
        // elsewhere.
        if ((MotionEvent.ACTION_MOVE == act) && ((e.getY() < 0F) || (e.getY() > getMeasuredHeight()))) {
            return false;
        }

        // Only a release over the right icon counts as a click
        if (MotionEvent.ACTION_UP == act) {
            // The bounds are exclusive. If the icon spans 300 to 348, a release at x=320 fires the
            // listener, while one at x=300 does not.
            if ((e.getX() > rightIconView.getLeft()) && (e.getX() < rightIconView.getRight())) {
                if (clickListener != null) {
                    clickListener.onClick(this);
                }
            }
        }

        // The event is consumed only while the view is enabled.
        return isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled state is pushed to direct children only, so their visual state follows the
        // row.
        super.setEnabled(enabled);
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public void setMainTitle(CharSequence text) {
        mainTitleView.setText(text);
    }

    /**
     * The listener is stored rather than passed to super, so the standard click path never calls
     * it. Only the release over the icon in onTouchEvent does.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        // While the view is disabled, pressed changes are ignored, so the row never shows a
        // pressed state.
        if (isEnabled()) {
            super.setPressed(pressed);
        }
    }
}
