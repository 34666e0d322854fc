/*
 * Debug screen for one camera that shows nothing and writes every result to the log. start() turns
 * the device record into JSON and passes it as an intent extra. getData() decodes that extra and
 * wraps the device's IoT id in a PanelDevice. The click handlers then call init, getProperties or
 * getStatus on that panel and log each callback's success flag and raw data.
 */
package com.zennetra.picamera.aliiot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.utils.JsonUtils;

/**
 * Debug screen for one HI3518EV300 camera: binds the cloud panel of the device and reads its
 * properties and status. Each public xxxOnClick(View) method is a button handler.
 */
public class AliPanelDevice_HI3518EV300_Activity extends BaseActivity {

    private static final String LOG_TAG = "AliPanelDevice_HI3518EV300_Activity";

    /**
     * Intent key of the JSON device record; start() and getData() must use the same key.
     */
    private static final String EXTRA_DEVICE_INFO = "extra_device_info";

    private DeviceInfo2 deviceInfo = null;
    private PanelDevice panelDevice = null;

    /**
     * The device travels as a JSON string and is decoded again in getData().
     */
    public static void start(Context context, DeviceInfo2 device) {
        String json = JsonUtils.getInstance().toJson(device);
        Intent intent = new Intent(context, AliPanelDevice_HI3518EV300_Activity.class);
        intent.putExtra(EXTRA_DEVICE_INFO, json);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_panel_device_hi3518ev300);
        // Runs after setContentView and before any click can arrive, so panelDevice is set before
        // a handler uses it.
        getData();
    }

    @Override
    protected void getData() {
        super.getData();
        String json = getIntent().getStringExtra(EXTRA_DEVICE_INFO);
        // getIotId() is called on the next line, so the extra must decode to a DeviceInfo2 or
        // onCreate fails.
        deviceInfo = (DeviceInfo2) JsonUtils.getInstance().fromJson(json);
        panelDevice = new PanelDevice(deviceInfo.getIotId());
    }

    @Override
    protected void initUI() {
    }

    /**
     * Binds the panel to the device; the callback only logs whether it worked and what came back.
     */
    public void initPanelDeviceOnClick(View view) {
        panelDevice.init(this, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                Logger.debug(LOG_TAG, "initPanelDeviceOnClick, b: " + success + ", o --> " + data);
            }
        });
    }

    /**
     * Reads the device's properties through the panel and logs the raw answer.
     */
    public void getPropertiesOnClick(View view) {
        panelDevice.getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                Logger.debug(LOG_TAG, "getPropertiesOnClick(), b: " + success + ", o --> " + data);
            }
        });
    }

    /**
     * Reads the device's status through the panel and logs the raw answer.
     */
    public void getThingStatusOnClick(View view) {
        panelDevice.getStatus(new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                Logger.debug(LOG_TAG, "getThingStatusOnClick(), b: " + success + ", o --> " + data);
            }
        });
    }
}
