package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennetra.picamera.R;

/**
 * Screen title bar: a back button and a centred title. A click on the back button is reported to
 * the listener as a click on this view, so callers can tell it by this view's id.
 */
public class CommonTitleView extends RelativeLayout {
    private final TextView backView;
    private final TextView titleView;
    private OnClickListener clickListener;

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_common_title, this);
        backView = findViewById(R.id.title_back);
        titleView = findViewById(R.id.title_text);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView);
        titleView.setText(array.getString(R.styleable.CommonTitleView_title_text));
        array.recycle();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(CommonTitleView.this);
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }
}
