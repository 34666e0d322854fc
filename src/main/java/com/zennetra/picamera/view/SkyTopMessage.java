/*
 * Shows a text message as a custom toast pinned to the top of the screen for a caller-chosen time.
 * Every showToast overload leads to showGlobalToast. That method inflates the message layout,
 * reaches the toast's internal window parameters by reflection to set a window animation and
 * width, and passes the toast to showMyToast. showMyToast re-shows the toast on a fixed period
 * until a second timer cancels it after the requested length. It also maintains a static flag that
 * isIsShow reports.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class SkyTopMessage {
    /**
     * Shared by all toasts. It is set on each re-show and cleared when any toast's stop timer
     * fires.
     */
    private static boolean isShow = false;

    /**
     * Resource ids default to a long toast (3500 ms), strings to a short one (2000 ms); showMyToast
     * uses length as a delay in milliseconds.
     */
    public static void showToast(Context context, int resId) {
        showToast(context, resId, 3500);
    }

    public static void showToast(Context context, String info) {
        showToast(context, info, 2000);
    }

    public static void showToast(Context context, String info, int length) {
        showGlobalToast(context, info, length);
    }

    public static void showToast(Context context, int resId, int length) {
        // Resolves the id to text here and then follows the string path.
        String info = context.getString(resId);
        showToast(context, info, length);
    }

    private static void showGlobalToast(Context context, String info, int length) {
        Toast toast = new Toast(context);
        // The duration is fixed at long. The visible time is set by the timers in showMyToast
        // instead.
        toast.setDuration(Toast.LENGTH_LONG);
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_top_layout, null);
        TextView tv = v.findViewById(R.id.toast_msg);
        tv.setText(info);
        toast.setGravity(Gravity.TOP, 0, 0);
        // Null when reflection fails, in which case the width keeps the toast's default.
        WindowManager.LayoutParams params = resetToastAnimStyle(toast);
        if (params != null) {
            // The params object is the toast's own field value, so setting the width here changes
            // the window the toast will use.
            params.width = context.getResources().getDimensionPixelSize(R.dimen.lazydimen_1920);
        }
        toast.setView(v);
        showMyToast(toast, length);
    }

    public static WindowManager.LayoutParams resetToastAnimStyle(Toast toast) {
        WindowManager.LayoutParams params = null;
        try {
            Field tnField;
            // Reads the toast's mTN field, then that object's mParams. If either is missing or not
            // a LayoutParams, null is returned, and any exception is printed before returning
            // null.
            tnField = ReflectionUtils.getField(toast, "mTN");
            Field paramsField;
            if (tnField != null) {
                paramsField = ReflectionUtils.getField(tnField.get(toast), "mParams");
                if (paramsField != null) {
                    Object object = paramsField.get(tnField.get(toast));
                    if (object instanceof WindowManager.LayoutParams) {
                        params = (WindowManager.LayoutParams) object;
                        // Replaces the window animation style of this toast only.
                        params.windowAnimations = R.style.top_toast_style;
                        return params;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private static float getTextLength(TextView textView, String content) {
        TextPaint textPaint = textView.getPaint();
        return textPaint.measureText(content);
    }

    private static void showMyToast(final Toast toast, int length) {
        final Timer timer = new Timer();
        // Shows the toast at once and again every 3500 ms, so it stays up for longer than a single
        // toast duration.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                isShow = true;
                toast.show();
            }
        }, 0, 3500);
        final Timer stopTimer = new Timer();
        // Fires once after length ms and cancels the toast and both timers. With length 8000 the
        // toast shows at 0, 3500 and 7000 ms and is cancelled at 8000. With 2000 it shows once.
        stopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isShow = false;
                toast.cancel();
                timer.cancel();
                stopTimer.cancel();
            }
        }, length);
    }

    /**
     * Reflects the latest timer event of any toast, not of a particular one.
     */
    public static boolean isIsShow() {
        return isShow;
    }
}
