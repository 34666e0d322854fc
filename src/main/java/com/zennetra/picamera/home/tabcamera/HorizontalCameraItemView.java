package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * A small device tile of the horizontal device strip, with the grid measures of the strip: up to
 * four tiles a row, a second row from five devices on.
 */
public class HorizontalCameraItemView extends AppCompatTextView {
    private static final int MAX_SPAN = 4;

    public HorizontalCameraItemView(Context context) {
        this(context, null);
    }

    public HorizontalCameraItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.home_camera_item_view_bg_default);
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        setText(cameraInfo.getDisplayName());
    }

    public static int getRowCount(int deviceCount) {
        return deviceCount > MAX_SPAN ? 2 : 1;
    }

    public static int getSpanCount(int deviceCount) {
        return Math.max(1, Math.min(MAX_SPAN, deviceCount));
    }

    /**
     * Gap right of each tile, in pixels; tighter when the row is full.
     */
    public static int getItemSpace(int deviceCount) {
        Resources res = App.getInstance().getResources();
        return res.getDimensionPixelOffset(deviceCount >= MAX_SPAN ? R.dimen.lazydimen_15 : R.dimen.lazydimen_30);
    }
}
