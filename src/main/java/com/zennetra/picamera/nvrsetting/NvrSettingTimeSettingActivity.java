/*
 * Shows an NVR device's current time and time zone and offers three actions: open the date and
 * time screen, open the time zone picker, or sync the device to the phone. getData resolves the
 * device and loads the time zone list from a bundled JSON asset. On each resume, refreshTimeInfo
 * matches the device's zone id against that list and formats the device time in the matching zone.
 * syncDeviceTime picks the list entry whose offset is closest to the phone's, sends it with the
 * current epoch, and reloads the display on success.
 */
package com.zennetra.picamera.nvrsetting;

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
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;
import com.zennetra.picamera.jco.bean.nvr.JCPTimeConfig;
import com.zennetra.picamera.jcp.bean.nvr.TimeZoneInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * 设备时间设置界面
 */
public class NvrSettingTimeSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NvrSettingTimeSettingActivity";

    public static void start(Context context, CameraInfo device) {
        Intent starter = new Intent(context, NvrSettingTimeSettingActivity.class);
        starter.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivity(starter);
    }
    private CameraInfo device;
    private CommonSettingItemView2 deviceTimeItem;
    private CommonSettingItemView2 timeZoneItem;
    private TextView syncPhoneView;
    /**
     * Time zone table from the asset, or an empty list if it could not be read. Both the sync
     * search and the refresh lookup go through it.
     */
    private List<TimeZoneInfo> timeZones;
    /**
     * Shared formatter whose time zone is reset to the device's zone on each successful refresh
     * before formatting.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Id of the device's zone as last found by refreshTimeInfo, passed to the zone picker. It
     * stays 0 until a refresh finds a match.
     */
    private int selectedTimeZoneId = 0;

    @Override
    protected void getData() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getDeviceStore().getDevice(iotId);
        timeZones = loadTimeZones();
    }

    @Override
    protected void initUI() {
        bindViews();
        setupViews();
    }
    private void setupViews() {}

    private void bindViews() {
        deviceTimeItem = (CommonSettingItemView2) findViewById(R.id.view_device_time);
        deviceTimeItem.setOnClickListener(this);

        timeZoneItem = (CommonSettingItemView2) findViewById(R.id.view_time_zone);
        timeZoneItem.setOnClickListener(this);

        syncPhoneView = (TextView) findViewById(R.id.view_sync_phone);
        syncPhoneView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_device_time:
                NvrSettingTimeActivity.start(this, device);
                break;
            case R.id.view_time_zone:
                NvrSettingTimeZoneActivity.start(this, device, selectedTimeZoneId);
                break;
            case R.id.view_sync_phone:
                syncDeviceTime();
                break;
        }
    }

    private void syncDeviceTime() {
        Calendar calendar = Calendar.getInstance();

        // Negated raw offset in minutes, which is the sign the list offsets are compared in. A
        // phone at UTC+8 has a raw offset of 28,800,000 ms, giving -480. getRawOffset leaves out
        // daylight saving, so the match uses the standard offset.
        int offset = -calendar.getTimeZone().getRawOffset() / 1000 / 60;

        // 选出与手机时区偏移最接近的时区
        int id = -1;
        int diff = Integer.MAX_VALUE;
        // Keeps the entry with the smallest absolute difference, and the strict comparison keeps
        // the first of equally close entries. With an empty list, id stays -1 and is sent as is.
        for (TimeZoneInfo timeZoneInfo : timeZones) {
            int toDiff = timeZoneInfo.getOffset() - offset;
            if (diff > Math.abs(toDiff)) {
                diff = Math.abs(toDiff);
                id = timeZoneInfo.getId();
            }
        }

        long currentEpoch = calendar.getTimeInMillis();

        // Current phone time in whole seconds, sent together with the chosen zone id.
        long timestamp = currentEpoch / 1000;

        NvrIotDevice nvrIotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);
        if (nvrIotDevice == null) {
            return;
        }

        nvrIotDevice.setTimeZoneAndEpoch(id, timestamp, new ResultCommand() {
            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                // Success here means the command was delivered; the display is then reloaded from
                // the device.
                if (response.isSuccess()) {
                    ToastUtils.show(getString(R.string.sync_success));
                    refreshTimeInfo();
                } else ToastUtils.show(getString(R.string.sync_failed));
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.activity_nvr_time_setting);
        getData();
    }

    public void refreshTimeInfo() {
        NvrIotDevice nvrIotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);
        if (nvrIotDevice == null) {
            return;
        }

        nvrIotDevice.getTimeConfig(new ObjectPanelCallback<JCPTimeConfig>() {
            @Override
            public Class<?> getDataClass() {
                return JCPTimeConfig.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPTimeConfig> response) {
                if (response.isParseSuccess()) {
                    JCPTimeConfig config = response.getData();

                    // The device reports a zone id, which is matched against the ids in timeZones.
                    // If none matches, neither the zone name nor the time is updated.
                    int id = config.getTimeZoneId();
                    TimeZoneInfo current = null;

                    for (TimeZoneInfo timeZoneInfo : timeZones) {
                        if (timeZoneInfo.getId() == id) {
                            current = timeZoneInfo;
                            break;
                        }
                    }
                    if (current != null) {
                        selectedTimeZoneId = current.getId();
                        timeZoneItem.setOptionText(current.getName());

                        // Formatting in the device's zone rather than the phone's shows the time
                        // as the device's clock reads it. Epoch seconds become milliseconds for
                        // format.
                        dateFormat.setTimeZone(TimeZone.getTimeZone(current.getZoneId()));

                        long epoch = config.getEpochSeconds() * 1000L;

                        String timeText = dateFormat.format(epoch);

                        deviceTimeItem.setOptionText(timeText);
                    }
                } else Logger.log("ERROR", "onResponse: " + response.getMessage());
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    /**
     * Reloads on every resume, so changes made in the time or zone screens opened from here show
     * up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshTimeInfo();

    }

    /**
     * Parses the asset into a list of TimeZoneInfo. On a read error or malformed JSON, the stack
     * trace is printed and an empty list is returned instead of an exception.
     */
    public List<TimeZoneInfo> loadTimeZones() {
        Reader reader = null;
        try {

            InputStream inputStream = getAssets().open("timezone/JGTimeZone.json");
            reader = new InputStreamReader(inputStream);
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<TimeZoneInfo>>() {}.getType();
            return gson.fromJson(reader, type);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the asset stream beneath it; the finally block runs
            // on both the return path and the error paths.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return Collections.emptyList();
    }
}
