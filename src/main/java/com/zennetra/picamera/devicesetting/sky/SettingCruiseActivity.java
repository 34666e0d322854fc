/*
 * Android screen that shows and edits a camera's automatic cruise settings: the on/off switch, the
 * cruise mode (whole-view panorama or fixed points), one cruise time period and the interval
 * between cruises. onCreate sets the layout and calls getData, which finds the CameraInfo by the
 * iot id extra, wraps it in a DeviceProperties and starts two requests: one for property values
 * and one for device capacity. Each edit is sent through iotDevice with a BasePanelCallback. On
 * success the callback writes the new value into the CameraProperties that
 * cameraInfo.getDeviceState() returns, and the refresh methods redraw from that state.
 * cruiseStartHour, read from capacity, decides whole-day or partial cruise, which picks the
 * interval lists and the period editor.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.data.PtzLocation;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.settingmodel.GenericValue;
import com.zennetra.picamera.settingmodel.IntValue;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.SpinnerSettingItemView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements both listener interfaces itself, so the three clickable items and the interval
 * spinner all route back into onClick and onItemSelected below.
 */
public class SettingCruiseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = SettingCruiseActivity.class.getSimpleName();

    private TurnOnOffSettingItemView2 cruiseAutoSwitch;
    private CheckSettingItemView2 panoramaCruiseItem;//全景巡航
    private CheckSettingItemView locationCruiseItem;//指定巡航
    private SpinnerSettingItemView intervalSpinner;//间隔

    private RecyclerView timePeriodsView;
    private TimePeriodsAdapter timePeriodsAdapter;

    private int requestCode;
    private CameraInfo cameraInfo; //设备信息
    private DeviceProperties iotDevice;
    private LoadingView loadingView;

    private int[] intervalValues;
    private String[] intervalNames;

    /**
     * Values of 24 or more mean whole-day cruise (see isAllDayCruise). The 4 stays until a
     * successful capacity request replaces it with the device's value.
     */
    private int cruiseStartHour = 4; //全天巡航=24, 巡航开始时间(单位时):4-24点

    /**
     * Only the iot id crosses the Intent; getData looks the CameraInfo up again from the app's
     * device store, so the camera must be registered there before this screen opens.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingCruiseActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * Mode 1 is panorama and 2 is fixed-point, matching onClick and refreshSwitch. The state
     * object is captured before the request so the callback can write into the same cache.
     */
    private void setCruiseMode(final int mode) {
        final CameraProperties ipcStatus = (CameraProperties) cameraInfo.getDeviceState();
        loadingView.setVisibility(View.VISIBLE);

        iotDevice.setCruiseMode(mode, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.info(TAG, "response:" + response.toString());
                loadingView.setVisibility(View.INVISIBLE);
                // A response counts as success only when the flag is set and the code is 200; any
                // other result shows the failure toast and leaves the cached mode unchanged.
                if (response.isSuccess() && response.getCode() == 200) {
                    IntValue cruiseMode = ipcStatus.getCruiseMode();
                    if (cruiseMode != null) {
                        cruiseMode.setValue(mode);
                    } else {
                        Logger.debug(TAG, "onResponse: not support set cruise mode");
                    }
                } else {
                    ToastUtils.show(getString(R.string.cruise_mode_change_failed));
                }

                // Runs on both outcomes, so after a failure the items are redrawn from the
                // unchanged cache and any visual change from the tap is undone.
                refreshSwitch();
            }
        });
    }

    /**
     * Sends the whole list, not just the edited entry. Only after the device accepts it is the
     * list copied into the cached cruise plan; refreshUI then redraws from that cache on either
     * outcome.
     */
    private void uploadTimePeriods(final List<DayOfWeekTimeInfo> timePeriods) {
        BasePanelCallback simpleServiceCallback = new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                //更新本地数据并刷新UI
                if (response.isSuccess() && response.getCode() == 200) {
                    CameraProperties status = (CameraProperties) cameraInfo.getDeviceState();
                    GenericValue<DayOfWeekTimeInfo[]> updateValue = status.getCruisePlan();
                    if (updateValue != null) {
                        Logger.info(TAG, "onResponse: cruisePlan is not null");
                    } else {
                        Logger.info(TAG, "onResponse: cruisePlan is null");
                        // With no cached plan yet, a new holder is made and stored below through
                        // setCruisePlan, so the next refreshUI finds the uploaded periods.
                        updateValue = new GenericValue<>();
                    }
                    DayOfWeekTimeInfo[] periods = new DayOfWeekTimeInfo[timePeriods.size()];
                    updateValue.setValue(timePeriods.toArray(periods));
                    status.setCruisePlan(updateValue);
                } else {
                    ToastUtils.show(getString(R.string.setting_failed));
                }

                refreshUI();
            }
        };

        // When iotDevice is null nothing is sent and the callback never runs, so neither the cache
        // nor the list is updated.
        if (iotDevice != null) {
            iotDevice.setCruisePlanList(timePeriods, simpleServiceCallback);
        } else {
            Logger.error(TAG, "uploadTimePeriod: iotDevice create failed");
        }
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so the layout collapses to just the switch when
     * cruise is off, and the divider is then drawn after the last visible row.
     */
    private void setCruiseOptionsVisible(boolean visible) {
        int visibleValue = visible ? View.VISIBLE : View.GONE;
        findViewById(R.id.view_cruise_plan).setVisibility(visibleValue);
        findViewById(R.id.view_time_periods).setVisibility(visibleValue);
        findViewById(R.id.view_panorama_cruise).setVisibility(visibleValue);
        findViewById(R.id.view_location_cruise).setVisibility(visibleValue);
        findViewById(R.id.view_setting_cruise_time_interval).setVisibility(visibleValue);
        ((CommonSettingLayout) findViewById(R.id.layout_cruise_options)).setDividerAtEnd(!visible);
    }

    /**
     * 设置自动巡航开关
     */
    private void setCruiseSwitch(final int switchValue) {
        Logger.info(TAG, "setCruiseSwitch:" + switchValue);
        final CameraProperties ipcStatus = (CameraProperties) cameraInfo.getDeviceState();
        loadingView.setVisibility(View.VISIBLE);
        iotDevice.setCruisesSwitch(switchValue, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.info(TAG, "response:" + response.toString());
                loadingView.setVisibility(View.INVISIBLE);
                if (response.isSuccess() && response.getCode() == 200) {
                    IntValue cruiseIntValue = ipcStatus.getCruisesSwitch();
                    if (cruiseIntValue != null) {
                        cruiseIntValue.setValue(switchValue);
                    } else {
                        Logger.debug(TAG, "onResponse: not support set cruise mode");
                    }
                } else {
                    ToastUtils.show(getString(R.string.cruise_mode_open_failed));
                }
                refreshSwitch();
            }
        });
    }

    /**
     * Unlike the other setters, the result is only logged. The cached interval is not updated and
     * no toast appears on failure, so the spinner keeps the user's choice even if the device
     * rejected it.
     */
    private void updateCruiseInterval(final int timeValue) {
        AnalyticsEvents.trackSkyIpcSettingCruiseInterval(this, timeValue);
        loadingView.setVisibility(View.VISIBLE);
        iotDevice.setCruiseInterval(timeValue, new BasePanelCallback() {
            @Override
            public boolean isSuccessOnly() {
                return true;
            }

            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                loadingView.setVisibility(View.INVISIBLE);
                Logger.info(TAG, "updateCruiseInterval, isSuccess:" + response.isSuccess() + ",code:" + response.getCode());
            }
        });
    }


    /**
     * Builds a single period for today, starting one minute from now and lasting four hours. Times
     * are seconds since local midnight, e.g. at 10:00:00 begin is 36060 and end is 50460; at
     * 22:00:00 begin is 79260 and end is 93660, past the 86400 seconds in a day.
     */
    private DayOfWeekTimeInfo createDefaultPeriod() {
        DayOfWeekTimeInfo defaultPeriod = new DayOfWeekTimeInfo();
        Calendar calendar = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0
        // for Sunday through 6 for Saturday.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long todayZeroMills = calendar.getTimeInMillis();
        long current = System.currentTimeMillis();
        long extra = current + TimeUnit.MINUTES.toMillis(1); //开始时间往后推一分钟
        defaultPeriod.setBeginTime((int) ((extra - todayZeroMills) / 1000));
        long end = extra + TimeUnit.HOURS.toMillis(4);
        defaultPeriod.setEndTime((int) ((end - todayZeroMills) / 1000));
        //一共就一条
        defaultPeriod.setDayOfWeek(dayOfWeek);
        List<Integer> dayOfWeekList = new ArrayList<>();
        dayOfWeekList.add(dayOfWeek);
        defaultPeriod.setDayOfWeekList(dayOfWeekList);
        return defaultPeriod;
    }

    /**
     * 请求设备容量
     */
    private void requestDeviceCapacity() {
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(CapacityRequester.request(cameraInfo).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if(!success){
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // When the activity is no longer in the started state, it returns before
                        // touching views, which also leaves the loading view shown.
                        if(isStartedState() == false){
                            return;
                        }
                        loadingView.setVisibility(View.INVISIBLE);
                        if(success){
                            // Only a successful request replaces cruiseStartHour. On failure the
                            // previous value (4 initially) stays, so the spinner below is built
                            // from the partial-day lists.
                            cruiseStartHour = ((IotDevice) cameraInfo.getIotDevice()).getCruiseStartHour();
                        }
                        refreshIntervalSpinner(); //更新间隔UI
                    }
                }));
    }

    /**
     * On success the order matters. setDefaultCruisePlan may start an upload when the device has
     * no plan, and refreshUI then shows an empty list until that upload's callback refreshes
     * again. refreshIntervalSelection does nothing if the capacity request has not yet filled
     * intervalValues; refreshIntervalSpinner applies the selection once it has.
     */
    private void initDevicePropertyValue() {
        loadingView.setVisibility(View.VISIBLE);
        DevicePropertyManager.getInstance().requestValues(cameraInfo, new DevicePropertyManager.PropertyCallback2() {

            @Override
            public void onSuccess(@NonNull BasePropertyValue value) {
                loadingView.setVisibility(View.INVISIBLE);
                setDefaultCruisePlan();
                refreshUI();
                refreshIntervalSelection();
                refreshSwitch();
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastUtils.show(SettingCruiseActivity.this.getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Tapping the single period row opens an editor, chosen by cruise type. Whole-day cruise uses
     * SelectTimePeriodActivity in edit mode with the row index. Partial cruise uses
     * CruiseTimePeriodActivity, which is given the start hour. The result returns through
     * onActivityResult.
     */
    private void initTimePeriodList() {
        timePeriodsView = findViewById(R.id.view_time_periods);
        timePeriodsAdapter = new TimePeriodsAdapter();
        timePeriodsView.setAdapter(timePeriodsAdapter);
        timePeriodsAdapter.setItemClickListener(new TimePeriodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DayOfWeekTimeInfo timeInfo) {
                requestCode = genRequestCode();
                if (isAllDayCruise()) {
                    //全天巡航
                    SelectTimePeriodActivity.PeriodParams params = new SelectTimePeriodActivity.PeriodParams();
                    params.title = getResources().getString(R.string.cruise_period);
                    params.isEditMode = true;
                    params.withoutDay = false;
                    params.isShutdownSettings = false;
                    params.showDeleteButton = false;
                    params.index = position;
                    Logger.debug(TAG, "SelectTimePeriodActivity startTime=" + timeInfo.getBeginTime() + "endTime=" + timeInfo.getEndTime());
                    params.period = timeInfo;
                    SelectTimePeriodActivity.start(SettingCruiseActivity.this, params, requestCode);
                } else {
                    //非全天巡航
                    if (cruiseStartHour >= 4 &&
                            cruiseStartHour < 24) { //可变化段
                        CruiseTimePeriodActivity.start(SettingCruiseActivity.this, cameraInfo, requestCode, position, timeInfo, cruiseStartHour);
                    } else { //无效值，设置为默认值
                        CruiseTimePeriodActivity.start(SettingCruiseActivity.this, cameraInfo, requestCode, position, timeInfo, 4);
                    }
                }
            }
        });

        timePeriodsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //下列是分割线的代码
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.inset_recyclerview_divider));
        timePeriodsView.addItemDecoration(divider);
    }

    @Override
    protected void initUI() {
        cruiseAutoSwitch = findViewById(R.id.view_cruise_auto);
        panoramaCruiseItem = findViewById(R.id.view_panorama_cruise);
        locationCruiseItem = findViewById(R.id.view_location_cruise);
        intervalSpinner = findViewById(R.id.view_setting_cruise_time_interval);
        loadingView = findViewById(R.id.view_loading);

        cruiseAutoSwitch.setOnClickListener(this);
        panoramaCruiseItem.setOnClickListener(this);
        locationCruiseItem.setOnClickListener(this);
        intervalSpinner.setOnItemSelectedListener(this);

        initTimePeriodList();
    }

    /**
     * The value and name arrays are used in parallel: spinner position i shows intervalNames[i]
     * and sends intervalValues[i]. The adapter is rebuilt on each call, so the stored selection is
     * applied again at the end.
     */
    private void refreshIntervalSpinner() {
            intervalValues = getResources().getIntArray(R.array.cruise_time_interval_value_list);
            intervalNames = getResources().getStringArray(R.array.cruise_time_interval_name_list);
            if (isAllDayCruise()) { //全天巡航
                intervalValues = getResources().getIntArray(R.array.all_day_cruise_time_interval_value_list);
                intervalNames = getResources().getStringArray(R.array.all_day_cruise_time_interval_name_list);
            }
            ArrayAdapter<String> cruiseIntervalArrayAdapter = new ArrayAdapter<>(this, R.layout.item_spiner_simple_text, intervalNames);
            intervalSpinner.setAdapter(cruiseIntervalArrayAdapter);
            refreshIntervalSelection();
    }

    /**
     * Fixed-point cruise needs at least two saved PTZ points. A missing state, a missing path
     * holder or a null array all give false, as do zero or one points.
     */
    private boolean hasEnoughCruisePoints() {
        CameraProperties cameraStatus = (CameraProperties) cameraInfo.getDeviceState();
        if (cameraStatus != null) {
            GenericValue<PtzLocation[]> availablePoints = cameraStatus.getCruisePath();
            if (availablePoints != null) {
                PtzLocation[] points = availablePoints.getValue();
                return !(points == null || points.length < 2);
            } else {
                Logger.info(TAG, "refreshCruisePath, cruisePath is null");
            }
        }

        return false;
    }

    private boolean isAllDayCruise() {
        return cruiseStartHour >= 24;
    }

    private void refreshIntervalSelection() {
        CameraProperties propertyValue = (CameraProperties) cameraInfo.getDeviceState();
        if (propertyValue != null) {
            // Returns without changing the spinner when the device reported no interval or the
            // arrays have not been loaded yet.
            if (propertyValue.getCruiseInterval() != null && intervalValues != null) {
                int selectedValue = propertyValue.getCruiseInterval().getValue();
                int selectIndex = 0 ;
                // No matching value leaves index 0, so an unknown stored value shows the first
                // entry. This reads intervalValues, so nothing is selected until
                // refreshIntervalSpinner has filled it.
                for (int i = 0; i < intervalValues.length; i++) {
                    if (selectedValue == intervalValues[i]) {
                        selectIndex = i;
                        break;
                    }
                }
                intervalSpinner.setSelection(selectIndex);
            }

        } else {
            Logger.error(TAG, "propertyValue is null");
        }
    }

    /**
     * Both controls are reset first and then set from the cache, so a missing value shows off or
     * unselected. The switch is checked only for value 1. Mode 2 selects fixed-point, mode 1
     * selects panorama, and any other mode selects neither.
     */
    private void refreshSwitch() {
        Logger.debug(TAG, "refreshSwitch: ");
        CameraProperties ipcStatus = (CameraProperties) cameraInfo.getDeviceState();
        IntValue cruiseSwitch = ipcStatus.getCruisesSwitch();
        IntValue cruiseMode = ipcStatus.getCruiseMode();
        Logger.debug(TAG, "cruiseSwitch:" + cruiseSwitch);

        cruiseAutoSwitch.setChecked(false);
        if (cruiseSwitch != null && cruiseSwitch.getValue() == 1) {
            cruiseAutoSwitch.setChecked(true);
            setCruiseOptionsVisible(true);
        }else {
            setCruiseOptionsVisible(false);
        }

        panoramaCruiseItem.setSelected(false);
        locationCruiseItem.setSelected(false);
        if (cruiseMode != null) {
            int mode = cruiseMode.getValue();
            Logger.debug(TAG, "refreshSwitch: mode = " + mode);
            switch (mode) {
                case 2:
                    locationCruiseItem.setSelected(true);
                    break;
                case 1:
                    panoramaCruiseItem.setSelected(true);
                    break;
            }
        }
    }

    /**
     * The list is cleared and then refilled with only the first entry of the cached plan. It
     * therefore holds at most one row, which is why onActivityResult edits by index and uploads
     * the whole adapter list. A null or empty plan leaves the list empty.
     */
    private void refreshUI() {
        timePeriodsAdapter.clearItems();
        timePeriodsAdapter.notifyDataSetChanged();
        CameraProperties ipcStatus = (CameraProperties) cameraInfo.getDeviceState();
        GenericValue<DayOfWeekTimeInfo[]> cruisePlanValue = ipcStatus.getCruisePlan();
        DayOfWeekTimeInfo timePeriod;
        Logger.debug(TAG, "refreshUI: " + cruisePlanValue);
        if (cruisePlanValue != null && cruisePlanValue.getValue() != null && cruisePlanValue.getValue().length != 0) {
            DayOfWeekTimeInfo cruisePlanArray[] = cruisePlanValue.getValue();
            if (cruisePlanArray != null && cruisePlanArray.length != 0) {
                timePeriod = cruisePlanArray[0];
            } else {
                timePeriod = createDefaultPeriod();
            }
            timePeriodsAdapter.addItem(timePeriod);
        } else {
            Logger.debug(TAG, "refreshUI: cruisePlan is null");
        }
    }

    /**
     * 如果本地的巡航计划为空，传递默认值给后台
     */
    private void setDefaultCruisePlan() {
        timePeriodsAdapter.notifyDataSetChanged();
        CameraProperties status = (CameraProperties) cameraInfo.getDeviceState();
        if (status == null) {
            Logger.debug(TAG, "setDefaultCruisePlan, SkyIPCPropertyValue is null");
            return;
        }
        GenericValue<DayOfWeekTimeInfo[]> cruisePlanValue = status.getCruisePlan();
        if (cruisePlanValue == null || cruisePlanValue.getValue() == null || cruisePlanValue.getValue().length == 0) {
            List<DayOfWeekTimeInfo> timePeriods = new ArrayList<>();
            timePeriods.add(createDefaultPeriod());
            uploadTimePeriods(timePeriods);
        }
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            this.cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            this.iotDevice = (DeviceProperties) IotDeviceFactory.createDevice(this.cameraInfo);
            initDevicePropertyValue();
        }

        requestDeviceCapacity();
    }

    /**
     * 返回页面刷新最新的时间段列表
     */
    @Override
    public void onActivityResult(BaseActivity baseActivity, int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            DayOfWeekTimeInfo period = data.getParcelableExtra("EXTRA_PERIOD");
            int operate = data.getIntExtra("EXTRA_OPERATE", 0);
            int currentEditIndex = data.getIntExtra("EXTRA_INDEX", -1);
            switch (operate) {
                case 1:
                    if (currentEditIndex != -1) { //edit
                        timePeriodsAdapter.replaceItem(currentEditIndex, period);
                    }
                    break;
            }
            uploadTimePeriods(timePeriodsAdapter.getItems());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_cruise_auto:
                AnalyticsEvents.trackSkyIpcSettingCruiseAuto(this, "auto");
                setCruiseSwitch(cruiseAutoSwitch.isChecked() ? 1 : 0);
                break;
            case R.id.view_panorama_cruise:
                AnalyticsEvents.trackSkyIpcSettingCruiseAuto(this, "auto");
                setCruiseMode(1);
                break;
            case R.id.view_location_cruise:
                if (hasEnoughCruisePoints()) {
                    AnalyticsEvents.trackSkyIpcSettingCruiseAuto(this, "fixPoint");
                    setCruiseMode(2);
                } else {
                    ToastUtils.show(getString(R.string.fix_point_need_more_than_two_point));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_cruise);
        getData();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (intervalValues != null && position < intervalValues.length) {
            updateCruiseInterval(intervalValues[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
