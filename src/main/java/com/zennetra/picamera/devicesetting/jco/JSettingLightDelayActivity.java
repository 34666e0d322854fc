/*
 * Shows a fixed list of fill-light delay choices for one camera, marks the delay the device
 * reports, and writes a new delay when a row is tapped. getData resolves the camera from the
 * device store and runs onStartPlay, which requests the device capacity off the main thread. Only
 * a true capacity reply calls bindDevice. That builds a LightDelayPresenter, which reads the
 * current delay to move the adapter's selection and turns row clicks into setFillLightDelay calls.
 * initUI looks up the views and installs the DelayTimeAdapter that the presenter later casts and
 * updates.
 */
package com.zennetra.picamera.devicesetting.jco;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.zennetra.picamera.api.CapacityRequester;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.ActionCallback;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.ControlDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.jco.bean.JCPFillLightInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 补光灯延时时长设置页面
 */
public class JSettingLightDelayActivity extends BaseActivity implements PlayerEventListener {

    private static final String TAG = JSettingLightDelayActivity.class.getSimpleName();

    private CameraInfo cameraInfo;
    /**
     * Built from cameraInfo by IotDeviceFactory and cast to CommonDevice. The presenter uses it
     * for both the light-info read and the delay write.
     */
    private CommonDevice iotDevice;
    private ListView listView;
    /**
     * Shown while the capacity request or a delay write is pending, and hidden when its reply
     * arrives.
     */
    private LoadingView loadingView;

    /**
     * 补光灯延时时长选项, 单位秒
     */
    private final List<Integer> delayTimes = Arrays.asList(10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60);

    /**
     * Stays null until the capacity reply is true. Until then no item click listener is set, so
     * tapping a row does nothing.
     */
    private LightDelayPresenter presenter = null;

    private LightDelayPresenter createPresenter(ControlDevice iotDevice) {
        return new LightDelayPresenter(iotDevice);
    }

    /**
     * 启动当前页面
     */
    public static void start(Context context, CameraInfo item) {
        Intent intent = new Intent(context, JSettingLightDelayActivity.class);
        // Only the iot id travels in the intent; getData looks the CameraInfo up again from the
        // device store.
        intent.putExtra("extra_iot_id", item.getDeviceIotId());
        context.startActivity(intent);
    }


