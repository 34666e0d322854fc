/*
 * Runs background jobs chosen by an int task type in the intent; the only job handled is saving a
 * camera's cover image. saveCover puts the camera's IoT id and the value returned by
 * JsonUtils.put(bitmap) into an intent and starts the service. IntentService runs onHandleIntent
 * on its worker thread, one intent at a time, and it dispatches on the task type. saveCameraPoster
 * looks up the camera in the app's device store and checks its cover type. It then gets the bitmap
 * back from JsonUtils by key and runs a PosterSaveTask on that thread.
 */
package com.zennetra.picamera.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.PosterSaveTask;

public class BackgroundService extends IntentService {

    public static final String EXTRA_TASK_TYPE = "extra_task_type";

    /**
     * This is the default when the extra is missing, and onHandleIntent does nothing for it.
     */
    public static final int TASK_UNUSED = 0;

    /**
     * 保存摄像机海报
     */
    public static final int TASK_SAVE_CAMERA_POSTER = 1;

    private static final String TAG = BackgroundService.class.getSimpleName();

    public BackgroundService() {
        super("BackgroundService");
    }

    /**
     * 启动服务，保存摄像机海报
     */
    public static void saveCover(Context context, CameraInfo cameraInfo, Bitmap bitmap) {
        Logger.debug(TAG, "startSaveCameraPosterBitmap");
        Intent serviceIntent = new Intent(context, BackgroundService.class);
        serviceIntent.putExtra(EXTRA_TASK_TYPE, TASK_SAVE_CAMERA_POSTER);
        serviceIntent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        // The bitmap itself does not go into the intent. The value JsonUtils.put returns is passed
        // instead, and the service later reads it back as a string key.
        serviceIntent.putExtra("extra_camera_poster_bitmap", JsonUtils.getInstance().put(bitmap));
        context.startService(serviceIntent);
    }

    /**
     * 保存摄像机海报
     */
    private void saveCameraPoster(Intent intent) {

        // Each check below logs a warning and returns without saving: an empty id, an unknown
        // camera, a cover type other than 2, a missing key, or no bitmap for the key.
        String cameraKey = intent.getStringExtra("extra_iot_id");
        if (TextUtils.isEmpty(cameraKey)) {
            Logger.warn(TAG, "saveCameraPoster cameraKey is empty");
            return;
        }
        // The camera is looked up by IoT id when the intent is handled, so it must still be in the
        // device store at that point.
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(cameraKey);
        if (cameraInfo == null) {
            Logger.warn(TAG, "saveCameraPoster get cameraInfo failed." + "deviceId: " + cameraKey);
            return;
        }
        if (cameraInfo.getCoverInfo().getCoverType() != 2) {
            Logger.warn(TAG, "saveCameraPoster device coverType not match");
            return;
        }
        String posterKey = intent.getStringExtra("extra_camera_poster_bitmap");
        if (TextUtils.isEmpty(posterKey)) {
            Logger.warn(TAG, "saveCameraPoster posterKey is empty, camera id: " + cameraInfo.getDeviceIotId() +
                    ", name: " + cameraInfo.getDisplayName());
            return;
        }

        Bitmap posterMap = (Bitmap) JsonUtils.getInstance().get(posterKey);
        if (posterMap == null) {
            Logger.warn(TAG, "saveCameraPoster get bitmap return null. camera id: "
                    + cameraInfo.getDeviceIotId() + ", name: " + cameraInfo.getDisplayName());
            return;
        }

        PosterSaveTask task = new PosterSaveTask(this, cameraInfo, posterMap);
        // run() is called directly, so the save happens synchronously on the service's worker
        // thread.
        task.run();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Any type other than the two constants falls through the switch and has no effect.
        int type = intent.getIntExtra(EXTRA_TASK_TYPE, TASK_UNUSED);

        Logger.debug(TAG, "type: " + type);

        switch (type) {
            case TASK_UNUSED:
                break;
            case TASK_SAVE_CAMERA_POSTER:
                saveCameraPoster(intent);
                break;
        }
    }

}
