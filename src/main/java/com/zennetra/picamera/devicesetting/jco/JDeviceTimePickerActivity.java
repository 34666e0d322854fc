/*
 * Lets the user pick a date and time and writes it to one camera, which is identified by the IoT
 * id in the launch intent. getData resolves the camera and builds a CommonDevice for it. initUI
 * binds the pickers and the loading view, switches the time picker to 24-hour display and hooks up
 * the save button. Saving turns the picker values into epoch seconds and sends them to the device
 * with a loading view shown. The reply either closes the screen or shows a failure toast.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.Calendar;

public class JDeviceTimePickerActivity extends BaseActivity implements PlayerEventListener {

    private static final String TAG = JDeviceTimePickerActivity.class.getSimpleName();

    private CameraInfo cameraInfo;
    private TimePicker timePicker;
    private DatePicker datePicker;
    private LoadingView loadingView;

    private CommonDevice device;


    /**
     * Only the IoT id travels in the intent. getData looks the camera up again under the same
     * "extra_iot_id" key.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JDeviceTimePickerActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }


    /**
     * Builds the moment in the phone's default time zone. Calendar.getInstance starts from the
     * current time, so seconds and milliseconds keep their current values because the pickers set
     * only year through minute. DatePicker months are 0-based like Calendar.MONTH, so they pass
     * through unchanged.
     */
    private void saveTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        // getCurrentHour returns 0–23 whatever the display mode, which matches HOUR_OF_DAY.
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        long time = calendar.getTimeInMillis();
        // With no device the method returns silently, before the loading view is shown.
        if (device == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The device takes whole seconds. Integer division drops the milliseconds, so 1,234,567 ms
        // becomes 1,234 s.
        device.setTime(time / 1000, new ResultCommand() {
            @Override
            public boolean isParsed() {
                return true;
            }


            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                // The reply can arrive after the screen has closed. Returning early keeps the code
                // from touching views of a destroyed activity.
                if (JDeviceTimePickerActivity.this.isDestroyed()) {
                    return;
                }

                // The loading view is hidden in both outcomes, so a failure toast leaves the
                // pickers usable for a retry.
                loadingView.setVisibility(View.GONE);

                // Success needs a successful response, non-null data and a result that reports
                // success. Anything else keeps the screen open with a toast.
                boolean success = false;
                if (response.isSuccess()) {
                    JcpResult result = response.getData();
                    if ((result != null) && result.isSuccess()) {
                        success = true;
                    }
                }

                if (success) {
                    finish();
                } else {
                    ToastUtils.show(JDeviceTimePickerActivity.this.getString(R.string.setting_failed));
                }
            }
        });

    }


    @Override
    public void onStartPlay() {
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        timePicker.setIs24HourView(true);
        // timePicker must be bound first, so initUI calls onSeekEnd before this method.
        findViewById(R.id.view_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTime();
            }
        });
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG, "iotId: " + iotId);
            cameraInfo = App.getInstance().getDeviceStore().findCameraInfo(iotId);
            device = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            // These hooks have empty bodies in this class, so the calls have no effect here.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }


    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        timePicker = findViewById(R.id.view_time_picker);
        datePicker = findViewById(R.id.view_date_picker);
        loadingView = findViewById(R.id.view_loading);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_setting_device_time_picker);
        getData();
    }
}
