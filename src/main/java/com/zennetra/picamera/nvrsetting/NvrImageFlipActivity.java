/*
 * Shows and changes the image flip setting of one channel of a multi-channel camera recorder.
 * getData looks up the device from the iot id passed by start. initUI binds the views in
 * onSeekEnd, then onStopPlay fills the channel spinner from the device's child cameras. Choosing a
 * channel stores its number in selectedChannel and reads that channel's flip state into the
 * switch. Tapping the switch sends the new state for the same channel.
 */
package com.zennetra.picamera.nvrsetting;

import com.zennetra.picamera.bean.CameraInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

import com.zennetra.picamera.callback.PlayerEventListener;
import com.zennetra.picamera.iotdevice.IotDevice;
import com.zennetra.picamera.iotdevice.ObjectPanelCallback;
import com.zennetra.picamera.iotdevice.PanelObjectResponse;
import com.zennetra.picamera.iotdevice.control.CommonDevice;
import com.zennetra.picamera.iotdevice.control.IotDeviceFactory;
import com.zennetra.picamera.view.SpinnerSettingItemView;
import com.zennetra.picamera.view.ToastUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView2;
import com.zennetra.picamera.jco.bean.JCPVideoConfigInfo;
import com.zennetra.picamera.command.JcpResult;
import com.zennetra.picamera.command.ResultCommand;

/*
功能：后台设置-图像翻转
1，获取设备的通道列表，创建一个通道列表给用户选择
2，用户选择了通道之后，获取该通道的图像翻转状态，更新图像翻转的开关状态
3，用户点击翻转开关之后，下发图像翻转设置，0为未翻转，2为翻转
4，设置失败时恢复开关状态
 */
public class NvrImageFlipActivity extends BaseActivity implements PlayerEventListener
        , AdapterView.OnItemSelectedListener, View.OnClickListener {
    private static final String TAG = "NvrImageFlipActivity";
    private TurnOnOffSettingItemView2 rotateSetting;
    private SpinnerSettingItemView channelSpinner;
    private CameraInfo device;
    /**
     * Child cameras keyed by channel number; lookups use the 1-based selectedChannel, never a
     * spinner position.
     */
    private SparseArray<CameraInfo> devices;
    private ArrayAdapter<String> channelAdapter;
    /**
     * Spinner labels "1" to "n", which onItemSelected parses back into channel numbers; three
     * children give {"1","2","3"}.
     */
    private String[] channelNames;
    private int selectedChannel = 1;

    /**
     * Only the iot id travels in the intent; getData resolves it back to a CameraInfo from the
     * device store.
     */
    public static void start(Context context, CameraInfo device) {
        Intent starter = new Intent(context, NvrImageFlipActivity.class);
        starter.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivity(starter);
    }

    private void setRotateChecked(boolean checked) {
        rotateSetting.setChecked(checked);
    }

    /**
     * Returns silently when no device object can be built for the channel; otherwise the switch is
     * updated only from the asynchronous response.
     */
    private void loadRotateState() {
        CommonDevice iotDevice = (CommonDevice) IotDeviceFactory.createDevice(devices.get(selectedChannel));
        if (iotDevice == null) return;
        iotDevice.getImageSettings(new ObjectPanelCallback<JCPVideoConfigInfo>() {
            @Override
            public Class<?> getDataClass() {
                return JCPVideoConfigInfo.class;
            }

            @Override
            public void onResponse(PanelObjectResponse<JCPVideoConfigInfo> response) {
                if (response.isSuccess()){
                    if (response.isParseSuccess()){
                        int flip = response.getData().getReverse();
                        // Only the vertical value counts as flipped; any other reverse value shows
                        // the switch off.
                        setRotateChecked(flip == JCPVideoConfigInfo.IMAGE_FLIP_VERTICAL);
                        rotateSetting.setEnabled(true);
                    } else {
                        Logger.log(TAG, "videoConfig = " + response.getParseDataMessage());
                        ToastUtils.show(getString(R.string.there_is_not_any_device_in_channel));
                        rotateSetting.setEnabled(false);
                        setRotateChecked(false);
                    }
                } else {
                    // On a request failure the switch keeps its previous checked and enabled
                    // state.
                    ToastUtils.show(getString(R.string.network_error));
                }
            }

            @Override
            public boolean isParsed() {
                return true;
            }
        });
    }

    @Override
    public void onStartPlay() {
    }

    @Override
    public void onPausePlay() {
    }

    /**
     * Builds the channel list and attaches the spinner and switch listeners; it needs device set
     * by getData and the views bound by onSeekEnd.
     */
    @Override
    public void onStopPlay() {
        devices = device.getChildCameras();
        int count = devices.size();
        channelNames = new String[count];
        // Runs from 1 to count inclusive and writes at i - 1; with no children the array and the
        // spinner stay empty.
        for (int i = 1; i <= count; i++) {
            channelNames[i - 1] = String.valueOf(i);
        }
        channelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, channelNames);
        channelSpinner.setAdapter(channelAdapter);
        channelSpinner.setOnItemSelectedListener(this);
        rotateSetting.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        String iotId = getIntent().getStringExtra("extra_iot_id");
        device = App.getInstance().getDeviceStore().getDevice(iotId);
    }

    @Override
    protected void initUI() {
        // Views must be bound first, because onStopPlay sets the adapter and listeners on them.
        onSeekEnd();
        onStopPlay();
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekEnd() {
        rotateSetting = (TurnOnOffSettingItemView2) findViewById(R.id.view_setting_rotate);
        channelSpinner = (SpinnerSettingItemView) findViewById(R.id.view_setting_nvr_channel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_setting_rotate:
                onRotateToggled();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so device is available when the views are later filled.
        getData();
        setContentView(R.layout.activity_nvr_image_flip);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 holds the label "1", so it selects channel 1.
        selectedChannel = Integer.parseInt(channelNames[position]);
        loadRotateState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With nothing selected, the spinner falls back to the first channel.
        channelSpinner.setSelection(0);
    }

    public void onRotateToggled() {
        IotDevice iotDevice = IotDeviceFactory.createDevice(devices.get(selectedChannel));
        // instanceof also rejects a null result, so an unsupported or missing channel makes the
        // tap do nothing.
        if (iotDevice instanceof CommonDevice) {
            // The click has already flipped the switch; the response handler reverts it on
            // failure.
            final boolean enabled = rotateSetting.isChecked();
            ((CommonDevice) iotDevice).setImageReverse(enabled ? JCPVideoConfigInfo.IMAGE_FLIP_VERTICAL : JCPVideoConfigInfo.IMAGE_FLIP_NORMAL, new ResultCommand() {
                @Override
                public void onResponse(PanelObjectResponse<JcpResult> response) {
                    // Success needs both a successful response and a non-null result that reports
                    // success; any other case falls through to the failure toast.
                    if(response.isSuccess()) {
                        JcpResult result = response.getData();
                        if (result != null && result.isSuccess()) {
                            ToastUtils.show(getString(R.string.setting_success));
                            return;
                        }
                    }
                    ToastUtils.show(getString(R.string.setting_failed));
                    // Restores the state from before the tap, since enabled held the value the
                    // click produced.
                    rotateSetting.setChecked(!enabled);
                }

                @Override
                public boolean isParsed() {
                    return true;
                }
            });
        }
    }
}
