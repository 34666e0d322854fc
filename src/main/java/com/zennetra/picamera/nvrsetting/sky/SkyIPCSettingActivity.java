/*
 * A menu of settings for one camera on an NVR channel. start puts the device's iot id and the
 * channel number into the intent, and getData resolves the device from the device store. Each menu
 * row then starts its own settings screen with that device and channel. The device-info row is
 * made visible only when the host info identifies a type-03 device.
 */
package com.zennetra.picamera.nvrsetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.nvrsetting.NVRSubDeviceInfoActivity;
import com.zennetra.picamera.nvrsetting.NvrAudioSettingActivity;
import com.zennetra.picamera.nvrsetting.NvrImageSettingActivity;
import com.zennetra.picamera.nvrsetting.NvrInfraredSettingActivity;
import com.zennetra.picamera.nvrsetting.NvrOSDSettingActivity;
import com.zennetra.picamera.nvrsetting.NvrVideoSettingActivity;
import com.zennetra.picamera.utils.PicameraUtils;

public class SkyIPCSettingActivity extends BaseActivity implements View.OnClickListener {
    private CameraInfo device = null;
    /**
     * The NVR channel, passed unchanged to every settings screen; it is 1 when the intent omits
     * it.
     */
    private int selectedChannel;
    public static void start(Context context, CameraInfo device, int selectedChannel) {
        // Only the iot id is sent, not the device object, and the started screen looks it up
        // again.
        Intent intent = new Intent(context, SkyIPCSettingActivity.class);
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        intent.putExtra("extra_nvr_selected_channel", selectedChannel);
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        super.getData();
        if (getIntent() != null) {
            Intent intent = getIntent();
            String iotId = intent.getStringExtra("extra_iot_id");
            selectedChannel = intent.getIntExtra("extra_nvr_selected_channel", 1);
            device = App.getInstance().getDeviceStore().getDevice(iotId);
        }
    }

    @Override
    protected void initUI() {
        // All rows share this activity as their click listener, and onClick tells them apart by
        // id.
        findViewById(R.id.view_setting_device_info).setOnClickListener(this);
        findViewById(R.id.view_setting_infrared).setOnClickListener(this);
        findViewById(R.id.view_setting_video).setOnClickListener(this);
        findViewById(R.id.view_setting_image).setOnClickListener(this);
        findViewById(R.id.view_setting_osd).setOnClickListener(this);
        findViewById(R.id.view_setting_sound).setOnClickListener(this);
        findViewById(R.id.view_setting_regular_reboot).setOnClickListener(this);

        // NVR挂载的03型摄像机信息单独出来
        if(PicameraUtils.isNvrDeviceType03(device.getHostInfo())) {
            findViewById(R.id.view_setting_device_info).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one settings screen, and each screen starts with the same device and
        // channel. Unknown ids are ignored.
        switch (v.getId()) {
            case R.id.view_setting_device_info:
            {
                NVRSubDeviceInfoActivity.start(this, device, selectedChannel);
            }
            break;
            case R.id.view_setting_infrared:
            {
                NvrInfraredSettingActivity.start(this, device, selectedChannel);
            }
            break;
            case R.id.view_setting_osd:
            {
                NvrOSDSettingActivity.start(this, device, selectedChannel);
            }
            break;
            case R.id.view_setting_sound:
            {
                NvrAudioSettingActivity.start(this, device, selectedChannel);
            }
            break;
            case R.id.view_setting_video:
            {
                NvrVideoSettingActivity.start(this, device, selectedChannel);
            }
            break;
            case R.id.view_setting_image:
            {
                NvrImageSettingActivity.start(this, device, selectedChannel);
            }
            break;
            case R.id.view_setting_regular_reboot:
            {
                // Reboot planning uses a screen from this package rather than one from nvrsetting.
                SkySettingRebootPlanActivity.start(this, device, selectedChannel);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData runs first, so device is resolved before the layout is set and its rows are
        // configured.
        getData();
        setContentView(R.layout.activity_sky_ipc_setting);
    }
}
