/*
 * Screen shown while a wired device is being connected and bound. Each onResume starts a
 * two-minute countdown, which also starts discovery, and then starts binding within the time
 * window; onPause stops discovery. A discovered device is bound unless the task is network setup
 * only. The outcome opens the naming, bind failure or timeout page and then finishes this one.
 * Success and timeout also vibrate.
 */
package com.zennetra.picamera.newcamera.wired;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.ImageView;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.bumptech.glide.Glide;
import com.sky.clientcommon.Logger;
import com.zennetra.picamera.R;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;

/*
 * 有线网络：设备配网连接期间
 */
public class WiredDeviceBindActivity extends FinalNodeActivity {
    private static final String TAG6 = "WiredDeviceBindActivity";
    /**
     * 2 * 60 * 1000 = 120000 milliseconds, which is two minutes.
     */
    private static final int timeoutMillis = 2 * 60 * 1000;
    // views
    private ImageView scannerView;

    /**
     * 启动有线设备绑定页面
     * @param context 上一个Activity设置的界面显示的上下文
     * @param setupInfo 上一个Activity设置的入参封装类
     */
    public static void start(Context context, SetupInfo setupInfo) {
        Intent intent = new Intent();
        intent.putExtra("extra_setup_info", setupInfo);
        intent.setClass(context, WiredDeviceBindActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动绑定设备失败提示页
     * @param resultCode 调用绑定方法的时候出现的错误代码
     * @param errorMsg 调用绑定方法的时候出现的错误信息
     */
    @Override
    protected void onBindFailed(int resultCode, String errorMsg) {
        // The isFinishing check keeps a late callback from opening a second result page once this
        // page is already closing.
        if (!isFinishing()) {
            BindFailedActivity.startWithSetupInfo(this, setupInfo, resultCode, errorMsg);
            finish();
        }
    }

    /**
     * 启动连接超时失败提示页
     * @param timerType 配网超时类别
     * @param message 超时信息
     */
    @Override
    protected void onTimeout(final int timerType, final String message) {
        // The base handler is called before this page vibrates and switches to the timeout page.
        super.onTimeout(timerType, message);
        vibrate();
        if (!isFinishing()) {
            TimeoutFailedActivity.start(this, setupInfo, timerType, message);
                    finish();

        }
    }

    /*
     * 发现设备后，若当前任务不是仅配网，则绑定设备
     */
    @Override
    protected void onDeviceDiscovered(DeviceInfo info) {
        Logger.log(TAG6, "onFoundDevice: :" + info);
        // TextUtils.equals is null-safe, so a null task does not throw; it counts as not
        // network-only, and the device is bound.
        if (!TextUtils.equals("setup network", setupInfo.getTask())) {
            bindDevice(info);
        }
    }


    @Override
    protected void getData() {
        Intent intent = getIntent();
        setupInfo = intent.getParcelableExtra("extra_setup_info");
    }

    @Override
    protected void initUI() {
        scannerView = findViewById(R.id.view_scanner);
        Glide.with(scannerView).asGif().load(R.drawable.add_equipment_scanner).into(scannerView);
    }

    /**
     * 启动设备发现并开始倒计时
     * @param timeoutMillis 超时时间（毫秒）
     */
    @Override
    public void startCountdown(int timeoutMillis) {
        // Discovery starts before the countdown begins, so the timer covers the whole search.
        startDiscovery();
        super.startCountdown(timeoutMillis);
    }

    /**
     * 绑定成功后跳转到设备命名页
     */
    @Override
    protected void onDeviceDataReceived(String data) {
        Logger.log(TAG6, "onBindDeviceSuccess: ");
        super.onDeviceDataReceived(data);
        vibrate();
        if (!isFinishing()) {
            // The received data string is passed unchanged to the naming page.
            NamedDeviceActivity.launch(this, data);

                    finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wired_device_bind);
        getData();
    }

    @Override
    protected void onPause() {
        // 页面暂停时停止设备发现
        super.onPause();
        stopDiscovery();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so returning to the page calls startCountdown again and
        // restarts the discovery that onPause stopped.
        startCountdown(timeoutMillis);
        startBindByTimeWindow();
    }

    public void vibrate() {
        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Devices without a vibrator are skipped silently.
        if (vibrator.hasVibrator()) {
            // API 26 and later take a VibrationEffect, while older releases use the call that
            // takes a duration in milliseconds; both vibrate for 350 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(350, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(350);
            }
        }
    }
}
