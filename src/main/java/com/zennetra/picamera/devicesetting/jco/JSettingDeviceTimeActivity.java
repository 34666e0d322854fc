/*
 * Shows a camera's current time and timezone, and lets the user open the time or timezone pickers
 * or push the phone's clock to the device. Each onResume runs getData, which looks up the
 * CameraInfo by the iot id extra, builds the device and calls onStartPlay. onStartPlay requests
 * the device capacity off the main thread and, if it succeeds while the screen is still started,
 * builds a TimeSyncPresenter. The presenter wires the three click targets and reads the device
 * time config, filling both rows and remembering the timezone id. Syncing reads the bundled
 * timezone list, picks the entry nearest the phone's raw offset and sends it with the current
 * epoch seconds; on success it calls getData again to refresh.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.jco.bean.JCPDeviceTimeInfo;
import com.zennetra.picamera.jcp.bean.nvr.TimeZoneInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class JSettingDeviceTimeActivity extends BaseActivity implements PlayerEventListener {
    private static final String TAG = JSettingDeviceTimeActivity.class.getSimpleName();

    private CameraInfo cameraInfo;
    private CommonDevice iotDevice;

    private CommonSettingItemView2 deviceTimeItem, timezoneItem;
    private TextView syncButton;
    private LoadingView loadingView;

    private TimeSyncPresenter presenter = null;
    /**
     * Timezone id last read from the device. It stays -1 until a time config response succeeds,
     * and it is the value the timezone picker receives as the current choice.
     */
    private int currentTimezoneId = -1;

    private TimeSyncPresenter createPresenter(IotDevice device) {
        return new TimeSyncPresenter(device);
    }

    /**
     * Only the iot id travels in the intent; getData uses it to look the CameraInfo up again in
     * the app's device store.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent starter = new Intent(context, JSettingDeviceTimeActivity.class);
        starter.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(starter);
    }

    /**
     * Each call makes a fresh presenter, so a refresh after a sync sets the click listeners on the
     * same views again and fetches the time config again.
     */
    private void bindDeviceInfo(IotDevice deviceInfo) {
        presenter = createPresenter(deviceInfo);
        presenter.onInit();
        presenter.onConfirm();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartPlay() {
        loadingView.setVisibility(View.VISIBLE);
        // Capacity is fetched on an io thread and handled on the main thread, so the callback can
        // touch the views directly.
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSucceed) throws Exception {
                        if (!isSucceed) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // A result that arrives while the screen is not started is dropped and not
                        // retried here; a failure has already been logged above.
                        if (!isStartedState()) return; // consider life cycle

                        loadingView.setVisibility(View.INVISIBLE);
                        if (isSucceed) {
                            // The device object comes from the CameraInfo the capacity request
                            // worked on, not from the iotDevice field built in getData.
                            bindDeviceInfo((IotDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    public void onPausePlay(){

    }

    @Override
    public void onStopPlay() {

    }

    @Override
    protected void getData() {
        super.getData();

        Intent clIntent = getIntent();
        if(clIntent != null) {
            String iotId = clIntent.getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            iotDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);
            // Of these three calls only onStartPlay does any work, because onPausePlay and
            // onSeekStart are empty, so each getData ends in a new capacity request.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    /**
     * Views are bound through onSeekEnd. loadingView above all must be bound before onStartPlay
     * runs, because that method shows it at once.
     */
    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        deviceTimeItem = findViewById(R.id.view_setting_device_time);
        timezoneItem = findViewById(R.id.view_setting_select_timezone);

        syncButton = findViewById(R.id.view_setting_synchronize);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_jco_camera_setting_device_time);
    }

    @Override
    protected void onResume() {
        super.onResume();
       // getData runs on every resume, so returning from the time or timezone picker reloads
       // capacity and the values shown.
       getData();
    }

    private class TimeSyncPresenter implements ActionCallback, View.OnClickListener {
        private IotDevice deviceInfo;

        public TimeSyncPresenter(IotDevice iotDevice) {
            deviceInfo = iotDevice;
        }

        @Override
        public void onConfirm() {
            // The request goes through the activity's iotDevice field built in getData; the device
            // passed to the constructor is kept in deviceInfo.
            iotDevice.getTimeConfig(new ObjectPanelCallback<JCPDeviceTimeInfo>() {
                @Override
                public void onResponse(PanelObjectResponse<JCPDeviceTimeInfo> devTimeResp) {
                    if (devTimeResp.isSuccess() && devTimeResp.getData() != null) {
                        // The timezone name is read from assets on whatever thread delivers this
                        // response. Only the view updates are posted through runOnUiThread.
                        currentTimezoneId = devTimeResp.getData().getTimezoneId();
                        String timezoneName = getTimezoneName(devTimeResp.getData().getTimezoneId());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceTimeItem.setOptionText(devTimeResp.getData().getTimeText());
                                timezoneItem.setOptionText(timezoneName);
                            }
                        });
                    } else {
                        // On failure the rows keep their previous text, and currentTimezoneId
                        // keeps its last value, which is -1 if none was read yet.
                        Logger.error(TAG, "getDeviceTimeInfo onResponse: " + devTimeResp);
                    }
                }

                @Override
                public boolean isParsed() {
                    return false;
                }

                @Override
                public Class<JCPDeviceTimeInfo> getDataClass() {
                    return JCPDeviceTimeInfo.class;
                }
            });
        }

        /**
         * Parses the whole bundled list on each call and returns the name of the first entry whose
         * id matches. It returns null when no id matches or the file cannot be read or parsed, and
         * the timezone row then receives null.
         */
        public String getTimezoneName(int timezoneId) {
            Reader tzFileReader = null;
            try {
                InputStream tzInputStream = getAssets().open("timezone/JGTimeZone.json");
                tzFileReader = new InputStreamReader(tzInputStream, StandardCharsets.UTF_8);

                List<TimeZoneInfo> timezoneInfoList = new Gson().fromJson(tzFileReader, new TypeToken<List<TimeZoneInfo>>() {
                }.getType());

                for (TimeZoneInfo timeZoneInfo : timezoneInfoList) {
                    if (timeZoneInfo.getId() == timezoneId) {
                        return timeZoneInfo.getName();
                    }
                }

                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The reader is closed here on every path, including the early return from the
                // loop; closing the InputStreamReader also closes the asset stream under it.
                if (tzFileReader != null) {
                    try {
                        tzFileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onInit() {
            // The presenter handles all three clicks itself, and onClick tells them apart by view
            // id.
            deviceTimeItem.setOnClickListener(this);
            timezoneItem.setOnClickListener(this);
            syncButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_setting_device_time:
                    JDeviceTimePickerActivity.start(JSettingDeviceTimeActivity.this, cameraInfo);
                    break;
                case R.id.view_setting_select_timezone:
                    JSettingTimeZoneSelectActivity.start(JSettingDeviceTimeActivity.this, cameraInfo, currentTimezoneId);
                    break;
                case R.id.view_setting_synchronize:
                    syncWithPhone();
                    break;
            }
        }

        /**
         * Builds a Single that parses the same asset on an io thread. An IOException yields an
         * empty list rather than an error, while a JSON parse error reaches onError, which only
         * prints it.
         */
        public void loadTimezones() {
            io.reactivex.Single<List<TimeZoneInfo>> timezoneListSingle
                = io.reactivex.Single.create(new io.reactivex.SingleOnSubscribe<List<TimeZoneInfo>>() {
                    @Override
                    public void subscribe(SingleEmitter<List<TimeZoneInfo>> emitter) throws Exception {
                    try (InputStream tzInputStream = getAssets().open("timezone/JGTimeZone.json");
                         Reader tzFileReader = new InputStreamReader(tzInputStream, StandardCharsets.UTF_8)) {

                        List<TimeZoneInfo> timezoneList = new Gson().fromJson(tzFileReader,
                                new TypeToken<List<TimeZoneInfo>>() {
                                }.getType());

                        emitter.onSuccess(timezoneList);
                    } catch (IOException e) {
                        e.printStackTrace();
                        emitter.onSuccess(Collections.<TimeZoneInfo>emptyList());
                    }
                }
            });

            timezoneListSingle
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.SingleObserver<List<TimeZoneInfo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // ignore
                        }

                        @Override
                        public void onSuccess(List<TimeZoneInfo> value) {
                            // The list arrives on the main thread. It is ignored once the activity
                            // is destroyed, and an empty list, which is what a read failure gives,
                            // stops the sync after logging.
                            if (isDestroyed()) {
                                return;
                            }
                            if (value.isEmpty()) {
                                Logger.error(TAG, "getTimezoneList: is empty");
                                return;
                            }
                            syncToNearestTimezone(value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }

        private void syncWithPhone() {
            loadTimezones();
        }

        private void syncToNearestTimezone(List<TimeZoneInfo> timeZoneInfoList) {
            if (timeZoneInfoList == null || timeZoneInfoList.isEmpty()) {
                Logger.error(TAG, "requestSyncPhone: " + "timezone list is empty");
                return;
            }

            // One Calendar supplies both the phone's timezone and the instant that is sent, so
            // both come from the same moment.
            Calendar calendar = Calendar.getInstance();
            TimeZone timeZone = calendar.getTimeZone();
            // reverse the east-8 offset 480 to -480
            int phoneTimezone = -timeZone.getRawOffset() / 1000 / 60;
            int minTimeDiff = Integer.MAX_VALUE;
            int selectedTimezone = -1;
            // Keeps the entry with the smallest absolute difference in minutes, and the strict
            // comparison keeps the earlier entry on a tie. For example, with the phone at 300 and
            // offsets 240 then 360, both differ by 60, so 240's id is chosen.
            for (TimeZoneInfo tzInfo : timeZoneInfoList) {
                int diff = Math.abs(tzInfo.getOffset() - phoneTimezone);
                if (minTimeDiff > diff) {
                    minTimeDiff = diff;
                    selectedTimezone = tzInfo.getId();
                }
            }

            // Epoch seconds, taken from the millisecond clock divided by 1000.
            long currentTime = calendar.getTimeInMillis() / 1000;
            iotDevice.setTimeZoneAndTime(selectedTimezone, currentTime, new ResultCommand() {
                @Override
                public void onResponse(PanelObjectResponse<JcpResult> setTimeZoneResp) {
                    if (setTimeZoneResp.isSuccess() && setTimeZoneResp.getData() != null) {
                        ToastUtils.show(getString(R.string.sync_success));
                        // A successful sync runs getData again so the whole load repeats and the
                        // rows show the device's new values; a failure only shows a toast and
                        // refreshes nothing.
                        getData();
                    } else {
                        ToastUtils.show(getString(R.string.sync_failed));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }
    }
}
