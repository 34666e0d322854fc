package org.opencv.android;

// Stand-in for the OpenCV AAR's bitmap converter, whose native half is Android's and can't load here:
// the same conversions through the org.opencv Java API (RGBA pixels in a CV_8UC4 Mat).

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;

public class Utils {

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        byte[] pixels = new byte[rgba.getWidth() * rgba.getHeight() * 4];
        rgba.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
        mat.create(rgba.getHeight(), rgba.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, pixels);
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        if (mat.rows() != bitmap.getHeight() || mat.cols() != bitmap.getWidth()) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        Mat rgba = mat;
        if (mat.type() == CvType.CV_8UC1) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.type() == CvType.CV_8UC3) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        }
        byte[] pixels = new byte[rgba.rows() * rgba.cols() * 4];
        rgba.get(0, 0, pixels);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
    }
}
