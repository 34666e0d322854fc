/*
 * Lets the user set an NVR device's date and time with a date picker and a 24-hour time picker.
 * After getData resolves the device from the intent's iot id, initUI binds the pickers. setupViews
 * then asks the device for its time config and moves the pickers to that time on the UI thread.
 * The save button builds an epoch from the pickers in the phone's time zone and sends it; a
 * successful result closes the screen, and anything else shows a failure toast.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;
import com.zennetra.picamera.jco.bean.nvr.JCPTimeConfig;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.view.ToastUtils;

import java.util.Calendar;

/**
 * 更改设备日期和时间界面
 */
public class NvrSettingTimeActivity extends BaseActivity {

    private CameraInfo device;
    private TimePicker timePicker;
    private DatePicker datePicker;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent starter = new Intent(context, NvrSettingTimeActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(starter);
    }

    private void setupViews() {
        this.timePicker.setIs24HourView(true);

        findViewById(R.id.view_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTime();
            }
        });
        // If the device object cannot be created, the pickers keep their default values and no
        // request is sent.
        NvrIotDevice nvrIotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);
        if (nvrIotDevice != null) {
            nvrIotDevice.getTimeConfig(new ObjectPanelCallback<JCPTimeConfig>() {
                @Override
                public void onResponse(PanelObjectResponse<JCPTimeConfig> response) {
                    if (response.isParseSuccess()) {
                        // Picker updates are posted with runOnUiThread so they run on the main
                        // thread, whatever thread delivers the reply.
                        runOnUiThread(() -> showTime(response.getData().getEpochSeconds()));
                    }
                }
            });
        }
    }

    /** The pickers start at the device's time, read in the phone's time zone as saveTime writes it. */
    private void showTime(long epochSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochSeconds * 1000L);
        // Calendar and DatePicker both count months from 0, so MONTH passes through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    private void bindViews() {
        this.timePicker = (TimePicker) findViewById(R.id.view_time_picker);
        this.datePicker = (DatePicker) findViewById(R.id.view_date_picker);
    }

    private void saveTime() {
        NvrIotDevice nvrIotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);

        // Starts from the current time and overwrites only the date, hour and minute. The seconds
        // and milliseconds of the moment Save is tapped therefore carry into the result, and the
        // division below drops the milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        long seconds = calendar.getTimeInMillis() / 1000;

        // The device command takes the epoch as an int count of seconds.
        int epochSeconds = (int) seconds;

        if (nvrIotDevice == null) {
            return;
        }

        nvrIotDevice.setEpochSeconds(epochSeconds, new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                // Only a delivered command whose result is non-null and successful closes the
                // screen. Every other case falls through to the setting_failed toast.
                if (response.isSuccess()) {
                    JcpResult data = response.getData();
                    if (data != null && data.isSuccess()) {
                        finish();
                        return;
                    }
                }

                ToastUtils.show(getString(R.string.setting_failed));
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    @Override
    protected void getData() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getDeviceStore().getDevice(iotId);
    }

    @Override
    protected void initUI() {
        bindViews();
        setupViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves device before the layout is set; setupViews and saveTime both build the device
        // object from it.
        getData();
        setContentView(R.layout.activity_nvr_setting_device_time);
    }
}
