/*
 * Lists the time zones bundled in the timezone/JGTimeZone.json asset and sets the one the user
 * taps on the camera. getData reads the device id and the current selection index from the intent,
 * builds the device controller and starts loading the list with Gson on the io scheduler. The
 * parsed list reaches the main thread, where the adapter is created, scrolled to and checked at
 * the current index. A tap sends the row's position as the time zone id, and the screen closes
 * once the camera accepts it.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.jcp.bean.nvr.TimeZoneInfo;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * 时区选择
 */
public class JSettingTimeZoneSelectActivity extends BaseActivity  {
    private static final String TAG = JSettingTimeZoneSelectActivity.class.getSimpleName();
    private CameraInfo cameraInfo = null;
    private IotDevice deviceController;
    private ListView timeZoneList;
    private TimeZoneAdapter adapter;
    private LoadingView loadingView;
    /**
     * A list position read from extra_timezone_id; it indexes the asset list, so the camera's zone
     * ids and the asset's order must match.
     */
    private int selectedIndex = 0;


    public static void start(Context context, CameraInfo cameraInfo, int timeZone) {
        Intent intent = new Intent(context, JSettingTimeZoneSelectActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        // The zone is passed as its position in the asset list.
        intent.putExtra("extra_timezone_id", timeZone);
        context.startActivity(intent);
    }

    private void setTimeZone(final int timeZoneId) {
        // The loading view covers the list until the reply; the controller is cast to CommonDevice
        // because setTimeZone is called on it.
        loadingView.setVisibility(View.VISIBLE);

        ((CommonDevice) deviceController).setTimeZone(timeZoneId, new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                // A reply after the screen is destroyed is ignored, so no view or toast is
                // touched.
                if (isDestroyed()) {
                    return;
                }

                Logger.info(TAG, "setTimeZone, isSuccess:" + response.isSuccess() + ",code:" + response.getCode());
                loadingView.setVisibility(View.GONE);
                // Success needs a non-null JcpResult as well as a successful response; otherwise
                // the list stays open for another try.
                if(response.isSuccess() && response.getData() != null){
                    finish();
                }else {
                    ToastUtils.show(getString(R.string.setting_failed));
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    private void loadTimeZones() {
        //从本地库读取
        Single.create(new SingleOnSubscribe<List<TimeZoneInfo>>() {
            @Override
            public void subscribe(SingleEmitter<List<TimeZoneInfo>> emitter) throws Exception {
                // try-with-resources closes the reader and the stream whether parsing succeeds or
                // fails.
                try (InputStream inputStream = getAssets().open("timezone/JGTimeZone.json");
                     InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
                    Gson gson = new Gson();
                    // A parse error thrown here is not an IOException, so Single.create routes it
                    // to onError, which only prints it.
                    List<TimeZoneInfo> timeZoneInfos = gson.fromJson(reader,
                        new TypeToken<List<TimeZoneInfo>>() {}.getType());
                    emitter.onSuccess(timeZoneInfos);
                } catch (IOException e) {
                    e.printStackTrace();

                    // A missing or unreadable asset yields an empty list instead of an error;
                    // onSuccess then logs it and leaves the list without an adapter.
                    emitter.onSuccess(Collections.<TimeZoneInfo>emptyList());
                }
            }
        }).subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<TimeZoneInfo>>(){
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<TimeZoneInfo> timeZoneInfoList) {
                if (JSettingTimeZoneSelectActivity.this.isDestroyed()) {
                    Logger.info(TAG, "onSuccess: activity has been destroyed");
                    return;
                }

                if (timeZoneInfoList.isEmpty()) {
                    Logger.warn(TAG, "onSuccess: timezone list is empty");
                    return;
                }

                adapter = new TimeZoneAdapter(timeZoneInfoList);
                timeZoneList.setAdapter(adapter);
                // setSelection scrolls to the current zone and setSelectedIndex marks its row; an
                // index beyond the list checks no row.
                timeZoneList.setSelection(selectedIndex);
                adapter.setSelectedIndex(selectedIndex);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String deviceId = intent.getStringExtra("extra_iot_id");
            this.selectedIndex = intent.getIntExtra("extra_timezone_id", 0);
            this.cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(deviceId);
        }
        this.deviceController = IotDeviceFactory.createDevice(this.cameraInfo);
        // The load starts here, and its result is applied to timeZoneList later on the main
        // thread.
        loadTimeZones();
    }

    @Override
    protected void initUI() {
        timeZoneList = findViewById(R.id.view_timezone_list);
        loadingView = findViewById(R.id.view_loading);
        timeZoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position becomes the time zone id; the check mark is not moved, since
                // the screen closes once the camera accepts the change.
                setTimeZone(position);
                AnalyticsEvents.trackSkyIpcSettingTimezone(JSettingTimeZoneSelectActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_time_zone_select);

        getData();
    }

    private static class TimeZoneAdapter extends BaseAdapter {
        private List<TimeZoneInfo> timeZones;
        /**
         * Row shown as checked; set once, right after the adapter is created.
         */
        private int selectedIndex = 0;

        public TimeZoneAdapter(List<TimeZoneInfo> timeZones) {
            this.timeZones = timeZones;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getCount() {
            if (timeZones != null) {
                return timeZones.size();
            }
            return 0;
        }

        @Override
        public TimeZoneInfo getItem(int position) {
            if (timeZones != null) {
                return timeZones.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused and a recycled view keeps its old state, so the text and the
            // selected flag are both set on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_timezone_select, parent, false);
            }

            TextView timeZone = convertView.findViewById(R.id.view_timezone);
            ImageView checkedView = convertView.findViewById(R.id.view_right_icon);

            timeZone.setText(timeZones.get(position).getName());
            if (selectedIndex == position) {
                checkedView.setSelected(true);
            } else {
                checkedView.setSelected(false);
            }
            return convertView;
        }
    }
}
