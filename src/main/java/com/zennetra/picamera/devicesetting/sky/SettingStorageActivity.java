/*
 * Shows and controls a camera's storage card settings: card status, used and total capacity, a
 * format action and the recording mode choices. Every screen refresh reads the cached state from
 * the device's getDeviceState, so pollSdcardStatus must fetch properties through
 * DevicePropertyManager before the views reflect the device. Formatting runs as a message loop on
 * the shared handler. A confirmed request shows a progress dialog, then MSG_REFRESH_STATUS polls
 * every three seconds until updateSdcardStatusUI sees an ending status and calls finishProgress.
 * Record mode changes go through the controller and update the cached mode locally on success,
 * while onPause drops every pending message and runnable.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CapacityLevel;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.RangeWithMode;
import com.zennetra.picamera.settingmodel.DoubleValue;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.CircleBarDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.relevance.RelevanceSettingUtil;
import com.zennetra.picamera.iotdevice.util.DeviceLogger;
import com.zennetra.picamera.iotdevice.util.DevicePropertyUtil;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ProgressSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

/**
 * 存储介质首界面
 */
public class SettingStorageActivity extends BaseActivity implements View.OnClickListener,
        MessageHandler.HandlerCallback {
    private static final String logTag = SettingStorageActivity.class.getSimpleName();
    /**
     * Message codes for the format flow, handled in handleMessage: open the progress dialog,
     * animate it toward 99, and poll the device status.
     */
    private static final int MSG_SHOW_PROGRESS = 10001;
    private static final int MSG_UPDATE_PROGRESS = 10002;
    private static final int MSG_REFRESH_STATUS = 10003;

    /**
     * Values of the storage record mode property, compared in refreshRecordModeUI and sent by
     * applyRecordMode; refreshRecordTimeText tests the literal 3, which equals
     * RECORD_MODE_TIME_FIRST.
     */
    public static final int RECORD_MODE_CLOSE = 0;
    public static final int RECORD_MODE_PICTURE = 1;
    public static final int RECORD_MODE_ALL_DAY = 2;
    public static final int RECORD_MODE_TIME_FIRST = 3;
    public static final int RECORD_MODE_INTELLIGENT = 4;

    private CommonSettingItemView3 formatItem;
    private ProgressSettingItemView capacityProgress;
    private CheckSettingItemView pictureChangeItem;
    private CheckSettingItemView recordAllDayItem;
    private CheckSettingItemView recordTimeFirstItem;
    private CheckSettingItemView recordIntelligentItem;
    private TextView recordTimeText;
    /**
     * Looked up from the device store by the IoT id in getData; its cached state is what every
     * refresh reads, and it stays null if the activity starts without an intent.
     */
    private CameraInfo device;
    /**
     * Built from the device by IotDeviceFactory; it issues the format and record-mode commands.
     */
    private DeviceProperties controller;
    private LoadingView loadingView = null;
    private CircleBarDialog progressDialog;
    /**
     * Set from the total capacity in updateCapacityText and used to pick the duration of the
     * format progress animation; while it is still null, a duration of 2000 is used.
     */
    private CapacityLevel capacityLevel;
    /**
     * Status seen on the previous refresh, starting at 1; a move from 3 (formatting) to 2 or 81 is
     * treated as a failed format.
     */
    private int lastSdcardState = 1;

    /**
     * Constructed with this activity, which implements HandlerCallback, so messages sent here
     * reach handleMessage; the same handler also runs refreshRunnable.
     */
    private MessageHandler handler = new MessageHandler(this);

    /**
     * Delayed poll used after switching to time-first mode; scheduleRefresh replaces any pending
     * copy so only one is queued.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            pollSdcardStatus();
        }
    };

    /**
     * Passes only the IoT id; getData resolves the CameraInfo again from the app's device store.
     */
    public static void launch(Context from, CameraInfo device) {
        Intent it = new Intent(from, SettingStorageActivity.class);
        String deviceIot = device.getDeviceIotId();
        it.putExtra("extra_iot_id", deviceIot);

        from.startActivity(it);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();

        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            device = App.getInstance().getDeviceStore().getDevice(iotId);
            // The cast assumes the factory returns a DeviceProperties for this device; any other
            // type throws ClassCastException here.
            controller = (DeviceProperties) IotDeviceFactory.createDevice(device);
        }
    }

    @Override
    protected void initUI() {
        // The volume item has no case in onClick, so a click on it passes the state checks and
        // then does nothing; the format item's listener is set again below with the same target.
        findViewById(R.id.view_sdcard_format).setOnClickListener(this);
        findViewById(R.id.view_sdcard_volume).setOnClickListener(this);

        capacityProgress = (ProgressSettingItemView) findViewById(R.id.view_sdcard_volume);

        formatItem = (CommonSettingItemView3) findViewById(R.id.view_sdcard_format);
        formatItem.setOnClickListener(this);

        pictureChangeItem = (CheckSettingItemView) findViewById(R.id.view_picture_change);
        pictureChangeItem.setOnClickListener(this);
        recordAllDayItem = (CheckSettingItemView) findViewById(R.id.view_record_all_day);
        recordAllDayItem.setOnClickListener(this);
        recordTimeFirstItem = (CheckSettingItemView) findViewById(R.id.view_record_time_first);
        recordTimeFirstItem.setOnClickListener(this);
        recordIntelligentItem = (CheckSettingItemView) findViewById(R.id.view_record_intelligent);
        recordIntelligentItem.setOnClickListener(this);
        recordTimeText = findViewById(R.id.view_record_time);
        // A second format entry point; unlike the list item, it shows a toast when no card is
        // inserted.
        findViewById(R.id.view_format).setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    /**
     * The listener's onDismiss callback sends the format request before closing, while onShow only
     * closes the dialog.
     */
    private void showFormatConfirmDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setHintText(getString(R.string.hint_format_sdcard));
        dialog.setTitle(getString(R.string.format_sdcard));
        dialog.setCancelText(getString(R.string.confirm));
        dialog.setConfirmText(getString(R.string.cancel));
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment fragment) {//取消
                fragment.dismiss();
            }

            @Override
            public void onDismiss(BaseDialogFragment fragment) {//确认
                requestSdcardFormat();
                fragment.dismiss();
            }
        });
        dialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "confirmDialog");
    }

    /**
     * 检测未开启时，切换画面变化录像前提示用户
     */
    private boolean maybeShowHumanDetectPrompt() {
        // Uses the cached state only when it is a CameraProperties; without one, no prompt is
        // shown and the caller applies picture mode directly.
        CameraProperties property = null;
        if ((device.getDeviceState() != null) && (device.getDeviceState() instanceof CameraProperties)) {
            property = (CameraProperties) device.getDeviceState();
        }
        // Prompts only when no detection is enabled; returning true tells onClick to skip its own
        // applyRecordMode call, so the mode is sent only if the user confirms.
        if (property != null && !property.isAnyDetectEnabled()) {
            CenterDialog dialog = RelevanceSettingUtil.createPromptDialog(this, R.string.open_human_detect_hint);
            dialog.setButtonListener(new CenterDialog.CancelListener() {
                @Override
                public void onLeftClick(CenterDialog dialog) {
                    // Declining leaves the mode unchanged and redraws the selection and record
                    // time text from the cached state.
                    dialog.dismiss();
                    refreshRecordModeUI();
                    refreshRecordTimeText(false);
                }

                @Override
                public void onRightClick(CenterDialog dialog) {
                    dialog.dismiss();
                    // Confirming sends picture mode; setRecordModeWithHumanDetect receives the
                    // current properties alongside the mode.
                    applyRecordMode(RECORD_MODE_PICTURE);
                }

                @Override
                public void onCancel() {
                    refreshRecordModeUI();
                    refreshRecordTimeText(false);
                }
            });
            // The timestamp gives each prompt a distinct fragment tag across repeated taps.
            FragmentUtils.showFragment2(getSupportFragmentManager(), dialog,
                    "promptDialog" + System.currentTimeMillis());
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a poll has stored camera properties on the device.
        BasePropertyValue prop = device.getDeviceState();
        if (prop == null) {
            Logger.info(logTag, "refreshSdcardInfo property: null");
            return;
        }
        if (!DevicePropertyUtil.isCameraProperty(prop)) {
            DeviceLogger.logTypeMismatch(logTag, prop, "from refreshScardInfo");
            return;
        }
        CameraProperties property = (CameraProperties) prop;
        switch (v.getId()) {
            case R.id.view_sdcard_format:
            case R.id.view_format:
                IntValue statusValue = property.getStorageStatus();
                if (statusValue == null) {
                    return;
                }
                int tfStatus = statusValue.getValue();
                // Only the standalone format button warns about a missing card; the list item
                // returns silently for status 0.
                if ((v.getId() == R.id.view_format) && tfStatus == 0) {
                    ToastUtils.show(getString(R.string.tfcard_no_plugin_2));
                    return;
                }
                // Format is offered for normal, unformatted, uninitialized, full, abnormal and
                // damaged cards; 0, 3 and any other value stop here, so tapping during an ongoing
                // format does nothing.
                if (!(tfStatus == 1 || tfStatus == 2 || tfStatus == 83
                        || tfStatus == 82 || tfStatus == 81 || tfStatus == 84)) {
                    Logger.debug(logTag, "onClick: isTfCardInserted false");
                    return;
                }
                showFormatConfirmDialog();
                break;
            case R.id.view_picture_change:
                if (!maybeShowHumanDetectPrompt()) {
                    applyRecordMode(RECORD_MODE_PICTURE);
                }
                break;
            case R.id.view_record_all_day:
                // The other modes are sent without the detection prompt.
                applyRecordMode(RECORD_MODE_ALL_DAY);
                break;
            case R.id.view_record_time_first:
                applyRecordMode(RECORD_MODE_TIME_FIRST);
                break;
            case R.id.view_record_intelligent:
                applyRecordMode(RECORD_MODE_INTELLIGENT);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_setting_storage);
        // getData runs right after setContentView, so device and controller are set before
        // onResume polls. An initial dialog instance exists so finishProgress can call isVisible
        // before any format has started.
        getData();
        progressDialog = new CircleBarDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every queued message and runnable, so the MSG_REFRESH_STATUS loop,
        // progress updates and refreshRunnable all stop while paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polls once on every resume; the periodic format loop is not restarted here, and only a
        // failed poll schedules a retry.
        pollSdcardStatus();
    }

    public void pollSdcardStatus() {
        DevicePropertyManager.getInstance().requestDeviceProperties(device, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue state) {
                if (!isStartedState()) {
                    return;
                }
                refreshAll();
                // Runs after every successful poll, so while the card reports 84, each poll,
                // including each three-second format poll, asks to show the reminder dialog.
                checkSdcardDamageReminder();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                // Only a resumed screen retries; onPause has cleared the loop, and onResume polls again.
                if (isResumedState()) {
                    // Removing first keeps a single pending retry, queued ten seconds out.
                    handler.removeMessages(MSG_REFRESH_STATUS);
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS, 10000);
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void updateSdcardStatusUI() {
        BasePropertyValue prop = device.getDeviceState();
        if (prop == null) {
            Logger.info(logTag, "refreshSdcardInfo property: null");
            return;
        }
        if (!DevicePropertyUtil.isCameraProperty(prop)) {
            DeviceLogger.logTypeMismatch(logTag, prop, "from refreshScardInfo");
            return;
        }

        CameraProperties property = (CameraProperties) prop;

        // Capacity is refreshed even when the status value is missing.
        updateCapacityText(property);
        IntValue mValue = property.getStorageStatus();
        if (mValue == null) {
            // Without a status, only the right title is cleared; record options, lastSdcardState
            // and the progress dialog are left as they were.
            formatItem.setRightTitle("");
            return;
        }

        //0 未插入 1 正常 2 未格式化 3 格式化中 81 未初始化 82 已满 83 异常 84 卡损坏
        int SDcard_state = mValue.getValue();
        Logger.debug(logTag, "refreshSdcardInfo: " + SDcard_state);
        updateRecordOptionsUI(SDcard_state);

        if (SDcard_state == 0) {
            formatItem.setRightTitle(getResources().getString(R.string.hint_not_insert_sdcard));
        } else if (SDcard_state == 1) {
            // A normal card ends a running format because finishProgress completes the dialog and
            // stops the loop. On ordinary refreshes, it only removes any queued
            // MSG_REFRESH_STATUS.
            finishProgress();
            formatItem.setRightTitle(getResources().getString(R.string.sdcard_status_normal));
        } else if (SDcard_state == 2) {
            // Only a step from 3 to 2 counts as a failed format; reaching 2 from any other status
            // just updates the title.
            if (lastSdcardState == 3) {
                finishProgress();
                ToastUtils.show(getString(R.string.sdcard_format_fail));
            }
            formatItem.setRightTitle(getResources().getString(R.string.hint_not_format_sdcard));
        } else if (SDcard_state == 3) {
            // While formatting, the loop keeps polling and the progress dialog is left untouched.
            formatItem.setRightTitle(getResources().getString(R.string.hint_formatting_sdcard));
        } else if (SDcard_state == 81) {
            if (lastSdcardState == 3) {
                finishProgress();
                ToastUtils.show(getString(R.string.sdcard_format_fail));
            }
            formatItem.setRightTitle(getResources().getString(R.string.hint_sdcard_uninitialized));
        } else if (SDcard_state == 82) {
            formatItem.setRightTitle(getResources().getString(R.string.hint_sdcard_full));
        } else if (SDcard_state == 83) {
            formatItem.setRightTitle(getResources().getString(R.string.hint_sdcard_exception));
        } else if (SDcard_state == 84) {
            formatItem.setRightTitle(getResources().getString(R.string.hint_sdcard_damage));
            // A damaged card also ends the progress dialog; the damage dialog itself comes from
            // checkSdcardDamageReminder.
            finishProgress();
        }
        // Stored after every branch, including unlisted values, so the next refresh compares
        // against this one.
        lastSdcardState = SDcard_state;
    }

    /**
     * Fills the capacity bar from the total and remaining values, and returns without touching the
     * views if either is missing.
     */
    public void updateCapacityText(CameraProperties prop) {
        DoubleValue totalCapacityValue = prop.getStorageTotalCapacity();
        DoubleValue remainCapacityValue = prop.getStorageRemainCapacity();

        if (totalCapacityValue == null || remainCapacityValue == null) {
            return;
        }
        double totalCapacity = totalCapacityValue.getValue();
        // CapacityLevel receives the total truncated to a long, so 29999.9 becomes 29999.
        capacityLevel = CapacityLevel.fromCapacity((long) totalCapacity);
        Logger.debug(logTag, "refreshCapacityText: " + capacityLevel.name());

        // Both sizes are multiplied by 1024 before formatFileSize. For example, total 30000.0 and
        // remaining 12000.5 give used 17999.5, and the bar gets max round(30000.0) = 30000 and
        // progress ceil(17999.5) = 18000.
        String totalString = PicameraUtils.formatFileSize(totalCapacity * 1024);
        double usedCapacity = totalCapacity - remainCapacityValue.getValue();
        String usedString = PicameraUtils.formatFileSize(usedCapacity * 1024);

        capacityProgress.setProgressText(getString(R.string.camera_settings_storage_space_format,
                usedString, totalString));

        capacityProgress.setMaxValue((int) Math.round(totalCapacity));
        capacityProgress.setProgress((int) Math.ceil(usedCapacity));
    }

    public void refreshAll() {
        updateSdcardStatusUI();
        refreshRecordModeUI();
        refreshRecordTimeText(false);
    }

    /**
     * Animates the dialog to 101 over 500 only when it is visible, but always removes the queued
     * status poll, which ends the format loop.
     */
    private void finishProgress() {
        if (progressDialog.isVisible()) {
            progressDialog.updateProgress(101, 500);
        }
        handler.removeMessages(MSG_REFRESH_STATUS);
    }

    private void showProgressDialog() {
        // Each format opens a new dialog in place of the previous one, so later updateProgress and
        // isVisible calls target the dialog last shown.
        progressDialog = new CircleBarDialog();
        progressDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "circleBarDialog");
    }

    private void scheduleRefresh() {
        // Cancels a pending refreshRunnable first, so rapid mode changes queue at most one poll,
        // run three seconds after the last change.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 3000);
    }

    private void refreshRecordModeUI() {
        BasePropertyValue prop = device.getDeviceState();
        if (prop == null) {
            Logger.info(logTag, "refreshSdcardInfo property: null");
            return;
        }
        if (!DevicePropertyUtil.isCameraProperty(prop)) {
            DeviceLogger.logTypeMismatch(logTag, prop, "from refreshScardInfo");
            return;
        }
        CameraProperties property = (CameraProperties) prop;
        // If the mode value is missing, the selection is left as it was, but the duration-based
        // labels below still update.
        IntValue storageModeValue = property.getStorageRecordMode();
        if (storageModeValue != null) {
            int mode = storageModeValue.getValue();
            Logger.info(logTag, "refreshStorageRecordModeUI:" + mode);
            // Mode 0 (close) and unknown values show picture-change as selected. All items are
            // cleared first, then only the matching item is set selected.
            pictureChangeItem.setSelected(false);
            recordAllDayItem.setSelected(false);
            recordTimeFirstItem.setSelected(false);
            recordIntelligentItem.setSelected(false);
            if (mode == RECORD_MODE_PICTURE) {
                pictureChangeItem.setSelected(true);
            } else if (mode == RECORD_MODE_ALL_DAY) {
                recordAllDayItem.setSelected(true);
            } else if (mode == RECORD_MODE_TIME_FIRST) {
                recordTimeFirstItem.setSelected(true);
            } else if (mode == RECORD_MODE_INTELLIGENT) {
                recordIntelligentItem.setSelected(true);
            } else {
                pictureChangeItem.setSelected(true);
                Logger.debug(logTag, "refreshUI: RECORD_MODE_CLOSE");
            }
        }

        //适配分时优先和全天优先两个模式的显示
        GenericValue<RangeWithMode> VRecordDuration = property.getStorageRecordDuration();
        // Duration mode 1 or 2 relabels the all-day item as quality-first. Mode 1 shows time-first
        // only, while mode 2 also shows intelligent; other modes leave titles and visibility as
        // they were.
        if (VRecordDuration != null && VRecordDuration.isValid()) {
            RangeWithMode range = VRecordDuration.getValue();
            if (range != null && (range.getMode() == 1 || range.getMode() == 2)) {
                recordAllDayItem.setMainTitle(getString(R.string.record_all_day_quality_first));
                recordAllDayItem.setHintTitle(getString(R.string.record_all_day_quality_first_hint));
                if (range.getMode() == 1) {
                    recordTimeFirstItem.setVisibility(View.VISIBLE);
                    recordIntelligentItem.setVisibility(View.GONE);
                } else if (range.getMode() == 2) {
                    recordTimeFirstItem.setVisibility(View.VISIBLE);
                    recordIntelligentItem.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * hide forces the text to GONE after all checks; applyRecordMode passes true right after a
     * change.
     */
    private void refreshRecordTimeText(boolean hide) {
        BasePropertyValue prop = device.getDeviceState();
        if (prop == null) {
            Logger.info(logTag, "refreshSdcardInfo property: null");
            return;
        }
        if (!DevicePropertyUtil.isCameraProperty(prop)) {
            DeviceLogger.logTypeMismatch(logTag, prop, "from refreshScardInfo");
            return;
        }
        CameraProperties property = (CameraProperties) prop;

        GenericValue<RangeWithMode> recordDuration = property.getStorageRecordDuration();
        if (recordDuration != null && recordDuration.isValid()) {
            RangeWithMode range = recordDuration.getValue();
            if (range != null) {
                IntValue status = property.getStorageStatus();
                // The text is filled only for a normal card (1) with a positive max, and stays
                // visible only in time-first mode (3). For example, min 2.7 and max 48.0 are cast
                // to 2 and 48. If any condition fails, visibility is left unchanged.
                if (status != null && status.getValue() == 1 && range.getMax() > 0) {
                    recordTimeText.setVisibility(View.VISIBLE);
                    recordTimeText.setText(String.format(getString(R.string.sdcard_record_time), (int) range.getMin(), (int) range.getMax()));
                    IntValue storageModeValue = property.getStorageRecordMode();
                    if (storageModeValue != null && storageModeValue.getValue() == 3) {
                        recordTimeText.setVisibility(View.VISIBLE);
                    } else {
                        recordTimeText.setVisibility(View.GONE);
                    }
                }
            }
        }
        if (hide) {
            recordTimeText.setVisibility(View.GONE);
        }
    }

    private void updateRecordOptionsUI(int status) {
        // Status 0 hides the capacity bar, the recording options and the format button; status 1
        // uses the normal right-text color, and any other status uses the clickable color.
        int visibility = (status == 0) ? View.GONE : View.VISIBLE;
        capacityProgress.setVisibility(visibility);
        findViewById(R.id.view_record_event_title).setVisibility(visibility);
        findViewById(R.id.layout_record_event_options).setVisibility(visibility);
        findViewById(R.id.view_format).setVisibility(visibility);

        if (status == 1) {
            formatItem.setRightTitleViewColor(R.color.camera_setting_item_right_text);
        } else {
            formatItem.setRightTitleViewColor(R.color.camera_clickable_normal_color);
        }
    }

    private void checkSdcardDamageReminder() {
        BasePropertyValue prop = device.getDeviceState();
        // Defaults to 0 when the state or status is missing, so the dialog appears only for a
        // reported 84.
        int status = 0;
        if (prop != null && DevicePropertyUtil.isCameraProperty(prop)) {
            CameraProperties property = (CameraProperties) prop;
            status = (property.getStorageStatus() != null) ?
                    property.getStorageStatus().getValue() : 0;
        }
        Logger.debug(logTag, "remindFormatSdcard:" + status);
        if (status == 84) {
            showSdcardDamageDialog();
        }
    }

    private void requestSdcardFormat() {
        // Only a successful response with code 200 counts as accepted and starts the progress
        // flow; anything else shows a failure toast.
        controller.formatStorageMedium(new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                if (response.isSuccess() && response.getCode() == 200) {
                    // Posting MSG_SHOW_PROGRESS lets handleMessage open the dialog and start the
                    // polling loop.
                    handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                } else {
                    ToastUtils.show(getString(R.string.hint_format_failed));
                }
            }

            @Override
            public boolean isSuccessOnly() {
                return true;
            }
        });
    }

    /**
     * Shows the loading view for the round trip. It is hidden here after a failure or after a
     * success for any mode other than time-first; after time-first, the later poll hides it.
     */
    private void applyRecordMode(final int newStorageRecordMode) {
        CameraProperties property = null;
        // The current properties, possibly null, go to setRecordModeWithHumanDetect together with
        // the new mode.
        if ((device.getDeviceState() != null) && (device.getDeviceState() instanceof CameraProperties)) {
            property = (CameraProperties) (device.getDeviceState());
        }
        loadingView.setVisibility(View.VISIBLE);
        controller.setRecordModeWithHumanDetect(newStorageRecordMode, property,
                new BasePanelCallback() {
                    @Override
                    public void deliverResult(@NonNull PanelResponse response) {
                        BasePropertyValue prop = device.getDeviceState();
                        if (prop == null) {
                            Logger.info(logTag, "refreshSdcardInfo property: null");
                            return;
                        }
                        if (!DevicePropertyUtil.isCameraProperty(prop)) {
                            DeviceLogger.logTypeMismatch(logTag, prop, "from refreshScardInfo");
                            return;
                        }
                        CameraProperties property = (CameraProperties) prop;
                        if (response.isSuccess() && response.getCode() == 200) {
                            if (prop == null) return;
                            // On success, the cached mode is updated locally so the selection
                            // redraws without waiting for a poll.
                            property.getStorageRecordMode().setValue(newStorageRecordMode);
                            refreshRecordModeUI();
                            // Passing true hides the record time text until a later refresh.
                            refreshRecordTimeText(true);
                            if (newStorageRecordMode == RECORD_MODE_TIME_FIRST) {
                                //切换分时优先后延迟刷新状态
                                scheduleRefresh();
                                // Returning keeps the loading view up; pollSdcardStatus hides it
                                // when that poll completes.
                                return;
                            }
                        } else {
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public boolean isSuccessOnly() {
                        return true;
                    }
                });
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROGRESS:
                // Opens a fresh dialog, animates it toward 99, and starts polling after 500;
                // removing first keeps only one poll queued.
                showProgressDialog();
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                handler.removeMessages(MSG_REFRESH_STATUS);
                handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS, 500);
                break;
            case MSG_UPDATE_PROGRESS:
                if (capacityLevel != null) {
                    // The duration comes from the card's capacity level when known and is 2000
                    // otherwise; the final step to 101 happens in finishProgress.
                    progressDialog.updateProgress(99, capacityLevel.getFormatDuration());
                } else {
                    progressDialog.updateProgress(99, 2000);
                }
                break;
            case MSG_REFRESH_STATUS:
                // Polls and queues the next poll three seconds out; the loop runs until
                // finishProgress or onPause removes the message.
                pollSdcardStatus();
                handler.removeMessages(MSG_REFRESH_STATUS);
                handler.sendEmptyMessageDelayed(MSG_REFRESH_STATUS, 3000);
                break;
        }
    }

    public void showSdcardDamageDialog() {
        SingleButtonDialog dialog = new SingleButtonDialog()
                .setTitle(getString(R.string.sdcard_status_reminder))
                .setHint(getString(R.string.sdcard_damage))
                .setButton(getString(R.string.know_it), true);
        // Not cancelable, so only the button closes it; the same fixed tag is used on every show.
        dialog.setCancelable(false);
        dialog.setClickListener(new SingleButtonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(SingleButtonDialog dialog) {
                dialog.dismiss();
            }
        });
        FragmentUtils.showFragment2(getSupportFragmentManager(), dialog,
                "sdcard_damage_dialog");
    }
}
