/*
 * Keeps a list of remind time periods mirrored from the camera's cached plan, lets the user add or
 * edit one in SelectTimePeriodActivity, and writes the whole list back to the camera after every
 * accepted change. onCreate runs initUI before getData so the adapter exists when refreshUI first
 * fills it. The adapter's item list is the working copy: onActivityResult changes it,
 * saveTimePeriods sends it, and refreshUI rebuilds it from the cache, so a rejected write falls
 * back to the last accepted plan.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

/**
 * The time periods in which the camera reminds of alarms (its AlarmNotifyPlan): a list of periods
 * to add, edit or delete through SelectTimePeriodActivity. Each change is sent to the camera at
 * once; the list is redrawn from what the camera accepted.
 */
public class RemindTimePeriodActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RemindTimePeriodActivity.class.getSimpleName();
    /**
     * Ten minutes in seconds: the smallest gap allowed between a new or edited period and the
     * others.
     */
    private static final int MIN_GAP_SECONDS = 10 * 60;

    private CameraInfo cameraInfo;
    private TimePeriodsAdapter adapter;
    private RecyclerView recyclerView;
    private LoadingView loadingView;
    private int requestCode;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, RemindTimePeriodActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_remind_time_period);
        initUI();
        getData();
    }

    @Override
    protected void getData() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
        if (cameraInfo == null) {
            Logger.warn(TAG, "getData: camera not found " + iotId);
            finish();
            return;
        }
        // Shows the cached plan right away, then asks the camera for fresh properties, which
        // redraw the list when they arrive.
        refreshUI();
        refreshDeviceProperty();
    }

    @Override
    protected void initUI() {
        loadingView = findViewById(R.id.view_loading);
        recyclerView = findViewById(R.id.view_time_periods);
        findViewById(R.id.add_time_period_button).setOnClickListener(this);
        adapter = new TimePeriodsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        recyclerView.addItemDecoration(decoration);
        // Tapping a row opens the editor in edit mode with that row's position and period, so the
        // result can say which entry to replace or delete.
        adapter.setItemClickListener(new TimePeriodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, DayOfWeekTimeInfo item) {
                requestCode = genRequestCode();
                SelectTimePeriodActivity.PeriodParams params = new SelectTimePeriodActivity.PeriodParams();
                params.isEditMode = true;
                params.index = index;
                params.period = item;
                params.title = getString(R.string.remind);
                SelectTimePeriodActivity.start(RemindTimePeriodActivity.this, params, requestCode);
            }
        });
    }

    private void refreshDeviceProperty() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().requestProperties(cameraInfo, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                // A reply that arrives after the activity stopped leaves the views untouched.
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
                ToastUtils.show(getString(R.string.error_request_device_info));
            }
        });
    }

    /**
     * Rebuilds the list from the cached plan; periods without repeat days are left out.
     */
    private void refreshUI() {
        // Clearing first makes the list match the cache instead of growing on each refresh; with
        // no CameraProperties the list stays empty.
        adapter.clearItems();
        if (!(cameraInfo.getDeviceState() instanceof CameraProperties)) {
            return;
        }
        GenericValue<DayOfWeekTimeInfo[]> plan = ((CameraProperties) cameraInfo.getDeviceState()).getAlarmNotifyPlan();
        if (plan != null && plan.getValue() != null) {
            for (DayOfWeekTimeInfo info : plan.getValue()) {
                // Null entries in the cached array are skipped too.
                if (info != null && info.hasRepeatDays()) {
                    adapter.addItem(info);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_time_period_button) {
            // The add button opens the editor in new mode with no period and no index.
            requestCode = genRequestCode();
            SelectTimePeriodActivity.PeriodParams params = new SelectTimePeriodActivity.PeriodParams();
            params.isEditMode = false;
            params.title = getString(R.string.remind);
            SelectTimePeriodActivity.start(this, params, requestCode);
        }
    }

    /**
     * EXTRA_OPERATE 0 adds, 1 replaces the period at EXTRA_INDEX, any other value deletes it. An
     * added or edited period must neither overlap another nor come closer than ten minutes to it.
     */
    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        DayOfWeekTimeInfo info = data.getParcelableExtra(SelectTimePeriodActivity.PERIOD_EXTRA);
        // A result without the operate extra counts as adding a new period, and one without an
        // index as -1.
        int operation = data.getIntExtra(SelectTimePeriodActivity.OPERATE_EXTRA, SelectTimePeriodActivity.MODE_NEW);
        int index = data.getIntExtra(SelectTimePeriodActivity.INDEX_EXTRA, -1);
        if (operation == SelectTimePeriodActivity.MODE_NEW) {
            // Overlap is checked before the ten-minute gap so each failure gets its own message;
            // -1 is passed as the index because a new period replaces no entry.
            if (adapter.hasConflict(info)) {
                ToastUtils.show(getString(R.string.add_plan_failed_conflict));
                return;
            }
            if (adapter.hasConflictWith(-1, info, MIN_GAP_SECONDS)) {
                ToastUtils.show(getString(R.string.add_plan_failed_too_close));
                return;
            }
            adapter.addItem(info);
        } else if (operation == SelectTimePeriodActivity.MODE_EDIT) {
            // Edit checks pass the period's own index; a failed check returns before anything is
            // changed or sent.
            if (adapter.hasConflict(index, info)) {
                ToastUtils.show(getString(R.string.modify_plan_failed_conflict));
                return;
            }
            if (adapter.hasConflictWith(index, info, MIN_GAP_SECONDS)) {
                ToastUtils.show(getString(R.string.modify_plan_failed_too_close));
                return;
            }
            // With index -1 the list stays as it is and the save below resends it unchanged.
            if (index != -1) {
                adapter.replaceItem(index, info);
            }
        } else if (index != -1) {
            adapter.removeItem(index);
        }
        // Every accepted add, edit or delete is sent at once as the complete list, not as a single
        // change.
        saveTimePeriods();
    }

    private void saveTimePeriods() {
        IotDevice device = IotDeviceFactory.createDevice(cameraInfo);
        // With no DeviceProperties the local change is dropped by rebuilding the list from the
        // cache.
        if (!(device instanceof DeviceProperties)) {
            Logger.warn(TAG, "saveTimePeriods: device has no alarm notify plan");
            refreshUI();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        ((DeviceProperties) device).setAlarmNotifyPlanList(adapter.getItems(), new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                // Only on success with code 200, and with a CameraProperties cache to write to, is
                // the sent list stored as the cached plan, creating the GenericValue if the camera
                // had none; otherwise a failure toast shows.
                if (response.isSuccess() && response.getCode() == 200
                        && cameraInfo.getDeviceState() instanceof CameraProperties) {
                    CameraProperties property = (CameraProperties) cameraInfo.getDeviceState();
                    GenericValue<DayOfWeekTimeInfo[]> plan = property.getAlarmNotifyPlan();
                    if (plan == null) {
                        plan = new GenericValue<>();
                        property.setAlarmNotifyPlan(plan);
                    }
                    plan.setValue(adapter.getItemsArray());
                } else {
                    ToastUtils.show(getString(R.string.setting_failed));
                }
                // Rebuilding from the cache in both cases shows the saved list after success and
                // restores the last accepted list after failure.
                refreshUI();
            }
        });
    }
}
