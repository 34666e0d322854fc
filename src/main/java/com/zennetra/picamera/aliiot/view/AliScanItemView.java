/*
 * List row for one device found by a scan, which binds that device to the user's account when
 * tapped. setData fills in the icon and label and stores the device. onClick builds an enrollee
 * bind request from the stored device and sends it with the IoT API client. The callbacks post
 * back to the UI thread to show a toast and, on success, ask the host activity to scan again.
 */
package com.zennetra.picamera.aliiot.view;

import com.zennetra.picamera.ServerSetting;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.bumptech.glide.Glide;
import com.sky.clientcommon.JsonUtil;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.aliiot.activity.AliScanTestActivity;
import com.zennetra.picamera.device.AssetDeviceInfo;
import com.zennetra.picamera.view.ToastUtils;

import java.util.Map;

public class AliScanItemView extends ConstraintLayout implements View.OnClickListener {
    private static final String TAG = AliScanItemView.class.getSimpleName();

    private ImageView iconView = null;
    private TextView nickNameView = null;
    private AssetDeviceInfo deviceInfo = null;

    public AliScanItemView(Context context) {
        super(context);
        ViewGroup.inflate(context, R.layout.item_ali_scan_view, this);
        setBackgroundColor(Color.parseColor("#abffff"));
        // The row registers itself as its own click listener, so a tap anywhere on it starts
        // binding.
        setClickable(true);
        setOnClickListener(this);

        iconView = findViewById(R.id.view_icon);
        nickNameView = findViewById(R.id.view_nick_name);
    }

    @Override
    public void onClick(View v) {
        // Requires setData to have run first; while deviceInfo is still null, the parameter
        // lookups below throw.
        Logger.d(TAG, "onClick");

        // Parameters of the bind call; the token is taken from the device label.
        // AliScanTestActivity stores the found device's deviceName as productKey and its
        // productKey as deviceName, so the two are swapped back here.
        Map<String, Object> params = new ArrayMap<>();
        params.put("productKey", deviceInfo.getDeviceName());
        params.put("deviceName", deviceInfo.getProductKey());
        params.put("token", deviceInfo.getLabel());

        // The bind request uses the /awss/enrollee/user/bind path, API version 1.0.2 and iotAuth,
        // with the three parameters above.
        final IoTRequest request = new IoTRequestBuilder()
                .setPath("/awss/enrollee/user/bind")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        // A new client is taken from the factory on each tap.
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Logger.d(TAG, "onFailure e: " + e.getMessage());
                // The toast is posted through View.post so that it runs on the UI thread, whatever
                // thread the callback came in on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getResources().getString(R.string.bind_failure));
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Logger.d(TAG, "code: " + ioTResponse.getCode() + ", data: " + JsonUtil.toJson(ioTResponse.getData()));
                // Only code 200 counts as success. The host
                // context must be AliScanTestActivity, or the cast throws.
                final boolean success = ioTResponse.getCode() == 200;
                // success is computed before posting and captured as a final local, because the
                // runnable runs later on the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!success) {
                            ToastUtils.show(getResources().getString(R.string.bind_failure));
                            return;
                        }
                        ((AliScanTestActivity) getContext()).scanDevices();
                        ToastUtils.show(getResources().getString(R.string.bind_success));
                    }
                });
            }
        });
    }

    public void setData(AssetDeviceInfo deviceInfo) {
        // Every row loads the same fixed icon, with the address passed through ServerSetting.url;
        // the device data does not affect the icon.
        Glide.with(getContext()).load(Uri.parse(ServerSetting.url("http://iotx-paas-admin.oss-cn-shanghai.aliyuncs.com/publish/image/1559631717673.png")))
                .into(iconView);
        // The label shows the stored productKey, which onClick sends as the deviceName parameter.
        nickNameView.setText(deviceInfo.getProductKey());
        // The device is kept only for onClick; calling setData again replaces the device that a
        // later tap binds.
        this.deviceInfo = deviceInfo;
    }
}
