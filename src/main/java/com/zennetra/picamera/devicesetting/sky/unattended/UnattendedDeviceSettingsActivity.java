/*
 * Shows and edits a camera's unattended-call settings: a reminder switch, main and spare contact
 * numbers, call interval, offline reminder and its alarm time. getData looks up the device by the
 * iot id from the intent, and loadDeviceDetail fetches the stored detail and hands it to
 * bindDetailToViews. onResume fetches it again, so the views match the server after the user
 * returns from a page opened here. A click either sends one changed key through updateIntSetting
 * or updateBoolSetting, or opens another page; the chosen call interval comes back through
 * onActivityResult. Update requests sit in the shared compositeDisposable while they run, but the
 * detail load keeps its own disposable.
 */
package com.zennetra.picamera.devicesetting.sky.unattended;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.sky.enhance.EnhanceSettingAlarmActivity;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.BaseResponse2;
import com.zennetra.picamera.skyhttp.RequestBodyFactory;
import com.zennetra.picamera.skyhttp.RetrofitProvider;
import com.zennetra.picamera.skyhttp.model.CallPackage;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemWithHintView;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;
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
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;

public class UnattendedDeviceSettingsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UnattendedDeviceSettingsActivity.class.getSimpleName();

    private TurnOnOffSettingItemView deviceSwitch;
    private CommonSettingItemView2 openPhoneNumber;
    private CommonSettingItemView2 mainContact;
    private CommonSettingItemWithHintView otherContact;
    private CommonSettingItemWithHintView callTime;
    private TurnOnOffSettingItemView offlineAlarm;
    private CommonSettingItemView2 alarmTime;
    private TextView gotoAlarmButton;

    /**
     * Looked up in getData; its device name is the deviceKey for every request on this screen.
     */
    private CameraInfo device;
    private IotDevice iotDevice = null;
    private LoadingView loadingView = null;
    /**
     * The last detail that loaded successfully. It is null until the first load succeeds, so the
     * click cases that read it return without doing anything before then.
     */
    private CallPackage deviceDetail;
    /**
     * Read from the intent. When true, the bottom button reads next_step and the flag is passed on
     * to the alarm page.
     */
    private boolean fromSetup = false;
    /**
     * Kept apart from compositeDisposable so a new detail load can dispose the one still running,
     * and onDestroy can stop it.
     */
    private Disposable detailDisposable;



    /**
     * Only the iot id and the setup flag travel in the intent; getData rebuilds the CameraInfo
     * from the device store.
     */
    public static void start(Context context, CameraInfo camera, boolean fromSetup) {
        Intent intent = new Intent(context, UnattendedDeviceSettingsActivity.class);
        intent.putExtra("extra_iot_id",camera.getDeviceIotId());
        intent.putExtra("extra_setup_info", fromSetup);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_unattended);
        getData();
    }



    /**
     * The four call intervals offered by the picker, each shown with the minute suffix; for
     * example, 20 is listed as "20" followed by R.string.minute.
     */
    private int[] callIntervals = {10, 20, 30, 60};
    /**
     * Sends one integer setting as {key: value, configFlag: 1, deviceKey, devTenantId} through a
     * blocking Retrofit call on the io scheduler and handles the result on the main thread.
     * Success code 200 reloads the detail so the views show what the server stored. Any other code
     * toasts the server message, and an I/O error toasts get_info_failed.
     */
    private void updateIntSetting(String key, int value) {
        Logger.info(TAG, "requestTimeInfo:"+ value);
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        json.addProperty("configFlag", 1);
        json.addProperty("deviceKey", device.getDeviceName());
        json.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
        final RequestBody requestBody = RequestBodyFactory.create(json);

        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {

                Call<BaseResponse> call = RetrofitProvider.getAppGatewayApi().updateUnattendedConfig(requestBody, "");
                // If execute() throws IOException, the error goes to onError instead.
                BaseResponse response = new BaseResponse();
                try {
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                    return;
                }

                // If the subscriber was disposed while the call ran, the result is dropped with
                // only a warning, so no view is touched.
                if (emitter.isDisposed()) {
                    Logger.warn(TAG, "request change phone been disposed");
                } else {
                    // A null body is replaced by an empty BaseResponse, so onNext always gets an
                    // object and its code goes through the same check.
                    if (response == null) {
                        emitter.onNext(new BaseResponse());
                    } else {
                        emitter.onNext(response);
                    }
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {

            // Kept so the subscription can be removed from compositeDisposable once it ends, which
            // keeps finished requests out of the shared set.
            private Disposable disposable;

            @Override
            public void onNext(BaseResponse response) {
                Logger.info(TAG, "requestChangePhone: " + JsonUtil.toJson(response));
                if (SUCCESS_CODE == response.getCode()) {
                    loadDeviceDetail(device.getDeviceName());
                } else {
                    ToastUtils.show(response.getMessage());
                }
            }

            @Override
            public void onComplete() {
                compositeDisposable.remove(disposable);
            }

            @Override
            public void onError(Throwable e) {
                compositeDisposable.remove(disposable);
                ToastUtils.show(getResources().getString(R.string.get_info_failed));
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Same payload as updateIntSetting. On success there is no reload, so the switch keeps the
     * state the user set; any other code shows the message and reloads the stored state.
     */
    private void updateBoolSetting(String key, boolean value) {
        Logger.info(TAG, "requestTimeInfo:"+ value);
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        json.addProperty("configFlag", 1);
        json.addProperty("deviceKey", device.getDeviceName());
        json.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
        final RequestBody requestBody = RequestBodyFactory.create(json);

        Observable.create(new ObservableOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse> emitter) throws Exception {

                Call<BaseResponse> call = RetrofitProvider.getAppGatewayApi().updateUnattendedConfig(requestBody, "");
                // If execute() throws, the exception is only printed and response keeps this empty
                // object. onNext then receives it, and its code decides whether the message is
                // shown and the detail reloaded.
                BaseResponse response = new BaseResponse();
                try {
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (emitter.isDisposed()) {
                    Logger.warn(TAG, "request change phone been disposed");
                } else {
                    if (response == null) {
                        emitter.onNext(new BaseResponse());
                    } else {
                        emitter.onNext(response);
                    }
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {

            private Disposable disposable;

            @Override
            public void onNext(BaseResponse response) {
                Logger.info(TAG, "requestChangePhone: " + JsonUtil.toJson(response));
                if (SUCCESS_CODE != response.getCode()) {
                    ToastUtils.show(response.getMessage());
                    loadDeviceDetail(device.getDeviceName());
                }
            }

            @Override
            public void onComplete() {
                compositeDisposable.remove(disposable);
            }

            @Override
            public void onError(Throwable e) {
                // Unlike updateIntSetting, an error here shows no toast; it only drops the
                // subscription from compositeDisposable.
                compositeDisposable.remove(disposable);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Disposes any detail request still in flight before starting a new one, so only the latest
     * response is bound. onResume and both update methods call this, so loads could otherwise
     * overlap. The loading view is hidden only on the success path, where the detail is stored and
     * bound.
     */
    private void loadDeviceDetail(String deviceName) {
        loadingView.setVisibility(View.VISIBLE);
        if (detailDisposable != null) {
            detailDisposable.dispose();
        }
        detailDisposable = RetrofitProvider.getAppGatewayApi()
                .getUnattendedDeviceDetail(deviceName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse2<CallPackage>>() {
                    @Override
                    public void accept(BaseResponse2<CallPackage> response) throws Exception {
                        Logger.debug(TAG, "getUnattendedDeviceDetail:" + response);
                        // A non-200 code and missing data are handled alike: a toast appears and
                        // deviceDetail keeps its previous value.
                        if (response.getCode() != SUCCESS_CODE || response.getData() == null) {
                            ToastUtils.show(getResources().getString(R.string.get_info_failed));
                        } else {
                            loadingView.setVisibility(View.GONE);
                            deviceDetail = response.getData();
                            bindDetailToViews();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtils.show(getResources().getString(R.string.get_info_failed));
                    }
                });

    }

    /**
     * Writes deviceDetail into every row. The alarm time text comes from
     * SettingAlarmTimeActivity's stored value for type "0", not from the server detail.
     */
    private void bindDetailToViews() {
        if (deviceDetail == null) {
            return;
        }
        deviceSwitch.setChecked(deviceDetail.isReminderStatus());
        mainContact.setOptionText(deviceDetail.getAnswerPhone());
        otherContact.setValueText(deviceDetail.getSparePhone());

        alarmTime.setOptionText(SettingAlarmTimeActivity.getStoredType(getApplicationContext(),"0"));

        // For example, an interval of 30 is shown as "30" followed by the minute string;
        // onActivityResult strips that same string to get the number back.
        callTime.setValueText(deviceDetail.getCallInterval() + getResources().getString(R.string.minute));
        // Only a value of 1 counts as on. Any other value turns the switch off and hides the alarm
        // time row, which is offered only while offline reminders are enabled.
        if (deviceDetail.getOffLineRemindSwitch() == 1) {
            offlineAlarm.setChecked(true);
            alarmTime.setVisibility(View.VISIBLE);
        } else {
            offlineAlarm.setChecked(false);
            alarmTime.setVisibility(View.GONE);
        }

        // Unless the screen was opened from setup, the button keeps its layout text.
        if(fromSetup) {
            gotoAlarmButton.setText(R.string.next_step);
        }
    }

    @Override
    protected void onDestroy() {
        if (detailDisposable != null) {
            detailDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent =  getIntent() ;
            String iotId = intent.getStringExtra("extra_iot_id");
            Logger.info(TAG, "iotId: " + iotId);

            device = App.getInstance().getDeviceStore().getDevice(iotId);
            if(!device.isPlayable()) {
                ToastUtils.show(getResources().getString(R.string.unattended_owner_error));
                finish();
            }

            iotDevice = IotDeviceFactory.createDevice(device);

            fromSetup = intent.getBooleanExtra("extra_setup_info",false);

            loadDeviceDetail(device.getDeviceName());
        }
    }

    @Override
    protected void initUI() {
        findViews();
        bindClickListeners();
    }

    public void findViews() {
        deviceSwitch = (TurnOnOffSettingItemView)findViewById(R.id.view_setting_device_switch);
        openPhoneNumber = (CommonSettingItemView2)findViewById(R.id.view_setting_open_phone_number);
        mainContact = (CommonSettingItemView2)findViewById(R.id.view_setting_main_contact);
        otherContact = (CommonSettingItemWithHintView) findViewById(R.id.view_setting_other_contact);
        callTime = (CommonSettingItemWithHintView)findViewById(R.id.view_setting_device_call_time);
        offlineAlarm = (TurnOnOffSettingItemView)findViewById(R.id.view_setting_device_offline_alarm);
        alarmTime = (CommonSettingItemView2)findViewById(R.id.view_setting_device_alarm_time);
        gotoAlarmButton = (TextView)findViewById(R.id.goto_alarm_page);
        loadingView = (LoadingView)findViewById(R.id.view_loading);
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult:" + requestCode +", " +resultCode);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        String result = data.getStringExtra("extra_result");

        callTime.setValueText(result);
        Logger.info(TAG, "onActivityResult:" + result);

        if (requestCode == 200 && result != null) {
            // The minute suffix is removed before parsing; for example, "60" plus the suffix
            // becomes 60 and is sent as callInterval.
            int minutes = Integer.parseInt(result.replace(getResources().getString(R.string.minute), ""));
            updateIntSetting("callInterval", minutes);
        }

    }

    public void bindClickListeners() {
        deviceSwitch.setOnClickListener(this);
        openPhoneNumber.setOnClickListener(this);
        mainContact.setOnClickListener(this);
        otherContact.setOnClickListener(this);
        callTime.setOnClickListener(this);
        offlineAlarm.setOnClickListener(this);
        alarmTime.setOnClickListener(this);
        gotoAlarmButton.setOnClickListener(this);
    }

    /**
     * The two switches send their new state at once. The other rows open a page, and the phone and
     * call time rows first need deviceDetail to supply the current value.
     */
    @Override
    public void onClick(View v) {
        String title = "";
        String currentValue = "";

        switch (v.getId()) {

            case R.id.view_setting_device_switch:
                // Sends whatever isChecked() reports when the click arrives, so the server follows
                // the switch as shown.
                updateBoolSetting("reminderStatus", deviceSwitch.isChecked());
                break;
            case R.id.view_setting_open_phone_number:
                OpenPhoneActivity.start(this);
                break;
            case R.id.goto_alarm_page:
                EnhanceSettingAlarmActivity.startWithSetupInfo(this,device, fromSetup);
                break;
            case R.id.view_setting_device_alarm_time:
                SettingAlarmTimeActivity.start(this, device,"0");

                break;
            case R.id.view_setting_device_call_time:
                if (deviceDetail == null) {
                    return;
                }
                // The current value uses the same number-plus-suffix form as the list entries, so
                // the picker can match it against them.
                currentValue = deviceDetail.getCallInterval() + getResources().getString(R.string.minute);
                List<String> list = new ArrayList<>();
                list.add(callIntervals[0] + getResources().getString(R.string.minute));
                list.add(callIntervals[1] + getResources().getString(R.string.minute));
                list.add(callIntervals[2] + getResources().getString(R.string.minute));
                list.add(callIntervals[3] + getResources().getString(R.string.minute));
                title = getResources().getString(R.string.device_call_time);
                // Request code 200 is the code onActivityResult checks before saving the chosen
                // interval.
                CommonListActivity.start(this,title,currentValue, list, 200);
                return;
            case R.id.view_setting_device_offline_alarm:
                Logger.info(TAG, "offLineAlarmView.isCheck()=" + offlineAlarm.isChecked());
                // The offline reminder is stored as an integer flag, 1 for on and 0 for off, which
                // matches the check in bindDetailToViews.
                if (offlineAlarm.isChecked()) {
                    updateIntSetting("offLineRemindSwitch", 1);

                } else {
                    updateIntSetting("offLineRemindSwitch", 0);
                }
                break;


            case R.id.view_setting_main_contact:
                if (deviceDetail == null) {
                    return;
                }
                title = getResources().getString(R.string.change_main_phone);
                currentValue = deviceDetail.getAnswerPhone();
                ChangePhoneNumberActivity.start(this, title, currentValue, device);
                break;

            case R.id.view_setting_other_contact:
                if (deviceDetail == null) {
                    return;
                }
                title = getResources().getString(R.string.change_other_phone);
                currentValue = deviceDetail.getSparePhone();
                ChangePhoneNumberActivity.start(this, title, currentValue, device);
                break;

            default:
                Logger.warn(TAG, "unhandle event,please check.");
                return;
        }
    }

    /**
     * The response code treated as success by all three request handlers. It has the same value as
     * the picker's request code 200, but the two are unrelated.
     */
    private static final int SUCCESS_CODE = 200;

    public static final int DEFAULT_TIMEOUT_MS = 10 * 1000;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a page opened here refreshes the views from
        // the server.
        loadDeviceDetail(device.getDeviceName());
    }


}