    /**
     * The order matters: onInit attaches the row click listener first, then onConfirm starts the
     * asynchronous read of the current delay. The loading view is hidden at once and does not wait
     * for that read.
     */
    private void bindDevice(ControlDevice iotDevice) {
        presenter = createPresenter(iotDevice);
        presenter.onInit();
        presenter.onConfirm();

        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartPlay() {
        // loadingView must already be looked up by onSeekEnd. It stays visible until the capacity
        // reply, and also if the page was destroyed in the meantime.
        loadingView.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and the result is observed on the main thread, so
        // the consumer can touch views directly.
        CapacityRequester.requestCapacity(cameraInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean capable) throws Exception {
                        // A false reply is logged here but still goes through the destroyed check
                        // below before the toast is shown.
                        if (!capable) {
                            Logger.error(TAG, "request device capacity failed. cameraInfo: " + cameraInfo.toDebugString());
                        }
                        // The reply arrives on the main thread, possibly after the page is
                        // destroyed; then nothing is touched and the device is never bound.
                        if (isDestroyed()) {
                            // 页面已退出等场景
                            return;
                        }

                        loadingView.setVisibility(View.INVISIBLE);
                        // On failure the device is never bound, so the list stays unselected and
                        // does not react to taps.
                        if (capable) {
                            bindDevice((ControlDevice) cameraInfo.getIotDevice());
                        } else {
                            ToastUtils.show(getString(R.string.error_request_device_info));
                        }
                    }
                });
    }

    @Override
    public void onPausePlay() {

    }

    @Override
    public void onStopPlay() {
        // The adapter starts with selectedIndex -1, so no row is marked until the device's delay
        // is read or a write succeeds.
        listView.setAdapter(new DelayTimeAdapter(delayTimes));
    }

    @Override
    protected void getData() {
        super.getData();
        Intent intent = getIntent();
        if (intent != null) {
            String iotId = intent.getStringExtra("extra_iot_id");
            // A missing extra or an unknown id gives whatever the store returns for that id; the
            // factory result is then cast to CommonDevice.
            cameraInfo = App.getInstance().getDeviceStore().getCameraInfo(iotId);
            iotDevice = (CommonDevice) IotDeviceFactory.createDevice(cameraInfo);

            // Runs in this order: the first two calls have empty bodies, and onStartPlay starts
            // the capacity request.
            onPausePlay();
            onSeekStart();
            onStartPlay();
        }
    }

    @Override
    protected void initUI() {
        // onSeekEnd must run first, because onStopPlay sets the adapter on the listView that it
        // looks up.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekEnd() {
        listView = findViewById(R.id.view_light_delay_time_list);
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jco_camera_setting_light_delay);
        getData();
    }

    /**
     * 读取并设置补光灯延时时长
     */
    private class LightDelayPresenter implements ActionCallback, AdapterView.OnItemClickListener {

        private ControlDevice device;

        public LightDelayPresenter(ControlDevice device) {
            this.device = device;
        }

        /**
         * 更新补光灯延时时长
         *
         * @param each 补光灯延时时长
         */
        private void updateSelection(int each) {
            // Linear search for the reported seconds. Example: 25 gives index 3. A value not in
            // the list, such as 12, leaves index at 0, so the 10 s row is marked.
            int index = 0;
            for (int i = 0; i < delayTimes.size(); i++) {
                if (delayTimes.get(i) == each) {
                    index = i;
                    break;
                }
            }

            // Relies on onStopPlay having installed a DelayTimeAdapter on the list.
            DelayTimeAdapter adapter = (DelayTimeAdapter) listView.getAdapter();
            adapter.setSelectedIndex(index);
        }

        /**
         * Asks the device for its fill-light info and, on a successful reply with data, moves the
         * list selection to its delay time.
         */
        @Override
        public void onConfirm() {
            // class type: JCPFillLightInfo
            iotDevice.getLightInfo(new ObjectPanelCallback<JCPFillLightInfo>() {
                @Override
                public Class<JCPFillLightInfo> getDataClass() {
                    return JCPFillLightInfo.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JCPFillLightInfo> response) {
                    // A failed or empty reply is only logged and the selection is left as it was.
                    if (response.isSuccess() && response.getData() != null) {
                        int delay = response.getData().getDelayTime();
                        updateSelection(delay);
                    } else {
                        Logger.error(TAG, "getLightInfo onResponse: " + response);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        /**
         * 设置补光灯 延时(补光)时长
         *
         * @param position 延时时长 list index
         */
        protected void setDelayTime(int position) {
            // Without a device the tap is only logged; no loading view is shown and nothing is
            // sent.
            if (iotDevice == null) {
                Logger.error(TAG, "setDelayTime: iotDevice is null");
                return;
            }

            // The loading view covers the write and is hidden in the response whatever the
            // outcome.
            loadingView.setVisibility(View.VISIBLE);
            // Converts the tapped row to seconds. Example: position 2 sends 20.
            iotDevice.setFillLightDelay(delayTimes.get(position), new ObjectPanelCallback<JcpResult>() {
                @Override
                public Class<JcpResult> getDataClass() {
                    return JcpResult.class;
                }

                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    loadingView.setVisibility(View.INVISIBLE);

                    // The selection moves only after the device confirms. On failure the
                    // previously marked row stays marked and a toast is shown.
                    if (response.isSuccess() && response.getData() != null) {
                        ((DelayTimeAdapter) listView.getAdapter()).setSelectedIndex(position);
                    } else {
                        Logger.error(TAG, "setFillLightDelay onResponse: " + response);
                        ToastUtils.show(getString(R.string.setting_failed));
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }

        @Override
        public void onInit() {
            // Row taps reach onItemClick only from this point on, which is after a successful
            // capacity check.
            listView.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setDelayTime(position);
        }
    }

    /**
     * {@link JSettingLightDelayActivity} 适配器
     */
    private static class DelayTimeAdapter extends BaseAdapter {

        private List<Integer> items;

        /**
         * -1 matches no position, so no icon is drawn as selected.
         */
        private int selectedIndex = -1;


        public DelayTimeAdapter(List<Integer> items) {
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            if (items == null) {
                items = new ArrayList<>();
            }
            this.items = items;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            // Redraws the rows so the selected icon moves to the new index.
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
            ViewHolder holder = null;
            // A recycled row is reused only if it carries a ViewHolder tag; otherwise a fresh row
            // is inflated and tagged.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_setting_light_delay_time, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Exactly one row at most shows the selected icon: the one whose position equals
            // selectedIndex.
            holder.icon.setSelected(selectedIndex == position);
            Resources res = parent.getResources();
            // Fills the format string with the seconds value, for example 15 for position 1.
            holder.title.setText(res.getString(R.string.light_delay_second, items.get(position)));
            return convertView;
        }
    }

    /**
     * Caches a row's title and icon views so getView avoids repeated lookups on reused rows.
     */
    private static class ViewHolder {

        private TextView title;
        private ImageView icon;

        ViewHolder(View rootView) {
            title = rootView.findViewById(R.id.view_main_title);
            icon = rootView.findViewById(R.id.view_right_icon);
        }
    }
}
