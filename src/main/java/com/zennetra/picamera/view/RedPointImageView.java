package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Icon button of the TV and set-top box cards on the home list.
 */
public class RedPointImageView extends AppCompatImageView {

    public RedPointImageView(Context context) {
        super(context);
    }

    public RedPointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
