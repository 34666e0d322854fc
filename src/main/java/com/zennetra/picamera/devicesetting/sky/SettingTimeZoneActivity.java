/*
 * Shows a camera's current time zone and opens a picker screen to change it. On create it finds
 * the device by the IoT id from the intent, loads the zone list from the bundled asset
 * timezone/timezone.json, and asks the device for its properties. When they arrive, the device's
 * zone id is looked up in that list and its name is shown. Tapping the row opens
 * SettingTimeZoneSelectActivity with the device, the list and the current id, and the picker's
 * result updates the shown name and id without reading the device again.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.data.store.BasePropertyValue;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.control.DevicePropertyManager;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 时区 设置
 */
public class SettingTimeZoneActivity extends BaseActivity {
    private static final String TAG = SettingTimeZoneActivity.class.getSimpleName();

    private CameraInfo device = null;
    private ArrayList<LocalTimeZone> timeZones = null;

    private CommonSettingItemView2 timeZoneItem;

    private LoadingView loadingView;

    /**
     * Id of the zone on screen. It starts at 0, is replaced by the device's value once read, and
     * is replaced again by the picker's result.
     */
    private int selectedZoneId = 0;

    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingTimeZoneActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * Keeps the loading view up until the device answers; on failure only a toast is shown and the
     * row keeps its current text. loadingView must already be bound by initUI before this runs.
     */
    private void loadDeviceProperty() {
        loadingView.setVisibility(View.VISIBLE);

        DevicePropertyManager.getInstance().fetchProperties(device, new DevicePropertyManager.PropertyCallback2() {
            @Override
            public void onSuccess(@NonNull BasePropertyValue propertyValue) {
                showCurrentTimeZone();
                loadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailed() {
                Log.w(TAG, "initDevicePropertyValue() onFailed");
                ToastUtils.show(getString(R.string.error_request_device_info));
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void showCurrentTimeZone() {
        // Reads the property values cached on the device object by the fetch; the cast expects the
        // device to hold CameraProperties.
        CameraProperties propertyValue = (CameraProperties )device.getPropertyValue();

        if(propertyValue != null) {
            if (propertyValue.getNewTimeZone() != null) {
                LocalTimeZone timeZone = propertyValue.getNewTimeZone().getValue();
                if(timeZone != null){
                    // The zone id is used directly as a position in timeZones, so the asset's list
                    // order must match the device ids. For example, id 5 shows the name of the
                    // sixth entry, and an id at or beyond the list size throws.
                    String localTimeZoneContent = timeZones.get(timeZone.getId()).getName();
                    timeZoneItem.setOptionText(localTimeZoneContent);
                    selectedZoneId = timeZone.getId();
                }
            }
        }else {
            Logger.debug(TAG, "propertyValue is null");
        }
    }

    @Override
    protected void getData() {
        // The device lookup and the list load have to finish before loadDeviceProperty, because
        // its success callback reads both.
        if(this.getIntent()!= null) {
            String deviceIotId = this.getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getDeviceStore().getDevice(deviceIotId);
        }

        //本地时区数据
        timeZones = loadTimeZones();

        //向设备同步数据
        loadDeviceProperty();
    }

    @Override
    protected void initUI() {
        loadingView = findViewById(R.id.view_loading);

        timeZoneItem = findViewById(R.id.view_time_zone);
        timeZoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker for a result and passes the current id so the picker can mark
                // that entry and scroll to it.
                SettingTimeZoneSelectActivity.start(SettingTimeZoneActivity.this, device, timeZones, selectedZoneId);
            }
        });
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick that carries data changes the row, so a cancel leaves it as it is.
        // If the id extra is missing, the previous id is kept as the default.
        if (resultCode == RESULT_OK && data != null) {
            String timeZoneContent = data.getStringExtra("extra_timezone_name");
            selectedZoneId = data.getIntExtra("extra_timezone_id", selectedZoneId);

            timeZoneItem.setOptionText(timeZoneContent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_time_zone);

        getData();
    }

    /**
     * Parses the bundled JSON array into LocalTimeZone entries with Gson, and try-with-resources
     * closes both streams. If the asset can't be opened or read, the empty list created first is
     * returned instead.
     */
    public ArrayList<LocalTimeZone> loadTimeZones() {
        ArrayList<LocalTimeZone> tempzones = new ArrayList<>();
        try (InputStream inputStream = getAssets().open("timezone/timezone.json");
             InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {

            Gson gson = new Gson();
            TypeToken<List<LocalTimeZone>> timeZonesType = new TypeToken<List<LocalTimeZone>>() {};
            tempzones = gson.fromJson(reader, timeZonesType.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return tempzones;
    }
}
