/*
 * Lets the user pick a camera's infrared fill-light mode and, for the timed mode, the daily period
 * it runs in. The launcher passes the device's iot id and a key under which JsonUtils holds the
 * current FillLightResponse, and getData resolves both into a device client and the working
 * settings object. Each change is written into fillLightSetting first and then sent as a
 * SK_SETTING_SET_FILLLIGHT command. On failure the old values are put back, and refreshSwitches
 * then redraws the rows from that object whatever the outcome. Period changes go through
 * SelectTimePeriodActivity and return through onActivityResult, matched by the stored request
 * code.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.response.FillLightResponse;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class SkyNvrInfraredModeSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SkyNvrInfraredModeSettingActivity.class.getSimpleName();
    private CameraInfo device;
    /**
     * Working copy of the device's fill-light settings; every command sends the whole object, so
     * it is mutated before sending and rolled back if the reply fails.
     */
    private FillLightResponse fillLightSetting;
    private CheckSettingItemView switchView;
    private CheckSettingItemView autoView;
    private CheckSettingItemView onView;
    private CheckSettingItemView2 enableOnTimeView;
    private LoadingView loadingView;
    private CommonSettingItemView2 periodView;
    private IotDevice iotClient;
    /**
     * Stays null until refreshSwitches or a picker result sets it; onClick falls back to
     * defaultPeriod while it is null.
     */
    private DayOfWeekTimeInfo selectedPeriod = null;
    /**
     * Code of the latest picker launch, kept so onActivityResult ignores results meant for other
     * requests.
     */
    private int requestCode;

    /**
     * Times are compared as minutes since midnight, so an equal or earlier end counts as crossing
     * midnight: 22:00 to 06:00 gives 1320 against 360 and uses the cross-day format.
     */
    private void showPeriodText(int startHour, int startMin, int endHour, int endMin) {
        String period;
        if (startHour * 60 + startMin < endHour * 60 + endMin) {
            period = String.format(Locale.getDefault(), getString(R.string.plan_time_format_in_one_day),
                    startHour, startMin, endHour, endMin);
        } else {
            period = String.format(Locale.getDefault(), getString(R.string.plan_time_format_cross_day),
                    startHour, startMin, endHour, endMin);
        }
        periodView.setOptionText(period);
    }

    public static void start(Context context, CameraInfo camera, FillLightResponse fillLightSetting) {
        Intent intent = new Intent(context, SkyNvrInfraredModeSettingActivity.class);
        intent.putExtra("extra_iot_id", camera.getIotId());
        // JsonUtils keeps the object and returns a key, and getData reads it back with
        // get(dataKey).
        intent.putExtra("extra_data_key", JsonUtils.getInstance().put(fillLightSetting));
        context.startActivity(intent);
    }

    /**
     * Times are seconds since midnight; a start of 79200 shows as hour 79200/3600 = 22 and minute
     * (79200/60)%60 = 0.
     */
    private void setPeriod(DayOfWeekTimeInfo period) {
        if (period == null) return;
        selectedPeriod = period;

        // An end time past midnight is stored with an extra day added
        int endTime = period.getEndTime();
        if (selectedPeriod.getEndTime() > 24 * 3600) {
            // For example an end of 93600 becomes 7200 and shows as 02:00.
            endTime -= 24 * 3600;
        }
        showPeriodText(
                selectedPeriod.getStartTime() / 3600, (selectedPeriod.getStartTime() / 60) % 60,
                endTime / 3600, (endTime / 60) % 60);
    }

    private DayOfWeekTimeInfo buildDefaultPeriod(int startTime, int endTime) {
        DayOfWeekTimeInfo period = new DayOfWeekTimeInfo();
        // Covers all seven day indexes 0 to 6, enabled and repeating.
        period.setDaysOfWeek(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
        period.setEnable(1);
        period.setRepeat(1);

        period.setStartTime(startTime);
        period.setEndTime(endTime);
        return period;
    }

    private void setInfraredMode(final int mode) {
        if (fillLightSetting == null) {
            Logger.warn(TAG, "setInfraredMode fillLightResponse is null");
            ToastUtils.show(getString(R.string.setting_failed));
            return;
        }

        final int oldValue = fillLightSetting.getMode();
        loadingView.setVisibility(View.VISIBLE);
        // The mode is set before the payload is built so the command carries the new value, and
        // oldValue is kept for the rollback.
        fillLightSetting.setMode(mode);

        String payload = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightSetting);
        iotClient.sendCommand(payload, new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                    if (isDestroyed()) {
                        return;
                    }

                    loadingView.setVisibility(View.GONE);
                    CommonResponse data;
                    // Any of a failed transport, missing or null data, or a body reporting failure
                    // counts as failure and restores the old mode.
                    if (!response.isSuccess() || !response.hasData()
                            || (data = response.getData()) == null || !data.isSuccess()) {
                        ToastUtils.show(getString(R.string.setting_failed));
                        fillLightSetting.setMode(oldValue);
                    }
                    // Runs on success too, so the rows always match fillLightSetting after the
                    // reply.
                    refreshSwitches();
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    // Starts ten minutes from now and ends at 23:59; if that is too late today, runs from midnight to 23:59 of the next day
    private DayOfWeekTimeInfo defaultPeriod() {
        // Despite the names, end holds the period's start and begin holds its end.
        Calendar end = Calendar.getInstance();
        Calendar begin = Calendar.getInstance();
        end.add(Calendar.MINUTE, 10);
        begin.set(Calendar.HOUR_OF_DAY, 23);
        begin.set(Calendar.MINUTE, 59);
        begin.set(Calendar.SECOND, 0);
        // At 14:20 the start is 14:30, giving 52200 to 86340 seconds; at 23:52 the start would be
        // 00:02 tomorrow, which is not before 23:59 today, so the start becomes 0. Only hour and
        // minute are read, so the added day and minutes change nothing.
        if (!end.before(begin)) {
            end.add(Calendar.MINUTE, 30);
            end.set(Calendar.HOUR_OF_DAY, 0);
            end.set(Calendar.MINUTE, 0);
            end.set(Calendar.SECOND, 0);
            begin.add(Calendar.DAY_OF_YEAR, 1);
        }
        return buildDefaultPeriod(
                end.get(Calendar.HOUR_OF_DAY) * 3600 + end.get(Calendar.MINUTE) * 60,
                begin.get(Calendar.HOUR_OF_DAY) * 3600 + begin.get(Calendar.MINUTE) * 60);
    }

    private void refreshSwitches() {
        if (fillLightSetting == null) {
            Logger.error(TAG, "fillLightResponse is null");
            return;
        }

        int mode = fillLightSetting.getMode();
        // Hidden first so the period row shows only in mode 3.
        periodView.setVisibility(View.GONE);
        if (mode == 0) {
            switchView.setSelected(true);
        } else if (mode == 1) {
            onView.setSelected(true);
        } else if (mode == 2) {
            autoView.setSelected(true);
        } else if (mode == 3) {
            enableOnTimeView.setSelected(true);
            periodView.setVisibility(View.VISIBLE);
        } else {
            Logger.warn(TAG, String.format("refreshSwitch: unHandle mode:%s,please check!!",
                    mode));
        }

        // Rebuilding the period from fillLightSetting on every refresh overwrites selectedPeriod,
        // so a rolled-back save also puts the shown period back.
        setPeriod(buildDefaultPeriod(
                fillLightSetting.getStartTime(),
                fillLightSetting.getEndTime()));

    }

    /**
     * Relies on fillLightSetting and selectedPeriod being set. The raw end time is saved, which
     * may exceed 86400, not the reduced value setPeriod displays.
     */
    private void saveNightPlanTime() {
        loadingView.setVisibility(View.VISIBLE);
        final int oldStartTime = fillLightSetting.getStartTime();
        final int oldEndTime = fillLightSetting.getEndTime();
        fillLightSetting.setStartTime(selectedPeriod.getStartTime());
        fillLightSetting.setEndTime(selectedPeriod.getEndTime());

        String payload = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightSetting);
        iotClient.sendCommand(payload, new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                CommonResponse data;
                // On any failure both times go back to their old values before refreshSwitches
                // redraws from them.
                if (!response.isSuccess() || !response.hasData()
                        || (data = response.getData()) == null || !data.isSuccess()) {
                    Logger.warn(TAG, "setNightPlanTime onResponse: failure.");
                    fillLightSetting.setStartTime(oldStartTime);
                    fillLightSetting.setEndTime(oldEndTime);
                    ToastUtils.show(getString(R.string.setting_failed));
                }
                refreshSwitches();
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * setPeriod runs first so the new period is shown and used for the payload; refreshSwitches
     * rebuilds it after the reply.
     */
    public void onPeriodSelected(DayOfWeekTimeInfo period) {
        setPeriod(period);
        saveNightPlanTime();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before getData because refreshSwitches works on the views.
        setContentView(R.layout.activity_sky_nvr_infrared_mode_setting);
        getData();
    }

    @Override
    protected void getData() {
        Intent intent;
        // Without an intent the fields stay null; refreshSwitches then only logs and returns.
        if ((intent = getIntent()) != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            device = App.getInstance().getDeviceStore().getDevice(iotId);
            String dataKey = intent.getStringExtra("extra_data_key");
            fillLightSetting = (FillLightResponse) JsonUtils.getInstance().get(dataKey);
            // iotClient is created only when the store knows this iot id.
            if (device != null) {
                iotClient = IotDeviceFactory.createDevice(device);
            }
        }

        refreshSwitches();
    }

    @Override
    protected void initUI() {
        switchView = findViewById(R.id.view_infrared_switch);
        autoView = findViewById(R.id.view_infrared_auto);
        enableOnTimeView = findViewById(R.id.view_infrared_enable_on_time);
        onView = findViewById(R.id.view_infrared_on_switch);
        periodView = findViewById(R.id.view_infrared_enable_time);
        loadingView = findViewById(R.id.view_loading);

        // One listener serves all five rows; onClick tells them apart by view id.
        switchView.setOnClickListener(this);
        autoView.setOnClickListener(this);
        onView.setOnClickListener(this);
        enableOnTimeView.setOnClickListener(this);
        periodView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);

        // Only a confirmed result from the latest picker launch is applied, with the period read
        // from the EXTRA_PERIOD parcelable.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            onPeriodSelected((DayOfWeekTimeInfo) data.getParcelableExtra("EXTRA_PERIOD"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Four rows map to modes: switch is 0, on is 1, auto is 2 and the timed row is 3.
        int mode = -1;
        switch (view.getId()) {
            case R.id.view_infrared_switch:
                switchView.setSelected(true);
                mode = 0;
                break;
            case R.id.view_infrared_auto:
                autoView.setSelected(true);
                mode = 2;
                break;
            case R.id.view_infrared_on_switch:
                onView.setSelected(true);
                mode = 1;
                break;
            case R.id.view_infrared_enable_on_time:
                // The timed row is not marked here; refreshSwitches marks it and shows the period
                // row once the reply arrives.
                mode = 3;
                break;
            case R.id.view_infrared_enable_time:
                // A new code is stored on each launch so only this launch's result is accepted.
                requestCode = genRequestCode();

                SelectTimePeriodActivity.PeriodParams params = new SelectTimePeriodActivity.PeriodParams();
                params.withoutDay = true;
                params.allowZeroEnd = false;
                params.title = getString(R.string.setting_night_light_time);
                // The current period is offered for editing, or a default starting ten minutes
                // from now when none is set yet.
                params.period = selectedPeriod == null ? defaultPeriod() : selectedPeriod;
                SelectTimePeriodActivity.start(this, params, requestCode);
                // Opening the picker changes no mode, so this returns before setInfraredMode.
                return;
            default:
                Logger.info(TAG, "onClick not handle view. view id: " + ResourceNames.getName(R.id.class, view.getId()));
                // Unknown views return here, so setInfraredMode is only reached with a mode from 0
                // to 3.
                return;
        }

        setInfraredMode(mode);
    }
}
