package com.zennetra.picamera.newcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;

import org.opencv.android.JavaCameraView;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * The camera preview of the QR scanner. Besides drawing the frames it keeps the last one shown,
 * as a Mat for the decoder and as a bitmap for the brightness check, and gives access to the
 * camera for the torch.
 */
public class ScanCameraView extends JavaCameraView {
    private Mat screenMat;
    private Bitmap cacheBitmap;

    public ScanCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanCameraView(Context context, int cameraId) {
        super(context, cameraId);
    }

    @Override
    protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
        super.deliverAndDrawFrame(frame);
        synchronized (this) {
            Mat rgba = frame.rgba();
            if (screenMat == null) {
                screenMat = new Mat();
            }
            rgba.copyTo(screenMat);
        }
    }

    /**
     * A copy of the last frame shown, or null before the first one.
     */
    public synchronized Mat getScreenMat() {
        return screenMat == null || screenMat.empty() ? null : screenMat.clone();
    }

    /**
     * The last frame shown as a bitmap; the same bitmap is refilled on every call.
     */
    public synchronized Bitmap getCacheBitmap() {
        if (screenMat == null || screenMat.empty()) {
            return null;
        }
        if (cacheBitmap == null || cacheBitmap.isRecycled()
                || cacheBitmap.getWidth() != screenMat.cols() || cacheBitmap.getHeight() != screenMat.rows()) {
            cacheBitmap = Bitmap.createBitmap(screenMat.cols(), screenMat.rows(), Bitmap.Config.ARGB_8888);
        }
        Utils.matToBitmap(screenMat, cacheBitmap);
        return cacheBitmap;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getCameraId() {
        return mCameraIndex == CAMERA_ID_ANY ? 0 : mCameraIndex;
    }
}
