/*
 * Lets the user pick a fill-light delay from a fixed set of second values and writes the choice to
 * the camera. Creating the activity looks up the camera from the iot id extra, then starts an
 * asynchronous capacity request. On success, bindController wires a DelayController that
 * highlights the stored duration. initUI binds the list and loading views and installs a
 * DelayAdapter over delayOptions; both the highlight and the click handler need that adapter and
 * list in place. A click sends the new duration through iotDevice and moves the highlight only
 * after the device confirms, restoring the old duration otherwise.
 */
package com.zennetra.picamera.devicesetting.sky;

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

import androidx.annotation.NonNull;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.ModeSetting;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.BasePanelCallback;
import com.zennetra.picamera.iotdevice.PanelResponse;
import com.zennetra.picamera.iotdevice.control.DetectConfigSender;
import com.zennetra.picamera.iotdevice.control.IotDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingLightDelayActivity extends BaseActivity implements PlayerEventListener {
    private static final String logTag = SettingLightDelayActivity.class.getSimpleName();
    /**
     * Device used to send the fill-light change, created in getData by casting the factory result
     * to DetectConfigSender; setDelayTime does nothing while it is null.
     */
    private DetectConfigSender iotDevice;
    private CameraInfo cameraInfo;

    private LoadingView loadingView;
    private ListView listView;
    private DelayController delayController = null;
    /**
     * Delay choices in seconds. List positions map one-to-one onto adapter rows and click
     * positions, so index 3 means 25 seconds.
     */
    private final List<Integer> delayOptions = Arrays.asList(10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60);

    private DelayController createController(IotDevice deviceData) {
        return new DelayController(deviceData);
    }


    /**
     * Only the iot id travels in the intent; getData looks the CameraInfo up again from the device
     * store.
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingLightDelayActivity.class);
        intent.putExtra("extra_iot_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }

    /**
     * onInit registers the item click listener, then onConfirm highlights the current duration.
     * selectOption casts listView.getAdapter() to DelayAdapter, so onStopPlay must have set the
     * adapter before this runs.
     */
    private void bindController(IotDevice iotDevice) {
        delayController = createController(iotDevice);
        delayController.onInit();
        delayController.onConfirm();
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartPlay() {
        // Uses loadingView, so onSeekEnd must have bound it before this runs. The request runs on
        // the io scheduler and its result is handled on the main thread.
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(CapacityRequester.requestCapacity(cameraInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (!success) {
                    Logger.d(logTag, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                }

                // When the activity is not in the started state, the result is dropped after
                // logging, leaving the spinner as it was and no controller bound.
                if(!isStartedState()){
                    return;
                }
                loadingView.setVisibility(View.INVISIBLE);
                if (success) {
                    // Binding uses the device object held by cameraInfo, which is separate from
                    // the iotDevice field that setDelayTime sends through.
                    bindController((IotDevice) cameraInfo.getIotDevice());
                } else {
                    ToastUtils.show(getString(R.string.error_request_device_info));
                }
            }
        }));
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // The adapter starts with nothing highlighted until onConfirm or a successful write
        // selects a row.
        DelayAdapter delayAdapter = new DelayAdapter(delayOptions);
        listView.setAdapter(delayAdapter);
    }

    @Override
    protected void getData() {
        super.getData();

        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            iotDevice = (DetectConfigSender) IotDeviceFactory.createDevice(cameraInfo);
            // onPausePlay and onSeekStart have empty bodies, so of these three calls only
            // onStartPlay's capacity request has an effect here.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // Views must be found before onStopPlay sets the adapter on listView.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        listView = findViewById(R.id.view_light_delay_time_list);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_light_delay);
        getData();
    }


    /**
     * Drives the list once the device is bound: onInit routes item clicks to setDelayTime, and
     * onConfirm reflects the device's stored fill-light duration. It reads and mutates the
     * ModeSetting held in cameraInfo's CameraProperties, which other readers of that state share.
     */
    private class DelayController implements ActionCallback, AdapterView.OnItemClickListener {
        private IotDevice deviceData;

        public DelayController(IotDevice deviceData) {
            this.deviceData = deviceData;
        }

        // Highlights the option matching the given delay, or the first one if none matches.
        private void selectOption(int optionValue) {
            // Example: a duration of 25 matches at index 3, while a duration of 12 matches
            // nothing, so increase stays 0 and the 10-second row is highlighted.
            int increase = 0;
            for (int i = 0; i < delayOptions.size(); i++) {
                int value = delayOptions.get(i);
                if (value == optionValue) {
                    increase = i;
                    break;
                }
            }
            ((DelayAdapter) listView.getAdapter()).setSelected(increase);
        }

        @Override
        public void onConfirm() {
            // A null setting leaves the list with no highlight.
            ModeSetting fillLightSetting = ((CameraProperties) cameraInfo.getDeviceState()).getFillLight().getValue();
            if (fillLightSetting != null) {
                selectOption(fillLightSetting.getDuration());
            }

        }

        /**
         * selectIndex is the clicked list position; for example, 2 sends 20 seconds.
         */
        protected void setDelayTime(int selectIndex) {
            if (iotDevice == null) {
                Logger.d(logTag, "setDelayTime: iotDevice is null");
                return;
            }
            loadingView.setVisibility(View.VISIBLE);

            ModeSetting fillLightSetting = ((CameraProperties) cameraInfo.getDeviceState()).getFillLight().getValue();
            if (fillLightSetting == null) {
                loadingView.setVisibility(View.INVISIBLE);
                Logger.d(logTag, "setDelayTime: fillLightSetting is null");
                return;
            }
            int oldDuration = fillLightSetting.getDuration();
            // The shared setting is changed before the request is sent, so other readers see the
            // new duration while the write is pending; oldDuration allows restoring it on failure.
            fillLightSetting.setDuration(delayOptions.get(selectIndex));

            iotDevice.setFillLight(fillLightSetting, new BasePanelCallback() {
                @Override
                public void deliverResult(@NonNull PanelResponse response) {
                    Logger.i(logTag, "setDelayTime:" + response);
                    loadingView.setVisibility(View.INVISIBLE);
                    // Only a success flag together with code 200 counts as success; anything else
                    // restores the previous duration and leaves the highlight on the old row.
                    if (response.isSuccess() && response.getCode() == 200) {
                        ((DelayAdapter) listView.getAdapter()).setSelected(selectIndex);
                    } else {
                        fillLightSetting.setDuration(oldDuration);
                        Logger.d(logTag, "setDelayTime onResponse: " + response);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isSuccessOnly() {
                    return true;
                }
            });

        }

        @Override
        public void onInit() {
            listView.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setDelayTime(position);
        }
    }

    /**
     * Caches the row's title and selection icon so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView titleView;
        private ImageView iconView;

        ViewHolder(View rootView) {
            titleView = rootView.findViewById(R.id.view_main_title);
            iconView = rootView.findViewById(R.id.view_right_icon);
        }
    }

    private static class DelayAdapter extends BaseAdapter {
        private List<Integer> items;
        /**
         * -1 matches no position, so no icon is selected until setSelected is called.
         */
        private int selectedIndex = -1;

        public DelayAdapter(List<Integer> items) {
            this.items = items == null ? new ArrayList<Integer>() : items;
        }

        /**
         * notifyDataSetChanged redraws the visible rows so the icon selection moves to the new
         * position.
         */
        public void setSelected(int position) {
            selectedIndex = position;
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

        /**
         * Here parent is the recycled row view and container is the list. A missing view, or one
         * without a ViewHolder tag, is inflated anew and tagged.
         */
        @Override
        public View getView(int position, View parent, ViewGroup container) {
            ViewHolder viewHolder = null;
            if (parent == null || parent.getTag() == null) {
                parent = LayoutInflater.from(container.getContext()).inflate(R.layout.item_setting_light_delay_time, container, false);
                viewHolder = new ViewHolder(parent);
                parent.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) parent.getTag();
            }
            // At most one row shows its icon selected, and none does while selectedIndex is -1.
            viewHolder.iconView.setSelected(selectedIndex == position);
            // The title formats the seconds value into light_delay_second; for example, position 4
            // shows 30.
            viewHolder.titleView.setText(container.getResources().getString(R.string.light_delay_second, items.get(position)));
            return parent;
        }
    }

}
