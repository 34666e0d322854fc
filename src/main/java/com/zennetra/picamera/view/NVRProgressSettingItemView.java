/*
 * Builds the row in code: a label, a horizontal bar, then two texts sharing the width equally,
 * with the right one aligned to the end. The bar's range is fixed at SCALE and the long values are
 * mapped onto it. Because each setter recomputes from both stored max and progress, setMaxValue
 * and setProgress can be called in either order.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Capacity row of an NVR disk: a label, a bar, and a text at each end of the bar (used / free).
 */
public class NVRProgressSettingItemView extends LinearLayout {

    private static final int SCALE = 10000;

    private long max;
    private long progress;
    private final TextView labelView;
    private final ProgressBar progressBar;
    private final TextView leftTextView;
    private final TextView rightTextView;

    public NVRProgressSettingItemView(Context context) {
        this(context, null);
    }

    public NVRProgressSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The padding is 12 dp converted to pixels, with half of it above and below. At density 2
        // that is 24 px at the sides and 12 px at the top and bottom.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        labelView = new TextView(context);
        addView(labelView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(HORIZONTAL);
        leftTextView = new TextView(context);
        rightTextView = new TextView(context);
        rightTextView.setGravity(Gravity.END);
        texts.addView(leftTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        texts.addView(rightTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Capacities can exceed an int; the bar keeps their ratio by scaling both to at most 10000.
     */
    public void setMaxValue(long max) {
        this.max = max;
        // A max of zero or less gives the bar a range of 0, and setProgress then sets 0 without
        // dividing by max.
        progressBar.setMax(max > 0 ? SCALE : 0);
        setProgress(progress);
    }

    public void setProgress(long progress) {
        this.progress = progress;
        // Progress above max is capped at max. Example: max 500,000,000,000 and progress
        // 125,000,000,000 give 125,000,000,000 * 10000 / 500,000,000,000 = 2500, a quarter of the
        // bar.
        progressBar.setProgress(max > 0 ? (int) (Math.min(progress, max) * SCALE / max) : 0);
    }

    public void setProgressLeftText(String text) {
        leftTextView.setText(text);
    }

    public void setProgressRightText(String text) {
        rightTextView.setText(text);
    }

    public void setLabelText(String text) {
        labelView.setText(text);
    }
}
