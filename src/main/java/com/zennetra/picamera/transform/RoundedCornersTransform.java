/*
 * Glide BitmapTransformation that first crops margin pixels off every edge and then rounds the
 * corners of the crop with TransformationUtils.roundedCorners. equals, hashCode and
 * updateDiskCacheKey all combine radius, margin and cornerType, so Glide's caches treat transforms
 * with equal values as the same.
 */
package com.zennetra.picamera.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of a picture, leaving a margin around it.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    public enum CornerType {
        /**
         * The only corner type; it takes part in equality and the cache key but does not change
         * the drawing.
         */
        ALL
    }

    private static final String ID = "com.zennetra.picamera.transform.RoundedCornersTransform";

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransform(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = toTransform;
        // Crops only when both sides exceed twice the margin. For example, a 100x80 bitmap with
        // margin 10 becomes the 80x60 region starting at (10,10), while a 15-pixel-wide bitmap
        // with margin 10 is rounded uncropped.
        if (margin > 0 && toTransform.getWidth() > 2 * margin && toTransform.getHeight() > 2 * margin) {
            source = Bitmap.createBitmap(toTransform, margin, margin,
                    toTransform.getWidth() - 2 * margin, toTransform.getHeight() - 2 * margin);
        }
        // outWidth and outHeight are not used; the result keeps the size of source.
        return TransformationUtils.roundedCorners(pool, source, radius);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RoundedCornersTransform)) {
            return false;
        }
        RoundedCornersTransform other = (RoundedCornersTransform) o;
        return radius == other.radius && margin == other.margin && cornerType == other.cornerType;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + margin * 10 + cornerType.ordinal();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Must change whenever equals would, so it encodes the same three values; radius 8 and
        // margin 2 add "8/2/ALL" after the ID.
        messageDigest.update((ID + radius + "/" + margin + "/" + cornerType).getBytes(StandardCharsets.UTF_8));
    }
}
