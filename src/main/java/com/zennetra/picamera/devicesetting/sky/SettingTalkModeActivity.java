/*
 * Shows a talk mode screen with two selectable items, intercom and talking. initUI preselects
 * intercom, onClick marks the tapped item as selected, and the title case finishes the activity.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.CheckSettingItemView;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonTitleView;

public class SettingTalkModeActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = "CameraSettingTalkModeAc";

    private CommonTitleView titleView;
    private CheckSettingItemView2 intercomModeItem;
    private CheckSettingItemView talkingModeItem;

    public void setTalkMode(int talkMode) {

    }

    @Override
    protected void initUI() {

        titleView = findViewById(R.id.view_title);

        intercomModeItem = findViewById(R.id.view_intercom_mode);
        intercomModeItem.setOnClickListener(this);
        talkingModeItem = findViewById(R.id.view_talking_mode);
        talkingModeItem.setOnClickListener(this);

        // Intercom starts selected on every creation; no stored mode is read.
        intercomModeItem.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title:
                finish();
                break;

            case R.id.view_intercom_mode:
                // Each case only sets its own item selected; the other item's state is not changed
                // here.
                intercomModeItem.setSelected(true);
                break;
            case R.id.view_talking_mode:
                talkingModeItem.setSelected(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_setting_talk_mode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Delegates directly to the base activity's touch handling.
        return super.onTouchEvent(event);
    }
}
