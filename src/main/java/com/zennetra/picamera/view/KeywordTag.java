/*
 * Builds the chip in code: a text view followed by a delete icon that starts hidden, both in a
 * horizontal row on a background drawable. The edit flag and the icon's visibility change together
 * only through setEditMode, so isEditMode always matches what is shown.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * A keyword chip of the search screen. In edit mode it shows a delete mark, and a tap on it means
 * "delete this keyword".
 */
public class KeywordTag extends LinearLayout {
    private final TextView textView;
    private final ImageView deleteView;
    /**
     * False at start, which matches the delete icon being created as GONE.
     */
    private boolean editMode;

    public KeywordTag(Context context) {
        this(context, null);
    }

    public KeywordTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.h_keyword_tag_bg);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        deleteView = new ImageView(context);
        deleteView.setImageResource(R.drawable.h_keyword_tag_delete);
        deleteView.setVisibility(GONE);
        addView(deleteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // GONE rather than INVISIBLE, so outside edit mode the icon takes no width and the chip
        // shrinks to its text.
        deleteView.setVisibility(editMode ? VISIBLE : GONE);
    }
}
