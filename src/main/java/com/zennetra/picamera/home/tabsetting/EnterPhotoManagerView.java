package com.zennetra.picamera.home.tabsetting;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An entry row of the settings tab (album, tools, friends, sharing, notices). The row's content
 * comes from the layout; a red bubble at its end tells that something new waits behind it.
 */
public class EnterPhotoManagerView extends LinearLayout {
    private final View bubbleView;

    public EnterPhotoManagerView(Context context) {
        this(context, null);
    }

    public EnterPhotoManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        bubbleView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFE53935);
        bubbleView.setBackground(dot);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = size;
        bubbleView.setLayoutParams(params);
        bubbleView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(bubbleView);
    }

    public void setBubbleVisible(boolean visible) {
        if (bubbleView.getParent() == null) {
            addView(bubbleView);
        }
        bubbleView.setVisibility(visible ? VISIBLE : GONE);
    }
}
