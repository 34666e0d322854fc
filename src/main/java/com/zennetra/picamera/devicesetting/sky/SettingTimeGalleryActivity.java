/*
 * Settings screen with three period choices and a switch that enables or disables an infrared
 * option group. Clicking a period marks that view selected, and clicking the switch re-reads its
 * on/off state into the infrared layout. Nothing is read from or sent to a device here.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.view.CheckSettingItemView2;
import com.zennetra.picamera.view.CommonSettingLayout;
import com.zennetra.picamera.view.TurnOnOffSettingItemView;

public class SettingTimeGalleryActivity extends BaseActivity implements View.OnClickListener{

    private CheckSettingItemView2 oneYearView;
    private CheckSettingItemView2 oneMonthView;
    private CheckSettingItemView2 oneWeekView;
    private TurnOnOffSettingItemView switcher;
    private CommonSettingLayout infraredLayout;


    /**
     * Launches the screen for one camera, passing only its IoT id under "extra_device_id".
     */
    public static void start(Context context, CameraInfo cameraInfo) {
        Intent intent = new Intent(context, SettingTimeGalleryActivity.class);
        intent.putExtra("extra_device_id", cameraInfo.getDeviceIotId());
        context.startActivity(intent);
    }


    /**
     * Mirrors the switch into the infrared group: the group is enabled while the switch reads on
     * and disabled while it reads off.
     */
    private void refreshInfraredState() {
        infraredLayout.setEnabled(switcher.isTurnedOn());
    }

    @Override
    protected void initUI() {

        oneYearView = findViewById(R.id.view_one_year);
        oneYearView.setOnClickListener(this);
        oneMonthView = findViewById(R.id.view_one_month);
        oneMonthView.setOnClickListener(this);
        oneWeekView = findViewById(R.id.view_one_week);
        oneWeekView.setOnClickListener(this);

        switcher = findViewById(R.id.view_switcher);
        switcher.setOnClickListener(this);

        infraredLayout = findViewById(R.id.layout_infrared_option);
        // Applied once during setup so the infrared group matches the switch's starting state
        // before any click.
        refreshInfraredState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_one_year:
                // Marks only the clicked period view as selected; the other two views are not
                // changed here.
                oneYearView.setSelected(true);
                break;
            case R.id.view_one_month:
                oneMonthView.setSelected(true);
               break;
            case R.id.view_one_week:
                oneWeekView.setSelected(true);
                break;

            case R.id.view_switcher:
                // Reads whatever state the switch holds at click time and applies it to the
                // infrared group.
                refreshInfraredState();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting_time_gallery);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

}
