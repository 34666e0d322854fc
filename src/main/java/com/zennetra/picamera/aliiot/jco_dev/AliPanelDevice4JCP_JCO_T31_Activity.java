/*
 * Debug screen for one camera reached through the panel API. start() turns a DeviceInfo2 into JSON
 * and passes it as an intent extra. onCreate calls getData, which parses that extra back and
 * builds the PanelDevice from its iotId, and onStart then initializes the panel. Each remaining
 * button sends one command string as the jcpParams argument of the DataServicesByJCP service, and
 * the results are only logged.
 */
package com.zennetra.picamera.aliiot.jco_dev;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.iotdevice.PanelRequest;
import com.zennetra.picamera.utils.ExposeExclusionStrategy;
import com.zennetra.picamera.utils.JsonUtils;

import java.lang.reflect.Modifier;

public class AliPanelDevice4JCP_JCO_T31_Activity extends BaseActivity {
    private static final String TAG = "AliPanelDevice4JCP_JCO_T31_Activity";
    private static final String EXTRA_DEVICE_INFO = "extra_device_info";

    private DeviceInfo2 deviceInfo = null;
    private PanelDevice panelDevice = null;
    private Handler mainHandler = null;
    private Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
            .setExclusionStrategies(new ExposeExclusionStrategy())
            .create();

    public static void start(Context context, DeviceInfo2 deviceInfo2) {
        // The device is serialized to JSON so it fits in a string extra; getData reverses this
        // with the same JsonUtils.
        String data = JsonUtils.getInstance().toJson(deviceInfo2);
        Intent intent = new Intent(context, AliPanelDevice4JCP_JCO_T31_Activity.class);
        intent.putExtra(EXTRA_DEVICE_INFO, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_panel_device4jcp_jco_t31);
        mainHandler = new Handler(Looper.getMainLooper());
        // getData must run here, before onStart, because onStart uses panelDevice, which getData
        // creates.
        getData();
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void getData() {
        super.getData();
        String data = getIntent().getStringExtra(EXTRA_DEVICE_INFO);
        deviceInfo = (DeviceInfo2) JsonUtils.getInstance().fromJson(data);
        // Everything later on this screen addresses the device by this iotId, both the panel and
        // each service request.
        panelDevice = new PanelDevice(deviceInfo.getIotId());
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the panel is initialized again each time the screen comes
        // back to the foreground; the handler ignores the view argument.
        initPanelDeviceOnClick(findViewById(R.id.view_init_panel));
    }

    public void skycapHelperOnClick(View view) {
    }

    public void initPanelDeviceOnClick(View view) {
        panelDevice.init(this, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                Logger.d(TAG, "initPanelDeviceOnClick(), b: " + success + ", o --> " + data);
            }
        });
    }

    private void sendJcpCommand(String jcpParams) {
        PanelRequest panelRequest = new PanelRequest();
        panelRequest.setIotId(deviceInfo.getIotId());
        // Every command button goes through this one service; only the jcpParams text differs.
        panelRequest.setIdentifier("DataServicesByJCP");
        panelRequest.putString("jcpParams", jcpParams);

        // The request is turned into JSON before it is handed to invokeService; the callback gets
        // only a success flag and a raw payload, and both are logged.
        panelDevice.invokeService(panelRequest.toJson(), new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                Logger.d(TAG, "sendJCPCommand(), b: " + success + ", o --> " + data);
            }
        });
    }

    public void getCapacityOnClick(View view) {
        // The handlers below differ only in the command word; all of them use the same "-act list"
        // action text.
        sendJcpCommand("devappopt -act list");
    }

    public void skcapOnClick(View view) {
        sendJcpCommand("skycap -act list");
    }

    public void showSdcardInfoOnClick(View view) {
        sendJcpCommand("devrecordcfg -act list");
    }

    public void showInfraredTypeOnClick(View view) {
        sendJcpCommand("lightcfg -act list");
    }

    public void showHumanDetectOnClick(View view) {
        sendJcpCommand("humandetectcfg -act list");
    }

    public void searchWifiSsidOnClick(View view) {
        sendJcpCommand("wifilist -act list");
    }
}
