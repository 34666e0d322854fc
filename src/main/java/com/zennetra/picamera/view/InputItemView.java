/*
 * Builds a horizontal settings row from the view_input_item layout and takes the title from the
 * main_text attribute. Callers fill the hint and the range text from code and read what was typed
 * with getInputText.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Setting row with a title, a number input and the allowed range after it.
 */
public class InputItemView extends LinearLayout {
    private final TextView titleView;
    private final EditText inputView;
    private final TextView rangeView;

    public InputItemView(Context context) {
        this(context, null);
    }

    public InputItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The children have to exist before the lookups below, so inflating comes first; the three
        // ids must be present in view_input_item.
        inflate(context, R.layout.view_input_item, this);
        titleView = findViewById(R.id.view_main_title);
        inputView = findViewById(R.id.view_input);
        rangeView = findViewById(R.id.view_range);
        // With null attrs, as from the one-argument constructor, no main_text is found and the
        // title gets no text.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.InputItemView);
        titleView.setText(array.getString(R.styleable.InputItemView_main_text));
        array.recycle();
    }

    public String getInputText() {
        return inputView.getText().toString();
    }

    public void setInputHint(String hint) {
        inputView.setHint(hint);
    }

    public void setRangeText(String text) {
        rangeView.setText(text);
    }

    /**
     * A parent's enabled state does not reach its children on its own, so it is passed to all
     * three so that each of them shows it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        inputView.setEnabled(enabled);
        rangeView.setEnabled(enabled);
    }
}
