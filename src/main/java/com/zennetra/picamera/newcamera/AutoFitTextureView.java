package com.zennetra.picamera.newcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;

import com.sky.clientcommon.Logger;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {

    private static final String LOG_TAG = "AutoFitTextureView";
    private int ratioWidth;
    private int ratioHeight;

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    public void setAspectRatio(int width, int height) {
        // A zero in either value turns ratio fitting off.
        ratioWidth = width;
        ratioHeight = height;
        Logger.debug(LOG_TAG, "setAspectRatio: w = " + width + ",h = " + height);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger.debug(LOG_TAG, "onLayout: w = " + getWidth() + ", h = " + getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Until a non-zero ratio is set, the view takes the full spec sizes.
        if (0 == ratioWidth || 0 == ratioHeight) {
            Logger.debug(LOG_TAG, "onMeasure: default");
        } else {
            // 按比例缩小较宽的一边
            if (width < (height * ratioWidth / ratioHeight)) {
                Logger.debug(LOG_TAG, "onMeasure: w1 = " + width + ",h1 = " + (ratioHeight * width / ratioWidth));
                height = width * ratioHeight / ratioWidth;
            } else {
                Logger.debug(LOG_TAG, "onMeasure: w2 = " + (ratioWidth * height / ratioHeight) + ",h2 = " + height);
                width = height * ratioWidth / ratioHeight;
            }
        }

        setMeasuredDimension(width, height);
        // The computed size is also written into the layout params, which must already exist.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = width;
        lp.height = height;
    }
}
