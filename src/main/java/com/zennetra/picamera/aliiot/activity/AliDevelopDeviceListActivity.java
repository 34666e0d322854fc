/*
 * Fetches the devices bound to the signed-in account from the Aliyun IoT API gateway, shows them
 * in a list and opens a control panel for a tapped device. refreshDeviceListOnClick requests the
 * first page and parses the nested data.data array into DeviceInfo2 objects. On the callback
 * thread it stores a CameraInfo for each device in the app-wide device store, then posts to the
 * handler to replace the shared list and redraw. Parse failures and non-200 codes appear as toasts
 * through the same handler, while a transport failure is only logged. openDevicePanel picks one of
 * two panel activities by product key.
 */
package com.zennetra.picamera.aliiot.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AliDevelopDeviceListActivity extends BaseActivity {

    private static final String TAG = AliDevelopDeviceListActivity.class.getSimpleName();

    private ListView listView = null;
    /**
     * Shared with the adapter, and replaced only inside the posted Runnable on the handler's
     * thread.
     */
    private List<DeviceInfo2> devices = new CopyOnWriteArrayList<>();
    private DeviceListAdapter adapter = new DeviceListAdapter(devices);

    private Handler handler = null;

    /**
     * A device whose product key equals the one fixed key opens AliPanelDevice_JCO_T31_Activity.
     * Every other key, including null, falls through to AliPanelDevice_HI3518EV300_Activity.
     */
    private void openDevicePanel(DeviceInfo2 deviceInfo) {

        if (TextUtils.equals("a1rUks7obOM", deviceInfo.getProductKey())) {
            // JCO-T31 设备控制面板
            AliPanelDevice_JCO_T31_Activity.start(this, deviceInfo);
        } else {
            // HI3518EV300 设备控制面板
            AliPanelDevice_HI3518EV300_Activity.start(this, deviceInfo);
        }
    }


    @Override
    protected void initUI() {

        this.listView = (ListView) findViewById(R.id.view_device_list);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDevicePanel(devices.get(position));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ali_develop_device_list);

        // onCreate runs on the main thread, so myLooper is the main looper and posted Runnables
        // update the UI there.
        this.handler = new Handler(Looper.myLooper());
    }


    public void refreshDeviceListOnClick(View view) {

        Map<String, Object> params = new HashMap<>();
        // Only page 1 with up to 100 entries is requested, so bindings beyond the hundredth are
        // not fetched.
        params.put("pageNo", "1");
        params.put("pageSize", "100");


        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();

        Logger.d(TAG, "id: " + ioTRequest.getId());

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(ioTRequest, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Logger.d(TAG, "onFailure e: " +  e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

                Logger.d(TAG, "code: " + ioTResponse.getCode() + ", data: " + JsonUtil.toJson(ioTResponse.getData()));
                Logger.d(TAG, "raw data: " + new String(ioTResponse.getRawData()));

                // Here the status code comes from the response object itself, and the body is
                // parsed only when that code is 200.
                if (200 == ioTResponse.getCode()) {

                    String rawData = new String(ioTResponse.getRawData());

                    JsonParser jsonParser = new JsonParser();
                    JsonObject rootObject = jsonParser.parse(rawData).getAsJsonObject();
                    JsonElement dataElement = rootObject.get("data");

                    if (dataElement != null && dataElement.isJsonObject()) {

                        // The list sits two levels deep. For example,
                        // {"data":{"data":[{...},{...}]}} gives a two-element array. A missing or
                        // non-object outer data and a non-array inner data each show their own
                        // toast.
                        JsonElement data2Element = dataElement.getAsJsonObject().get("data");

                        if (data2Element != null && data2Element.isJsonArray()) {

                            final List<DeviceInfo2> newDevices = new ArrayList<>();

                            DeviceInfo2[] arrayOfDeviceInfo = new Gson().fromJson(data2Element, DeviceInfo2 [].class);

                            if (arrayOfDeviceInfo != null) {

                                List<CameraInfo> arrayOfCameraInfo = new ArrayList<>();

                                for (DeviceInfo2 deviceInfo : arrayOfDeviceInfo) {
                                    newDevices.add(deviceInfo);
                                    // Each device is also wrapped as a CameraInfo for the app-wide
                                    // store.
                                    arrayOfCameraInfo.add((new CameraInfo(deviceInfo)));
                                }

                                // Runs on the callback thread, so the store holds the new devices
                                // before the posted Runnable refreshes the visible list.
                                App.getInstance().getDeviceStore().setDevices(arrayOfCameraInfo);
                            }

                            // Posted even when Gson returned null. In that case newDevices is
                            // empty, the list is cleared and "success" is still shown, while the
                            // store keeps its previous contents.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 清空列表
                                    devices.clear();
                                    // clear then addAll replaces the contents in two steps, and
                                    // the adapter is notified only after both.
                                    devices.addAll(newDevices);
                                    adapter.notifyDataSetChanged();
                                    ToastUtils.show("success");
                                }
                            });

                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show("get rootObject data2Element failed.");
                                }
                            });
                        }

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show("get rootObject dataElement failed.");
                            }
                        });
                    }
                } else {

                    // Builds the message from the response's own code and localized message, e.g.
                    // code 401 gives "failed. code: 401, " followed by that message.
                    final String result = "failed. code: " + ioTResponse.getCode() + ", " + ioTResponse.getLocalizedMsg();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Read-only view over the activity's list instance, so item positions match devices.get in the
     * click handler.
     */
    private static class DeviceListAdapter extends BaseAdapter {

        private List<DeviceInfo2> items;

        public DeviceListAdapter(List<DeviceInfo2> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return (this.items != null) ? this.items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return (this.items != null) ? this.items.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {

            // The row layout is inflated only when no recycled view is passed; otherwise the
            // recycled row's three text views are refilled.
            if (view == null) {
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_ali_develop_device_list_view, parent, false);
            }

            TextView productKeyView = view.findViewById(R.id.view_product_key);
            TextView deviceNameView = view.findViewById(R.id.view_device_name);
            TextView nickNameView = view.findViewById(R.id.view_nick_name);

            DeviceInfo2 deviceInfo = this.items.get(i);

            productKeyView.setText(deviceInfo.getProductKey());
            deviceNameView.setText(deviceInfo.getDeviceName());
            nickNameView.setText(deviceInfo.getNickName());

            return view;
        }
    }
}
