/*
 * Shows the infrared mode of each camera under a recorder and lets the user pick one of three
 * options, with at most one marked at a time. onCreate resolves the recorder from the app's device
 * store by the id in the launch intent. initUI then runs onSeekEnd to find the views and
 * onStopPlay to wire listeners and fill the channel spinner; that order matters because the
 * listeners are attached to the views just found. Picking a channel fetches that camera's infrared
 * config and marks the matching option, while clicks only move the selection on screen.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.jco.bean.JCPInfraredInfo;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.SpinnerSettingItemView;
import com.zennetra.picamera.view.ToastUtils;

public class NvrSettingInfraredActivity extends BaseActivity implements
        View.OnClickListener, PlayerEventListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = NvrSettingInfraredActivity.class.getSimpleName();
    /**
     * The recorder resolved in getData; its child cameras supply the channel list.
     */
    private CameraInfo device;
    /**
     * Child cameras keyed by channel number, filled from the recorder in onStopPlay;
     * loadDeviceStatus looks up the key held in channel.
     */
    private SparseArray<CameraInfo> devicesByChannel;
    private CameraInfo channelDevice;

    /**
     * Channel number currently chosen, counted from 1 to match the spinner labels.
     */
    private int channel = 1;
    /**
     * Spinner labels "1" to n; onItemSelected parses the label back into the channel key.
     */
    private String[] channelNames;
    private ArrayAdapter<String> channelAdapter;


    private SpinnerSettingItemView channelSpinner;

    private CheckSettingItemView infraredSwitchView;
    private CheckSettingItemView infraredOnSwitchView;
    private CheckSettingItemView infraredAutoView;

    /**
     * Passes only the recorder's iot id; getData looks the object up again in the app's device
     * store.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, NvrSettingInfraredActivity.class);
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivity(intent);
    }

    // 0: infrared switch, 1: infrared forced on, 2: auto
    private int parseMode(JCPInfraredInfo data) {
        // Only irEnable 1 with a PWM value of exactly 1 or 100 gives mode 0 or 1; any other pair
        // falls to auto, e.g. irEnable 1 with PWM 50, or irEnable 0 with PWM 100, both give 2.
        if (data.getIrEnable() == 1) {
            if (data.getPwmValue() == 1) {
                return 0;
            } else if (data.getPwmValue() == 100) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * Null data means no readable config, so all three options are disabled and cleared rather
     * than left showing a previous channel's state.
     */
    private void updateSwitches(JCPInfraredInfo data) {
        if (data == null) {
            infraredSwitchView.setEnabled(false);
            infraredAutoView.setEnabled(false);
            infraredOnSwitchView.setEnabled(false);
            infraredAutoView.setSelected(false);
            infraredSwitchView.setSelected(false);
            infraredOnSwitchView.setSelected(false);
        } else {
            infraredSwitchView.setEnabled(true);
            infraredAutoView.setEnabled(true);
            infraredOnSwitchView.setEnabled(true);
            int mode = parseMode(data);
            if (mode == 0) {
                infraredSwitchView.setSelected(true);
                infraredAutoView.setSelected(false);
            } else if (mode == 2) {
                infraredSwitchView.setSelected(false);
                infraredAutoView.setSelected(true);
            } else if (mode == 1) {
                infraredSwitchView.setSelected(false);
                infraredAutoView.setSelected(false);
                infraredOnSwitchView.setSelected(true);
                // Mode 1 returns here because it has already cleared the other two and selected
                // the forced-on view; modes 0 and 2 fall through to clear that view below.
                return;
            } else {
                return;
            }
            infraredOnSwitchView.setSelected(false);
        }
    }

    private void loadDeviceStatus() {
        // Builds a control object for the camera under the chosen channel; if the factory gives
        // null, nothing is requested and the options keep their previous state.
        final CommonDevice channelCamera = (CommonDevice) IotDeviceFactory.createDevice(devicesByChannel.get(channel));
        if (channelCamera != null) {
            channelCamera.getIrConfig(new ObjectPanelCallback<JCPInfraredInfo>() {

                @Override
                public Class<?> getDataClass() {
                    return JCPInfraredInfo.class;
                }

                @Override
                public void onResponse(final PanelObjectResponse<JCPInfraredInfo> response) {
                    // A failed call or an empty payload is treated as no camera on this channel: a
                    // toast, then every option disabled.
                    if (response.isSuccessful() && response.getData() != null) {
                        updateSwitches(response.getData());
                    } else {
                        ToastUtils.show(getString(R.string.there_is_not_any_device_in_channel));
                        updateSwitches(null);
                    }
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }
    }

    @Override
    public void onStartPlay() {

    }

    @Override
    public void onPausePlay() {
    }

    @Override
    public void onStopPlay() {
        infraredSwitchView.setOnClickListener(this);
        infraredAutoView.setOnClickListener(this);
        infraredOnSwitchView.setOnClickListener(this);
        devicesByChannel = device.getChildCameras();
        // One label per child camera, e.g. 3 cameras give "1","2","3"; position 2 then maps to
        // channel 3 in onItemSelected.
        int count = devicesByChannel.size();
        channelNames = new String[count];
        for (int i = 1; i <= count; i++) {
            channelNames[i - 1] = String.valueOf(i);
        }
        channelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, channelNames);
        channelSpinner.setAdapter(channelAdapter);
        // Set after the adapter, so selection callbacks find channelNames and devicesByChannel
        // already filled.
        channelSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onSeekStart() {

    }

    @Override
    public void onSeekEnd() {
        // Only finds the views; onStopPlay needs them before it can attach listeners.
        channelSpinner = findViewById(R.id.view_setting_nvr_channel);
        infraredSwitchView = findViewById(R.id.view_infrared_switch);
        infraredAutoView = findViewById(R.id.view_infrared_auto);
        infraredOnSwitchView = findViewById(R.id.view_infrared_on_switch);
    }

    @Override
    public void onClick(View v) {
        // Same selection rules as updateSwitches, changed only on screen; nothing is sent to the
        // camera here.
        switch (v.getId()) {
            case R.id.view_infrared_auto:
                infraredAutoView.setSelected(true);
                infraredSwitchView.setSelected(false);

                break;
            case R.id.view_infrared_switch:
                infraredAutoView.setSelected(false);
                infraredSwitchView.setSelected(true);
                break;
            case R.id.view_infrared_on_switch:
                infraredAutoView.setSelected(false);
                infraredSwitchView.setSelected(false);
                infraredOnSwitchView.setSelected(true);
                return;
            default:
                return;
        }
        infraredOnSwitchView.setSelected(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        setContentView(R.layout.activity_nvr_setting_infrared);
    }

    @Override
    protected void getData() {
        if (getIntent() != null) {
            String mIotId = getIntent().getStringExtra("extra_iot_id");
            device = App.getInstance().getDeviceStore().getDevice(mIotId);
        }
    }

    @Override
    protected void initUI() {
        onSeekEnd();
        onStopPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        // The channel comes from the label, not the raw position: position 0 holds "1", so channel
        // 1.
        channel = Integer.parseInt(channelNames[position]);
        channelDevice = devicesByChannel.get(channel);
        loadDeviceStatus();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
