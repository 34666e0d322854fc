/*
 * Shows and changes the storage settings of an ONVIF camera: the card status, the used and total
 * space, the recording mode, and formatting the card. Each device call builds a JSON command from
 * a "SK_SETTING_SET_STORAGE" or "SK_SETTING_GET_STORAGE" template and sends it through OnvifUtils
 * on the io scheduler. The result is then handled on the main thread, and each subscription is
 * added to compositeDisposable. Once a storage fetch succeeds, refreshStorageUI redraws the screen
 * and queues another fetch 3000 ms later through messageHandler, so the screen keeps polling.
 * Polling stops after a failed fetch, and onPause clears every pending message. Formatting adds a
 * progress dialog, and the polled status later moves it to completion or shows a failure toast.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.google.gson.JsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sky.clientcommon.Logger;
import com.sky.clientcommon.MessageHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CapacityLevel;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.system.StorageInfo;
import com.zennetra.picamera.dialog.CircleBarDialog;
import com.zennetra.picamera.dialog.ConfirmDialog;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.PicameraUtils;
import com.zennetra.picamera.view.BaseDialogFragment;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.ProgressSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OnvifStorageSettingActivity extends OnvifBaseActivity implements View.OnClickListener, MessageHandler.HandlerCallback {
    private static final String TAG = OnvifStorageSettingActivity.class.getSimpleName();
    /**
     * First entry of the device's storage list, cached by the last successful fetch. It stays null
     * until then, and every click and refresh returns early while it is null.
     */
    private StorageInfo.StorageItem storageInfo;
    private CommonSettingItemView3 sdcardFormatView;
    private CheckSettingItemView pictureChangeView;
    private CheckSettingItemView recordAllDayView;
    private ProgressSettingItemView storageProgressView;
    private CircleBarDialog formatProgressDialog;
    private ConfirmDialog formatConfirmDialog;
    /**
     * Card status seen at the previous refresh. Status 2 or 81 counts as a failed format only if
     * the status before it was 3. Starting at 1 means the first read can never show that failure.
     */
    private int lastSdcardStatus = 1;

    /**
     * Delivers the MSG_ codes below to handleMessage on this activity.
     */
    private MessageHandler messageHandler = new MessageHandler(this);
    private static final int MSG_START_FORMAT = 10001;
    private static final int MSG_FORMAT_PROGRESS = 10002;
    private static final int MSG_POLL_STORAGE = 10003;
    /**
     * Set on each capacity refresh and null before the first one. handleMessage uses it to choose
     * how long the format progress animation lasts.
     */
    private CapacityLevel capacityUnit;

    public static final int RECORD_MODE_CLOSE = 0;
    public static final int RECORD_MODE_PICTURE = 1;
    public static final int RECORD_MODE_ALL_DAY = 2;


    /**
     * Starts the screen for one device, passing the device serialized to JSON under
     * "extra_data_key".
     */
    public static void launch(Context context, OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifStorageSettingActivity.class);
        intent.putExtra("extra_data_key", JsonUtils.getInstance().toJson(onvifDevice));
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        super.getData();
    }

    @Override
    protected void initUI() {
        // view_sdcard_format gets this listener here and again below, which has no extra effect
        // because each call replaces the previous listener.
        findViewById(R.id.view_sdcard_format).setOnClickListener(this);
        findViewById(R.id.view_sdcard_volume).setOnClickListener(this);
        storageProgressView = findViewById(R.id.view_sdcard_volume);

        sdcardFormatView = findViewById(R.id.view_sdcard_format);
        sdcardFormatView.setOnClickListener(this);

        pictureChangeView = findViewById(R.id.view_picture_change);
        pictureChangeView.setOnClickListener(this);

        recordAllDayView = findViewById(R.id.view_record_all_day);
        recordAllDayView.setOnClickListener(this);
        findViewById(R.id.view_format).setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View view) {
        // Until the first fetch succeeds, every click is ignored, because format and record mode
        // both read the cached storage item.
        if (storageInfo == null) {
            Logger.warn(TAG, "refreshSdcardInfo property: null");
            return;
        }

        switch (view.getId()) {
            case R.id.view_sdcard_format:
            case R.id.view_format:
                int sdcardStatus = storageInfo.getSdcardStatus();
                // Only the view_format row warns about a missing card (status 0). From
                // view_sdcard_format, status 0 just falls through to the debug log below.
                if (view.getId() == R.id.view_format && sdcardStatus == 0) {
                    ToastUtils.showToast(getString(R.string.tfcard_no_plugin_2));
                    return;
                }

                // only these card states allow formatting
                if (sdcardStatus == 1
                        || sdcardStatus == 2
                        || sdcardStatus == 83
                        || sdcardStatus == 82
                        || sdcardStatus == 81
                        || sdcardStatus == 84) {
                    showConfirmDialog();
                } else {
                    Logger.debug(TAG, "onClick: isTfCardInserted false");
                }
                break;
            case R.id.view_picture_change:
                // The row is selected at once, before the device confirms. If the device rejects
                // the change, setRecordMode redraws from the cached mode.
                pictureChangeView.setSelected(true);
                setRecordMode(RECORD_MODE_PICTURE);
                break;
            case R.id.view_record_all_day:
                recordAllDayView.setSelected(true);
                setRecordMode(RECORD_MODE_ALL_DAY);
                break;
        }
    }

    /**
     * Sends {"storage":[{"recordmode":recordMode}]} merged into the command template. The cached
     * item is only updated once the device reports success. On a failure response or an error, the
     * UI is redrawn from the unchanged cache, so the row the user tapped loses its selection
     * again. That redraw also restarts the 3000 ms poll.
     */
    private void setRecordMode(int recordMode) {
        JsonObject cmdJson = JsonParser.parseString(CommandBuilder.buildCommand("SK_SETTING_SET_STORAGE")).getAsJsonObject();
        JsonArray valueArray = new JsonArray(1);
        JsonObject valueJson = new JsonObject();
        valueJson.addProperty("recordmode", recordMode);
        valueArray.add(valueJson);
        cmdJson.add("storage", valueArray);

        Disposable commonSubscription = Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(SingleEmitter<CommonResponse> emitter) throws Exception {
                String resp = OnvifUtils.callSkySystemData(onvifDevice, cmdJson.toString());
                CommonResponse commonResponse = new Gson().fromJson(resp, CommonResponse.class);
                emitter.onSuccess(commonResponse);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonResponse>() {
                    @Override
                    public void accept(CommonResponse commonResponse) throws Exception {
                        if (commonResponse != null && commonResponse.isSuccess()) {
                            storageInfo.setRecordMode(recordMode);
                        } else {
                            ToastUtils.showToast(getString(R.string.setting_failed));
                            refreshStorageUI();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast(getString(R.string.setting_failed));
                        refreshStorageUI();
                    }
                });
        if (commonSubscription != null) {
            compositeDisposable.add(commonSubscription);
        }
    }

    /**
     * Sends {"storage":[{"format":1}]}. Success only means the device accepted the request. The
     * actual outcome is read later from the card status by the polling in refreshSdcardInfo.
     */
    private void formatSdcard() {
        JsonObject formatJson = JsonParser.parseString(CommandBuilder.buildCommand("SK_SETTING_SET_STORAGE")).getAsJsonObject();
        JsonArray valueArray = new JsonArray(1);
        JsonObject valueJson = new JsonObject();
        valueJson.addProperty("format", 1);
        valueArray.add(valueJson);
        formatJson.add("storage", valueArray);

        Disposable formatDisposable = Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(SingleEmitter<CommonResponse> emitter) throws Exception {
                String resp = OnvifUtils.callSkySystemData(onvifDevice, formatJson.toString());
                CommonResponse commonResponse = new Gson().fromJson(resp, CommonResponse.class);
                emitter.onSuccess(commonResponse);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonResponse>() {
                    @Override
                    public void accept(CommonResponse commonResponse) throws Exception {
                        if (commonResponse != null && commonResponse.isSuccess()) {
                            // Starts the progress dialog and the fast first poll through
                            // handleMessage, so the dialog is shown on the handler's turn.
                            messageHandler.sendEmptyMessage(MSG_START_FORMAT);
                        } else {
                            ToastUtils.showToast(getString(R.string.hint_format_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast(getString(R.string.hint_format_failed));
                    }
                });
        if (formatDisposable != null) {
            compositeDisposable.add(formatDisposable);
        }
    }


    /**
     * Selects the row for the cached mode. Mode 0 and any value outside 0–2 select the picture
     * row, the same as mode 1.
     */
    private void refreshRecordModeUI() {
        if (storageInfo == null) {
            Logger.warn(TAG, "refreshStorageRecordModeUI storage is null");
            return;
        }
        switch (storageInfo.getRecordMode()) {
            case RECORD_MODE_CLOSE:
            default:
                pictureChangeView.setSelected(true);
                Logger.debug(TAG, "refreshUI: " + "RECORD_MODE_CLOSE");
                break;
            case RECORD_MODE_PICTURE:
                pictureChangeView.setSelected(true);
                break;
            case RECORD_MODE_ALL_DAY:
                recordAllDayView.setSelected(true);
                break;
        }
    }

    /**
     * Feeds the progress row from the storage item, with used = total − free. For example, with
     * total 1000 and free 400, used is 600. The text formats 600×1024 and 1000×1024, and the bar
     * has max 1000 and progress 600. capacityUnit is derived from the raw total.
     */
    public void refreshCapacityText(StorageInfo.StorageItem storage) {
        if (storage == null) {
            Logger.warn(TAG, "refreshCapacityText storage is null");
            return;
        }
        long total = storage.getTotalCapacity();
        long free = storage.getFreeCapacity();

        capacityUnit = CapacityLevel.fromCapacity(total);
        Logger.debug(TAG, "refreshCapacityText: " + capacityUnit.name());
        String totalCapacity = PicameraUtils.formatSize((double) (total * 1024L));
        long used = total - free;

        String usedCapacity = PicameraUtils.formatSize((double) (used * 1024L));
        storageProgressView.setProgressText(getString(R.string.camera_settings_storage_space_format, usedCapacity, totalCapacity));
        storageProgressView.setMaxValue(Math.round(total));
        storageProgressView.setProgress((int) Math.ceil(used));
    }


    /**
     * getData runs after setContentView. The confirm dialog is built once here and reused by every
     * format click, as is the progress dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onvif_setting_storage);
        getData();

        formatConfirmDialog = new ConfirmDialog();
        formatConfirmDialog.setHintText(getString(R.string.hint_format_sdcard));
        formatConfirmDialog.setTitle(getString(R.string.format_sdcard));
        formatConfirmDialog.setCancelText(getString(R.string.confirm));
        formatConfirmDialog.setConfirmText(getString(R.string.cancel));
        formatConfirmDialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onShow(BaseDialogFragment f) {
                f.dismiss();
            }

            @Override
            public void onDismiss(BaseDialogFragment f) {
                formatSdcard();
                f.dismiss();
            }
        });

        formatProgressDialog = new CircleBarDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing all messages stops both the 3000 ms polling loop and any pending format steps
        // while the screen is paused. onResume restarts them with a new fetch.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchStorageInfo();
    }

    /**
     * Reads the storage settings and caches the first list entry. A successful read calls
     * refreshStorageUI, which schedules the next poll. A failed read only shows a toast and
     * schedules nothing, so polling ends until the next onResume.
     */
    public void fetchStorageInfo() {
        Disposable storageInfoDisposable = Single.create(new SingleOnSubscribe<StorageInfo>() {
            @Override
            public void subscribe(SingleEmitter<StorageInfo> emitter) throws Exception {
                JsonElement property = JsonParser.parseString(CommandBuilder.buildCommand("SK_SETTING_GET_STORAGE"));
                String resp = OnvifUtils.callSkySystemData(onvifDevice, property.toString());
                StorageInfo storageInfo = new Gson().fromJson(resp, StorageInfo.class);
                // An empty StorageInfo is emitted in place of a null parse result because a Single
                // cannot emit null. The consumer's checks then decide what happens.
                emitter.onSuccess(storageInfo != null ? storageInfo : new StorageInfo());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StorageInfo>() {
                    @Override
                    public void accept(StorageInfo storageInfo) throws Exception {
                        if (storageInfo != null && storageInfo.isSuccess() && storageInfo.getStorageList() != null && !storageInfo.getStorageList().isEmpty()) {
                            OnvifStorageSettingActivity.this.storageInfo = storageInfo.getStorageList().get(0);
                            refreshStorageUI();
                        } else {
                            ToastUtils.showToast(getString(R.string.get_info_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showToast(getString(R.string.get_info_failed));
                    }
                });
        if (storageInfoDisposable != null) {
            compositeDisposable.add(storageInfoDisposable);
        }
    }



    private void showCircleBarDialog() {
        formatProgressDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "circleBarDialog");
    }

    private void showConfirmDialog() {
        formatConfirmDialog.showDialog(getSupportFragmentManager(), R.id.view_dialog, "confirmDialog");
    }

    /**
     * Sets the status text for the current card status and drives the format dialog. Status 1
     * finishes the dialog with updateProgress(101, 500). Status 2 or 81 straight after 3
     * (formatting) also finishes it, then shows a failure toast. lastSdcardStatus is updated last
     * so the next refresh can spot these transitions.
     */
    public void refreshSdcardInfo() {
       if (storageInfo == null) {
            Logger.warn(TAG, "storage is null");
            return;
        }
        refreshCapacityText(storageInfo);
        int sdcardStatus = storageInfo.getSdcardStatus();
        Logger.debug(TAG, "refreshSdcardInfo: " + sdcardStatus);

       switch (sdcardStatus) {
            case 0: // not inserted
                sdcardFormatView.setRightTitle(getString(R.string.hint_not_insert_sdcard));
                break;
            case 2: // inserted but not formatted
                if (lastSdcardStatus == 3) {
                    if (formatProgressDialog.isVisible()) {
                        formatProgressDialog.updateProgress(101, 500);
                    }
                    ToastUtils.showToast(getString(R.string.sdcard_format_fail));
                }
                sdcardFormatView.setRightTitle(getString(R.string.hint_not_format_sdcard));
                break;
            case 3: // formatting
                sdcardFormatView.setRightTitle(getString(R.string.hint_formatting_sdcard));
                break;
            case 1: // normal
                sdcardFormatView.setRightTitle(getString(R.string.sdcard_status_normal));
                if (formatProgressDialog.isVisible()) {
                    formatProgressDialog.updateProgress(101, 500);
                }
                break;
            // Status 80 leaves the status text as it was.
            case 80:
                break;
            case 81: // uninitialized
                if (lastSdcardStatus == 3) {
                    if (formatProgressDialog.isVisible()) {
                        formatProgressDialog.updateProgress(101, 500);
                    }
                    ToastUtils.showToast(getString(R.string.sdcard_format_fail));
                }
                sdcardFormatView.setRightTitle(getString(R.string.hint_sdcard_uninitialized));
                break;
            case 82: // full
                sdcardFormatView.setRightTitle(getString(R.string.hint_sdcard_full));
                break;
            case 83: // exception
                sdcardFormatView.setRightTitle(getString(R.string.hint_sdcard_exception));
                break;
            // Any other status, including 84, which still allows formatting in onClick, clears the
            // status text.
            default:
                sdcardFormatView.setRightTitle("");
                break;
        }

        lastSdcardStatus = sdcardStatus;
    }

    /**
     * Redraws everything from the cache, then replaces any queued poll with one 3000 ms from now.
     * Removing the old one first keeps a single poll pending even when this is called from several
     * paths.
     */
    public void refreshStorageUI() {
        refreshSdcardInfo();
        refreshRecordModeUI();
        refreshCapacityText(storageInfo);
        messageHandler.removeMessages(MSG_POLL_STORAGE);
        messageHandler.sendEmptyMessageDelayed(MSG_POLL_STORAGE, 3000);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Shows the dialog and starts its animation toward 99. The next poll is pulled in to
            // 500 ms so the card's change to status 3 and then its final status are picked up
            // sooner than the usual 3000 ms.
            case MSG_START_FORMAT:
                showCircleBarDialog();
                messageHandler.sendEmptyMessage(MSG_FORMAT_PROGRESS);
                messageHandler.removeMessages(MSG_POLL_STORAGE);
                messageHandler.sendEmptyMessageDelayed(MSG_POLL_STORAGE, 500);
                break;
            case MSG_FORMAT_PROGRESS:
                // The animation stops at 99 and only reaches 101 when refreshSdcardInfo sees the
                // final status. The run time comes from the capacity level, or 2000 ms if no
                // capacity has been read yet.
                if (capacityUnit != null) {
                    formatProgressDialog.updateProgress(99, capacityUnit.getFormatDuration());
                } else {
                    formatProgressDialog.updateProgress(99, 2000);
                }
                break;
            case MSG_POLL_STORAGE:
                // A fetch that succeeds calls refreshStorageUI, which queues this message again.
                // This is what keeps the polling loop going.
                fetchStorageInfo();
                break;

            default:
                break;
        }
    }
}
