/*
 * Stores the background resource id from attributes or the setter; applySkin reloads that drawable
 * and puts back the padding that setBackground can change.
 */
package skin.support.widget;

// Stand-in for the skin-support library (not served): remembers a view's background resource and sets it again when the skin is applied.

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import skin.support.content.res.SkinCompatResources;

public class SkinCompatBackgroundHelper {
    private final View view;
    private int backgroundResId = SkinCompatHelper.INVALID_ID;

    public SkinCompatBackgroundHelper(View view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.background}, defStyleAttr, 0);
        try {
            backgroundResId = a.getResourceId(0, SkinCompatHelper.INVALID_ID);
        } finally {
            a.recycle();
        }
    }

    public void onSetBackgroundResource(int resId) {
        backgroundResId = resId;
    }

    public void applySkin() {
        int resId = SkinCompatHelper.checkResourceId(backgroundResId);
        if (resId == SkinCompatHelper.INVALID_ID) {
            return;
        }
        Drawable drawable = SkinCompatResources.getDrawableCompat(view.getContext(), resId);
        if (drawable != null) {
            int left = view.getPaddingLeft();
            int top = view.getPaddingTop();
            int right = view.getPaddingRight();
            int bottom = view.getPaddingBottom();
            view.setBackground(drawable);
            view.setPadding(left, top, right, bottom);
        }
    }
}
