/*
 * A debug screen for one Ali IoT camera. It offers device queries, panel calls and shortcuts into
 * the alarm settings screens. start() puts the device into the Intent as JSON. getData() parses it
 * back and builds the CameraInfo, the CommonDevice service and the PanelDevice from it. onStart()
 * then initializes the panel device each time the screen becomes visible. The public click
 * handlers have the void (View) form that Android's layout onClick binding needs, and every query
 * result is only logged. A quick-entry layout and three debug layouts share the screen:
 * showPanel() swaps between them and the back key returns to quick entry.
 */
package com.zennetra.picamera.aliiot.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.aliiot.jco_dev.AliPanelDevice4JCP_JCO_T31_Activity;
import com.zennetra.picamera.jco.bean.JCPAreaDetectInfo;
import com.zennetra.picamera.jco.bean.JCPCrossBorderDetectInfo;
import com.zennetra.picamera.jco.bean.JCPPeopleDetectInfo;
import com.zennetra.picamera.jco.bean.JCPMotionDetectInfo;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.devicesetting.jco.alarm.JSettingAlarmTimeActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.human.JHumanVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.motion.JMotionVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgline.JVGLineVideoActivity;
import com.zennetra.picamera.devicesetting.jco.alarm.vgrect.JVGRectVideoActivity;
import com.zennetra.picamera.friend.DeviceInfo2;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.iotdevice.task.CapacityTask;
import com.zennetra.picamera.utils.ExposeExclusionStrategy;
import com.zennetra.picamera.utils.JsonUtils;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class AliPanelDevice_JCO_T31_Activity extends BaseActivity {

    /**
     * Tag used by every Logger.debug call in this class.
     */
    private static final String LOG_TAG = "AliPanelDevice_JCO_T31_Activity";

    /**
     * Key that start() writes the JSON under and getData() reads it back from, so both sides must
     * use this same constant.
     */
    private static final String EXTRA_DEVICE_INFO = "extra_device_info";

    private View quickEntryLayout = null;
    private View debugAliIotLayout = null;
    private View debugJcpLayout = null;
    private View debugSettingsLayout = null;
    /**
     * Holds the three debug panels registered in initUI(). showPanel() and onKeyDown() walk this
     * list, so a new debug panel must be added here to be hidden and restored with the others.
     */
    private List<View> debugLayouts = new ArrayList<>();

    // device bean
    private DeviceInfo2 deviceInfo = null;
    /**
     * Built in getData() from the device's IoT id. onCreate() runs getData() before the lifecycle
     * reaches onStart(), so this is set before initPanel() first uses it.
     */
    private PanelDevice panelDevice = null;
    private CameraInfo deviceBean = null;
    /**
     * Filled by casting the factory result, so a factory object of any other type throws
     * ClassCastException in getData().
     */
    private CommonDevice iotDeviceService = null;
    // handler
    private Handler handler = null;
    // gson
    private Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.FINAL)
            .setExclusionStrategies(new ExposeExclusionStrategy())
            .create();

    // static start method
    public static void start(Context context, DeviceInfo2 device) {
        // The device crosses to the new activity as a JSON string, and getData() rebuilds it with
        // JsonUtils. Only what JsonUtils serializes survives the trip.
        String json = JsonUtils.getInstance().toJson(device);
        Intent intent = new Intent(context, AliPanelDevice_JCO_T31_Activity.class);
        intent.putExtra(EXTRA_DEVICE_INFO, json);
        context.startActivity(intent);
    }

    /**
     * Hides the quick-entry layout and every registered debug layout except the target, comparing
     * by reference, then shows the target. For example, showPanel(debugJcpLayout) hides the Ali
     * IoT and settings panels. INVISIBLE keeps the hidden views' layout space. The layout fields
     * must already be set by initUI(), or the first line throws NullPointerException.
     */
    private void showPanel(View panel) {
        quickEntryLayout.setVisibility(View.INVISIBLE);
        for (int i = 0; i < debugLayouts.size(); ++i) {
            if (debugLayouts.get(i) != panel)
                debugLayouts.get(i).setVisibility(View.INVISIBLE);
        }
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Initializes the panel device with this activity as context and only logs the success flag
     * and data. It runs from onStart() and from the init button, so it can run several times on
     * one instance.
     */
    private void initPanel() {
        // initialized local panel device instance
        panelDevice.init(this, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                Logger.debug(LOG_TAG, "initPanelDeviceOnClick, b: " + success + ", o --> " + data);
            }
        });
    }

    // alarm area detection panel device function
    public void alarmAreaDetectOnClick(View view) {
        // getDataClass() gives the service the class to map the response payload into; the
        // response itself is only logged.
        iotDeviceService.getAreaDetectConfig(new ObjectPanelCallback<JCPAreaDetectInfo>() {
            @Override
            public Class<?> getDataClass() {
                return JCPAreaDetectInfo.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPAreaDetectInfo> response) {
                Logger.debug(LOG_TAG, "alarmAreaDetectOnClick response: " + response);
            }

            @Override
            public boolean isParsed() { return false; }
        });
    }

    // alarm human detection panel device function
    public void alarmHumanDetectOnClick(View view) {
        iotDeviceService.getHumanDetectConfig(new ObjectPanelCallback<JCPPeopleDetectInfo>() {
            @Override
            public Class<?> getDataClass() {
                return JCPPeopleDetectInfo.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPPeopleDetectInfo> response) {}

            @Override
            public boolean isParsed() { return false; }
        });
    }

    // alarm line detection panel device function
    public void alarmLineDetectOnClick(View view) {
        iotDeviceService.getCrossBorderDetectInfo(new ObjectPanelCallback<JCPCrossBorderDetectInfo>() {
            @Override
            public Class<?> getDataClass() {
                return JCPCrossBorderDetectInfo.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPCrossBorderDetectInfo> response) {
                Logger.debug(LOG_TAG, "alarmLineDetectOnClick response: " + response);
            }

            @Override
            public boolean isParsed() { return false; }
        });
    }

    // alarm motion list panel device function
    public void alarmMotionListOnClick(View view) {
        iotDeviceService.getMotionDetectInfo(new ObjectPanelCallback<JCPMotionDetectInfo>() {
            @Override
            public Class<?> getDataClass() {
                return JCPMotionDetectInfo.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPMotionDetectInfo> response) {
                Logger.debug(LOG_TAG, "alarmMotionListOnClick reponse: " + response);
            }

            @Override
            public boolean isParsed() { return false; }
        });
    }

    // capacity task panel device function
    public void capacityTaskOnClick(View view) {
        // Reads the camera info from the app's device store by IoT id at click time rather than
        // using the deviceBean field. CapacityTask then runs on a new thread named "capacity", so
        // it stays off the UI thread.
        CameraInfo jcoCameraInfo = App.getInstance().getDeviceStore().getCameraInfo(deviceInfo.getIotId());
        Thread thread = new Thread(new CapacityTask(jcoCameraInfo));
        thread.setName("capacity");
        thread.start();
    }

    // debug ali iot panel device
    public void debugAliIotOnClick(View view) {
        showPanel(debugAliIotLayout);
    }

    // debug human detection panel device
    public void debugHumanDetectOnClick(View view) {
        showPanel(debugJcpLayout);
    }

    public void debugSettingAlarmTimeOnClick(View view) {
        // Each settings shortcut fetches the current camera info from the app's device store at
        // click time. This local shadows the deviceBean field.
        CameraInfo deviceBean = App.getInstance().getDeviceStore().getCameraInfo(deviceInfo.getIotId());
        JSettingAlarmTimeActivity.start(this, deviceBean, 2);
    }

    public void debugSettingAlarmVGLineOnClick(View view) {
        CameraInfo deviceBean = App.getInstance().getDeviceStore().getCameraInfo(deviceInfo.getIotId());
        JVGLineVideoActivity.start(this, deviceBean);
    }

    public void debugSettingAlarmVGRectOnClick(View view) {
        CameraInfo deviceBean = App.getInstance().getDeviceStore().getCameraInfo(deviceInfo.getIotId());
        JVGRectVideoActivity.start(this, deviceBean);
    }

    public void debugSettingHumanDetectOnClick(View view) {
        CameraInfo deviceBean = App.getInstance().getDeviceStore().getCameraInfo(deviceInfo.getIotId());
        JHumanVideoActivity.start(this, deviceBean);
    }

    public void debugSettingMotionDetectOnClick(View view) {
        CameraInfo deviceBean = App.getInstance().getDeviceStore().getCameraInfo(deviceInfo.getIotId());
        JMotionVideoActivity.start(this, deviceBean);
    }

    // debug settings
    public void debugSettingOnClick(View view) {
        showPanel(debugSettingsLayout);
    }

    /**
     * Order matters here: deviceInfo must be parsed first, because the CameraInfo, the service
     * built from that CameraInfo and the PanelDevice keyed by its IoT id are all derived from it.
     */
    @Override
    protected void getData() {
        super.getData();
        // get device bean from extra data
        String json = getIntent().getStringExtra(EXTRA_DEVICE_INFO);
        this.deviceInfo = (DeviceInfo2) JsonUtils.getInstance().fromJson(json);
        // get jco camera info bean
        deviceBean = new CameraInfo(this.deviceInfo);
        // device service
        iotDeviceService = (CommonDevice) IotDeviceFactory.createDevice(deviceBean);
        // panel device
        panelDevice = new PanelDevice(deviceInfo.getIotId());
    }

    // query the devappopt value of the device
    public void getJcpDevappoptOnClick(View view) {
        // Asks the service for the devappopt value as a plain String, and the response is only
        // logged.
        iotDeviceService.getJcpDevappopt(new ObjectPanelCallback<String>() {
            @Override
            public Class<?> getDataClass() {
                return String.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<String> response) {
                Logger.debug(LOG_TAG, "getJcpDevappoptOnClick response: " + response);
            }

            @Override
            public boolean isParsed() { return false; }
        });
    }

    public void getPropertiesOnClick(View view) {
        // Reads the device properties through the Ali panel device; the success flag and data are
        // only logged.
        panelDevice.getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                Logger.debug(LOG_TAG, "getPropertiesOnClick(), b: " +
                        success + ", o --> " + data);
            }
        });
    }

    // ALI IoT panel device method sample
    public void getThingStatusOnClick(View view) {
        panelDevice.getStatus(new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                Logger.debug(LOG_TAG, "getTingStatusOnClick(), b: " +
                        success + ", o --> " + data);
            }
        });
    }

    public void initPanelDeviceOnClick(View view) {
        initPanel();
    }

    /**
     * Registers only the three debug layouts in debugLayouts. The quick-entry layout stays out of
     * the list, so showPanel() and onKeyDown() handle it separately.
     */
    @Override
    protected void initUI() {
        quickEntryLayout = findViewById(R.id.layout_quick_entry);
        debugAliIotLayout = findViewById(R.id.layout_debug_ali_iot);
        debugJcpLayout = findViewById(R.id.layout_debug_jcp);
        debugSettingsLayout = findViewById(R.id.layout_debug_settings);
        // add to debug layouts
        debugLayouts.add(debugAliIotLayout);
        debugLayouts.add(debugJcpLayout);
        debugLayouts.add(debugSettingsLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_panel_device_jco_t31);
        // A Handler bound to the main looper, so anything posted to it runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        getData();
    }

    /**
     * Back from the quick-entry view closes the activity. Back from any debug panel hides all
     * debug panels and shows quick entry again. Returning true consumes the back key, so super's
     * default back handling is skipped in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (quickEntryLayout.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    for (View view : debugLayouts) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    quickEntryLayout.setVisibility(View.VISIBLE);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on every start, so returning from one of the settings activities initializes the panel
     * device again.
     */
    @Override
    public void onStart() {
        super.onStart();
        // initialize panel device
        initPanel();
    }

    // open jcp activity
    public void openJCPActivityOnClick(View view) {
        // Passes the DeviceInfo2 object itself on to the JCP screen's start method.
        AliPanelDevice4JCP_JCO_T31_Activity.start(this, deviceInfo);
    }

    public void setAlarmDetectSensitiveLevelOnClick(View view) {
    }

}
