package com.aliyun.aiot.lv.netdetect;

// Stand-in for the LinkVisual SDK's network diagnosis pages (lv://aliyun.iot.linkvisual/page/detect
// and /detect/dev?iotId=...; not served): one plain screen that runs the detection stand-in against
// the stand-in cloud and shows its result.

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class NetDetectActivity extends Activity {
    private TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri page = getIntent().getData();
        final String iotId = page == null ? null : page.getQueryParameter("iotId");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(iotId == null ? "Network diagnosis" : "Device network diagnosis");
        result = new TextView(this);
        result.setText("Detecting…");
        layout.addView(title);
        layout.addView(result);
        setContentView(layout);
        DevNetDetectManager.getInstance().detect(iotId, new DevNetDetectManager.DetectCallback() {
            @Override
            public void onResult(JSONObject answer, long roundTripMs) {
                StringBuilder text = new StringBuilder("Cloud: reachable, " + roundTripMs + " ms");
                JSONObject device = answer.optJSONObject("device");
                if (iotId != null && device == null) {
                    text.append("\nDevice: not found");
                } else if (device != null) {
                    text.append("\nDevice: ").append(device.optBoolean("online") ? "online" : "offline")
                            .append(", ").append(device.optString("netType"))
                            .append(", signal ").append(device.optInt("wifiQuality")).append('%');
                }
                show(text.toString());
            }

            @Override
            public void onFail(int code, String message) {
                show("Cloud: not reachable (" + message + ")");
            }
        });
    }

    private void show(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                result.setText(text);
            }
        });
    }
}
