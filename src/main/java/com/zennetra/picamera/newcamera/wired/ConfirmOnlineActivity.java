/*
 * Screen that confirms a device waiting to be bound is online. start packs a SetupInfo into the
 * intent under "extra_setup_info", and onCreate sets the layout and reads that object back through
 * getData. onPause stops the device discovery inherited from FinalNodeActivity.
 */
package com.zennetra.picamera.newcamera.wired;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;

/**
 * 设备待绑定在线确认
 */
public class ConfirmOnlineActivity extends FinalNodeActivity {


    private static final String TAG = "ConfirmOnlineActivity";
    // intent data
    private SetupInfo setupInfo2;
    // views
    private View loadingView2; // 加载进度条

    /**
     * 启动设备待绑定在线确认页面
     * @param context 上一个Activity设置的界面显示的上下文
     * @param info 上一个Activity设置的入参封装类
     */
    public static void start(Context context, SetupInfo info) {
        Intent intent = new Intent(context, ConfirmOnlineActivity.class);
        // The key string must match the one getData reads, or setupInfo2 comes back null.
        intent.putExtra("extra_setup_info", info);
        context.startActivity(intent);
    }

    @Override
    protected void getData() {
        Intent intent = getIntent();
        // This returns null if the activity was started without the extra, for example when it was
        // not launched through start.
        setupInfo2 = intent.getParcelableExtra("extra_setup_info");
    }

    @Override
    protected void initUI() {
        loadingView2 = findViewById(R.id.view_loading);
        View connectedView = findViewById(R.id.view_connected);
        connectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_device_online);
        getData();

    }

    @Override
    protected void onPause() {
        // 页面暂停时停止设备发现
        super.onPause();
        // Discovery is stopped on every pause so that it does not keep running while this screen
        // is in the background.
        stopDiscovery();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
