/*
 * Reboots a recorder on demand and manages its automatic reboot: an on/off switch plus a day (1 to
 * 31) and hour (0 to 23) picker. getData resolves the recorder and casts its control object to
 * NvrIotDevice before the layout is set. initUI then runs onSeekEnd to find the views, onStopPlay
 * to wire listeners, set the picker ranges and build the confirm dialog, and onStartPlay to load
 * the current schedule. The reboot goes through the dialog, the switch sends its new state with a
 * toast on the result, and each picker change sends the whole day-and-hour pair without reporting
 * back.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.NumberPicker;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.jcp.bean.nvr.AutoRebootConfig;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

public class NvrSettingRebootActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener, NumberPicker.OnValueChangeListener {
    private static final String TAG = "CameraSettingShutdownA";

    private CameraInfo device;

    private TurnOnOffSettingItemView2 timingRebootView;
    /**
     * Control object for the recorder; every command on this screen goes through it, so getData
     * must have set it first.
     */
    private NvrIotDevice rebootDevice;
    private View rebootView;
    private ConfirmDialog confirmDialog;

    /**
     * Shared by schedule updates, which fire on every picker change; replies are ignored and
     * isParsed returns false.
     */
    private ResultCommand emptyCallback = new ResultCommand() {
        @Override
        public void onResponse(PanelObjectResponse<JcpResult> response) {
            //do nothing
        }

        @Override
        public boolean isParsed() {
            return false;
        }
    };

    private NumberPicker dayPicker;
    private NumberPicker hourPicker;

    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, NvrSettingRebootActivity.class);
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivity(intent);

    }

    private void rebootNow() {
        // The reply is ignored, so the user gets no toast for a reboot.
        rebootDevice.reboot(new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {

            }

            @Override
            public boolean isParsed() {
                return false;
            }
        });
    }

    private void showRebootDialog() {
        // Uses the dialog built in onStopPlay, so this works only after initUI has run.
        confirmDialog.showDialog(getSupportFragmentManager(), com.zennetra.picamera.R.id.dialog_fragment, "rebootDialog");
    }

    private void toggleTimingReboot() {
        // Sends the switch state after the click has flipped it; the result is reported only as a
        // toast.
        rebootDevice.setAutoRebootEnabled(timingRebootView.isChecked(), new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                // Both the call and the recorder's own result must succeed for the success toast.
                if (response.isSuccessful() && response.getData().isSuccess()) {
                    ToastUtils.show(getString(com.zennetra.picamera.R.string.setting_success));
                } else {
                    ToastUtils.show(getString(com.zennetra.picamera.R.string.setting_failed));
                }

            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    @Override
    public void onStartPlay() {
        loadRebootState();
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        rebootView.setOnClickListener(this);

        timingRebootView.setOnClickListener(this);

        // Ranges are set here so they already hold when loadRebootState, run later from
        // onStartPlay, writes the loaded day and hour.
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setOnValueChangedListener(this);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setOnValueChangedListener(this);

        confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(getString(com.zennetra.picamera.R.string.reminder))
                .setHintText(getString(com.zennetra.picamera.R.string.make_sure_to_reboot_device))
                .setConfirmText(getString(com.zennetra.picamera.R.string.confirm))
                .setCancelText(getString(com.zennetra.picamera.R.string.cancel)).setGravity(Gravity.CENTER);
        // onShow sends the reboot and closes the dialog; onDismiss only closes it.
        confirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment dialog) {
                rebootNow();
                dialog.dismiss();
            }

            @Override
            public void onDismiss(BaseDialogFragment dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String mIotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getDeviceStore().getDevice(mIotId);
            // The cast requires the factory to return an NvrIotDevice for this recorder; any other
            // type throws ClassCastException here.
            rebootDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);
        }

    }

    @Override
    protected void initUI() {
        // Order matters: views found, then wired and given ranges, then filled from the recorder.
        onSeekEnd();
        onStopPlay();
        onStartPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        rebootView = findViewById(R.id.view_reboot);
        timingRebootView = findViewById(R.id.view_timing_reboot);
        dayPicker = findViewById(R.id.view_day);
        hourPicker = findViewById(R.id.view_hour);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_reboot:
                showRebootDialog();
                break;
            case R.id.view_timing_reboot: {
                toggleTimingReboot();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        setContentView(R.layout.activity_nvr_setting_shutdown);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Reads both pickers, not just the one that moved, so the full pair goes out: day 15 with
        // the hour moved from 3 to 4 sends (15, 4).
        int day = dayPicker.getValue();
        int hour = hourPicker.getValue();
        rebootDevice.setAutoRebootSchedule(day, hour, emptyCallback);
    }

    public void loadRebootState() {
        rebootDevice.listAutoReboot(new ObjectPanelCallback<AutoRebootConfig>() {
            @Override
            public Class<?> getDataClass() {
                return AutoRebootConfig.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<AutoRebootConfig> response) {
                // On an invalid reply the switch and pickers keep the values they already had.
                if (response.isValid()) {
                    AutoRebootConfig config = response.getData();
                    Logger.log("CameraSettingShutdownA", "onResponse: " + config);
                    // Only enable 1 counts as on; any other value unchecks the switch.
                    timingRebootView.setChecked(config.getEnable() == 1);
                    dayPicker.setValue(config.getDay());
                    hourPicker.setValue(config.getHour());
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }
}
