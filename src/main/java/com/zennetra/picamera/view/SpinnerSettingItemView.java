/*
 * Inflates a layout holding a title and a spinner into this horizontal row and sets the title from
 * the main_text XML attribute. The spinner's choices, listener and selection all come from code
 * through the three methods, which pass them straight to the spinner.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Setting row with a title and a drop-down choice.
 */
public class SpinnerSettingItemView extends LinearLayout {
    private final TextView titleView;
    private final Spinner spinner;

    public SpinnerSettingItemView(Context context) {
        this(context, null);
    }

    public SpinnerSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_spinner_setting_item, this);
        titleView = findViewById(R.id.view_main_title);
        spinner = findViewById(R.id.view_spinner);
        // A missing main_text attribute gives null, which leaves the title empty; the TypedArray
        // is recycled right after reading, as the framework requires.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SpinnerSettingItemView);
        titleView.setText(array.getString(R.styleable.SpinnerSettingItemView_main_text));
        array.recycle();
    }

    public void setAdapter(ArrayAdapter<String> adapter) {
        spinner.setAdapter(adapter);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * The position is an index into the adapter's items; the spinner may report it to a selection
     * listener set beforehand, just as if the user had picked it.
     */
    public void setSelection(int position) {
        spinner.setSelection(position);
    }
}
