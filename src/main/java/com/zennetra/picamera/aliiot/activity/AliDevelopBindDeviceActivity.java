/*
 * Scans the local network for devices, lists them, and binds a tapped one to the signed-in user
 * through the Aliyun IoT API gateway. startScanOnClick starts LocalDeviceMgr discovery, and each
 * batch of found devices is merged into the shared devices list, keyed by product key and device
 * name. The adapter holds that same list and redraws it. Tapping a row sends a token bind request
 * with that device's latest token. The response code is read from the raw JSON body, turned into a
 * short message and posted to a main-looper handler as a toast. Discovery stops via the stop
 * button and in onDestroy, and the clean button empties the list.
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

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.device.DiscoveryTypes;
import com.zennetra.picamera.view.ToastUtils;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AliDevelopBindDeviceActivity extends BaseActivity {

    private static final String TAG = AliDevelopBindDeviceActivity.class.getSimpleName();

    private ListView listView = null;
    /**
     * Written from the discovery callback and read by the adapter and the click handler.
     * CopyOnWriteArrayList copies its array on every write, so readers never see a half-applied
     * add or clear.
     */
    private List<DeviceInfo> devices = new CopyOnWriteArrayList<>();
    /**
     * The adapter gets this same list instance, so changes to devices appear after
     * notifyDataSetChanged without any copying.
     */
    private DeviceAdapter2 adapter = new DeviceAdapter2(devices);

    /**
     * Created in onCreate. Every API callback posts its toast through this handler, so it must
     * exist before any request is sent.
     */
    private Handler handler = null;


    /**
     * Binds using the device's product key, name and discovery token. Later discovery batches
     * overwrite the token of an already listed device, so the most recent token is sent.
     */
    private void bindDevice(final DeviceInfo device) {

        Map<String, Object> params = new ArrayMap<>();
        params.put("productKey", device.productKey);
        params.put("deviceName", device.deviceName);
        params.put("token", device.token);

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/awss/token/user/bind")
                .setApiVersion("1.0.3")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();

        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Logger.d(TAG, "onFailure e: " +  e.getMessage());
                final String result = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(result);
                    }
                });
            }
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Logger.d(TAG, "code: " + ioTResponse.getCode() + ", data: " + JsonUtil.toJson(ioTResponse.getData()));

                // The code comes from the raw body, not from ioTResponse.getCode(). A body without
                // a "code" field keeps -1 and is reported as a failure.
                String rawData = new String(ioTResponse.getRawData());
                JsonParser jsonParser = new JsonParser();
                JsonObject rootObject = jsonParser.parse(rawData).getAsJsonObject();
                JsonElement codeJsonElement = rootObject.get("code");

                int apiCode = -1;
                if (codeJsonElement != null) {
                    apiCode = codeJsonElement.getAsInt();
                }

                String result = null;
                // Example: {"code":200} yields "success"; {"code":401} without localizedMsg yields
                // "failed. code: 401"; when localizedMsg is present, its text is appended after a
                // comma.
                if (200 == apiCode) {
                    result = "success";
                } else if (rootObject.has("localizedMsg")) {
                    result = "failed. code: " + apiCode + ", " + rootObject.get("localizedMsg").getAsString();
                } else {
                    result = "failed. code: " + apiCode;
                }

                // Copied into a final local so the anonymous Runnable can capture it.
                final String old = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(old);
                    }
                });
            }
        });
    }

    /**
     * Same request and response handling as bindDevice, but it targets the time-window bind path
     * with API version 1.0.7 and sends only product key and device name, with no token.
     */
    private void bindTimeWindow(final DeviceInfo device) {

        Map<String, Object> params = new ArrayMap<>();
        params.put("productKey", device.productKey);
        params.put("deviceName", device.deviceName);

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/awss/time/window/user/bind")
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();


        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();

        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Logger.d(TAG, "onFailure e: " +  e.getMessage());

                final String result = e.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(result);
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Logger.d(TAG, "code: " + ioTResponse.getCode() + ", data: " + JsonUtil.toJson(ioTResponse.getData()));

                final String rawData = new String(ioTResponse.getRawData());
                JsonParser jsonParser = new JsonParser();
                JsonObject rootObject = jsonParser.parse(rawData).getAsJsonObject();
                JsonElement codeJsonElement = rootObject.get("code");

                int apiCode = -1;
                if (codeJsonElement != null) {
                    apiCode = codeJsonElement.getAsInt();
                }

                String result = null;
                if (200 == apiCode) {
                    result = "success";
                } else if (rootObject.has("localizedMsg")) {
                    result = "failed. code: " + apiCode + ", " + rootObject.get("localizedMsg").getAsString();
                } else {
                    result = "failed. code: " + apiCode;
                }

                final String old = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(old);
                    }
                });
            }
        });
    }


    @Override
    protected void initUI() {

        listView = (ListView) findViewById(R.id.view_device_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto devices because the adapter renders that very list.
                bindDevice(devices.get(position));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ali_develop_bind_device);

        // Uses the main looper explicitly so toasts run on the UI thread, whichever thread the IoT
        // client calls back on.
        handler = new Handler(Looper.getMainLooper());
    }

    public void startScanOnClick(View view) {
        Logger.d(TAG, "startScanOnClick");

        EnumSet<DiscoveryType> discoveryTypeEnumSet = DiscoveryTypes.defaultTypes();

        // Each reported batch is merged into the list. A device reported again updates its token
        // instead of adding a second row.
        LocalDeviceMgr.getInstance().startDiscovery(this, discoveryTypeEnumSet, null, new IDeviceDiscoveryListener() {

            @Override
            public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {

                Logger.d(TAG, "main thread: " + Thread.currentThread().getName());
                Logger.d(TAG, "--find device--" + JSON.toJSONString(list));
                if (list != null) {

                    for (DeviceInfo deviceInfo : list) {

                        boolean find = false;
                        // Linear match on product key plus device name. For example, a device
                        // listed with token A and reported again with token B keeps its row and
                        // now holds B.
                        for (int i = 0; i < devices.size(); ++ i) {
                            if (TextUtils.equals(deviceInfo.productKey, devices.get(i).productKey)
                                    && TextUtils.equals(deviceInfo.deviceName, devices.get(i).deviceName)) {
                                find = true;
                                devices.get(i).token = deviceInfo.token;
                                break;
                            }
                        }

                        Logger.d(TAG, "productKey: " + deviceInfo.productKey + ", deviceName: " + deviceInfo.deviceName + ", find: " + find);

                        if (!find) {
                            devices.add(deviceInfo);
                        }
                    }

                    // Redraws only when the batch had entries, because an empty batch changes
                    // nothing.
                    if (list.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    public void stopScanOnClick(View view) {
        Logger.d(TAG, "stopScanOnClick");

        LocalDeviceMgr.getInstance().stopDiscovery();
    }

    @Override
    protected void onDestroy() {
        // Stops discovery before destruction so the listener, which references this activity's
        // list and adapter, is no longer fed.
        LocalDeviceMgr.getInstance().stopDiscovery();
        super.onDestroy();
    }

    public void cleanOnClick(View view) {
        Logger.d(TAG, "cleanOnClick");
        // Clearing the shared list and notifying leaves an empty view; a later scan batch adds
        // devices again.
        devices.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Read-only view over the activity's list, holding the reference rather than a copy.
     */
    private static class DeviceAdapter2 extends BaseAdapter {

        private List<DeviceInfo> items;

        public DeviceAdapter2(List<DeviceInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return (this.items != null) ? this.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (this.items != null) ? this.items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a row only when no recycled view is offered; recycled rows are refilled
            // below.
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_ali_develop_bind_device_view, parent, false);
            }


            // Child views are looked up on every bind, since no holder is cached on the row.
            TextView productKeyView = convertView.findViewById(R.id.view_product_key);
            TextView deviceNameView = convertView.findViewById(R.id.view_device_name);


            DeviceInfo deviceInfo = this.items.get(position);

            productKeyView.setText(deviceInfo.productKey);
            deviceNameView.setText(deviceInfo.deviceName);

            return convertView;
        }
    }
}
