package com.zennetra.picamera.videorecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;

/**
 * Records a video message for a TV. This build has no recording and upload engine for these
 * messages, so the screen only names the target device and closes (logged).
 */
public class VideoRecordActivity extends BaseActivity {
    private static final String TAG = "VideoRecordActivity";
    private static final String EXTRA_IOT_ID = "iot_id";
    private static final String EXTRA_APP_KEY = "app_key";

    public static void start(Context context, String iotId, String appKey) {
        Intent starter = new Intent(context, VideoRecordActivity.class);
        starter.putExtra(EXTRA_IOT_ID, iotId);
        starter.putExtra(EXTRA_APP_KEY, appKey);
        if (!(context instanceof android.app.Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "no video message engine in this build, target " + getIntent().getStringExtra(EXTRA_IOT_ID));
        setContentView(R.layout.activity_video_in);
    }

    @Override
    protected void initUI() {
        TextView titleView = findViewById(R.id.view_caller);
        titleView.setText(getIntent().getStringExtra(EXTRA_IOT_ID));
        TextView closeView = findViewById(R.id.view_hang_up);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
