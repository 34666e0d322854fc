package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A caption between two thin lines, e.g. above the third-party login buttons. The caption is the
 * child given in the layout; the lines are added around it.
 */
public class SeparatedTextLine extends LinearLayout {

    public SeparatedTextLine(Context context) {
        this(context, null);
    }

    public SeparatedTextLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int height = Math.max(1, getResources().getDisplayMetrics().densityDpi / 160);
        addView(newLine(), 0, new LayoutParams(0, height, 1f));
        addView(newLine(), new LayoutParams(0, height, 1f));
    }

    private android.view.View newLine() {
        android.view.View line = new android.view.View(getContext());
        line.setBackgroundColor(0xFFDDDDDD);
        return line;
    }
}
