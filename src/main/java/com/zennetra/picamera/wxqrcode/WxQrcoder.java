package com.zennetra.picamera.wxqrcode;

import android.graphics.Bitmap;

import com.zennetra.picamera.utils.QrCodeUtil;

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
        // a view of the caller's Mat, which the caller keeps and frees (a plain Mat(address) would
        // free it a second time when collected)
        Mat mat = new Mat(matAddress) {
            @Override
            protected void finalize() {
            }
        };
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
    }
}
