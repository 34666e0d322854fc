/*
 * Writes the given bitmap as a PNG named after the camera's IoT id into a poster folder under the
 * app's internal files. It then points the camera info's snapshot URI at that file. When a
 * database session exists, it also stores the same URI as the frame URI of the matching device
 * row. run does these steps in order and returns at the first failure, so a failed write changes
 * neither the camera info nor the row.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.entity.DeviceEntity;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbDeviceDao;
import com.zennetra.picamera.httpd.controller.CameraCoverController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a camera's last frame as its poster: the picture goes to the app's poster folder, the
 * camera shows it from there, and the camera's row keeps it as the frame cover.
 */
public class PosterSaveTask implements Runnable {
    private static final String TAG = "PosterSaveTask";
    private final Context context;
    private final CameraInfo cameraInfo;
    private final Bitmap bitmap;

    public PosterSaveTask(Context context, CameraInfo cameraInfo, Bitmap bitmap) {
        this.context = context;
        this.cameraInfo = cameraInfo;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        String iotId = cameraInfo.getDeviceIotId();
        File dir = new File(context.getFilesDir(), CameraCoverController.CAMERA_POSTER_DIR);
        // Checking exists first keeps an already present folder from counting as a failure, since
        // mkdirs returns false when it creates nothing.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.warn(TAG, "create poster dir failed: " + dir);
            return;
        }
        // One file per camera: a later poster for the same id overwrites the earlier one.
        File file = new File(dir, iotId + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.warn(TAG, "save poster failed: " + e);
            return;
        }
        Uri uri = Uri.fromFile(file);
        cameraInfo.setSnapshotUri(uri);

        DaoSession session = App.getInstance().getDbSession();
        // Without a session the poster stays on disk and in the camera info, but the row is not
        // updated.
        if (session == null) {
            return;
        }
        TbDeviceDao dao = session.getTbDeviceDao();
        DeviceEntity device = dao.queryBuilder().where(TbDeviceDao.Properties.Id.eq(iotId)).unique();
        // A camera with no matching row keeps only the in-memory snapshot URI.
        if (device != null) {
            device.setFrameUri(uri.toString());
            dao.update(device);
        }
    }
}
