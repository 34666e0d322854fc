/*
 * Shows toasts built from R.layout.toast_layout, placed bottom-centre and raised by GRAVITY
 * pixels. Every showToast overload ends in showGlobalToast, which inflates the view, sets the
 * text, then reaches the toast's internal window parameters by reflection to set the animation
 * style and possibly widen the window to fit the measured text before showing it. If reflection
 * fails, the toast still shows with the default animation and width.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetra.picamera.R;

import java.lang.reflect.Field;

public class SkyToast {
    /**
     * Vertical offset in pixels from the bottom edge.
     */
    private static final int GRAVITY = 50;

    public static void showToast(Context context, int stringRes) {
        // The resource overload without a duration uses LENGTH_LONG, while the String overload
        // below uses LENGTH_SHORT.
        showToast(context, stringRes, Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, String content) {
        showToast(context, content, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String content, int duration) {
        showGlobalToast(context, content, duration);
    }

    public static void showToast(Context context, int stringRes, int duration) {
        showToast(context, context.getString(stringRes), duration);
    }

    private static void showGlobalToast(Context context, String content, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent, so layout parameters on the layout's root are not applied.
        View view = inflater.inflate(R.layout.toast_layout, null);
        TextView textView = view.findViewById(R.id.toast_msg);
        textView.setText(content);

        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, GRAVITY);


        // params is null when reflection fails, and the width check then does nothing.
        WindowManager.LayoutParams params = resetToastAnimStyle(toast);
        // The measured width is in pixels and truncated to int.
        checkToastTextViewWidth(context, params, (int) getTextLength(textView, content));
        toast.setView(view);
        toast.show();
    }


    private static void checkToastTextViewWidth(final Context context,
                                                final WindowManager.LayoutParams params,
                                                final int textLength) {
        // Changes the width only when the text is strictly between the min and max widths; for
        // instance, with min 100, max 500, padding 40 and text 200, the width becomes 240, while
        // text at or beyond either bound keeps the default width.
        if (null != params) {
            int minWidth = context.getResources().getDimensionPixelSize(R.dimen.min_toast_tv_width);
            int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.max_toast_tv_width);

            if ((textLength > minWidth) && (textLength < maxWidth)) {
                params.width = textLength + context.getResources().getDimensionPixelSize(R.dimen.toast_empty_width);
            }
        }

    }

    /**
     * Reads the toast's private mTN field and then its mParams, using ReflectionUtils.getField and
     * stopping when either lookup returns null. It returns null unless the object found is a
     * WindowManager.LayoutParams. Any exception is printed and swallowed.
     */
    public static WindowManager.LayoutParams resetToastAnimStyle(Toast mToast) {
        WindowManager.LayoutParams params = null;
        try {
            // mTN.mParams.windowAnimations via reflection
            Field fieldMTN = ReflectionUtils.getField(mToast, "mTN");
            if (null != fieldMTN) {
                Field fieldParams = ReflectionUtils.getField(fieldMTN.get(mToast), "mParams");
                if (null != fieldParams) {
                    Object obj = fieldParams.get(fieldMTN.get(mToast));
                    if (obj instanceof WindowManager.LayoutParams) {
                        params = (WindowManager.LayoutParams) obj;
                        // The object changed here belongs to this toast, so only this toast's
                        // window gets the new animation.
                        params.windowAnimations = R.style.toast_style;
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return params;
    }


    /**
     * Measures with the TextView's own paint so the font size and typeface match what is drawn.
     */
    private static float getTextLength(TextView textView, String text) {
        TextPaint paint = textView.getPaint();
        return paint.measureText(text);
    }

}
