/*
 * Lets the user choose the time window and week days during which a camera alarm is active, and
 * sends each change to the server. onCreate reads the device and alarm type from the intent and
 * fetches the stored schedule. refreshUi maps that schedule onto one of three preset rows (day,
 * night, all day) or a custom row, then sets up the week-day checks. A preset click, a custom
 * period returned from SelectTimePeriodActivity or a week-day toggle updates beginTime/endTime or
 * the checks and calls submitAlarmTime, which posts the whole schedule off the main thread. Times
 * are seconds from midnight, and an end of 86400 or more means the window runs into the next day.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.aliprotocol.DayOfWeekTimeInfo;
import com.zennetra.picamera.devicesetting.sky.SelectTimePeriodActivity;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.BaseResponse2;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.AlarmSchedule;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class SettingAlarmTimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Seconds per hour, used to split a seconds-from-midnight value into hours, e.g. 75600 / 3600
     * = 21.
     */
    private static final int HOUR_IN_SECONDS = 3600;

    /**
     * Request code for SelectTimePeriodActivity; onActivityResult only acts on results that carry
     * this code.
     */
    private static final int REQUEST_SELECT_PERIOD = 200;

    private CheckSettingItemView dayView;
    private CheckSettingItemView nightView;
    private CheckSettingItemView allDayView;
    private CommonSettingItemView2 userEditView;
    private CommonSettingItemView2 userEditTimeView;
    private CommonSettingLayout weekLayout;

    private CameraInfo device;
    private AlarmSchedule alarmSettings;
    private LoadingView loadingView = null;

    /**
     * Window start in seconds from midnight; set from the loaded schedule, a preset click or the
     * period picker, and sent as startTime.
     */
    private int beginTime;
    /**
     * Window end in seconds from midnight; 86400 or more means the next day, e.g. the night preset
     * ends at 115200, which is 08:00 the next day.
     */
    private int endTime;

    private IotDevice deviceType = null;

    /**
     * Subscription of the initial schedule fetch, disposed in onDestroy so its callback does not
     * run after the activity is destroyed.
     */
    private Disposable loadDisposable;

    /**
     * Alarm type passed in by start; it is sent as alarmType, used to fetch the schedule and used
     * as the preference key in saveType.
     */
    private String clientType;

    private int[] weekDays = new int[]{1, 2, 3, 4, 5, 6, 7};

    /**
     * Week-day toggle: flips the tapped day, then either submits the schedule or, if no day is
     * left selected, restores the tapped day so that at least one day stays on. E.g. with only one
     * day selected, tapping it deselects it, no day is found and it is reselected without any
     * request.
     */
    private View.OnClickListener weekDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckSettingItemView2 checkView = (CheckSettingItemView2)v;
            final boolean selected = checkView.isSelected();
            checkView.setSelected(!selected);
            //  check current week day state
            if (hasWeekDaySelected()) {
                submitAlarmTime(beginTime, endTime);
            } else {
                //  at least one day should be selected
                checkView.setSelected(selected);
            }
        }
    };

    /**
     * Opens this screen for a device; only its iot id and the alarm type go into the intent, and
     * onCreate looks the device up again in the app's device store.
     */
    public static void start(final Context context, CameraInfo device, String alarmType) {
        Intent intent = new Intent(context, SettingAlarmTimeActivity.class);
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        intent.putExtra("extra_client_type", alarmType);
        context.startActivity(intent);
    }

    public static String getStoredType(Context context, String clientType)
    {
        return "";
    }

    /**
     * Stores the display name of the chosen window in the private UnattendType preferences, keyed
     * by alarm type; apply writes it asynchronously.
     */
    public static void saveType(Context context, String clientType, String type)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("UnattendType", MODE_PRIVATE).edit();
        editor.putString(clientType, type);
        editor.apply();
    }

    /**
     * Posts the full schedule to the gateway: alarm type, start, end, their difference as
     * offsetTime, the selected week days and the device name. Equal start and end are rejected
     * with a toast before any request is made. E.g. the night window 75600 to 115200 sends
     * offsetTime 39600. The blocking call runs on the io scheduler and the result is handled on
     * the main thread.
     */
    private void submitAlarmTime(final int startTime, final int endTime) {
        if (startTime == endTime) {
            ToastUtils.show(getResources().getString(R.string.time_error));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        final List<Integer> days = getSelectedWeekDays();
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("alarmType", clientType);
        jsonObject.addProperty("startTime", startTime);
        jsonObject.addProperty("endTime", endTime);
        int offsetTime = endTime - startTime;
        jsonObject.addProperty("offsetTime",offsetTime);
        Logger.debug(TAG, "startTime = "+startTime);
        Logger.debug(TAG, "endTime = "+endTime);
        Logger.debug(TAG, "offsetTime = "+offsetTime);
        JsonArray jsonArray = new JsonArray();

        for (int weekDay : days) {
            jsonArray.add(weekDay);
        }
        jsonObject.add("weekDaysList", jsonArray);
        jsonObject.addProperty("deviceKey",device.getDeviceName());
        final RequestBody requestBody = RequestBodyFactory.create(jsonObject);

        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
                    @Override
                    public void subscribe(ObservableEmitter<BaseResponse> observableEmitter) throws Exception {
                        Call<BaseResponse> call = RetrofitProvider.getAppGatewayApi().setAlarmTime(requestBody);
                        BaseResponse defaultResult = new BaseResponse();
                        BaseResponse result;
                        try {
                            Response<BaseResponse> response = call.execute();
                            result = response.body();
                        } catch (IOException e) {
                            e.printStackTrace();
                            result = null;
                        }

                        //  check the emitter state
                        if (observableEmitter.isDisposed()) {
                            Logger.warn(TAG, "request change phone been disposed");
                            return;
                        }

                        // A null body or a failed call emits the empty default response instead of
                        // an error, so onNext still runs and hides the loading view.
                        if (result == null) {
                            observableEmitter.onNext(defaultResult);
                        } else {
                            observableEmitter.onNext(result);
                        }
                        observableEmitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {

                    private Disposable disposable;
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        this.disposable = disposable;
                        // Added to the activity's compositeDisposable so the request can be
                        // cancelled along with it; it is removed again in onError or onComplete.
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        Logger.debug(TAG, "requestChangePhone: " + JsonUtil.toJson(response));

                        // Every response hides the loading view. Any code other than 200 shows the
                        // server message.
                        loadingView.setVisibility(View.GONE);
                        if (200 != response.getCode()) {
                            ToastUtils.show(response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        compositeDisposable.remove(disposable);
                    }

                    @Override
                    public void onComplete() {
                        compositeDisposable.remove(disposable);
                    }
                });
    }

    /**
     * Turns the selected week-day views into day numbers: child index i becomes i % 7 + 1, so
     * index 0 is day 1 and index 6 is day 7. The list is sorted ascending and may be empty.
     */
    private List<Integer> getSelectedWeekDays() {

        List<Integer> weekDays = new ArrayList<>();

        int count = weekLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            if (weekLayout.getChildAt(i).isSelected()) {
                weekDays.add(i % 7 + 1);
            }
        }
        Collections.sort(weekDays);
        return weekDays;
    }

    /**
     * Resets every week-day view to unselected, attaches the toggle listener, then selects the
     * days from the loaded schedule. Day d maps back to index (d + 6) % 7, the inverse of
     * getSelectedWeekDays, e.g. day 1 goes to index 0 and day 7 to index 6. When no days are
     * stored, the first view is selected so that one day is on.
     */
    private void initWeekDays() {
        int count = weekLayout.getChildCount();
        List<Integer> selectedWeekDays = alarmSettings.getWeekDaysList();
        for (int i = 0; i < count; i++) {
            final CheckSettingItemView2 checkView = (CheckSettingItemView2)weekLayout.getChildAt(i);
            checkView.setSelected(false);
            checkView.setOnClickListener(weekDayClickListener);

        }
        if (null == selectedWeekDays || selectedWeekDays.isEmpty()) {
            ((CheckSettingItemView2)weekLayout.getChildAt(0)).setSelected(true);
        } else {
            for (int weekDay: selectedWeekDays) {
                int weekIndex = (weekDay + 6) % 7;
                // Days whose index has no matching view are skipped.
                if (weekIndex < count)
                    ((CheckSettingItemView2)weekLayout.getChildAt(weekIndex)).setSelected(true);
            }
        }

    }

    /**
     * Returns true as soon as any child of the week layout is selected, and false when the layout
     * has no children.
     */
    private boolean hasWeekDaySelected() {
        int childCount = weekLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (weekLayout.getChildAt(i).isSelected()) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected void initUI() {
        dayView = (CheckSettingItemView)findViewById(R.id.view_day);
        dayView.setOnClickListener(this);

        nightView = (CheckSettingItemView)findViewById(R.id.view_night);
        nightView.setOnClickListener(this);

        allDayView = (CheckSettingItemView)findViewById(R.id.view_all_day_long);
        allDayView.setOnClickListener(this);

        userEditView = (CommonSettingItemView2) findViewById(R.id.view_user_edit);
        userEditView.setOnClickListener(this);

        userEditTimeView = (CommonSettingItemView2) findViewById(R.id.view_user_edit_time);
        userEditTimeView.setOnClickListener(this);

        weekLayout = findViewById(R.id.view_week);

        loadingView = (LoadingView) findViewById(R.id.view_loading);
    }

    @Override
    public void onActivityResult(final BaseActivity activity, final int requestCode, final int resultCode,
                           final Intent data) {
        // Only a successful result from the period picker is handled here; every result is still
        // passed to the superclass below.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_PERIOD) {
            DayOfWeekTimeInfo selectedPeriod = data.getParcelableExtra("EXTRA_PERIOD");
            beginTime = selectedPeriod.getBeginTime();
            endTime = selectedPeriod.getEndTime();

            Logger.debug(TAG, "SelectTimePeriodActivity DayOfWeekTimeInfo getBeginTime="+beginTime+"getEndTime="+endTime);

            // Splits the window into hours and minutes for the title. The end is taken modulo
            // 86400 before the hour is computed, so an end of 115200 shows as 08:00 with the
            // next-day text, and an end below 86400 uses the same-day text.
            final int beginH = beginTime / HOUR_IN_SECONDS;
            final int beginM = beginTime / 60 % 60;
            int ET = endTime % 86400;
            final int endH = ET / HOUR_IN_SECONDS;
            final int endM = endTime / 60 % 60;

            if (endTime >= 86400) {
                userEditTimeView.setMainTitle(String.format(getResources().getString(R.string.user_edit_time_nextday),
                        beginH, beginM, endH, endM));
            } else {
                userEditTimeView.setMainTitle(String.format(getResources().getString(R.string.user_edit_time_today),
                        beginH, beginM, endH, endM));
            }
            // The picked window is submitted at once; equal begin and end are rejected there.
            submitAlarmTime(beginTime, endTime);
        }
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        String key = null;
        String typeVerbose = null;
        if(v.getId() == R.id.view_day) {
            // daytime 8:00 ~ 21:00
            dayView.setSelected(true);
            nightView.setSelected(false);
            allDayView.setSelected(false);
            userEditView.setSelected(false);
            userEditTimeView.setVisibility(View.GONE);// set Day time now
            beginTime = 28800;
            endTime = 75600;
            submitAlarmTime(beginTime, endTime);
            key = clientType;
            typeVerbose = getResources().getString(R.string.daynight);
        } else if (v.getId() == R.id.view_night) {
            // night 21:00 ~ 8:00 of the next day
            dayView.setSelected(false);
            nightView.setSelected(true);
            allDayView.setSelected(false);
            userEditView.setSelected(false);
            userEditTimeView.setVisibility(View.GONE); // set Night time now
            beginTime = 75600;
            // 115200 is 86400 + 28800, which is 08:00 on the next day.
            endTime = 115200;
            submitAlarmTime(beginTime, endTime);
            key = clientType;
            typeVerbose = getResources().getString(R.string.night);
        } else if (v.getId() == R.id.view_all_day_long) {
            dayView.setSelected(false);
            nightView.setSelected(false);
            allDayView.setSelected(true);
            userEditView.setSelected(false);
            userEditTimeView.setVisibility(View.GONE);// set All time now
            beginTime = 0;
            // All day covers the whole 86400-second day from midnight.
            endTime = 86400;
            submitAlarmTime(beginTime, endTime);
            key = clientType;
            typeVerbose = getResources().getString(R.string.all_day_long);
        } else if (v.getId() == R.id.view_user_edit) {
            dayView.setSelected(false);
            nightView.setSelected(false);
            allDayView.setSelected(false);
            userEditView.setSelected(true);
            userEditTimeView.setVisibility(View.VISIBLE);// set User def time now
            // Resends the last begin and end, whether they were loaded, set by a preset or picked,
            // so switching to custom keeps that window.
            submitAlarmTime(beginTime, endTime);
            key = clientType;
            typeVerbose = getResources().getString(R.string.user_edit_time);
        } else if(v.getId() == R.id.view_user_edit_time) {
            SelectTimePeriodActivity.PeriodParams params = new SelectTimePeriodActivity.PeriodParams();
            params.title = getResources().getString(R.string.edit_time);
            params.isEditMode = false;
            params.allowZeroEnd = true;
            params.showDeleteButton = false;

            DayOfWeekTimeInfo period = new DayOfWeekTimeInfo();

            // The picker starts from the current window.
            period.setBeginTime(this.beginTime) ;
            period.setEndTime( this.endTime);

            Logger.debug(TAG, "SelectTimePeriodActivity startTime="+beginTime+"endTime="+endTime);
            params.period = period;
            SelectTimePeriodActivity.start(this, params, REQUEST_SELECT_PERIOD);
            return;
        } else {
            return;
        }

        // Reached only by the four rows that change the window; the picker and unknown views
        // return earlier.
        saveType(SettingAlarmTimeActivity.this, key, typeVerbose);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_alarm_time);

        if(getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            clientType = intent.getStringExtra("extra_client_type");
            Logger.debug(TAG, "type: " + clientType);
            // If the lookup gives no device, the fetch below is skipped.
            device = App.getInstance().getDeviceStore().findDevice(iotId);
            deviceType = IotDeviceFactory.createDevice(device);
        }
        // The loading view stays visible until refreshUi hides it after a successful fetch; a
        // failed fetch only shows a toast.
        loadingView.setVisibility(View.VISIBLE);
        if (null != device) {
            loadDisposable = RetrofitProvider.getAppGatewayApi()
                    .getAlarmTime(device.getDeviceName(), clientType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseResponse2<AlarmSchedule>>() {
                        @Override
                        public void accept(BaseResponse2<AlarmSchedule> response) throws Exception {
                            // Only a 200 code that comes with data replaces the schedule and
                            // redraws the screen; anything else leaves the screen unchanged.
                            if (response.getCode() == 200 && null != response.getData()) {
                                alarmSettings = response.getData();
                                refreshUi();
                            } else {
                                ToastUtils.show( getResources().getString(R.string.get_info_failed));
                            }
                        }

                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            ToastUtils.show( getResources().getString(R.string.get_info_failed));
                        }
                    });
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels the schedule fetch if it is still running.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Copies the loaded window into beginTime/endTime and picks the matching row. Presets are
     * recognised by start and offsetTime, not by end: day needs start 28800 and offset 46800,
     * night needs start 75600 and offset 39600, and all day needs start 0 and offset 86400.
     * Anything else is shown as a custom window with its formatted times. The chosen name is saved
     * and the week days are set up last.
     */
    public void refreshUi() {

        loadingView.setVisibility(View.GONE);

        beginTime = alarmSettings.getStartTime();
        endTime = alarmSettings.getEndTime();

        String key = clientType;
        String typeVerbose = null;

        //set Day time
        if(alarmSettings.getStartTime() == 28800 && alarmSettings.getOffsetTime() == (75600 - 28800)) {
            dayView.setSelected(true);
            nightView.setSelected(false);
            allDayView.setSelected(false);
            userEditView.setSelected(false);
            userEditTimeView.setVisibility(View.GONE);
            typeVerbose = getResources().getString(R.string.daynight);
        }//set Night time
        else if(alarmSettings.getStartTime() == 75600 && alarmSettings.getOffsetTime() == (115200 - 75600)) {
            dayView.setSelected(false);
            nightView.setSelected(true);
            allDayView.setSelected(false);
            userEditView.setSelected(false);
            userEditTimeView.setVisibility(View.GONE);
            typeVerbose = getResources().getString(R.string.night);
        }//set All time
        else if(alarmSettings.getStartTime() == 0 && alarmSettings.getOffsetTime() == 86400) {
            dayView.setSelected(false);
            nightView.setSelected(false);
            allDayView.setSelected(true);
            userEditView.setSelected(false);
            userEditTimeView.setVisibility(View.GONE);
            typeVerbose = getResources().getString(R.string.all_day_long);
        }
        else //set User def time now
        {
            dayView.setSelected(false);
            nightView.setSelected(false);
            allDayView.setSelected(false);
            userEditView.setSelected(true);
            userEditTimeView.setVisibility(View.VISIBLE);

            // Same hour and minute split as in onActivityResult, e.g. 79200 to 108000 gives 22:00
            // to 06:00 on the next day.
            final int beginH = beginTime / HOUR_IN_SECONDS;
            final int beginM = beginTime / 60 % 60;
            int ET = endTime % 86400;
            final int endH = ET / HOUR_IN_SECONDS;
            final int endM = endTime / 60 % 60;

            if (endTime >= 86400) {
                userEditTimeView.setMainTitle(String.format(
                        getResources().getString(R.string.user_edit_time_nextday),
                        beginH, beginM, endH, endM));
            } else {
                userEditTimeView.setMainTitle(String.format(
                        getResources().getString(R.string.user_edit_time_today),
                        beginH, beginM, endH, endM));
            }
            typeVerbose = getResources().getString(R.string.user_edit_time);
        }

        saveType(SettingAlarmTimeActivity.this, key, typeVerbose);
        // Runs after beginTime and endTime are set, so the week-day listeners, which submit those
        // fields, send the loaded window.
        initWeekDays();
    }
}
