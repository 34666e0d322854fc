/*
 * A horizontal setting row inflated from view_setting_item_with_hint. The title and hint come from
 * the main_text and hint_text attributes, while the value text on the right is set only by code.
 * The hint line appears only when it has text, so a row without a hint shows just its title line.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Setting row with a title, a hint line under it and the current value on the right.
 */
public class CommonSettingItemWithHintView extends LinearLayout {
    private final TextView titleView;
    private final TextView hintView;
    private final TextView valueView;

    public CommonSettingItemWithHintView(Context context) {
        this(context, null);
    }

    public CommonSettingItemWithHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_setting_item_with_hint, this);
        titleView = findViewById(R.id.view_main_title);
        hintView = findViewById(R.id.view_hint_title);
        valueView = findViewById(R.id.view_right_title);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItemWithHintView);
        titleView.setText(array.getString(R.styleable.CommonSettingItemWithHintView_main_text));
        // Going through setHintText gives the XML hint the same visibility rule as later calls; a
        // missing attribute yields null, which hides the hint.
        setHintText(array.getString(R.styleable.CommonSettingItemWithHintView_hint_text));
        array.recycle();
    }

    public void setHintText(String text) {
        hintView.setText(text);
        // Null or "" makes the hint GONE, so it takes no layout space at all rather than leaving
        // an empty line.
        hintView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * No XML attribute feeds this field; it stays empty until code sets it.
     */
    public void setValueText(String text) {
        valueView.setText(text);
    }

    public void setMainTitle(String text) {
        titleView.setText(text);
    }
}
