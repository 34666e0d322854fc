/*
 * Screen for a camera's power settings: a one-key power on/off button, a timed-shutdown switch and
 * a list of weekly shutdown periods. Setup runs as a chain: the device capacity is requested, and
 * on success a RebootController is bound whose onConfirm loads the device properties and calls
 * refreshUI. refreshUI rebuilds every view from the CameraProperties cached on cameraInfo. Each
 * settings change is sent through DeviceProperties with a BasePanelCallback; on success the cached
 * property is updated, then refreshUI redraws from the cache, so a failed write falls back to the
 * last known state. Period edits arrive from SelectTimePeriodActivity through onActivityResult.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.SingleButtonDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.ActionLogger;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

/**
 * Reuses the PlayerEventListener callbacks as setup stages: onSeekStart requests capacity,
 * onSeekEnd looks up the views and onStartPlay wires listeners and dialogs, while onStopPlay and
 * onPausePlay do nothing.
 */
public class SettingShutdownActivity extends BaseActivity implements PlayerEventListener, View.OnClickListener {
    private final static String TAG = SettingShutdownActivity.class.getSimpleName();
    /**
     * Shown while a device request is pending and hidden again in that request's callback.
     */
    private LoadingView loadingView = null;
    private RecyclerView recyclerView;
    /**
     * Working copy of the shutdown periods: refreshUI clears and refills it from the cached plan,
     * and saveTimePeriods sends its whole content to the device.
     */
    private TimePeriodsAdapter adapter;
    private ImageView addTimePeriodButton;
    private TurnOnOffSettingItemView2 timingShutdownView;
    private TextView shutdownView;

    private TextView cyclePeriodTitle = null;
    /**
     * A fresh code from genRequestCode is stored before each launch of SelectTimePeriodActivity;
     * onActivityResult does not compare it.
     */
    private int requestCode;
    private CameraInfo cameraInfo;
    
    private CenterDialog centerDialog;
    /**
     * Dialog last shown by showShutdownDialog; onBackPressed dismisses it first while it is
     * visible, and the cancel button dismisses it.
     */
    private DialogFragment currentDialogFragment;
    private SingleButtonDialog singleButtonDialog;

    /**
     * Button handler of centerDialog, the confirm-shutdown dialog.
     */
    public DialogClickListener dialogClickListener = new DialogClickListener();
    //重启相关业务的控制器
    private RebootController rebootController = null;

    /**
     * Left button cancels; right button sends the power-off request.
     */
    private class DialogClickListener implements CenterDialog.ButtonListener {
        boolean keepDialogOpen;

        @Override
        public void onLeftClick(CenterDialog dialog) {
            Log.d(TAG, "onLeftButtonClick: cancel");
            currentDialogFragment.dismiss();
        }

        @Override
        public void onRightClick(CenterDialog dialog) {
            // A new device handle is built from cameraInfo on each click, and only a
            // DeviceProperties device accepts the power command.
            IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
            if (device instanceof DeviceProperties) {

                ((DeviceProperties) device).setPowerControl(0, 0, new BasePanelCallback() {
                    @Override
                    public boolean isSuccessOnly() {
                        return true;
                    }

                    @Override
                    public void deliverResult(@NonNull PanelResponse response) {
                        if (response.isSuccess()) {
                            ToastUtils.show(getString(R.string.shutdown_success));
                            ActionLogger.log(String.format(getString(R.string.log_device_off), cameraInfo.getDisplayName()));
                            HomeActivity.launchWithCamera(SettingShutdownActivity.this, true);
                        } else {
                            ToastUtils.show(getString(R.string.shutdown_failed));
                        }
                    }
                });

            } else {
                Logger.warn(TAG, "onImageFlipClick() device not skyworth");
                return;
            }
        }
    }

    //把重启的逻辑独立出来
    private class RebootController implements ActionCallback, View.OnClickListener {
        final SettingShutdownActivity activity = SettingShutdownActivity.this;
        private com.zennetra.picamera.iotdevice.control.IotDevice deviceInfo;
        private DeviceProperties skyworthDevice = null;
        protected SettingShutdownActivity settingActivity = activity;

        public RebootController(com.zennetra.picamera.iotdevice.control.IotDevice deviceInfo) {
            this.deviceInfo = deviceInfo;
            // The factory result is cast directly, so this constructor expects cameraInfo to
            // produce a DeviceProperties device.
            skyworthDevice = (DeviceProperties) IotDeviceFactory.createDevice(cameraInfo);
        }

