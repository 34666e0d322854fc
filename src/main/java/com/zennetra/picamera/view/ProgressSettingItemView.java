/*
 * Inflates a vertical row from view_progress_setting_item and sets its title from the main_text
 * attribute. After that, max, progress and the text are passed straight to the bar and the text
 * view found in the layout.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Setting row showing a quantity as a bar with a text beside the title (such as used storage).
 */
public class ProgressSettingItemView extends LinearLayout {
    private final TextView titleView;
    private final TextView progressTextView;
    private final ProgressBar progressBar;

    public ProgressSettingItemView(Context context) {
        this(context, null);
    }

    public ProgressSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_progress_setting_item, this);
        titleView = findViewById(R.id.view_main_title);
        progressTextView = findViewById(R.id.view_progress_text);
        progressBar = findViewById(R.id.progress_bar);
        // With null attrs, as from the one-argument constructor, no main_text is found and the
        // title gets no text.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProgressSettingItemView);
        titleView.setText(array.getString(R.styleable.ProgressSettingItemView_main_text));
        array.recycle();
    }

    /**
     * Values are ints handed to the bar without any scaling. A max below the current progress
     * makes ProgressBar lower the progress to that max.
     */
    public void setMaxValue(int max) {
        progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressText(String text) {
        progressTextView.setText(text);
    }
}
