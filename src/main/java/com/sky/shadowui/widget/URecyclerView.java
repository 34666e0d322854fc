package com.sky.shadowui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView a UChildFocusEventHelper acts on.
 */
public class URecyclerView extends RecyclerView {

    /**
     * RecyclerView subclass with no added behaviour. Its three constructors forward to
     * RecyclerView's, so it can be built in code or inflated with attributes and a default style.
     */
    public URecyclerView(Context context) {
        super(context);
    }

    public URecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public URecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
