/*
 * Holds one selectable option: a display text, a float value and a drawable resource id for its
 * icon, with NO_ICON standing for no icon. Every field can be changed after construction through
 * the setters.
 */
package com.zennetra.picamera.pvr;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class OptionItem {

    /**
     * The two-argument constructor sets this marker, while the no-argument constructor leaves
     * iconRes at 0.
     */
    public static final int NO_ICON = -1;

    private String text;

    private float value;

    @DrawableRes
    private int iconRes;

    public OptionItem() {
    }

    public OptionItem(Context context, @StringRes int textRes, float value, @DrawableRes int iconRes) {
        // The string resource is read once, here, so the text stays as it was at construction.
        this.text = context.getString(textRes);
        this.value = value;
        this.iconRes = iconRes;
    }

    public OptionItem(String text, float value) {
        this.value = value;
        this.text = text;
        this.iconRes = NO_ICON;
    }

    public OptionItem(String text, float value, @DrawableRes int iconRes) {
        this.value = value;
        this.text = text;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public float getValue() {
        return value;
    }
}
