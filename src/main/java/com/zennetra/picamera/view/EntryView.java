/*
 * A vertical, centred LinearLayout inflated from view_entry. The icon and title come from the
 * main_icon and main_text attributes, and code can change them with a resource id or a string.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Feature entry of the player screens: an icon over a title. Enabled and selected states pass to
 * the icon and title, so selectors on them show the state.
 */
public class EntryView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;

    public EntryView(Context context) {
        this(context, null);
    }

    public EntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.view_entry, this);
        iconView = findViewById(R.id.view_entry_icon);
        titleView = findViewById(R.id.view_entry_title);
        // Missing attributes give a null drawable and null text, leaving the icon or title empty.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EntryView);
        iconView.setImageDrawable(array.getDrawable(R.styleable.EntryView_main_icon));
        titleView.setText(array.getString(R.styleable.EntryView_main_text));
        array.recycle();
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // ViewGroup.setEnabled does not pass the state to children, so the icon and title are set
        // here for their own selectors. Selection, by contrast, is passed down by the ViewGroup
        // itself.
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }
}
