/*
 * Inflates a title over a slider from view_seek_bar_setting_item and sets the title from the
 * main_text attribute. Max, min, progress and the change listener are passed on to the slider. The
 * two child fields are protected, so subclasses can reach them directly.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Setting row with a title over a slider; the slider's changes go to the listener given.
 */
public class SeekBarSettingItemView extends LinearLayout {
    protected final TextView titleView;
    protected final SeekBar seekBar;

    public SeekBarSettingItemView(Context context) {
        this(context, null);
    }

    public SeekBarSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_seek_bar_setting_item, this);
        titleView = findViewById(R.id.view_main_title);
        seekBar = findViewById(R.id.seek_bar);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SeekBarSettingItemView);
        titleView.setText(array.getString(R.styleable.SeekBarSettingItemView_main_text));
        array.recycle();
    }

    /**
     * The listener is set on the inner SeekBar, so that SeekBar, not this row, is the one passed
     * to its callbacks.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    /** The lowest value; not available before Android 8.0, where the slider starts at 0. */
    public void setMin(int min) {
        // SeekBar.setMin exists only from API 26 on, so below that the call is skipped and min is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.setMin(min);
        }
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * A parent's enabled state does not reach its children on its own, so it is passed to both the
     * title and the slider so that each of them shows it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }
}
