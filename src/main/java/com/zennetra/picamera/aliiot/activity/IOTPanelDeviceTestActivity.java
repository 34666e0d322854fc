/*
 * A test screen that builds a DeviceProperties service through IotDeviceFactory from a product key
 * and device name. Each button runs one service call on a new thread. One fetches the camera
 * properties and logs them as JSON; the other queries the record list from time zero to now.
 * Nothing is shown on screen; results only reach the log.
 */
package com.zennetra.picamera.aliiot.activity;

import android.os.Bundle;
import android.view.View;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.annotation.IgnoreJsonORM;
import com.zennetra.picamera.data.store.CameraProperties;
import com.zennetra.picamera.iotdevice.control.DeviceProperties;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;

public class IOTPanelDeviceTestActivity extends BaseActivity {

    private static final String LOG_TAG = IOTPanelDeviceTestActivity.class.getSimpleName();

    /**
     * Set in onCreate() by casting the factory result, so any other returned type throws
     * ClassCastException there.
     */
    private DeviceProperties panelService = null;

    @Override
    protected void initUI() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iot_panel_device_test);
        panelService = (DeviceProperties) IotDeviceFactory.createDevice("YOUR_PRODUCT_KEY", "YOUR_DEVICE_NAME");
    }

    public void getPropertiesOnClick(View view) {
        // Every click starts a fresh thread, so the property fetch runs off the UI thread.
        new Thread() {
            @Override
            public void run() {
                // A null result is treated as failure and only logged.
                CameraProperties properties = (CameraProperties) panelService.getProperties();
                // log properties json string
                if (null != properties) {
                    // serializeNulls() keeps null fields in the output. The strategy skips only
                    // fields that are declared directly in CameraProperties and carry
                    // IgnoreJsonORM; inherited fields are not checked.
                    Gson gson = new GsonBuilder().serializeNulls()
                            .setExclusionStrategies(new ExclusionStrategy() {
                                @Override
                                public boolean shouldSkipField(FieldAttributes f) {
                                    if (f.getDeclaringClass() == CameraProperties.class) {
                                        IgnoreJsonORM annotation = f.getAnnotation(IgnoreJsonORM.class);
                                        if (null != annotation) {
                                            return true;
                                        }
                                    }
                                    return false;
                                }

                                @Override
                                public boolean shouldSkipClass(Class<?> clazz) {
                                    return false;
                                }
                            }).create();
                    Logger.debug(LOG_TAG, "getPropertiesOnClick get properties success. property json --> " +
                            gson.toJson(properties, CameraProperties.class));
                } else {
                    Logger.debug(LOG_TAG, "getPropertiesOnClick get properties failed.");
                }
            }
        }.start();
    }

    public void queryRecordListOnClick(View view) {
        new Thread() {
            @Override
            public void run() {
                // The range runs from 0 ms, the start of the epoch, up to the current time. The
                // call's return value is not used.
                long now = System.currentTimeMillis();
                panelService.queryRecordList(0L, now, 2);
            }
        }.start();
    }
}
