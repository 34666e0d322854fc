package com.zennetra.picamera.tvtelephonecall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

/**
 * The outgoing call to a TV: shows the called device; hanging up ends the screen. This build has
 * no call media engine, so no call is placed (logged).
 */
public class VideoCallingActivity extends BaseActivity {
    private static final String TAG = "VideoCallingActivity";
    private static final String EXTRA_DEVICE_ID = "device_id";

    private String deviceId;

    public static void start(Context context, String deviceId) {
        Intent starter = new Intent(context, VideoCallingActivity.class);
        starter.putExtra(EXTRA_DEVICE_ID, deviceId);
        if (!(context instanceof android.app.Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        Log.i(TAG, "no call media engine in this build, call to " + deviceId + " not placed");
        setContentView(R.layout.activity_video_in);
    }

    @Override
    protected void initUI() {
        TextView calleeView = findViewById(R.id.view_caller);
        CameraInfo cameraInfo = deviceId == null ? null : App.getInstance().getDeviceStore().findCameraInfo(deviceId);
        calleeView.setText(cameraInfo != null ? cameraInfo.getDisplayName() : deviceId);
        findViewById(R.id.view_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
