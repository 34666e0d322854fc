/*
 * A text view styled entirely in code: vertically centred, white, 16sp, single-line text with the
 * platform "previous" icon at its start; setText only hands the string to the parent.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Title bar of the landscape live screen: the camera name; a tap goes back.
 */
public class LandscapeTitleView extends AppCompatTextView {

    public LandscapeTitleView(Context context) {
        this(context, null);
    }

    public LandscapeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // 0xFFFFFFFF is opaque white; the leading FF is the alpha byte, and without it the colour
        // would be fully transparent.
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setSingleLine(true);
        setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_previous, 0, 0, 0);
    }

    public void setText(String text) {
        super.setText(text);
    }
}
