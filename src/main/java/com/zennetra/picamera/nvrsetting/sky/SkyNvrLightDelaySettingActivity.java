/*
 * Lets the user pick the fill-light delay for one device from a fixed list of seconds. The
 * starting FillLightResponse comes from JsonUtils under the key in the intent, and the device
 * comes from the app's device store by IoT id. The current delay is marked in the list. Tapping an
 * item marks it at once and sends SK_SETTING_SET_FILLLIGHT with the whole response carrying the
 * new delay. If the reply is not a success, the old delay is restored and its row reselected.
 */
package com.zennetra.picamera.nvrsetting.sky;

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

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.response.CommonResponse;
import com.zennetra.picamera.bean.response.FillLightResponse;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.utils.CommandBuilder;
import com.zennetra.picamera.utils.JsonUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SkyNvrLightDelaySettingActivity extends BaseActivity {
    private static final String LOG_TAG = SkyNvrLightDelaySettingActivity.class.getSimpleName();

    /**
     * Eleven choices, 10 to 60 seconds in steps of 5. List positions index into this list, so
     * position 3 is 25 seconds.
     */
    private final List<Integer> delayOptions = Arrays.asList(10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60);
    private ListView delayListView;
    private LoadingView loadingView;
    private DelayAdapter adapter;

    private CameraInfo cameraInfo;
    private IotDevice iotDevice;
    private FillLightResponse fillLightResponse;

    /**
     * The response is stored in JsonUtils and only its key goes into the intent; getData reads it
     * back with the same key.
     */
    public static void start(Context context, CameraInfo cameraInfo, FillLightResponse fillLightResponse) {
        Intent i = new Intent(context, SkyNvrLightDelaySettingActivity.class);
        i.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        i.putExtra("extra_data_key", JsonUtils.getInstance().putData(fillLightResponse));
        context.startActivity(i);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            String deviceIotId = intent.getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(deviceIotId);
            iotDevice = IotDeviceFactory.createDevice(cameraInfo);
            String dataJson = intent.getStringExtra("extra_data_key");
            fillLightResponse = (FillLightResponse) JsonUtils.getInstance().getData(dataJson);
            int curDelayTime = fillLightResponse.getDelayTime();
            // selectDelayOption takes the adapter from delayListView, so initUI must have run
            // before getData.
            selectDelayOption(curDelayTime);
        }
    }

    @Override
    protected void initUI() {
        delayListView = findViewById(R.id.view_light_delay_time_list);
        loadingView = findViewById(R.id.view_loading);
        delayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int delay = delayOptions.get(position);
                // The selection moves before the device answers; setDelayTime's callback reselects
                // the old delay if the change fails.
                adapter.setSelectedPosition(position);
                setDelayTime(delay);
            }
        });
        adapter = new DelayAdapter(delayOptions);
        delayListView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sky_nvr_light_delay_setting);
        getData();
    }

    /**
     * Shows each delay as a localized seconds label and marks the icon on the row at
     * selectedPosition.
     */
    private static class DelayAdapter extends BaseAdapter {
        private List<Integer> items;
        /**
         * -1 marks no row until selectDelayOption runs.
         */
        private int selectedPosition = -1;

        public DelayAdapter(List<Integer> items) {
            // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
            this.items = items == null ? new ArrayList<Integer>() : items;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // Redraws all rows so the previously marked icon is cleared.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Integer getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row without a ViewHolder tag is inflated fresh instead of being cast.
            if (convertView == null || convertView.getTag() == null) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_light_delay_time, parent, false);
                holder = new ViewHolder(itemView);
                itemView.setTag(holder);
                convertView = itemView;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            boolean selected = selectedPosition == position;
            holder.iconView.setSelected(selected);
            holder.titleView.setText(parent.getResources().getString(R.string.light_delay_second, items.get(position)));
            return convertView;
        }
    }

    private static class ViewHolder {
        private TextView titleView;
        private ImageView iconView;

        ViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.view_main_title);
            iconView = itemView.findViewById(R.id.view_right_icon);
        }
    }

    // Selects the matching option, falling back to the first one
    private void selectDelayOption(int delayTime) {
        int position = 0;
        for (int i = 0; i < delayOptions.size(); i++) {
            // The Integer is unboxed for the comparison. A delay of 12 matches nothing, so
            // position stays 0 and 10 seconds is marked even though the response still holds 12.
            if (delayOptions.get(i) == delayTime) {
                position = i;
                break;
            }
        }
        DelayAdapter adapter = (DelayAdapter) delayListView.getAdapter();
        adapter.setSelectedPosition(position);
    }

    /**
     * Sends the response with the new delay and reverts the field on failure. With no device or no
     * response it logs and sends nothing.
     */
    protected void setDelayTime(int delayTime) {
        if (iotDevice == null || fillLightResponse == null) {
            Logger.warn(LOG_TAG, "setDelayTime: iotDevice:" + iotDevice + ", fillLightResponse:" + fillLightResponse);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        int oldValue = fillLightResponse.getDelayTime();
        fillLightResponse.setDelayTime(delayTime);
        String command = CommandBuilder.buildCommandWithParams("SK_SETTING_SET_FILLLIGHT", fillLightResponse);
        iotDevice.sendCommand(command, new ObjectPanelCallback<CommonResponse>() {
            @Override
            public Class<?> getDataClass() {
                return CommonResponse.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<CommonResponse> response) {
                // Only destruction is checked, because fillLightResponse is never reassigned after
                // getData.
                if (isDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                boolean success = false;
                if (response.isSuccess() && response.isParseSuccess()) {
                    CommonResponse data = response.getData();
                    if (data != null && data.isSuccess()) {
                        success = true;
                    }
                }
                if (!success) {
                    ToastUtils.show(getString(R.string.setting_failed));
                    // Rolls back so the cached response matches the device. For example, picking
                    // 35 over 20 and failing restores 20, and selectDelayOption below reselects
                    // position 2.
                    fillLightResponse.setDelayTime(oldValue);
                }
                selectDelayOption(fillLightResponse.getDelayTime());
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

}
