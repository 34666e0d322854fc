/*
 * Records a video message for a device and sends it through CallMediaEngine, with the activity as
 * the engine's listener. onCreate reads the device id from the intent and builds the engine.
 * initUI titles the screen and wires one button that first starts recording and then sends. Frames
 * from the engine go to the image view, a sent or failed answer shows a toast and closes the
 * screen, and onDestroy hangs the engine up.
 */
package com.zennetra.picamera.videorecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.UserInfo2;
import com.zennetra.picamera.view.ToastUtils;

import callmedia.CallMediaEngine;

/**
 * Records a video message for a TV: the first tap records through the media engine (its frames
 * show), the second stops and sends the message to the TV, and the screen closes once it is sent.
 */
public class VideoRecordActivity extends BaseActivity implements CallMediaEngine.Listener {
    private static final String TAG = "VideoRecordActivity";
    private static final String EXTRA_IOT_ID = "iot_id";
    private static final String EXTRA_APP_KEY = "app_key";

    private String deviceId;
    private CallMediaEngine engine;
    private ImageView videoView;
    /**
     * Switches the button from record to send and is never set back, so one screen records one
     * message.
     */
    private boolean recording = false;

    public static void start(Context context, String iotId, String appKey) {
        Intent starter = new Intent(context, VideoRecordActivity.class);
        starter.putExtra(EXTRA_IOT_ID, iotId);
        starter.putExtra(EXTRA_APP_KEY, appKey);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof android.app.Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getIntent().getStringExtra(EXTRA_IOT_ID);
        engine = new CallMediaEngine(this);
        setContentView(R.layout.activity_video_record);
    }

    @Override
    protected void initUI() {
        TextView titleView = findViewById(R.id.view_caller);
        videoView = findViewById(R.id.view_call_video);
        // The raw id stays as the title when no device in the store matches it.
        titleView.setText(deviceId);
        // The whole list is walked without breaking, so with duplicate ids the last match's name
        // wins; devices without device info are skipped.
        for (CameraInfo cameraInfo : App.getInstance().getDeviceStore().getDeviceList()) {
            if (cameraInfo.getDeviceInfo() != null && cameraInfo.getDeviceId().equals(deviceId)) {
                titleView.setText(cameraInfo.getDisplayName());
            }
        }
        TextView recordView = findViewById(R.id.view_record);
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each tap. With no user, a tap after recording started does nothing and
                // the button stays on send.
                UserInfo2 userInfo = App.getInstance().getUserInfo();
                if (!recording) {
                    recording = true;
                    recordView.setText(R.string.send);
                    engine.record();
                } else if (userInfo != null) {
                    // Disabled before sending so further taps cannot send twice; the screen then
                    // closes on the engine's answer.
                    recordView.setEnabled(false);
                    engine.send(userInfo.getId(), deviceId);
                }
            }
        });
    }

    @Override
    public void onConnected(String roomId) {
    }

    @Override
    public void onFrame(Bitmap frame) {
        // Each frame replaces the previous picture.
        videoView.setImageBitmap(frame);
    }

    @Override
    public void onSent(String messageId) {
        Log.i(TAG, "video message " + messageId + " sent to " + deviceId);
        ToastUtils.show(getString(R.string.video_message_sent));
        // finish leads to onDestroy, which hangs the engine up.
        finish();
    }

    @Override
    public void onFailed(String reason) {
        Log.w(TAG, "video message to " + deviceId + " failed: " + reason);
        ToastUtils.show(getString(R.string.send_failed));
        finish();
    }

    @Override
    public void onEnded() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reached on every exit, including when the user leaves before sending, so the engine is
        // always hung up.
        engine.hangUp();
    }
}
