/*
 * Decides whether a device has cloud records in the current or the previous calendar month.
 * queryLast2MonthRecordFlag finds the camera by iotId in the app's device store, builds a device
 * control object for it, and makes at most two requestMonthRecordFlags calls, one after the other.
 * The caller's callback gets a single answer at the end.
 */
package com.zennetra.picamera.utils;

import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.MonthRecordFlags;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Whether a device has cloud records in the current or the previous month, from the month record
 * flags of the cloud.
 */
public class CloudRecordHelper {

    public interface RecordFlagCallback {
        void onFinish(boolean hasRecord);
    }

    /**
     * Asks the current month first and the previous one only when the current has none. A device
     * that cannot be queried counts as having no records.
     */
    public void queryLast2MonthRecordFlag(String iotId, final RecordFlagCallback callback) {
        // When no camera is found or no device object is built, the callback is answered at once,
        // before any request is made.
        CameraInfo cameraInfo = App.getInstance().getDeviceStore().getCameraByIotId(iotId);
        final IotDevice device = cameraInfo == null ? null : IotDeviceFactory.createDevice(cameraInfo);
        if (device == null) {
            callback.onFinish(false);
            return;
        }
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String thisMonth = monthFormat.format(calendar.getTime());
        // Calendar.add also moves the year back, so when the current month is January the second
        // query asks for December of the year before.
        calendar.add(Calendar.MONTH, -1);
        final String lastMonth = monthFormat.format(calendar.getTime());
        // The previous month is asked only after the current month answers with no record. The
        // caller's callback is passed straight on to that second query, so onFinish still runs
        // only once.
        queryMonth(device, thisMonth, new RecordFlagCallback() {
            @Override
            public void onFinish(boolean hasRecord) {
                if (hasRecord) {
                    callback.onFinish(true);
                } else {
                    queryMonth(device, lastMonth, callback);
                }
            }
        });
    }

    private void queryMonth(IotDevice device, String month, final RecordFlagCallback callback) {
        device.requestMonthRecordFlags(month, new ObjectPanelCallback<MonthRecordFlags>() {
            @Override
            public void onResponse(PanelObjectResponse<MonthRecordFlags> response) {
                // A response code other than 200 counts as no record, the same as null or empty
                // flags.
                callback.onFinish(200 == response.getCode() && hasAnyRecord(response.getData()));
            }
        });
    }

    private static boolean hasAnyRecord(MonthRecordFlags flags) {
        if (flags == null || flags.getRecordFlagsArray() == null) {
            return false;
        }
        // One '1' anywhere in the flags is enough. For example, flags "0010" give true.
        for (char flag : flags.getRecordFlagsArray()) {
            if ('1' == flag) {
                return true;
            }
        }
        return false;
    }
}
