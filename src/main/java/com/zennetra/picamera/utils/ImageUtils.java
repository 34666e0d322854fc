package com.zennetra.picamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * At 1.0 the scaled copy has the source's size.
     */
    private static final float BITMAP_SCALE = 1.0f;
    // Max radius allowed by RenderScript
    private static final float BLUR_RADIUS = 25f;

    /**
     * Applies RenderScript's intrinsic Gaussian blur at its maximum radius. The script uses 4-byte
     * elements, matching ARGB_8888 pixels.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // Scale the source bitmap by BITMAP_SCALE.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth()
                * BITMAP_SCALE), Math.round(bitmap.getHeight() * BITMAP_SCALE), false);
        // Create another bitmap that will hold the results of the filter.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        // Create the Renderscript instance that will do the work.
        RenderScript rs = RenderScript.create(context);

        // Allocate memory for Renderscript to work with
        Allocation inputAlloc = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation outputAlloc = Allocation.createFromBitmap(rs, outputBitmap);

        // Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs,
                Element.U8_4(rs));
        blurScript.setInput(inputAlloc);

        // Set the blur radius
        blurScript.setRadius(BLUR_RADIUS);

        // Start the ScriptIntrinisicBlur
        blurScript.forEach(outputAlloc);

        // Copy the output to the blurred bitmap
        outputAlloc.copyTo(outputBitmap);
        inputAlloc.destroy();
        outputAlloc.destroy();
        blurScript.destroy();
        rs.destroy();
        return outputBitmap;
    }

    /**
     * Because the radius is capped at 25, a second pass is the way to spread the blur further.
     */
    public static Bitmap blurBitmapDouble(Context context, Bitmap bitmap) {
        Bitmap blurredOnce = blurBitmap(context, bitmap);
        return blurBitmap(context, blurredOnce);
    }

    public static String bitMap2Base64(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return bytes2Base64(output.toByteArray());
    }

    public static String bytes2Base64(byte[] byteArray) {
        // DEFAULT wraps lines at 76 characters and ends with a newline.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public static byte[] bitMap2bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // 100 is the highest quality for lossy formats and is ignored for PNG.
        bitmap.compress(format, 100, output);
        return output.toByteArray();
    }

    /** The cover shown while a camera connects: the snapshot, blurred. */
    public static Bitmap prepareBitmap(Context context, Bitmap bitmap) {
        return blurBitmap(context, bitmap);
    }
}
