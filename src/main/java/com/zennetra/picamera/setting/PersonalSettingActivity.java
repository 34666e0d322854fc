/*
 * Screen with a single switch for ad recommendation. initUI sets the switch from
 * DeviceUtils.isAdRecommendEnabled, and each click stores the switch's current checked state back
 * through DeviceUtils.setAdRecommendEnabled.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.DeviceUtils;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener {
    private TurnOnOffSettingItemView adRecommendSwitch;

    public static void start(Context context) {
        Intent intent = new Intent(context, PersonalSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initUI() {
        adRecommendSwitch = findViewById(R.id.view_ad_recommend);
        adRecommendSwitch.setChecked(DeviceUtils.isAdRecommendEnabled(this));
        adRecommendSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_ad_recommend:
                // The value saved is whatever isChecked reports when this listener runs. No
                // separate toggle happens here.
                boolean shouldOn = adRecommendSwitch.isChecked();
                DeviceUtils.setAdRecommendEnabled(this, shouldOn);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);
    }
}
