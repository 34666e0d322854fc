package com.zennetra.picamera.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Resource helpers: the field name of a resource id in an R class (for logs and errors), a check
 * that an inflated layout holds a required view, and screen-size questions.
 */
public class ResourceNames {

    /**
     * Name of the static int field of rClass whose value is resId, or the id in hex when none is.
     */
    public static String getName(Class<?> rClass, int resId) {
        for (Field field : rClass.getFields()) {
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                try {
                    if (field.getInt(null) == resId) {
                        return field.getName();
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return "0x" + Integer.toHexString(resId);
    }

    public static String getFieldName(Class<?> rClass, int resId) {
        return getName(rClass, resId);
    }

    public static String getResourceName(Class<?> rClass, int resId) {
        return getName(rClass, resId);
    }

    /**
     * Throws when the layout layoutId, inflated by a custom view, lacks the view named viewName.
     */
    public static void requireView(View view, Class<?> layoutClass, int layoutId, String viewName) {
        if (view == null) {
            throw new IllegalArgumentException("R.layout." + getName(layoutClass, layoutId)
                    + " must contain a view with id " + viewName);
        }
    }

    /**
     * Sets the enabled state of the view and of all views inside it; a null view is skipped.
     */
    public static void setEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * True when the shorter side of the screen is at least 1080 pixels.
     */
    public static boolean isHighResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) >= 1080;
    }

    /**
     * True when the smallest screen width is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeScreen(Context context) {
        return isTablet(context);
    }
}
