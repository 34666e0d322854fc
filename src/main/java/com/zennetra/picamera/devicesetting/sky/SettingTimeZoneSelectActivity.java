/*
 * Lets the user pick a time zone from a list and writes it to the camera before returning. The
 * list, the device IoT id and the current zone id arrive in the launch intent. getData builds the
 * controller for the device and fills a ListView through TimeZoneAdapter with the current entry
 * marked. Tapping a row sends that zone to the device. A response code of 200 marks the row,
 * returns its name and id with RESULT_OK and closes the screen; any other code sets
 * RESULT_CANCELED, shows a toast and leaves the list open for another try.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.app.Activity;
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

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.AnalyticsEvents;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.LocalTimeZone;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingTimeZoneSelectActivity extends BaseActivity {
    private static final String TAG = SettingTimeZoneSelectActivity.class.getSimpleName();

    private CameraInfo device = null;
    private ArrayList<LocalTimeZone> timeZones = null;
    /**
     * Position of the marked row. It is seeded from the caller's zone id, so zone ids and list
     * positions are treated as the same numbers.
     */
    private int selectedIndex = 0;

    private ListView timeZoneList;
    private TimeZoneAdapter adapter;
    private DeviceProperties deviceController;


    private LoadingView loadingView;

    /**
     * Needs a BaseActivity caller because the request code comes from its genRequestCode and the
     * result is delivered to its onActivityResult.
     */
    public static void start(BaseActivity context, CameraInfo cameraInfo, ArrayList<LocalTimeZone> timeZones, int timeZoneId) {
        Intent intent = new Intent(context, SettingTimeZoneSelectActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        intent.putParcelableArrayListExtra("extra_timezone_list", timeZones);
        intent.putExtra("extra_timezone_id", timeZoneId);
        context.startActivityForResult(intent, context.genRequestCode());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //设置失败
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * The index comes from the row click, so it is a position in timeZones; the loading view stays
     * up until the device replies.
     */
    private void setTimeZone(int index) {
        loadingView.setVisibility(View.VISIBLE);

        deviceController.setTimeZone(timeZones.get(index), new BasePanelCallback() {
            @Override
            public void deliverResult(@NonNull PanelResponse response) {
                Logger.verbose(TAG, "setTimeZone, isSuccess:" + response.isSuccess() + ",code:" + response.getCode());

                // The reply can arrive after the screen has stopped; in that case it is only
                // logged, and no views or result are touched.
                if (!isStartedState()) {
                    return;
                }

                loadingView.setVisibility(View.INVISIBLE);

                // Success is judged by the code alone: 200 is treated as accepted whatever
                // isSuccess returns.
                if (response.getCode() == 200) {
                    selectedIndex = index;
                    adapter.setSelectedPosition(selectedIndex);

                    Intent intent = new Intent();
                    String timezoneName = timeZones.get(index).getName();
                    intent.putExtra("extra_timezone_name", timezoneName);
                    intent.putExtra("extra_timezone_id", timeZones.get(index).getId());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // A rejected write keeps the screen open. The caller sees this cancel if the
                    // user then leaves, and a later accepted pick replaces it with RESULT_OK.
                    setResult(Activity.RESULT_CANCELED);
                    ToastUtils.show(getString(R.string.setting_timezone_failed));
                }
            }

            @Override
            public boolean isSuccessOnly() {
                return true;
            }
        });

    }

    @Override
    protected void getData() {
        if (this.getIntent() != null) {
            Intent intent = this.getIntent();

            String deviceIotId = intent.getStringExtra("extra_iot_id");
            // The list is read back as Parcelables, so LocalTimeZone has to match the way start
            // wrote it.
            timeZones = intent.getParcelableArrayListExtra("extra_timezone_list");
            selectedIndex = intent.getIntExtra("extra_timezone_id", 0);

            device = App.getInstance().getDeviceStore().getDevice(deviceIotId);
        }

        // The cast expects the factory to return a DeviceProperties for this device, and the
        // controller must exist before any row can be clicked.
        deviceController = (DeviceProperties) IotDeviceFactory.createDevice(device);

        // timeZoneList must already be bound by initUI at this point; a null list from the intent
        // gives an adapter with zero rows.
        adapter = new TimeZoneAdapter(timeZones);
        timeZoneList.setAdapter(adapter);
        // Scrolls to the current zone and marks it. For example, an id of 12 scrolls row 12 into
        // view and gives it the selected icon.
        timeZoneList.setSelection(selectedIndex);
        adapter.setSelectedPosition(selectedIndex);
    }

    @Override
    protected void initUI() {
        loadingView = findViewById(R.id.view_loading);
        timeZoneList = findViewById(R.id.view_timezone_list);
        timeZoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Each tap sends its own request, and the analytics event is recorded on the tap
                // whether or not the device accepts the zone.
                setTimeZone(index);

                // Analytics
                AnalyticsEvents.trackSkyIpcSettingTimezone(SettingTimeZoneSelectActivity.this);
            }
        });
    }

    /**
     * List adapter over the zone list passed in; only the row at selectedPosition gets the
     * selected icon state.
     */
    private static class TimeZoneAdapter extends BaseAdapter {
        private List<LocalTimeZone> timeZones;
        private int selectedPosition = 0;

        public TimeZoneAdapter(List<LocalTimeZone> timeZones) {
            this.timeZones = timeZones;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty list instead of failing.
            return timeZones != null ? timeZones.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return timeZones != null ? timeZones.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when one is given and inflates a new row only when none is
            // passed.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_timezone_select, viewGroup, false);
            }

            TextView timeZoneView = view.findViewById(R.id.view_timezone);
            ImageView rightIcon = view.findViewById(R.id.view_right_icon);

            timeZoneView.setText(timeZones.get(index).getName());

            // Every row sets its icon state explicitly, so a recycled row never keeps the mark
            // from the zone it showed before.
            if (selectedPosition == index) {
                rightIcon.setSelected(true);
            } else {
                rightIcon.setSelected(false);
            }

            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_time_zone_select);

        getData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the subscriptions held by the base class once the screen is no longer visible.
        compositeDisposable.clear();
    }
}
