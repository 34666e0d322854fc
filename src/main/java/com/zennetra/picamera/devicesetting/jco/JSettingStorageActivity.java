/*
 * Shows the camera's storage card: used and total space, card state and the active recording mode,
 * and lets the user format the card or switch modes. While the screen is resumed it polls the
 * device properties through DevicePropertyManager, 3 s after a success and 10 s after a failure,
 * and each success redraws from the CameraProperties held in cameraInfo. All polls and progress
 * steps go through one MessageHandler, whose queue onPause empties and onResume restarts. A format
 * the camera accepts opens a progress dialog and moves the next poll to 1 s, and a later poll that
 * reports the card normal pushes the dialog to its end.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.CapacityLevel;
import com.zennetra.picamera.command.DeviceCommands;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.settingmodel.DoubleValue;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.dialog.CircleBarDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.ProgressSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

public class JSettingStorageActivity extends BaseActivity implements View.OnClickListener, MessageHandler.HandlerCallback {
    private static final String TAG = JSettingStorageActivity.class.getSimpleName();

    public static final int STATE_IDLE = 0;
    public static final int STATE_FORMATTING = 1;
    public static final int STATE_ERROR = 2;

    private static final int MSG_SHOW_PROGRESS = 10001;
    private static final int MSG_UPDATE_PROGRESS = 10002;
    private static final int MSG_POLL_STATUS = 10003;

    /**
     * Last known record mode, 1 by default; it changes only when the camera reports a mode or
     * accepts a new one.
     */
    private int mode = 1;

    private ProgressSettingItemView capacityView;
    private CommonSettingItemView3 formatView;
    private CheckSettingItemView pictureChangeView;
    private CheckSettingItemView recordAllDayView;

    private CameraInfo cameraInfo;
    private CommonDevice deviceController;

    private ConfirmDialog formatConfirmDialog;
    private CircleBarDialog progressDialog;

    /**
     * Set by refreshCapacityText from the total capacity; while it is null the format progress
     * uses a fixed 2000.
     */
    private CapacityLevel storageLevel;

    /**
     * Delivers every MSG_ message to handleMessage; onPause removes all of its pending messages
     * and callbacks.
     */
    private MessageHandler handler = new MessageHandler(this);

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, JSettingStorageActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        String iotId = intent.getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        deviceController = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
    }

    @Override
    protected void initUI() {
        // Clicks on view_sdcard_volume reach onClick but match no case, so they are ignored.
        findViewById(R.id.view_sdcard_format).setOnClickListener(this);
        findViewById(R.id.view_sdcard_volume).setOnClickListener(this);

        this.capacityView = findViewById(R.id.view_sdcard_volume);
        formatView = findViewById(R.id.view_sdcard_format);
        formatView.setOnClickListener(this);
        pictureChangeView = findViewById(R.id.view_picture_change);
        pictureChangeView.setOnClickListener(this);
        recordAllDayView = findViewById(R.id.view_record_all_day);
        recordAllDayView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_storage);

        getData();

        formatConfirmDialog = new ConfirmDialog();
        formatConfirmDialog.setHintText(getString(R.string.hint_format_sdcard));
        formatConfirmDialog.setTitle(getString(R.string.reminder));
        // The listener's onShow callback starts the format and closes the dialog; onDismiss only
        // closes it.
        formatConfirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment fragment) {
                onFormatConfirmed();
                fragment.dismiss();
            }

            @Override
            public void onDismiss(BaseDialogFragment fragment) {
                fragment.dismiss();
            }
        });

        progressDialog = new CircleBarDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping queued polls here stops the 3 s and 10 s loop; onResume starts it again with a
        // fresh request.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDeviceStatus();
    }

    private void showProgressDialog() {
        progressDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "circleBarDialog");
    }

    /** Shows what the camera just reported: its capacity, the card's state and the record mode. */
    private void onRefreshStarted() {
        // Without CameraProperties as device state there is nothing to show, so the screen keeps
        // its previous values.
        if (!(cameraInfo.getDeviceState() instanceof CameraProperties)) {
            return;
        }
        CameraProperties properties = (CameraProperties) cameraInfo.getDeviceState();
        refreshCapacityText(properties);
        IntValue status = properties.getStorageStatus();
        if (status != null) {
            // 0 no card, 1 normal, 2 not formatted, 3 formatting; a format ends with the card normal again
            int[] states = {R.string.hint_not_insert_sdcard, R.string.sdcard_status_normal,
                    R.string.hint_not_format_sdcard, R.string.hint_formatting_sdcard};
            int state = status.getValue();
            // Worked case: state 2 shows hint_not_format_sdcard, while -1 or 4 falls outside the
            // table and shows hint_sdcard_exception.
            formatView.setRightTitle(getString(state >= 0 && state < states.length ? states[state] : R.string.hint_sdcard_exception));
            // A normal card with the progress dialog open means a format has finished; 101 takes
            // the bar past the 99 that MSG_UPDATE_PROGRESS moves toward.
            if (state == 1 && progressDialog.isVisible()) {
                progressDialog.updateProgress(101, 500);
            }
        }
        if (properties.getStorageRecordMode() != null) {
            mode = properties.getStorageRecordMode().getValue();
        }
        // With mode 1 only pictureChangeView is checked, with 2 only recordAllDayView; any other
        // value unchecks both.
        pictureChangeView.setSelected(mode == 1);
        recordAllDayView.setSelected(mode == 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_sdcard_format:
                showFormatDialog();
                break;
            case R.id.view_picture_change:
                onModeChanged(1);
                break;
            case R.id.view_record_all_day:
                onModeChanged(2);
                break;
        }
    }

    /** Record mode 1 records on picture change, 2 all day (the camera's StorageRecordMode). */
    private void onModeChanged(final int newMode) {
        deviceController.setStorageRecordMode(newMode, new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                // Both the success flag and code 200 are required before the local mode changes.
                if (response.isSuccess() && response.getCode() == 200) {
                    mode = newMode;
                } else {
                    ToastUtils.show(getString(R.string.setting_failed));
                }
                // Redrawn on both outcomes, so after a failure the views show the previous mode
                // again.
                pictureChangeView.setSelected(mode == 1);
                recordAllDayView.setSelected(mode == 2);
            }

            @Override
            public boolean isSuccessOnly() {
                return true;
            }
        });
    }

    private void showFormatDialog() {
        formatConfirmDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "formatDialog");
    }
    /** Formats the camera's card (its disk 0); the progress shows until the card is normal again. */
    private void onFormatConfirmed() {
        // The disk index is fixed at 0 and formatted into the command string.
        deviceController.sendCommand(String.format(DeviceCommands.DISKFORMAT_LIST_INDEX, 0), new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                if (response.isSuccess() && response.getData() != null && response.getData().isSuccess()) {
                    // Success is checked at both levels, the response and the JcpResult inside it;
                    // the dialog is then opened from handleMessage.
                    handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                } else {
                    ToastUtils.show(getString(R.string.hint_format_failed));
                }
            }
        });
    }

    /**
     * Success polls again after 3 s and failure retries after 10 s. Both happen only while the
     * screen is resumed, so no poll is queued after onPause clears the handler.
     */
    public void refreshDeviceStatus() {
        DevicePropertyManager.getInstance().requestProperties(cameraInfo,
                new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                // A reply that arrives after onPause is dropped and schedules nothing, so polling
                // stays stopped until onResume.
                if (!isResumedState()) {
                    return;
                }
                scheduleRefresh();
            }

            @Override
            public void onFailed() {
                // retry later while the screen is shown
                if (isResumedState()) {
                    handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 10000L);
                }
            }
        });
    }

    public void onBeforeRefresh() {
    }

    /**
     * Redraws from the properties just fetched and queues the next poll; each call queues one more
     * poll.
     */
    public void scheduleRefresh() {
        onBeforeRefresh();
        onRefreshStarted();
        handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 3000);
    }

    /**
     * Worked example: total 30000.0 and remain 12000.5 give used 17999.5, a bar maximum of 30000
     * and a progress of 18000, since the used part is rounded up; both texts format the values
     * multiplied by 1024.
     */
    public void refreshCapacityText(CameraProperties properties) {
        DoubleValue total = properties.getStorageTotalCapacity();
        DoubleValue remain = properties.getStorageRemainCapacity();
        if (total == null || remain == null) {
            return;
        }
        double totalValue = total.getValue();
        // The level is taken from the total truncated to a long, and its format duration later
        // sets how long the progress bar runs.
        storageLevel = CapacityLevel.fromTotalCapacity((long) totalValue);
        Logger.debug(TAG, "refreshCapacityText: " + storageLevel.name());
        String totalText = PicameraUtils.formatFileSize(totalValue * 1024);
        double usedValue = totalValue - remain.getValue();
        String usedText = PicameraUtils.formatFileSize(usedValue * 1024);
        capacityView.setProgressText(getString(R.string.camera_settings_storage_space_format, usedText, totalText));
        capacityView.setMaxValue((int) Math.round(totalValue));
        capacityView.setProgress((int) Math.ceil(usedValue));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROGRESS:
                showProgressDialog();
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                // Any queued 3 s or 10 s poll is replaced by one in 1 s, so the card state is
                // checked soon after the format starts.
                handler.removeMessages(MSG_POLL_STATUS);
                handler.sendEmptyMessageDelayed(MSG_POLL_STATUS, 1000);
                break;
            case MSG_UPDATE_PROGRESS:
                if (storageLevel != null) {
                    // The bar moves toward 99 over the level's format duration, leaving the last
                    // step to a poll that sees the card normal.
                    progressDialog.updateProgress(99, storageLevel.getFormatDuration());
                } else {
                    progressDialog.updateProgress(99, 2000);
                }
                break;
            case MSG_POLL_STATUS:
                refreshDeviceStatus();
                break;
        }
    }
}
