/*
 * Builds the device object for the camera and asks it for its devappopt answer as a raw String.
 * The thread then blocks on a BlockingValue until the response callback fills it in and signals. A
 * non-null answer is written to the capacity table together with the camera's iotId and the
 * current time.
 */
package com.zennetra.picamera.iotdevice.task;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.account.TbDeviceCapacityInfo;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.iotdevice.BlockingValue;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;

/**
 * Reads a camera's capacity list (its devappopt answer) and keeps it in the capacity table. It
 * blocks until the device answers, so it runs on a thread of its own.
 */
public class CapacityTask implements Runnable {
    private static final String TAG = "CapacityTask";
    private final CameraInfo cameraInfo;

    public CapacityTask(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    @Override
    public void run() {
        // Only cameras the factory builds as CommonDevice can be passed; any other type fails this
        // cast.
        CommonDevice device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
        final BlockingValue<String> result = new BlockingValue<>();
        device.getJcpDevappopt(new ObjectPanelCallback<String>() {
            @Override
            public Class<?> getDataClass() {
                return String.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<String> response) {
                // The value is set before the ready flag and the signal, so a woken waiter reads
                // the answer rather than an empty value.
                result.setValue(response.getData());
                result.setReady(true);
                result.signalAll();
            }

            @Override
            public boolean isParsed() {
                return false;
            }
        });
        // Blocks this thread until onResponse signals; nothing after this line runs before that.
        result.await();
        String capacity = result.getValue();
        Logger.debug(TAG, "capacity of " + cameraInfo.getDeviceIotId() + ": " + capacity);
        DaoSession session = App.getInstance().getDbSession();
        // A null answer or a missing database session writes nothing. Otherwise insertOrReplace
        // overwrites any row that has the same key.
        if (capacity != null && session != null) {
            session.getDeviceCapacityInfoDao().insertOrReplace(
                    new TbDeviceCapacityInfo(cameraInfo.getDeviceIotId(), capacity, System.currentTimeMillis()));
        }
    }
}
