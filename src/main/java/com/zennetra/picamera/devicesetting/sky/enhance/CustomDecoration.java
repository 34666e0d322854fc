package com.zennetra.picamera.devicesetting.sky.enhance;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * A divider between list rows drawn with the given drawable, inset from the start by the given
 * number of pixels.
 */
public class CustomDecoration extends DividerItemDecoration {

    public CustomDecoration(Context context, int orientation, int drawableId, int inset) {
        super(context, orientation);
        Drawable divider = ContextCompat.getDrawable(context, drawableId);
        if (divider != null) {
            setDrawable(inset > 0 ? new InsetDrawable(divider, inset, 0, 0, 0) : divider);
        }
    }
}
