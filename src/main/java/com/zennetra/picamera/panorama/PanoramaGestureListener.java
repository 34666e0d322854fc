/*
 * Lets a horizontal drag pan across a bitmap wider than the view: the view shows a crop one view
 * wide, and taps are reported in the bitmap's own pixel coordinates. setup must run first, because
 * it stores the bitmap, its size, the target view and the tap callback, and it resets the offset
 * to zero. onScroll moves the shared scrollOffset and replaces the view's image with a new crop.
 * onSingleTapUp adds that offset to the tap x. onDown and onFling only clear the view's touch
 * marker, and a tap sets it again.
 */
package com.zennetra.picamera.panorama;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.view.PanoramaImageView;

public class PanoramaGestureListener implements GestureDetector.OnGestureListener {
    private String tag = "PanoramaGestureDelegation";

    private Bitmap bitmap;
    private int bitmapWidth, bitmapHeight, viewWidth;
    /**
     * Left edge of the visible crop, in bitmap pixels, kept between 0 and max(0, bitmapWidth -
     * viewWidth) so that the crop never runs past the bitmap.
     */
    private int scrollOffset;
    private PanoramaImageView imageView;
    private OnTapListener tapListener;

    public void setup(Bitmap bitmap, PanoramaImageView imageView,
                      int viewWidth, OnTapListener tapListener) {
        this.scrollOffset = 0;
        this.bitmap = bitmap;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.imageView = imageView;
        this.viewWidth = viewWidth;
        this.tapListener = tapListener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Logger.debug(tag, "onDown");
        // Before setup there is no view, so the gesture reports false and nothing is touched.
        if (imageView == null) {
            return false;
        }
        imageView.clearTouchPoint();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Logger.debug(tag, "onFling: x:" + velocityX + " y:" + velocityY);
        if (imageView == null) {
            return false;
        }
        imageView.clearTouchPoint();
        imageView.invalidate();
        // Flings do not move the panorama; only a scroll changes scrollOffset.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Logger.debug(tag, "onScroll: distanceX:" + distanceX + " distanceY:" + distanceY
                + " motion1:" + e1.getAction() + " motion2:" + e2.getAction());
        // Clamps the new offset at both ends, and the compound += truncates the float to int; with
        // bitmapWidth 3000 and viewWidth 1000, offset 1990 plus distanceX 20.5 exceeds 2000 and is
        // clamped to 2000, while offset 10 plus -30 becomes 0.
        if (scrollOffset + distanceX < 0)
            scrollOffset = 0;
        else if (scrollOffset + distanceX > bitmapWidth - viewWidth)
            scrollOffset = bitmapWidth - viewWidth;
        else
            scrollOffset += distanceX;

        // When the bitmap is narrower than the view, the upper bound above is negative, and this
        // pulls the offset back to 0.
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        Logger.debug(tag, "onScroll: ## x1:" + e1.getX() + " x2:" + e2.getX()
                + " pointX:" + scrollOffset + " bmWidth:" + bitmapWidth + " width:" + viewWidth);
        // A purely vertical scroll (distanceX 0) or a missing or recycled bitmap leaves the crop
        // unchanged; otherwise each scroll step allocates a fresh crop bitmap of height
        // bitmapHeight.
        if (distanceX != 0 && bitmap != null && !bitmap.isRecycled() && imageView != null) {
            Bitmap bm = Bitmap.createBitmap(bitmap, scrollOffset, 0,
                    Math.min(viewWidth, bitmapWidth), bitmapHeight);
            imageView.setImageBitmap(bm);
            return true;
        }
        if (imageView != null) {
            imageView.clearTouchPoint();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Logger.debug(tag, "onSingleTapUp x:" + e.getX() + " y:" + e.getY()
                + " pointX:" + scrollOffset + " bmWidth:" + bitmapWidth + " bmHeight:" + bitmapHeight);
        if (imageView == null) {
            return false;
        }
        Logger.debug(tag, "onSingleTapUp viewHeight:" + imageView.getHeight());
        // 图上点击位置 左边为0
        int x = (int) (e.getX() + scrollOffset);
        // 点击位置 顶部为0
        int y = (int) e.getY();
        // x was shifted by scrollOffset, so a tap at view x 300 with offset 500 reports bitmap x
        // 800; the full source bitmap is passed to the callback, not the visible crop.
        if (tapListener != null) {
            tapListener.onTap(x, y, bitmap);
        }
        // The marker is drawn in view coordinates because the view shows only the crop, so it uses
        // the raw event position.
        imageView.setTouchPoint((int) e.getX(), (int) e.getY());
        imageView.invalidate();
        return false;
    }

    public interface OnTapListener {
        void onTap(int x, int y, Bitmap bitmap);
    }
}
