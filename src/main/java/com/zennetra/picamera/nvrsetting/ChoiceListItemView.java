/*
 * Styles a checkable text row in code, with equal padding on every side, vertically centred text
 * and the platform radio button as check mark.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * One row of a single-choice list: the option text, checked when chosen.
 */
public class ChoiceListItemView extends AppCompatCheckedTextView {

    public ChoiceListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 12 dp to pixels and truncates, so density 1.5 gives 18.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setCheckMarkDrawable(android.R.drawable.btn_radio);
    }

    public void setText(String text) {
        super.setText(text);
    }
}
