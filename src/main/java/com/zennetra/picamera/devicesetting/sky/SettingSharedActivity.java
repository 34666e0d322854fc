/*
 * A settings screen with two sharing routes for one camera. The camera is resolved from the app's
 * device store by the iot id in the intent, and tapping either item opens the friend-share screen
 * or the QR-code share screen with that same device.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.friend.FriendShareActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;

/**
 * 分享设置页面
 */
public class SettingSharedActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SettingSharedActivity.class.getSimpleName();

    private CommonSettingItemView2 friendShareItem;
    private CommonSettingItemView2 qrCodeShareItem;

    private CameraInfo device;

    /**
     * Only the iot id is put in the intent; getData resolves the camera from it again.
     */
    public static void start(Context context, CameraInfo device) {
        Intent intent = new Intent(context, SettingSharedActivity.class);
        intent.putExtra("extra_iot_id", device.getDeviceIotId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_shared);
        this.getData();
    }

    /**
     * Unlike the reboot page, this only resolves the device; no properties are fetched.
     */
    @Override
    protected void getData() {
        if (getIntent() != null) {
            String deviceId = getIntent().getStringExtra("extra_iot_id");
            Logger.debug(TAG, "deviceId: " + deviceId);
            device = App.getInstance().getDeviceStore().getDevice(deviceId);
        }
    }

    @Override
    protected void initUI() {
        // Both items share this activity as their click listener, and onClick tells them apart by
        // view id.
        friendShareItem = (CommonSettingItemView2) findViewById(R.id.view_share_friend);
        friendShareItem.setOnClickListener(this);

        qrCodeShareItem = (CommonSettingItemView2) findViewById(R.id.view_share_via_qr_code);
        qrCodeShareItem.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_share_friend){
            FriendShareActivity.start(this, device);
        } else if (id == R.id.view_share_via_qr_code){
            SettingQrCodeShareActivity.start(this, device);
        }
    }
}