        /**
         * With no subscribeOn, the emitter body, including the blocking reboot() call, and the
         * observer both run on the thread that calls rebootDevice.
         */
        private void rebootDevice() {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> e) throws Exception {

                    // onNext is emitted only when cameraInfo and the info from getAliDeviceInfo
                    // both exist; otherwise the stream just completes and no toast appears.
                    if (cameraInfo != null) {
                        DeviceInfo2 devInfo = cameraInfo.getAliDeviceInfo();
                        Logger.debug(TAG, "subscribe : " + devInfo);
                        if (devInfo != null) {

                            boolean ret = false;
                            if (skyworthDevice != null) {
                                // ret stays false when skyworthDevice is null, which leads to the
                                // setting-failed toast.
                                ret = skyworthDevice.reboot();
                            }
                            e.onNext(ret);
                        } else {
                            Logger.debug(TAG, "subscribe: aliDeviceInfo = null");
                        }
                    } else {
                        Logger.debug(TAG, "subscribe: cameraInfo = null");
                    }
                    e.onComplete();
                }
            }).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Boolean success) {
                    Logger.debug(TAG, "success:" + success);
                    if (success) {
                        ToastUtils.show(activity.getString(R.string.reboot_success), Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.show(activity.getString(R.string.setting_failed));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Logger.debug(TAG, "onError = " + e.getMessage());
                }

                @Override
                public void onComplete() {
                    Logger.debug(TAG, "onComplete: ");
                }
            });
        }

        @Override
        public void onConfirm() {
            // Entry point of the first property load after the capacity request succeeds.
            activity.refreshDeviceProperty();
        }

        @Override
        public void onInit() {
        }

        @Override
        public void onClick(View v) {
        }
    }

    private RebootController createRebootController(com.zennetra.picamera.iotdevice.control.IotDevice deviceInfo) {
        return new RebootController(deviceInfo);
    }

    /**
     * Only the iot id is handed over, under "extra_iot_id"; getData reads the same key and looks
     * the CameraInfo up again in the app's device store.
     */
    public static void start(Context context, CameraInfo info) {
        Intent intent = new Intent(context, SettingShutdownActivity.class);
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_shutdown);

        getData();
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String cameraIotId = getIntent().getStringExtra("extra_iot_id");
            // Every later step reads this cameraInfo; it stays null when the activity has no
            // intent.
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(cameraIotId);
        }

        // Starts the capacity request; onStopPlay is empty.
        onSeekStart();
        onStopPlay();
    }

    @Override
    protected void initUI() {
        // The view lookup has to come first, because onStartPlay sets listeners on those views.
        onSeekEnd();
        onStartPlay();
    }

    @Override
    public void onSeekStart() {
        requestDeviceCapacity();
    }

    @Override
    public void onSeekEnd() {
        addTimePeriodButton = findViewById(R.id.add_time_period_button);
        timingShutdownView = findViewById(R.id.view_timing_shutdown);
        recyclerView = findViewById(R.id.view_time_periods);
        cyclePeriodTitle = findViewById(R.id.view_cycle_period_title);
        loadingView = findViewById(R.id.view_loading);
        shutdownView = findViewById(R.id.view_shutdown);
    }

    @Override
    public void onStartPlay() {
        // The adapter is created here, and refreshUI and onActivityResult call it, so this has to
        // run before any property result or editor result arrives.
        initTimePeriods();

        addTimePeriodButton.setOnClickListener(this);
        shutdownView.setOnClickListener(this);
        timingShutdownView.setOnClickListener(this);

        // Single-button notice that showShutdownDialog uses while a firmware upgrade is in
        // progress (otaStatus 1).
        singleButtonDialog = new SingleButtonDialog();
        singleButtonDialog.setTitle(getString(R.string.reminder))
                .setButton(getString(R.string.confirm), true)
                .setGravity(Gravity.CENTER)
                .setHint(getString(R.string.confirm_shutdown_device_status_upgrade_hint));

        // Confirm-shutdown dialog; showShutdownDialog sets its texts and listener each time before
        // showing it.
        centerDialog = new CenterDialog();
        centerDialog.setButtonListener(dialogClickListener);
    }

    @Override
    public void onStopPlay() {
    }

    @Override
    public void onPausePlay() {
    }

    /**
     * Runs the capacity request on the io scheduler, handles the result on the main thread, and
     * registers the subscription through addDisposable.
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);

        addDisposable(CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean result) throws Exception {
                        if (!result) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }

                        // The error is logged even when the activity is destroyed, but
                        // views and toasts are only touched until it is destroyed.
                        if (isDestroyed()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);

                        // Only a successful capacity request leads to the property load and the
                        // first refreshUI; on failure the screen keeps no device data and shows an
                        // error toast.
                        if (result) {
                            bindRebootController((com.zennetra.picamera.iotdevice.control.IotDevice) cameraInfo.getIotDevice());
                        }else{
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                }));
    }

    private void bindRebootController(com.zennetra.picamera.iotdevice.control.IotDevice deviceInfo) {
        //重启功能业务逻辑独立出来
        rebootController = createRebootController(deviceInfo);
        // onInit does nothing; onConfirm starts refreshDeviceProperty.
        rebootController.onInit();
        rebootController.onConfirm();
    }

    private void initTimePeriods() {
        adapter = new TimePeriodsAdapter();
        recyclerView.setAdapter(adapter);
        // Tapping a row opens the period editor in edit mode with that row's index, which
        // onActivityResult then reads back under EXTRA_INDEX for a modify or remove.
        adapter.setItemClickListener(new TimePeriodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, DayOfWeekTimeInfo item) {
                requestCode = genRequestCode();

                SelectTimePeriodActivity.PeriodParams params = new SelectTimePeriodActivity.PeriodParams();
                params.isEditMode = true;
                params.index = index;
                params.period = item;
                params.isShutdownSettings = true;
                params.title = getString(R.string.setting_shutdown_time);
                SelectTimePeriodActivity.start(SettingShutdownActivity.this, params, requestCode);
            }
        });
        recyclerView.setLayoutManager(
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Sends the switch's current checked state to the device as 1 or 0.
     */
    private void toggleTimingShutdown() {
        IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
        if (!(device instanceof DeviceProperties)) {
            Logger.warn(TAG, "onImageFlipClick() device not skyworth");
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        // value is final so that the callback stores the same number it sent; for example, a
        // checked view sends 1 and, on success, writes 1 into the cache.
        final int value = timingShutdownView.isChecked() ? 1 : 0;
        ((DeviceProperties) device).setShutdownSwitch(value, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                // Success needs both isSuccess() and code 200.
                if (response.isSuccess() && response.getCode() == 200) {
                    CameraProperties property = (CameraProperties) cameraInfo.getDeviceState();
                    // With no cached state the method returns before refreshUI, so the switch
                    // keeps its current look; the loading view is already hidden above.
                    if (property == null) {
                        return;
                    }

                    // The IntValue is created when the device had reported no switch before, so
                    // refreshUI can read it.
                    if (property.getShutdownSwitch() != null) {
                        property.getShutdownSwitch().setValue(value);
                    } else {
                        IntValue intValue = new IntValue();
                        intValue.setValue(value);
                        property.setShutdownSwitch(intValue);
                    }
                } else {
                    ToastUtils.show(getString(R.string.setting_failed));
                }

                // Redraws from the cache: after a failure the cache still holds the old value, so
                // the switch and the period list go back to their previous state.
                refreshUI();
            }
        });
    }


    /**
     * Both callbacks do the same work; refreshUI reads cameraInfo.getDeviceState() and not the
     * result argument.
     */
    private void refreshDeviceProperty() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager
                .getInstance()
                .requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback() {
                    @Override
                    public void onSuccess(@NonNull BasePropertyValue result) {
                        // Skips the view work when the activity is not in its started state.
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        refreshUI();
                    }

                    @Override
                    public void onFailed() {
                        if (!isStartedState()) {
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        refreshUI();
                    }
                });
    }

    /**
     * Rebuilds the views entirely from the cached CameraProperties; it is the last step of the
     * property load and of each settings write.
     */
    private void refreshUI() {
        // 清空所有时间安排的数据
        adapter.clearItems();

        // The list is cleared before this null check, so with no cached state the adapter ends up
        // empty.
        CameraProperties property = (CameraProperties) cameraInfo.getDeviceState();
        if (property == null) {
            Logger.debug(TAG, "refreshUI, SkyIPCPropertyValue is null");
            return;
        }

        // 更新周期
        GenericValue<DayOfWeekTimeInfo[]> shutdownPlan = property.getShutdownPlan();
        // A cached plan refills the cleared list; applyTimeInfos drops null rows and rows whose
        // hasRepeatDays() is false.
        if (shutdownPlan != null) {
            DayOfWeekTimeInfo[] planList = shutdownPlan.getValue();
            Logger.warn(TAG, "refreshUI, data:" + Arrays.toString(planList));
            applyTimeInfos(planList);
            adapter.notifyDataSetChanged();
        }

        // 更新定时关机开关
        IntValue shutdownSwitch = property.getShutdownSwitch();
        if (shutdownSwitch != null) {
            // Only value 1 counts as on; any other value hides the title, the add button and the
            // list.
            if (shutdownSwitch.getValue() == 1) {
                timingShutdownView.setChecked(true);
                cyclePeriodTitle.setVisibility(View.VISIBLE);
                addTimePeriodButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                timingShutdownView.setChecked(false);
                cyclePeriodTitle.setVisibility(View.GONE);
                addTimePeriodButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE); //不显示循环时间链表
            }
        }

        // 设备的状态
        IntValue deviceStatus = property.getDeviceStatus();
        // deviceStatus 2 offers power on, 1 offers power off, and any other value or a missing
        // status hides the button; onShutdownClick branches on the same codes.
        if (deviceStatus != null){
            if (deviceStatus.getValue() == 2) {
                shutdownView.setVisibility(View.VISIBLE);
                shutdownView.setText(R.string.one_key_start_up);
            } else if (deviceStatus.getValue() == 1){
                shutdownView.setVisibility(View.VISIBLE);
                shutdownView.setText(R.string.one_key_shutdown);
            }else {
                shutdownView.setVisibility(View.INVISIBLE);
            }
        }else {
            shutdownView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null or empty array adds nothing; otherwise each non-null entry with hasRepeatDays() true
     * is appended in array order.
     */
    private void applyTimeInfos(DayOfWeekTimeInfo[] planList) {
        if (planList == null || planList.length == 0) {
            return;
        }

        for (int i = 0; i < planList.length; i++) {
            if (planList[i] == null) {
                continue;
            }

            if (!planList[i].hasRepeatDays()) {
                continue;
            }

            adapter.addItem(planList[i]);
        }
    }

    @Override
    public void onBackPressed() {
        // An open dialog takes the back press before the activity does.
        if (currentDialogFragment != null && currentDialogFragment.isVisible()) {
            currentDialogFragment.dismiss();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // data is read without a null check, so a RESULT_OK return has to carry an intent.
            DayOfWeekTimeInfo info = data.getParcelableExtra("EXTRA_PERIOD");
            int operation = data.getIntExtra("EXTRA_OPERATE", 0);
            int index = data.getIntExtra("EXTRA_INDEX", -1);
            if (operation == 0) {
                // When hasConflict returns true, the add is refused with the conflict toast.
                if (adapter.hasConflict(info)) {
                    ToastUtils.show(getString(R.string.add_plan_failed_conflict));
                    return;
                }
                // Index -1 excludes no row from the check, and 10 * 60 = 600 is passed as the
                // closeness limit; a true result refuses the add with the too-close toast.
                if (adapter.hasConflictWith(-1, info, 10 * 60)) {
                    ToastUtils.show(getString(R.string.add_plan_failed_too_close));
                    return;
                }
                adapter.addItem(info);
            } else if (operation == 1) {
                // Modify runs the same two checks as add, with the edited row's index passed in
                // place of -1.
                if (adapter.hasConflict(index, info)) {
                    ToastUtils.show(getString(R.string.modify_plan_failed_conflict));
                    return;
                }
                if (adapter.hasConflictWith(index, info, 10 * 60)) {
                    ToastUtils.show(getString(R.string.modify_plan_failed_too_close));
                    return;
                }
                // With index -1 nothing is replaced, yet the unchanged list is still saved below.
                if (index != -1) {
                    adapter.replaceItem(index, info);
                }
            } else {
                adapter.removeItem(index);
            }

            // Refused edits return above, so only accepted changes reach the device, and the whole
            // list is sent rather than just the changed row.
            saveTimePeriods();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled editor redraws the list from the cache.
            refreshUI();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_time_period_button: {
                requestCode = genRequestCode();

                SelectTimePeriodActivity.PeriodParams params = new SelectTimePeriodActivity.PeriodParams();
                params.isEditMode = false;
                params.isShutdownSettings = true;
                params.title = getString(R.string.setting_shutdown_time);
                SelectTimePeriodActivity.start(this, params, requestCode);
                break;
            }
            case R.id.view_shutdown: {
                onShutdownClick();
            }
            break;
            case R.id.view_timing_shutdown:
                toggleTimingShutdown();
                break;
            default:
                // Views with no case here are logged by their resource name.
                Logger.warn(TAG, "onClick no handle view: " + ResourceNames.getName(R.id.class, v.getId()));
                break;
        }
    }

    /**
     * Sends the adapter's whole list as the new plan. The callback is built first but reads the
     * adapter again when the response arrives, so it stores the list as it is at that moment.
     */
    private void saveTimePeriods() {
        BasePanelCallback callback = new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                if (response.isSuccess() && response.getCode() == 200) {
                    CameraProperties property = (CameraProperties) cameraInfo.getDeviceState();
                    if (property == null) {
                        return;
                    }
                    GenericValue<DayOfWeekTimeInfo[]> shutdownPlan = property.getShutdownPlan();
                    if (shutdownPlan != null) {
                        // Only a confirmed save copies the list into the cache; after a failure
                        // refreshUI reloads the old plan and the local edit is dropped.
                        shutdownPlan.setValue(adapter.getItemsArray());
                    } else {
                        shutdownPlan = new GenericValue<>();
                        shutdownPlan.setValue(adapter.getItemsArray());
                        property.setShutdownPlan(shutdownPlan);
                    }
                } else {
                    ToastUtils.show(getString(R.string.setting_failed));
                }
                refreshUI();
            }
        };
        IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
        if (!(device instanceof DeviceProperties)) {
            Logger.warn(TAG, "onImageFlipClick() device not skyworth");
            return;
        }

        if (device != null) {
            ((DeviceProperties) device).setShutdownPlanList(adapter.getItems(), callback);
        }

    }

    /**
     * Chooses between power on and power off from the cached deviceStatus; an upgrade in progress
     * (otaStatus 1) blocks both with a toast.
     */
    public void onShutdownClick(){
        IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
        if (!((device instanceof DeviceProperties))) {
            Logger.warn(TAG, "onImageFlipClick() device not skyworth");
            return ;
        }

        CameraProperties property = (CameraProperties) cameraInfo.getDeviceState();
        if (property == null) {
            return;
        }

        IntValue deviceStatus = property.getDeviceStatus();
        IntValue otaStatus = property.getOtaStatus();
        if (otaStatus != null && otaStatus.getValue() == 1) {
            ToastUtils.show(getString(R.string.device_is_upgrading_hint));
            return;
        }

        // A missing status does nothing; status 2 sends power on at once with no dialog; any other
        // value, such as 1, asks for confirmation first.
        if (deviceStatus != null){
            if (deviceStatus.getValue() == 2) {
                ((DeviceProperties) device).setPowerControl(1, 0, new BasePanelCallback() {
                    @Override
                    public boolean isSuccessOnly() {
                        return true;
                    }

                    @Override
                    public void deliverResult(@NonNull PanelResponse response) {
                        if (response.isSuccess()) {
                            ToastUtils.show(getString(R.string.startup_success));
                            ActionLogger.log(String.format(getString(R.string.log_device_on), cameraInfo.getDisplayName()));
                            HomeActivity.launchWithCamera(SettingShutdownActivity.this, true);
                        } else {
                            ToastUtils.show(getString(R.string.startup_failed));
                        }
                    }
                });
            }else {
                showShutdownDialog();
            }
        }
    }

    /**
     * Chooses between the single-button upgrade notice and the confirm-shutdown dialog, then shows
     * the chosen one as a fragment in R.id.dialog_fragment.
     */
    private void showShutdownDialog() {
        DialogFragment dialog;
        // property has no null check here; the only caller, onShutdownClick, returns earlier when
        // it is null.
        CameraProperties property = (CameraProperties) cameraInfo.getDeviceState();
        //设备固件升级
        IntValue otaStatus = property.getOtaStatus();

        property.getShutdownSwitch();

        if (otaStatus != null && otaStatus.getValue() == 1){
            dialog = singleButtonDialog;
        }else {
            // Texts and listener are set on every call because the same centerDialog instance is
            // reused.
            centerDialog.setTitle(getString(R.string.remind))
                    .setHintText((CharSequence) getString(R.string.confirm_shutdown_device_status_normal_hint))
                    .setRightText(getString(R.string.shutdown), false)
                    .setLeftText(getString(R.string.cancel), false)
                    .setButtonListener(dialogClickListener);
            dialogClickListener.keepDialogOpen = false;

            dialog = centerDialog;
        }

        // Stored before it is shown so that onBackPressed and the cancel button act on this
        // dialog.
        currentDialogFragment = dialog;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace is skipped when the fragment is already added, so showing it again needs only
        // show and commit.
        if (!currentDialogFragment.isAdded()) {
            transaction.replace(R.id.dialog_fragment, currentDialogFragment);
        }

        transaction.show(currentDialogFragment);
        transaction.commit();
    }
}
