/*
 * Shows a selectable list of time zones read from a bundled JSON asset and sends the tapped one to
 * an NVR device. getData looks up the device by its IoT id extra, loads the list, then scrolls to
 * and marks the row whose index arrived as the time-zone extra. A tap calls saveTimeZone, which
 * shows the loading view while the device command runs. Success closes the screen; failure shows a
 * toast and keeps the list open.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.nvr.NvrIotDevice;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.jcp.bean.nvr.TimeZoneInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.List;

public class NvrSettingTimeZoneActivity extends BaseActivity {

    private ListView listView;
    private LoadingView loadingView;
    private TimeZoneAdapter adapter;
    private List<TimeZoneInfo> timeZones;
    private CameraInfo device;

    /**
     * Row index of the current time zone, taken from the "extra_timezone_id" extra and used
     * directly as a list position; it stays 0 when the extra is absent.
     */
    private int selectedIndex = 0;

    /**
     * The tzId passed here is read back as a list position, so it must be an index into the
     * asset's time-zone list rather than a zone identifier.
     */
    public static void start(Context context, CameraInfo info, int tzId) {
        Intent intent = new Intent(context, NvrSettingTimeZoneActivity.class);
        intent.putExtra("extra_iot_id", info.getDeviceIotId());
        intent.putExtra("extra_timezone_id", tzId);
        context.startActivity(intent);
    }

    private void initExtras() {

    }

    private void saveTimeZone(int position) {
        TimeZoneInfo timeZoneInfo = adapter.getItem(position);

        // A null factory result returns before the loading view is shown, so the tap has no
        // visible effect.
        NvrIotDevice nvrIotDevice = (NvrIotDevice) IotDeviceFactory.createDevice(device);
        if (nvrIotDevice == null) {
            return;
        }
        Log.d("JDOE", "saveTimeZone: " + timeZoneInfo.getTimeZoneId());
        loadingView.setVisibility(View.VISIBLE);
        nvrIotDevice.setTimeZone(timeZoneInfo.getTimeZoneId(), new ResultCommand() {
            @Override
            public boolean isParsed() {
                return true;
            }

            @Override
            public void onResponse(PanelObjectResponse<JcpResult> response) {
                // The response can arrive after the screen is gone; returning here keeps it from
                // touching views or calling finish on a destroyed activity.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    finish();
                    return;
                }
                // On failure the loading view is hidden and the list stays open, so the user can
                // tap again to retry.
                ToastUtils.show(getString(R.string.setting_failed));
            }
        });
    }

    private void findViews() {
        listView = findViewById(R.id.view_list);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        String deviceIotId = intent.getStringExtra("extra_iot_id");
        selectedIndex = intent.getIntExtra("extra_timezone_id", 0);
        device = App.getInstance().getDeviceStore().getDevice(deviceIotId);
        timeZones = loadTimeZones();
        adapter = new TimeZoneAdapter(timeZones);
        listView.setAdapter(adapter);
        // Scrolls so the current zone is visible; the adapter call below separately marks its row
        // as selected.
        listView.setSelection(selectedIndex);
        adapter.setSelectedPosition(selectedIndex);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                saveTimeZone(position);
            }
        });
    }

    @Override
    protected void initUI() {
        findViews();
        initExtras();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_setting_time_zone);
        getData();
    }

    public List<TimeZoneInfo> loadTimeZones() {
        try (Reader reader = new InputStreamReader(getAssets().open("timezone/JGTimeZone.json"))) {
            Gson gson = new Gson();
            return gson.fromJson(
                    reader,
                    new TypeToken<List<TimeZoneInfo>>() {
                    }.getType()
            );
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure yields an empty list, so the screen shows no rows instead of
            // crashing.
            return Collections.emptyList();
        }
    }

    /**
     * Binds each TimeZoneInfo to a row showing its display name, and marks only the row at
     * selectedPosition by setting its right icon's selected state.
     */
    private static class TimeZoneAdapter extends BaseAdapter {

        private List<TimeZoneInfo> items;

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // Redraws the visible rows so the previously marked row loses its mark and the new one
            // gains it.
            notifyDataSetChanged();
        }

        private int selectedPosition = 0;

        public TimeZoneAdapter(List<TimeZoneInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the list view shows nothing rather than failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public TimeZoneInfo getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered; recycled rows keep their
            // old icon state, which is why both branches below set it explicitly.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timezone_select, parent, false);
            }

            TextView tvTimeZone = convertView.findViewById(R.id.view_timezone);
            ImageView ivRight = convertView.findViewById(R.id.view_right_icon);
            tvTimeZone.setText(items.get(position).getDisplayName());
            if (selectedPosition == position) {
                ivRight.setSelected(true);
            } else {
                ivRight.setSelected(false);
            }

            return convertView;
        }
    }
}
