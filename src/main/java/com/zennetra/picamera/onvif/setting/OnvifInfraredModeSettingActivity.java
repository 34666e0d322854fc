/*
 * Lets the user choose how an ONVIF camera's infrared light is driven and, for the scheduled mode,
 * its daily time window. The FillLightResponse passed in through the intent is the shared state:
 * refreshUI selects the item for its infraredMode, shows the schedule row only in mode 3 and
 * formats beginTime and endTime. Choosing a mode calls setInfraredMode. Tapping the schedule row
 * opens SelectTimePeriodActivity, whose result flows through onActivityResult, onPlanTimeSelected
 * and saveNightPlanTime. Both senders write into fillLightResponse, send the whole object as a
 * SK_SETTING_SET_FILLLIGHT command on an IO thread, and roll the changed fields back if the device
 * does not report success.
 */
package com.zennetra.picamera.onvif.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.response.FillLightResponse;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.utils.ResourceNames;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class OnvifInfraredModeSettingActivity extends OnvifBaseActivity implements View.OnClickListener{
    private static final String TAG = OnvifInfraredModeSettingActivity.class.getSimpleName();

    private CheckSettingItemView switchView;
    private CheckSettingItemView autoView;
    private CheckSettingItemView2 enableOnTimeView;
    private CheckSettingItemView onSwitchView;
    private CommonSettingItemView2 enableTimeView;
    private LoadingView loadingView;
    /**
     * Schedule currently shown, with begin and end in seconds from midnight. showPlanTime sets it,
     * and saveNightPlanTime and the picker launch in onClick read it.
     */
    private DayOfWeekTimeInfo planTime = null;

    private FillLightResponse fillLightResponse;

    /**
     * Code generated on the latest tap of the schedule row; onActivityResult ignores results that
     * carry any other code.
     */
    private int requestCode;

    @Override
    protected void getData(){
        super.getData();
        if( getIntent() != null ) {
            String json = getIntent().getStringExtra("extra_data_key_2");
            // Reads the second extra written by start, the JSON of the fill-light state.
            fillLightResponse = (FillLightResponse)JsonUtils.getInstance().fromJson(json);
        }

        refreshUI();
    }

    private void setEnableTimeText(int fromHour, int fromMinute, int toHour, int toMinute) {
        String content;
        // Compares minutes since midnight; a start at or after the end means the window runs past
        // midnight. Example: 22:00 to 06:00 gives 1320 >= 360, so the cross-day format is used,
        // and equal times also count as cross-day.
        boolean crossDay = (fromHour * 60 + fromMinute) >= (toHour * 60 + toMinute);

        if (crossDay) {
            content = String.format(Locale.getDefault(),
                    getString(R.string.plan_time_format_cross_day),
                    fromHour, fromMinute, toHour, toMinute);
        }else{
            content = String.format(Locale.getDefault(),
                    getString(R.string.plan_time_format_in_one_day),
                    fromHour, fromMinute, toHour, toMinute);
        }

        enableTimeView.setOptionText(content);
    }

    @Override
    protected void initUI() {
        // Binds the views used by refreshUI and the request callbacks, so this must happen before
        // refreshUI runs.
        switchView = (CheckSettingItemView) findViewById(R.id.view_infrared_switch);
        autoView = (CheckSettingItemView) findViewById(R.id.view_infrared_auto);
        enableOnTimeView = (CheckSettingItemView2) findViewById(R.id.view_infrared_enable_on_time);
        onSwitchView = (CheckSettingItemView) findViewById(R.id.view_infrared_on_switch);
        enableTimeView = (CommonSettingItemView2) findViewById(R.id.view_infrared_enable_time);
        loadingView = (LoadingView) findViewById(R.id.view_loading);

        switchView.setOnClickListener(this);
        autoView.setOnClickListener(this);
        onSwitchView.setOnClickListener(this);
        enableOnTimeView.setOnClickListener(this);
        enableTimeView.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(BaseActivity cls, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(cls, requestCode, resultCode, data);
        // Only the result of the picker launched with the stored requestCode is taken; the chosen
        // period arrives as a parcelable under EXTRA_PERIOD.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            DayOfWeekTimeInfo planTime = data.getParcelableExtra("EXTRA_PERIOD");
            onPlanTimeSelected(planTime);
        }
    }

    private void showPlanTime(DayOfWeekTimeInfo planTime) {
        if (planTime != null) {
            // Caches the period so that saveNightPlanTime and the next picker launch use it; a
            // null argument leaves the previous value in place.
            this.planTime = planTime;

            // Times are seconds from midnight. Example: beginTime 79200 gives 79200 / 3600 = 22
            // hours and 79200 / 60 % 60 = 0 minutes, so 22:00.
            int fromHour = this.planTime.getBeginTime() / 3600;
            int fromMinute = this.planTime.getBeginTime() / 60 % 60;
            int toHour = this.planTime.getEndTime() / 3600;
            int toMinute = this.planTime.getEndTime() / 60 % 60;

            // An end beyond 86400 falls on the next day and is shown as a clock time: 93600 gives
            // (93600 - 86400) / 3600 = 2, so 02:00 rather than 26:00.
            if (this.planTime.getEndTime() > 86400) {
                toHour = (this.planTime.getEndTime() - 86400) / 3600;
                toMinute = (this.planTime.getEndTime() - 86400) / 60 % 60;
            }
            setEnableTimeText(fromHour, fromMinute, toHour, toMinute);
        }
    }

    private DayOfWeekTimeInfo buildPlanTime(int from, int till) {
        // Wraps a begin/end pair as an enabled schedule that repeats on all seven days, 0 through
        // 6, with dayOfWeek fixed at 1.
        DayOfWeekTimeInfo info = new DayOfWeekTimeInfo();
        info.setBeginTime(from);
        info.setEndTime(till);
        info.setDayOfWeek(1);
        info.setEnable(1);
        info.setDayOfWeekList(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
        return info;
    }

    public void onPlanTimeSelected(DayOfWeekTimeInfo planTime) {
        // showPlanTime must run first, because saveNightPlanTime sends the cached planTime field,
        // not this argument.
        showPlanTime(planTime);
        saveNightPlanTime();
    }

    private void setInfraredMode(int lightMode){
        if ( fillLightResponse == null ){
            Logger.error(TAG, "setInfraredMode fillLightResponse is null");
            ToastUtils.show(getString(R.string.setting_failed));
            return;
        }

        // The old mode is kept for rollback, and the new mode is written before the command is
        // built because the command serializes the whole fillLightResponse.
        int oldMode = fillLightResponse.getInfraredMode();

        loadingView.setVisibility(View.VISIBLE);
        fillLightResponse.setInfraredMode(lightMode);
        final String command = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightResponse);

        Disposable disposable = Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(SingleEmitter<CommonResponse> emitter) throws Exception {
                 String result = OnvifUtils.callSkySystemData(onvifDevice, command);
                 Gson gson = new Gson();
                 emitter.onSuccess(gson.fromJson(result, CommonResponse.class));
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<CommonResponse>() {
             @Override
             public void accept(CommonResponse commonResponse) throws Exception {
                 // If the activity is already destroyed when the reply arrives, the callback
                 // returns at once: the spinner, the rollback and the redraw are all skipped.
                 if( isDestroyed()){
                     return;
                 }
                 loadingView.setVisibility(View.GONE);

                 // A null or failing reply restores the old mode, and refreshUI redraws in either
                 // case.
                 if (commonResponse == null || !commonResponse.isSuccess()){
                     ToastUtils.show(getString(R.string.setting_failed));
                     fillLightResponse.setInfraredMode(oldMode);
                 }
                 refreshUI();
             }
         }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Exceptions from the device call or the parse end up here and get the same
                // rollback as an unsuccessful reply.
                loadingView.setVisibility(View.GONE);

                ToastUtils.show(getString(R.string.setting_failed));
                fillLightResponse.setInfraredMode(oldMode);
                refreshUI();
            }
         });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }

    }

    private DayOfWeekTimeInfo defaultPlanTime() {
        Calendar now = Calendar.getInstance();
        Calendar till = Calendar.getInstance();

        now.add(Calendar.MINUTE, 10);

        // Runs from ten minutes from now until 23:59; if that is already past, from midnight instead
        till.set(Calendar.HOUR_OF_DAY, 23);
        till.set(Calendar.MINUTE,59);
        till.set(Calendar.SECOND,0);

        // Example: at 14:20 the start is 14:30, so from is 52200 and to is 86340. At 23:52 the
        // start moves to 00:02 the next day, which is not before today's 23:59, so the window
        // becomes 00:00 to 23:59: from 0, to 86340.
        if (!now.before(till)) {
            now.add(Calendar.MINUTE, 30);

            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);

            till.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Only hour and minute are read, so the day added to till does not change the numbers, and
        // seconds are dropped.
        int from = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60;
        int to = till.get(Calendar.HOUR_OF_DAY) * 3600 + till.get(Calendar.MINUTE) * 60;
        return buildPlanTime(from, to);
    }

    private void refreshUI(){
        if ( fillLightResponse == null ){
            Logger.warn(TAG,"fillLightResponse is null");
            return;
        }

        int lightMode = fillLightResponse.getInfraredMode();
        // The schedule row is hidden first and shown again only for mode 3. Modes 0, 1 and 2
        // select the switch, on-switch and auto items; any other value is logged and selects
        // nothing.
        enableTimeView.setVisibility(View.GONE);

        if (lightMode == 0) {
            switchView.setSelected(true);
        } else if (lightMode == 1) {
            onSwitchView.setSelected(true);
        } else if (lightMode == 2) {
            autoView.setSelected(true);
        } else if (lightMode == 3) {
            enableOnTimeView.setSelected(true);
            enableTimeView.setVisibility(View.VISIBLE);
        } else {
            Logger.error(TAG, String.format("refreshSwitch: unHandle mode:%s,please check!!", lightMode));
        }

        // The stored times are reformatted whatever the mode, which also updates the cached
        // planTime used by the picker and by saveNightPlanTime.
        DayOfWeekTimeInfo dayOfWeekTimeInfo = buildPlanTime(fillLightResponse.getBeginTime(), fillLightResponse.getEndTime());
        showPlanTime(dayOfWeekTimeInfo);
    }

    /**
     * Expects planTime to be non-null; a null fillLightResponse is reported as a failure. The times
     * are copied in before the command is built, because the command serializes the whole object.
     * On failure the previous times are restored in fillLightResponse and refreshUI shows them.
     */
    private void saveNightPlanTime() {
        if ( fillLightResponse == null ){
            Logger.error(TAG, "saveNightPlanTime fillLightResponse is null");
            ToastUtils.show(getString(R.string.setting_failed));
            return;
        }
        // The previous window is captured before the new times are copied into fillLightResponse.
        int oldBeginTime = fillLightResponse.getBeginTime();
        int oldEndTime = fillLightResponse.getEndTime();

        loadingView.setVisibility(View.VISIBLE);

        fillLightResponse.setBeginTime(planTime.getBeginTime());
        fillLightResponse.setEndTime(planTime.getEndTime());

        final String command = CommandBuilder.build("SK_SETTING_SET_FILLLIGHT", fillLightResponse);

        Disposable disposable = Single.create(new SingleOnSubscribe<CommonResponse>() {
            @Override
            public void subscribe(SingleEmitter<CommonResponse> emitter) throws Exception {
                String result = OnvifUtils.callSkySystemData(onvifDevice, command);
                Gson gson = new Gson();
                emitter.onSuccess(gson.fromJson(result, CommonResponse.class));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CommonResponse>() {
                    @Override
                    public void accept(CommonResponse commonResponse) throws Exception {
                        // Same early return as in setInfraredMode when the activity has been
                        // destroyed.
                        if( isDestroyed()){
                            return;
                        }
                        loadingView.setVisibility(View.GONE);

                        if (commonResponse == null || !commonResponse.isSuccess()) {
                            Logger.error(TAG, "setNightPlanTime onResponse: failure.");
                            fillLightResponse.setBeginTime(oldBeginTime);
                            fillLightResponse.setEndTime(oldEndTime);
                            ToastUtils.show(getString(R.string.setting_failed));
                        }
                        refreshUI();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        Logger.error(TAG, "setNightPlanTime onResponse: failure.");
                        fillLightResponse.setBeginTime(oldBeginTime);
                        fillLightResponse.setEndTime(oldEndTime);
                        ToastUtils.show(getString(R.string.setting_failed));
                        refreshUI();
                    }
                });
        if (disposable != null) {
            compositeDisposable.add(disposable);
        }
    }

    /**
     * The device goes under extra_data_key and the fill-light state under extra_data_key_2, which
     * getData reads.
     */
    public static void start(Activity activity, OnvifDevice device, FillLightResponse fillLightResponse){
        Intent intent = new Intent(activity, OnvifInfraredModeSettingActivity.class);
        String jsonStr = JsonUtils.getInstance().toJson(device);
        intent.putExtra("extra_data_key", jsonStr);

        String response = JsonUtils.getInstance().toJson(fillLightResponse);
        intent.putExtra("extra_data_key_2", response);

        activity.startActivity(intent);
    }
    @Override
    public void onClick(View view) {
        switch( view.getId() ){
            case R.id.view_infrared_switch:
                // Mode items are marked selected before the device answers, and refreshUI runs
                // again after the reply.
                switchView.setSelected(true);
                setInfraredMode(0);
                break;
            case R.id.view_infrared_on_switch:
                onSwitchView.setSelected(true);
                setInfraredMode(1);
                break;
            case R.id.view_infrared_auto:
                autoView.setSelected(true);
                setInfraredMode(2);
                break;
            case R.id.view_infrared_enable_on_time:
                // The scheduled mode is not preselected here; refreshUI selects it and shows the
                // schedule row once a successful reply has stored mode 3.
                setInfraredMode(3);
                break;
            case R.id.view_infrared_enable_time:
                // A fresh code is generated for each launch so that onActivityResult can match
                // this picker's result.
                requestCode = genRequestCode();
                SelectTimePeriodActivity.PeriodParams params = new SelectTimePeriodActivity.PeriodParams();
                // Asks the picker for a time-only period without a day choice and with
                // allowZeroEnd false. It starts from the cached schedule or, when there is none,
                // from defaultPlanTime.
                params.withoutDay = true;
                params.allowZeroEnd = false;
                params.title = getString(R.string.setting_night_light_time);

                params.period = planTime == null ? defaultPlanTime() : planTime;
                SelectTimePeriodActivity.start(OnvifInfraredModeSettingActivity.this, params, requestCode);
                break;
            default:
                Logger.info(TAG, "onClick not handle view. view id: " + ResourceNames.getName(R.id.class, view.getId()));
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes before getData, because getData ends in refreshUI, which uses views
        // from this layout.
        setContentView(R.layout.activity_sky_nvr_infrared_mode_setting);
        getData();
    }
}
