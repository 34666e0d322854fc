/*
 * A settings-style row whose layout is chosen per use through a required XML attribute and then
 * filled from the same attributes: main title, hint, right text, right icon and an optional
 * new-message badge. It draws an optional stateful background drawable on top of its children. The
 * drawable is sized to the bounds a parent CommonSettingLayout reports, or otherwise to the view's
 * own measured size. A click is delivered only for a touch released horizontally within the right
 * icon's span, through a listener this view keeps itself instead of through View's own click
 * handling.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.CommonSettingLayout;

/**
 * 设置item view类
 */
public class OtherGroupDetailItemView extends ConstraintLayout {

    private static final String TAG = OtherGroupDetailItemView.class.getSimpleName();

    private TextView mainTitleView      = null;
    private TextView hintTitleView      = null;
    private TextView rightTitleView     = null;
    private ImageView rightIconView     = null;
    private final TextView newMessageView;

    private Drawable backgroundDrawable = null;
    private Rect drawableBounds         = new Rect();
    private float spacing               = 0;

    private OnClickListener clickListener    = null;

    public OtherGroupDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OtherGroupDetailItemView);
        // Index 2 holds the layout to inflate; -1 means the attribute was not set, and
        // construction fails.
        int defaultId = ta.getResourceId(2, -1);
        if (-1 == defaultId) {
            throw new IllegalArgumentException("MUST be setup setting_layout properties");
        }
        inflate(context, defaultId, this);

        hintTitleView = (TextView) findViewById(R.id.view_hint_title);
        // The four child ids looked up here must all be present in the inflated layout; each one
        // is passed to ResourceNames.requireView together with the layout id and the expected id
        // name.
        ResourceNames.requireView(hintTitleView, R.layout.class, defaultId, "view_hint_title");
        mainTitleView = (TextView) findViewById(R.id.view_main_title);
        ResourceNames.requireView(mainTitleView, R.layout.class, defaultId, "view_main_title");

        rightTitleView = (TextView) findViewById(R.id.view_right_title);
        ResourceNames.requireView(rightTitleView, R.layout.class, defaultId, "view_right_title");
        rightIconView = (ImageView) findViewById(R.id.view_right_icon);
        ResourceNames.requireView(rightIconView, R.layout.class, defaultId, "view_right_icon");

        // The badge is optional; a layout without it leaves this null, and every use checks for
        // that.
        newMessageView = findViewById(R.id.view_new_message);

        // Main title and hint are set unconditionally, so a missing attribute clears the layout's
        // text; the right title below is replaced only when its attribute is present.
        mainTitleView.setText(ta.getString(3));
        hintTitleView.setText(ta.getString(1));

        Drawable iconDrawable = ta.getDrawable(4);
        if (null != iconDrawable) {
            rightIconView.setImageDrawable(iconDrawable);
        }
        String title = ta.getString(5);
        if (null != title) {
            rightTitleView.setText(title);
        }
        // Index 0; when absent, dispatchDraw draws nothing extra.
        backgroundDrawable = ta.getDrawable(0);

        // The icon stays hidden unless index 7 is true, even when a drawable was supplied at index
        // 4.
        if (ta.getBoolean(7, false)) {
            rightIconView.setVisibility(VISIBLE);
        } else {
            rightIconView.setVisibility(GONE);
        }

        boolean showNewMessage = ta.getBoolean(6, false);
        if (null != newMessageView){
            if (showNewMessage){
                newMessageView.setVisibility(VISIBLE);
            } else {
                newMessageView.setVisibility(GONE);
            }
        }

        ta.recycle();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (null != backgroundDrawable) {
            if (getParent() instanceof CommonSettingLayout) {
                ((CommonSettingLayout)getParent()).getChildBounds(this, drawableBounds);
                drawableBounds.offset(0, -getTop());
            } else {
                drawableBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }

            backgroundDrawable.setBounds(drawableBounds);
            backgroundDrawable.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Pressed and enabled states are forwarded so a selector background changes; the view
        // redraws only when the drawable reports a change.
        if (null != backgroundDrawable && backgroundDrawable.isStateful()) {
            int state[] = getDrawableState();
            if (backgroundDrawable.setState(state)) {
                invalidate();
            }
        }
    }

    public String getMainTitle(){
        if (null != mainTitleView.getText()) {
            return mainTitleView.getText().toString();
        }
        return "";
    }

    public String getRightTitle(){
        if (null != rightTitleView.getText()) {
            return rightTitleView.getText().toString();
        }
        return "";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int actionType = event.getAction();
        // A move that goes above or below the view returns false instead of being consumed.
        if ((MotionEvent.ACTION_MOVE == actionType) && (event.getY() < 0 || (event.getY() > getMeasuredHeight()))) {
            return false;
        } else if (MotionEvent.ACTION_UP == actionType) {
            // Only x is tested. Example: with the icon spanning 300 to 348, a release at x 320
            // fires the listener and a release at 100 does not.
            if (event.getX() > rightIconView.getLeft() && event.getX() < rightIconView.getRight()
                    && null != clickListener) {
                clickListener.onClick(this);
            }
        }
        // Other events are consumed only while enabled, so a disabled row lets them pass to its
        // parent.
        return isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    public void setHintText(CharSequence text){
        hintTitleView.setText(text);
    }

    public void setMainTitle(CharSequence title){
        mainTitleView.setText(title);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    public void setPressed(boolean pressed) {
        // A disabled row ignores press changes, so its background never shows as pressed.
        if (this.isEnabled()) {
            super.setPressed(pressed);
        }
    }

    public void setValueText(String text){
        rightTitleView.setText(text);
    }
}
