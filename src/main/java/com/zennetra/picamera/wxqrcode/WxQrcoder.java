package com.zennetra.picamera.wxqrcode;

import android.graphics.Bitmap;

import com.zennetra.picamera.utils.QrCodeUtil;

import org.bytedeco.javacpp.Pointer;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * Decodes the QR codes in an OpenCV picture (given by its native address), with ZXing.
 */
public class WxQrcoder {

    private WxQrcoder() {
    }

    /**
     * The texts of the codes found; empty when none.
     */
    public static String[] decodeMat(long matAddress, DecodeConfig config) {
        // The caller's Mat owns the native object at that address: a new Mat(matAddress) would free
        // it a second time when collected, so its pixels are copied into a Mat of our own.
        Mat mat = new Mat();
        try {
            view(matAddress).copyTo(view(mat.getNativeObjAddr()));
            if (mat.empty()) {
                return new String[0];
            }
            Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
            try {
                Utils.matToBitmap(mat, bitmap);
                String text = QrCodeUtil.recognizeQrCode(bitmap, config != null && config.isTryHarder());
                return text == null ? new String[0] : new String[]{text};
            } finally {
                bitmap.recycle();
            }
        } finally {
            mat.release();
        }
    }

    /** A view of the native cv::Mat at that address that never frees it. */
    private static org.bytedeco.opencv.opencv_core.Mat view(final long matAddress) {
        return new org.bytedeco.opencv.opencv_core.Mat(new Pointer() {
            {
                address = matAddress;
            }
        });
    }
}
