/*
 * Renders text into QR code bitmaps with ZXing, encoding it as UTF-8 and copying each module of
 * the resulting BitMatrix into an ARGB pixel array. The variants differ in background and framing.
 * One leaves light modules transparent, one crops the quiet zone to a chosen margin, one paints an
 * opaque white background, and one draws a scaled logo over the center using the strongest error
 * correction. The logo variant keeps its logo size in a static field that each call overwrites.
 */
package com.zennetra.picamera.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public final class EncodingHandler {
    /**
     * Opaque black in ARGB; pixels not set to it stay 0, which is fully transparent.
     */
    private static final int BLACK = 0xff000000;
    /**
     * Half the logo edge in pixels. It is overwritten with size / 10 by every createQRCodeWithLogo
     * call and shared across calls.
     */
    private static int IMAGE_HALFWIDTH = 50;//宽度值，影响中间图片大小
    public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // The array starts all zero, so light modules come out transparent rather than white.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = BLACK;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * @param str 二维码内容
     * @param widthAndHeight 二维码大小
     * @param margin 二维码边界空白大小 0 为最小, 实际测试 0~4 区别不大
     * @param needCut 是否剪切边界,如果为true 边界空白处会被剪切
     */
    public static Bitmap createQRCode(String str,int widthAndHeight,int margin,boolean needCut) throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        if (!needCut) {
            // Without this hint ZXing adds its default quiet zone around the code; a margin of 0
            // drops it.
            hints.put(EncodeHintType.MARGIN, 0);
        }

         BitMatrix matrix = new MultiFormatWriter().encode(str,
         BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];

        // Records the first dark pixel in row-major order, which is the top-left corner of the
        // top-left finder pattern, where the quiet zone ends.
        boolean firstPoint = false;
        int margin_begin_x = 0, margin_begin_y = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    if (!firstPoint) {
                        margin_begin_y  = y;
                        margin_begin_x  = x;
                        firstPoint = true;
                    }
                    pixels[y * width + x] = BLACK;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // A quiet zone no wider than margin returns the full bitmap. An all-light matrix leaves
        // margin_begin_x at 0 and also ends here.
        if (margin_begin_x <= margin) {
            return bitmap;
        }

        // The crop is symmetric; for example, width 500, first dark pixel at (40, 40) and margin 4
        // give x = y = 36 and a 428 x 428 result.
        int x = margin_begin_x - margin;
        int y = margin_begin_y -margin;
        // x is positive after the previous check, so this guards y: a first dark pixel fewer than
        // margin rows from the top returns the uncropped bitmap.
        if (x < 0|| y  < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, x, y, width-2*x, height - 2*y);

    }

    public static Bitmap createQRCode(String text) {
        // Defaults to a 500 x 500 image.
        return createQRCodeV2( text,  500);
    }

    public static Bitmap createQRCodeV2(String text, int size) {
        try {

            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE,
                    size, size, hints);

            // Reads size x size modules from the matrix and paints light ones opaque white, unlike
            // createQRCode, which leaves them transparent.
            int[] pixels = new int[size * size];
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    if (matrix.get(j, i)) {
                        pixels[i * size + j] = BLACK;

                    } else {
                        pixels[i * size + j] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap createQRCodeWithLogo(String text, Bitmap bitmap) {

        // Uses a 500 px code, which gives a 100 px logo.
        return createQRCodeWithLogo( text,  500,  bitmap);
    }

    /**
     * @param size  二维码宽高 单位 px
     * @param bitmap  二维码中间logo图
     */
    public static Bitmap createQRCodeWithLogo(String text, int size, Bitmap bitmap) {
        try {
            // Logo edge is 2 * IMAGE_HALFWIDTH = size / 5; for example, size 500 gives a 100 px square
            // in the center.
            IMAGE_HALFWIDTH = size / 10;
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H has the most redundancy of the QR levels, so the code still scans with its
            // center hidden by the logo.
            hints.put(EncodeHintType.ERROR_CORRECTION,
                    ErrorCorrectionLevel.H);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE,
                    size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int halfW = width / 2;
            int halfH = height / 2;

            Matrix m = new Matrix();
            // Scales each axis separately to a square of 2 * IMAGE_HALFWIDTH, so a non-square logo
            // is stretched.
            float sx = (float) 2 * IMAGE_HALFWIDTH / bitmap.getWidth();
            float sy = (float) 2 * IMAGE_HALFWIDTH / bitmap.getHeight();
            m.setScale(sx, sy);// 设置缩放信息
            Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), m, false);

            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The bounds are strict. With size 500, halfW 250 and IMAGE_HALFWIDTH 50, x
                    // and y run from 201 to 299 and read logo pixels 1 to 99, so the logo's first
                    // row and column are never drawn. Inside the square the logo's color,
                    // including its alpha, replaces the module.
                    if (x > halfW - IMAGE_HALFWIDTH
                            && x < halfW + IMAGE_HALFWIDTH
                            && y > halfH - IMAGE_HALFWIDTH
                            && y < halfH + IMAGE_HALFWIDTH) {
                        pixels[y * size + x] = bm.getPixel(x - halfW
                                + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                    } else if (matrix.get(x, y)) {
                        pixels[y * size + x] = BLACK;
                    } else {
                        pixels[y * size + x] = 0xffffffff;
                    }
                }
            }

            Bitmap qrBitmap = Bitmap.createBitmap(size, size,
                    Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return qrBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
