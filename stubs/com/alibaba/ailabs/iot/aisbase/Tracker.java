package com.alibaba.ailabs.iot.aisbase;

// Stand-in for the BLE SDK (not served): event tracking; events go to the log.

import android.util.Log;

import com.alibaba.ailabs.iot.aisbase.spec.BluetoothDeviceWrapper;
import com.alibaba.fastjson.JSONObject;

public class Tracker {
    private static final String TAG = "Tracker";

    public static void track(String event, String device, String result) {
        Log.i(TAG, event + " device=" + device + " result=" + result);
    }

    public static String describeDevice(BluetoothDeviceWrapper device) {
        return String.valueOf(device);
    }

    public static String buildResult(String status, int step, int code, String message) {
        JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("step", step);
        json.put("code", code);
        json.put("message", message);
        return json.toJSONString();
    }
}
