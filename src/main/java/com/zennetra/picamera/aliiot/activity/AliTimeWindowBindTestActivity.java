/*
 * Loads product keys and device names from a bundled JSON asset, turns them into one BindRequest
 * per device and lists them. Tapping a row sends that bind request through IoTRequestHelper and
 * shows the outcome as a toast. The asset must be an array of objects, each with productKey and
 * deviceNameList. For example, [{"productKey":"P","deviceNameList":["d1","d2"]}] yields two rows
 * for P. The devices list is the only state, shared by the adapter and the click listener.
 */
package com.zennetra.picamera.aliiot.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.cloud.request.BindRequest;
import com.zennetra.picamera.iot.ApiRequest;
import com.zennetra.picamera.iot.IoTRequestHelper;
import com.zennetra.picamera.iot.IoTResponse2;
import com.zennetra.picamera.iot.ResponseCallback;
import com.zennetra.picamera.view.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

import org.apache.commons.io.IOUtils;

public class AliTimeWindowBindTestActivity extends BaseActivity {

    private static final String LOG_TAG = "AliTimeWindowBindTestActivity";

    private TextView infoText = null;
    private ListView deviceListView = null;

    /**
     * Row positions index this list directly, for both the adapter and the click listener.
     */
    private List<BindRequest> devices = new ArrayList<>();
    /**
     * Created with the activity, so the adapter exists before getData() fills the list and before
     * initUI() attaches it. As an inner class it reads devices directly.
     */
    private DeviceListAdapter adapter = new DeviceListAdapter();

    /**
     * Sends one bind request through a new helper. Callbacks are delivered on the main thread
     * because isPostToMainThread() returns true, so the toasts are shown from the UI thread.
     */
    private void bindDevice(BindRequest request) {
        IoTRequestHelper<BindRequest> requestHelper = new IoTRequestHelper<>();
        requestHelper.setRequestInfo(request);
        requestHelper.send(new ResponseCallback<BindRequest, Object>() {
            @Override
            public boolean isPostToMainThread() {
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                // The response body is typed as plain Object, since only its code and message are
                // read.
                return Object.class;
            }

            @Override
            public void onSuccess3(ApiRequest<BindRequest> request, IoTResponse2<Object> response) {
                String message = null;
                // Only code 200 counts as a bound device. Any other code shows the failure text
                // with the server message appended, as in failure text + ":" + message.
                if (200 == response.getCode()) {
                    message = getString(R.string.bind_success);
                } else {
                    message = getString(R.string.bind_failure);
                    message += ":" + response.getMessage();
                }
                ToastUtils.showToast(message);
            }

            @Override
            public void onFailure2(ApiRequest<BindRequest> request, Exception e) {
                // A thrown exception shows the failure text with the exception message appended.
                ToastUtils.showToast(getString(R.string.bind_failure) + ":" + e.getMessage());
            }

            @Override
            public void onTimeout(ApiRequest<BindRequest> request) {

            }
        });
    }

    /**
     * Reads the whole asset as UTF-8 through Okio, then parses it with Gson. Only IOException is
     * caught. Each entry needs a productKey string and a deviceNameList array, because
     * object.get() returns null for a missing key and the next call then throws.
     */
    @Override
    protected void getData() {
        super.getData();
        InputStream is = null;
        try {
            is = getAssets().open("ali_iot/time_window_device_list.json");
            BufferedSource source = Okio.buffer(Okio.source(is));
            String json = source.readUtf8();

            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(json);
            // A top-level value that is not an array leaves the list empty and the info text
            // untouched.
            if (null != element && element.isJsonArray()) {
                JsonArray productArray = element.getAsJsonArray();
                int productCount = productArray.size();

                // Expands every product into one request per device name. Two products with 3 and
                // 2 names give 5 rows, and the info text reads "device size: 5".
                for (int i = 0; i < productCount; ++i) {
                    JsonObject object = productArray.get(i).getAsJsonObject();
                    String productKey = object.get("productKey").getAsString();
                    JsonArray deviceNameList = object.get("deviceNameList").getAsJsonArray();
                    int size = deviceNameList.size();
                    for (int j = 0; j < size; ++j) {
                        BindRequest request = new BindRequest();
                        request.setProductKey(productKey);
                        request.setDeviceName(deviceNameList.get(j).getAsString());
                        devices.add(request);
                    }
                }

                adapter.notifyDataSetChanged();
                infoText.setText("device size: " + devices.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even when reading fails; closeQuietly ignores a null stream and swallows errors
            // from close().
            IOUtils.closeQuietly(is);
        }
    }

    @Override
    protected void initUI() {
        infoText = (TextView) findViewById(R.id.view_information);
        deviceListView = (ListView) findViewById(R.id.view_device_list);
        deviceListView.setAdapter(adapter);
        // The tapped position maps straight to devices, since the adapter shows that list in the
        // same order.
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                BindRequest request = devices.get(position);
                bindDevice(request);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_time_window_bind_test);
        getData();
    }

    private class DeviceListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is none to reuse. Both texts are then set every
            // time, because a reused row still shows the previous device.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ali_time_window_device_test_view, parent, false);
            }

            TextView deviceNameText = (TextView) convertView.findViewById(R.id.view_device_name);
            TextView productKeyText = (TextView) convertView.findViewById(R.id.view_product_key);
            BindRequest request = devices.get(position);
            deviceNameText.setText(request.getDeviceName());
            productKeyText.setText(request.getProductKey());
            return convertView;
        }
    }

}
